/*
 * Robolectric tests of the FriendlyEats screen against the "restaurants" Firestore collection.
 * Each test starts from cleared persistence, adds Restaurant documents, launches the activity and
 * renders its list with Ui.column. The list shows only the top-rated restaurant, and the
 * add_random_items menu item adds four sample restaurants per click.
 */
package com.torvalix.universalgenerator.Codelab;

import static com.torvalix.universalgenerator.Ui.column;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.torvalix.universalgenerator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendlyEatsTest {
    private CollectionReference restaurants;

    @Before
    public void clearStore() {
        // Clears documents left by earlier tests on the shared Firestore instance.
        FirebaseFirestore.getInstance().clearPersistence();
        restaurants = FirebaseFirestore.getInstance().collection("restaurants");
    }

    private List<String> row(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each column is a list over every row, so its toString reads "[value]" only when the
        // adapter holds exactly one restaurant.
        return Arrays.asList(column(adapter, list, R.id.restaurant_name).toString(), column(adapter, list, R.id.category).toString(),
                column(adapter, list, R.id.city).toString(), column(adapter, list, R.id.price).toString(),
                column(adapter, list, R.id.restaurant_item_num_ratings).toString());
    }

    private int stored() {
        int[] count = new int[1];
        // The count is only right if the listener gets its first snapshot during
        // addSnapshotListener, because it is removed straight after; the array lets the lambda
        // write the result.
        ListenerRegistration registration = restaurants.addSnapshotListener((snapshot, e) -> count[0] = snapshot.getDocuments().size());
        registration.remove();
        return count[0];
    }

    @Test
    public void listsTheTopRatedRestaurantOnly() {
        restaurants.add(new Restaurant("Good", "Lima", "Cevicheria", "none", 80, 12, 4.1));
        restaurants.add(new Restaurant("Best", "Cusco", "Picanteria", "none", 60, 7, 4.8));
        RecyclerView list = Robolectric.setupActivity(FriendlyEats.class).findViewById(R.id.recycler_restaurants);
        // Best's 4.8 outranks Good's 4.1, so only Best is shown. The columns read name, category,
        // city, price and the rating count in brackets.
        assertEquals(Arrays.asList("[Best]", "[Picanteria]", "[Cusco]", "[60]", "[(7)]"), row(list));
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(4.8f, ((RatingBar) holder.itemView.findViewById(R.id.ratingBar)).getRating(), 0.01f);
    }

    @Test
    public void addRandomItemsAddsFourSamplesAndTheBestShows() {
        restaurants.add(new Restaurant("Good", "Lima", "Cevicheria", "none", 80, 12, 4.1));
        FriendlyEats activity = Robolectric.setupActivity(FriendlyEats.class);
        RecyclerView list = activity.findViewById(R.id.recycler_restaurants);
        assertEquals(Collections.singletonList("Good"), column(list.getAdapter(), list, R.id.restaurant_name));

        shadowOf(activity).clickMenuItem(R.id.add_random_items);
        assertEquals(Arrays.asList("[Restaurant 2]", "[Canteen]", "[Ilorin]", "[150]", "[(33)]"), row(list));
        // One seeded restaurant plus four samples gives 5; a second click gives 9, while the top
        // row stays Restaurant 2.
        assertEquals(5, stored());

        shadowOf(activity).clickMenuItem(R.id.add_random_items);
        assertEquals(Collections.singletonList("Restaurant 2"), column(list.getAdapter(), list, R.id.restaurant_name));
        assertEquals(9, stored());
    }
}
