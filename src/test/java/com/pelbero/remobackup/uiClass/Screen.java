/*
 * Helpers that read the home screen as text: the next snackbar, a tab fragment by class, a view's
 * text, and RecyclerView rows laid out at phone size, each named by its first non-empty text. row
 * maps a text back to the laid-out child so tests can click it.
 */
package com.pelbero.remobackup.uiClass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reads what the home screen's tabs show, as a user would see it. */
final class Screen {
    private Screen() {
    }

    /** The text of the snackbar the activity shows within 3 seconds, or null (a snackbar waits for the one before it). */
    static String snackbar(Activity activity) {
        // Thirty polls, the first without advancing time and the rest 100 ms apart, give up to 2.9
        // s of looper time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 100));
            // The snackbar's text view is found through the activity's view tree, so null means
            // none is shown yet.
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    static <T extends Fragment> T tab(AppDevices home, Class<T> type) {
        // Returns the first fragment of the class; throws when the pager has not added that tab.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list laid out on a phone-sized screen: each row by its first text. */
    static List<String> rows(RecyclerView list) {
        // Only rows that fit the 1080x1920 size are children, so rows further down are absent
        // until scrolled to.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(firstText(list.getChildAt(i)));
        }
        return rows;
    }

    static View row(RecyclerView list, String text) {
        int index = rows(list).indexOf(text);
        if (index < 0) {
            // Fails with the missing text instead of returning a row that is not laid out.
            throw new AssertionError("no row " + text);
        }
        return list.getChildAt(index);
    }

    /**
     * Depth-first search in child order; empty texts are skipped, and null comes back when no
     * TextView has text, so a row entry may be null.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }
}
