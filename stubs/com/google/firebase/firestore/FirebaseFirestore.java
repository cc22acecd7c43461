// Stand-in for Cloud Firestore (not served here): an in-memory store on this device.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, CollectionReference> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        CollectionReference collection = collections.get(path);
        if (collection == null) {
            collection = new CollectionReference();
            collections.put(path, collection);
        }
        return collection;
    }

    /** Drops every stored document; call it while nothing uses this instance. */
    public Task<Void> clearPersistence() {
        // Empties the whole store and never fails; Firestore's clears only the local cache,
        // failing while in use.
        collections.clear();
        return Tasks.forResult(null);
    }
}
