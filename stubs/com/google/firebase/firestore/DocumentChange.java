// Stand-in for Cloud Firestore (not served here): an in-memory store on this device.
package com.google.firebase.firestore;

/** One change to a query's result: indexes count in the result as the earlier changes of the same event left it. */
public class DocumentChange {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final DocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(Type type, DocumentSnapshot document, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    public DocumentSnapshot getDocument() {
        return document;
    }

    /** -1 for an added document. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** -1 for a removed document. */
    public int getNewIndex() {
        return newIndex;
    }
}
