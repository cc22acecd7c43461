// Stand-in for Firebase Authentication (not served here): a signed-in user. No email leaves this device.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String email;
    private final String displayName;
    private final boolean emailVerified;

    /**
     * Public here; the SDK's FirebaseUser is abstract and comes only from FirebaseAuth.
     */
    public FirebaseUser(String email, String displayName, boolean emailVerified) {
        this.email = email;
        this.displayName = displayName;
        this.emailVerified = emailVerified;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Succeeds at once: the email is only logged. */
    public Task<Void> sendEmailVerification() {
        Log.i("FirebaseUser", "verification email for " + email);
        return Tasks.forResult(null);
    }
}
