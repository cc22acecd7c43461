// Stand-in for Cloud Firestore (not served here): an in-memory store on this device.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener: it hears of no later change. */
    void remove();
}
