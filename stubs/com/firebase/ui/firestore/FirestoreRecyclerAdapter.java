// Stand-in for FirebaseUI Firestore (not served here): lists a query's documents as model objects while it
// listens (the in-memory Firestore stand-in tells it of each change).
package com.firebase.ui.firestore;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirestoreRecyclerOptions<T> options;
    private List<DocumentSnapshot> snapshots = new ArrayList<>();
    private ListenerRegistration registration;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (registration != null) return;
        registration = options.query.addSnapshotListener((snapshot, error) -> {
            snapshots = snapshot.getDocuments();
            // Redraws the whole list on each snapshot and ignores the error, whereas FirebaseUI
            // notifies item-level changes and reports errors through onError.
            notifyDataSetChanged();
        });
    }

    public void stopListening() {
        if (registration != null) registration.remove();
        registration = null;
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, snapshots.get(position).toObject(options.modelClass));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
