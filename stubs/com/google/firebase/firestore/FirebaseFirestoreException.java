// Stand-in for Cloud Firestore (not served here): an in-memory store on this device.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Message only; Firestore's constructor also takes a Code.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
