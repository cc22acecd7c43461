/*
 * Feeds hand-made QuerySnapshots into one adapter and, after each batch of document changes,
 * checks the order of the restaurant names shown. A second test checks that an error event leaves
 * the list alone. Each test builds on the list left by its own earlier apply calls, so the steps
 * must run in the order written.
 */
package com.google.firebase.firestore;

import static com.torvalix.universalgenerator.Ui.column;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.torvalix.universalgenerator.Codelab.FirestoreAdapter;
import com.torvalix.universalgenerator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The app's FirestoreAdapter applies each kind of change at the indexes given (in this package to make changes by hand). */
@RunWith(RobolectricTestRunner.class)
public class FirestoreAdapterTest {
    /**
     * JUnit creates a new instance of the class for every test method, so each test starts with an
     * empty adapter.
     */
    private final FirestoreAdapter adapter = new FirestoreAdapter(FirebaseFirestore.getInstance().collection("restaurants")) {
    };

    private static DocumentSnapshot restaurant(String name) {
        // Double-brace initialisation: an anonymous HashMap subclass filled in its initializer,
        // with only name and avgRating set.
        return new DocumentSnapshot(name, new java.util.HashMap<String, Object>() {{
            put("name", name);
            put("avgRating", 4.0);
        }});
    }

    private void apply(DocumentChange... changes) {
        // The snapshot's document list is empty, so only the changes passed in can alter the
        // adapter's items.
        adapter.onEvent(new QuerySnapshot(Collections.emptyList(), Arrays.asList(changes)), null);
    }

    private String names() {
        return column(adapter, new FrameLayout(RuntimeEnvironment.getApplication()), R.id.restaurant_name).toString();
    }

    @Test
    public void appliesEachChangeAtItsIndexes() {
        // DocumentChange takes an old and a new index, with -1 meaning none. In turn: a at 0 gives
        // [a], c at 1 gives [a, c], and b inserted at 1 pushes c down to [a, b, c].
        apply(new DocumentChange(DocumentChange.Type.ADDED, restaurant("a"), -1, 0),
                new DocumentChange(DocumentChange.Type.ADDED, restaurant("c"), -1, 1),
                new DocumentChange(DocumentChange.Type.ADDED, restaurant("b"), -1, 1));
        assertEquals("[a, b, c]", names());

        // Equal old and new indexes replace the item in place.
        apply(new DocumentChange(DocumentChange.Type.MODIFIED, restaurant("b2"), 1, 1));
        assertEquals("[a, b2, c]", names());

        // Different indexes move the item: c leaves index 2 and is inserted at 0, which shifts a
        // and b2 to the right.
        apply(new DocumentChange(DocumentChange.Type.MODIFIED, restaurant("c"), 2, 0));
        assertEquals("[c, a, b2]", names());

        // A removal needs only the old index, so the item at 1, a, is dropped.
        apply(new DocumentChange(DocumentChange.Type.REMOVED, restaurant("a"), 1, -1));
        assertEquals("[c, b2]", names());
    }

    @Test
    public void anErrorLeavesTheListAsItWas() {
        apply(new DocumentChange(DocumentChange.Type.ADDED, restaurant("a"), -1, 0));
        // A null snapshot with an exception must neither clear nor change the items already shown.
        adapter.onEvent(null, new FirebaseFirestoreException("denied"));
        assertEquals("[a]", names());
    }
}
