/*
 * Shows the restaurants collection in a list and lets the user seed it with sample entries.
 * onCreate sets the layout, and then initFirestore builds a query ordered by avgRating from
 * highest down and capped at queryLimit documents. initRecyclerView then wires a FirestoreAdapter
 * to that query and to the RecyclerView. The add_random_items menu item writes four Restaurant
 * objects to the same collection, and the snapshot listener brings in any that fall within the
 * query limit.
 */
package com.torvalix.universalgenerator.Codelab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.torvalix.universalgenerator.R;

import kotlin.jvm.internal.Intrinsics;

public final class FriendlyEats extends AppCompatActivity {
    /**
     * Maximum number of documents the query returns. With 1, only the highest-rated restaurant is
     * listed.
     */
    private final long queryLimit = 1;
    private final String TAG = "FriendlyEats";
    @Nullable private Query query;
    @Nullable private RecyclerView recyclerView;
    @Nullable private FirebaseFirestore firestore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendly_eats);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_restaurants);
        // initFirestore must run first, because initRecyclerView reads the query it stores.
        initFirestore();
        initRecyclerView();
    }

    private void initFirestore() {
        this.firestore = FirebaseFirestore.getInstance();
        CollectionReference collection;
        Query query, limitedQuery = null;
        if (this.firestore != null && (collection = this.firestore.collection("restaurants")) != null
                && (query = collection.orderBy("avgRating", Query.Direction.DESCENDING)) != null) {
            limitedQuery = query.limit(queryLimit);
        }
        this.query = limitedQuery;
    }

    /**
     * Writes four fixed entries, each as its own asynchronous add with a generated document id.
     * Nothing waits for or checks the results.
     */
    private void addRandomItems() {
        CollectionReference collection = null;
        if (this.firestore != null) {
            collection = this.firestore.collection("restaurants");
        }
        if (collection != null) {
            collection.add(new Restaurant("Restaurant 1", "Ogbomoso", "Booker", "Photo Url not Present", 259, 20, 4.51));
        }
        if (collection != null) {
            collection.add(new Restaurant("Restaurant 2", "Ilorin", "Canteen", "Photo Url not Present", 150, 33, 4.52));
        }
        if (collection != null) {
            collection.add(new Restaurant("Restaurant 3", "Ijebu Ode", "Mr Bigs", "do not have", 150, 38, 4.35));
        }
        if (collection != null) {
            collection.add(new Restaurant("Restaurant 4", "Ikeja", "Fast Food Joint", "do not have", 357, 43, 4.49));
        }
    }


    private void initRecyclerView() {
        if (this.query == null) {
            Log.w(this.TAG, "No query, not initializing RecyclerView");
        }
        Query query = this.query;
        if (query == null) {
            Intrinsics.throwNpe();
        }
        // The empty anonymous subclass exists because FirestoreAdapter is abstract.
        FirestoreAdapter adapter = new FirestoreAdapter(query) {
        };
        // Listens while the activity runs: the listener is removed when it stops.
        query.addSnapshotListener(this, adapter);

        if (this.recyclerView != null) {
            // Without a layout manager the RecyclerView lays out no rows.
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
            this.recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        this.getMenuInflater().inflate(R.menu.friendly_eats_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Items other than add_random_items are passed to the superclass.
        if (item.getItemId() != R.id.add_random_items) {
            return super.onOptionsItemSelected(item);
        }
        addRandomItems();
        return true;
    }
}
