/*
 * Mirrors the results of a Firestore query in a RecyclerView. The adapter is registered elsewhere
 * as a snapshot listener. Each change in an incoming QuerySnapshot is applied to a local list of
 * DocumentSnapshots at the index Firestore reports, followed by the matching fine-grained
 * RecyclerView notification. Binding reads the snapshot at a position from that list and hands it
 * to the inner view holder, which copies restaurant fields into row widgets. The list must change
 * only through the change handlers so that it stays aligned with the query's ordering. The class
 * declares no abstract members, so FriendlyEats creates it through an empty anonymous subclass.
 */
package com.torvalix.universalgenerator.Codelab;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.torvalix.universalgenerator.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public abstract class FirestoreAdapter extends RecyclerView.Adapter<FirestoreAdapter.RestaurantViewHolder>
        implements EventListener<QuerySnapshot> {
    private final String TAG = "FirestoreAdapter";
    @NonNull private Query query;
    /**
     * Local copy of the query result in query order. Its indices are the adapter positions, so
     * getItemCount and onBindViewHolder read it directly.
     */
    private final ArrayList<DocumentSnapshot> snapshots;

    /**
     * Inflates one row from codelab_layout with attachToRoot false, because RecyclerView attaches
     * rows itself. The parent still supplies the context and the layout params.
     */
    @NonNull
    @Override
    public RestaurantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.codelab_layout, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new RestaurantViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.snapshots.size();
    }

    /**
     * Starts with an empty list, so nothing is shown until the first snapshot event arrives. The
     * query is only stored here; the caller must register the adapter as the query's snapshot
     * listener.
     */
    public FirestoreAdapter(@NonNull Query query) {
        super();
        Intrinsics.checkParameterIsNotNull(query, "query");
        this.query = query;
        this.snapshots = new ArrayList<>();
    }

    /**
     * Applies each DocumentChange in the order the snapshot lists them, since each change's
     * indices assume the earlier changes have already been applied. On an error the exception is
     * logged and the list is left as it was. A null snapshot without an error throws a
     * NullPointerException.
     */
    @Override
    public void onEvent(@Nullable QuerySnapshot documentSnapshots, @Nullable FirebaseFirestoreException e) {
        if (e != null) {
            Log.w(this.TAG, "onEvent:error", e);
        } else {
            if (documentSnapshots == null) {
                Intrinsics.throwNpe();
            }
            for (DocumentChange documentChange : documentSnapshots.getDocumentChanges()) {
                switch (documentChange.getType()) {
                    case ADDED:
                        Intrinsics.checkExpressionValueIsNotNull(documentChange, "change");
                        this.onDocumentAdded(documentChange);
                        break;
                    case REMOVED:
                        Intrinsics.checkExpressionValueIsNotNull(documentChange, "change");
                        this.onDocumentRemoved(documentChange);
                        break;
                    // Last case, so no break is needed; any other change type is ignored.
                    case MODIFIED:
                        Intrinsics.checkExpressionValueIsNotNull(documentChange, "change");
                        this.onDocumentModified(documentChange);
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RestaurantViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The position comes from RecyclerView and lies within the size that getItemCount
        // reported.
        DocumentSnapshot snapshot = this.snapshots.get(position);
        Intrinsics.checkExpressionValueIsNotNull(snapshot, "snapshots.get(position)");
        holder.bind(snapshot);
    }

    /**
     * Inserting at newIndex shifts later rows down by one. For example, with rows [A, B] and
     * newIndex 1 for C, the list becomes [A, C, B] and row 1 is reported as inserted.
     */
    protected final void onDocumentAdded(@NonNull DocumentChange change) {
        Intrinsics.checkParameterIsNotNull(change, "change");
        this.snapshots.add(change.getNewIndex(), change.getDocument());
        this.notifyItemInserted(change.getNewIndex());
    }

    /**
     * Equal indices mean the document changed in place, so the row keeps its slot and is only
     * rebound. A change that alters the sort position, such as a new avgRating, arrives with
     * different indices and is reported as a move.
     */
    protected final void onDocumentModified(@NonNull DocumentChange change) {
        Intrinsics.checkParameterIsNotNull(change, "change");
        if (change.getOldIndex() == change.getNewIndex()) {
            this.snapshots.set(change.getOldIndex(), change.getDocument());
            this.notifyItemChanged(change.getOldIndex());
        } else {
            // Removal happens first, then insertion at newIndex in the shortened list. For
            // example, moving A from 0 to 2 in [A, B, C] gives [B, C] and then [B, C, A].
            this.snapshots.remove(change.getOldIndex());
            this.snapshots.add(change.getNewIndex(), change.getDocument());
            this.notifyItemMoved(change.getOldIndex(), change.getNewIndex());
        }
    }

    /**
     * oldIndex is the row's position before removal, and the rows after it shift up by one.
     */
    protected final void onDocumentRemoved(@NonNull DocumentChange change) {
        Intrinsics.checkParameterIsNotNull(change, "change");
        this.snapshots.remove(change.getOldIndex());
        this.notifyItemRemoved(change.getOldIndex());
    }

    /**
     * Holds a row's widgets, looked up once per inflated view so that rebinding while scrolling
     * does no view searches.
     */
    public final class RestaurantViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final TextView nameView;
        private final TextView categoryView;
        private final TextView cityView;
        private final TextView priceView;
        private final TextView numRatingsView;
        private final RatingBar ratingBar;

        /**
         * Each findViewById result is null-checked before the cast, so a layout missing one of
         * these ids fails here rather than during binding.
         */
        public RestaurantViewHolder(@NonNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            itemView = view;
            View found = itemView.findViewById(R.id.restaurant_name);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.restaurant_name)");
            nameView = (TextView) found;
            found = itemView.findViewById(R.id.category);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.category)");
            categoryView = (TextView) found;
            found = itemView.findViewById(R.id.city);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.city)");
            cityView = (TextView) found;
            found = itemView.findViewById(R.id.ratingBar);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.ratingBar)");
            ratingBar = (RatingBar) found;
            found = itemView.findViewById(R.id.price);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.price)");
            priceView = (TextView) found;
            found = itemView.findViewById(R.id.restaurant_item_num_ratings);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.r…taurant_item_num_ratings)");
            numRatingsView = (TextView) found;
        }

        /**
         * price and numRatings are read as longs, and avgRating is read as a double narrowed to
         * float for the RatingBar. For example, numRatings 20 shows as "(20)". A missing price
         * shows the text "null", and a missing avgRating makes getDouble return null, so
         * floatValue throws.
         */
        public final void bind(@NonNull DocumentSnapshot snapshot) {
            Intrinsics.checkParameterIsNotNull(snapshot, "snapshot");
            nameView.setText(snapshot.getString("name"));
            categoryView.setText(snapshot.getString("category"));
            cityView.setText(snapshot.getString("city"));
            priceView.setText(String.valueOf(snapshot.getLong("price")));
            ratingBar.setRating(snapshot.getDouble("avgRating").floatValue());
            numRatingsView.setText("(" + snapshot.getLong("numRatings") + ")");
        }
    }
}
