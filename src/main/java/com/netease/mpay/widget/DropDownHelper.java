/*
 * Gives an AutoCompleteTextView a list of saved accounts without setting the adapter up front.
 * attach builds the adapter together with a watcher that installs it on the first text change.
 * hideDropDown closes the list, and isDropDownEnabled lets pages skip it in landscape. Once the
 * watcher has set the adapter, it stays on the input but does nothing more.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * Account drop-down of an AutoCompleteTextView. The list comes with the returned watcher: the
 * input gets its adapter at the first text change seen while the watcher is attached, so a page
 * that removes the watcher at once gets no drop-down.
 */
public class DropDownHelper {

    /**
     * Attaches and returns the watcher. items may be null (an empty list); extra is unused.
     */
    public static TextWatcher attach(Activity activity, final AutoCompleteTextView input, int itemLayout,
            int textViewId, String[] items, Object extra) {
        // Built once per attach and kept by the watcher. A null items array becomes an empty one,
        // so the adapter never receives null.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, itemLayout, textViewId,
                items == null ? new String[0] : items);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Set before the input's own watcher filters in afterTextChanged.
                if (input.getAdapter() == null) {
                    input.setAdapter(adapter);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        input.addTextChangedListener(watcher);
        return watcher;
    }

    public static void hideDropDown(AutoCompleteTextView input) {
        // Closes the visible list only; the adapter and the watcher stay attached.
        input.dismissDropDown();
    }

    /**
     * Off in landscape, where the soft keyboard leaves no room for the list.
     */
    public static boolean isDropDownEnabled(Activity activity) {
        // Portrait and undefined orientations both return true.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
