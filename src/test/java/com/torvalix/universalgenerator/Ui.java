/*
 * Static helpers for the Robolectric screen tests. They click with the main looper drained, set
 * and read TextView text, and read a snackbar. They also reach private fields by reflection and
 * render every adapter row off-screen.
 */
package com.torvalix.universalgenerator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Steps the screen tests share. */
public final class Ui {

    public static void idle() {
        // Runs every task queued on the main looper, so posted UI work finishes before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Only sets the text, without idling, so the caller decides when queued work runs.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when no view has that id, which is how snackbar() reports that none is
        // shown.
        return view == null ? null : view.getText().toString();
    }

    /** The text of the Snackbar shown, or null. */
    public static String snackbar(Activity activity) {
        return text(activity, R.id.snackbar_text);
    }

    /** A private field of the object, as the app set it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the field is not there.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    /** The text of view id in each row of the adapter, each row made and bound by the adapter. */
    @SuppressWarnings("unchecked")
    public static List<String> column(RecyclerView.Adapter adapter, ViewGroup parent, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is made per row, of that row's view type, so rows that the list never
            // laid out are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
