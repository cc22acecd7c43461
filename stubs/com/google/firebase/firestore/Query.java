// Stand-in for Cloud Firestore (not served here): an in-memory store on this device.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A collection's documents that have the order field, ordered by it (then by id) and cut to the limit. */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    CollectionReference collection;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(CollectionReference collection, String orderField, Direction direction, long limit) {
        this.collection = collection;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    /**
     * Replaces any earlier order; Firestore adds each orderBy as a further sort key.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(collection, field, direction, limit);
    }

    /**
     * Accepts any value; Firestore throws IllegalArgumentException for a limit below 1.
     */
    public Query limit(long limit) {
        return new Query(collection, orderField, direction, limit);
    }

    /** The listener hears the result at once, then every change to it, until the registration is removed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return collection.listen(this, listener);
    }

    /** As addSnapshotListener(listener), removed when the activity stops. */
    public ListenerRegistration addSnapshotListener(final Activity activity, EventListener<QuerySnapshot> listener) {
        final ListenerRegistration registration = addSnapshotListener(listener);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity stopped) {
                if (stopped == activity) {
                    registration.remove();
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle state) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        return registration;
    }

    List<DocumentSnapshot> run(Collection<DocumentSnapshot> documents) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : documents) {
            if (orderField == null || document.get(orderField) != null) result.add(document);
        }
        Collections.sort(result, (a, b) -> {
            int order = orderField == null ? 0 : compare(a.get(orderField), b.get(orderField));
            if (direction == Direction.DESCENDING) order = -order;
            return order != 0 ? order : a.getId().compareTo(b.getId());
        });
        return result.size() > limit ? new ArrayList<>(result.subList(0, (int) limit)) : result;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Values of different types, such as a string and a number, throw ClassCastException here;
        // Firestore orders them by type.
        return ((Comparable<Object>) a).compareTo(b);
    }
}
