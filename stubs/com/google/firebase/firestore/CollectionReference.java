// Stand-in for Cloud Firestore (not served here): an in-memory store on this device.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {
    private final Map<String, DocumentSnapshot> documents = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    CollectionReference() {
        super(null, null, Direction.ASCENDING, Long.MAX_VALUE);
        collection = this;
    }

    /** Stores a new document, under a new id, from the object's fields, and tells the listeners. */
    public Task<DocumentReference> add(Object object) {
        Map<String, Object> data = new HashMap<>();
        try {
            // Reads every non-static declared field of the object's own class, private ones too,
            // but none inherited; Firestore maps public fields and getters, inherited ones
            // included, and skips @Exclude.
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    // Values are stored as they are, so an int stays an Integer; Firestore stores
                    // whole numbers as longs.
                    data.put(field.getName(), field.get(object));
                }
            }
        } catch (IllegalAccessException e) {
            return Tasks.forException(e);
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        documents.put(id, new DocumentSnapshot(id, data));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.update(false);
        }
        return Tasks.forResult(new DocumentReference(id));
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        registration.update(true);
        return registration;
    }

    private class Registration implements ListenerRegistration {
        private final Query query;
        private final EventListener<QuerySnapshot> listener;
        private List<DocumentSnapshot> last = new ArrayList<>();

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Sends the changes from the last result to the new one: removals from the end first, then additions and moves in the new order. */
        void update(boolean always) {
            List<DocumentSnapshot> result = query.run(documents.values());
            List<DocumentSnapshot> current = new ArrayList<>(last);
            List<DocumentChange> changes = new ArrayList<>();
            for (int i = current.size() - 1; i >= 0; i--) {
                if (!result.contains(current.get(i))) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, current.remove(i), i, -1));
                }
            }
            for (int i = 0; i < result.size(); i++) {
                DocumentSnapshot document = result.get(i);
                int at = current.indexOf(document);
                if (at == -1) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document, -1, i));
                } else if (at != i) {
                    current.remove(at);
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document, at, i));
                }
                if (at != i) current.add(i, document);
            }
            last = result;
            if (always || !changes.isEmpty()) listener.onEvent(new QuerySnapshot(result, changes), null);
        }

        @Override
        public void remove() {
            registrations.remove(this);
        }
    }
}
