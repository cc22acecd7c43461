// Stand-in for Cloud Firestore (not served here): an in-memory store on this device.
package com.google.firebase.firestore;

import java.util.List;

/**
 * Only the documents and changes; Firestore's also gives size, isEmpty and toObjects.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<DocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = documents;
        this.changes = changes;
    }

    /** The query's result, in its order. */
    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    /** The changes since the listener's last event: applied in order, they turn its last result into this one. */
    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }
}
