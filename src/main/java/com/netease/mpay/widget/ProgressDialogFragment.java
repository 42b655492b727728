/*
 * Shows a progress message in a dialog fragment. newInstance puts the layout, the text view id and
 * the message in the arguments, which onCreateView reads back, and keeps the cancel listener and
 * the cancelable flag on the instance. showAllowStateLoss records the fragment manager that
 * dismissAllowingStateLoss later removes the fragment from, so show must come first.
 */
package com.netease.mpay.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Progress dialog built from a layout with a message text view. It is shown and dismissed with
 * commitAllowingStateLoss, so neither throws after the activity has saved its state.
 */
public class ProgressDialogFragment extends DialogFragment {
    private DialogInterface.OnCancelListener cancelListener;
    private FragmentManager manager;

    /**
     * setStyle and setCancelable are set here, before the fragment is added, so they apply when
     * its dialog is created.
     */
    public static ProgressDialogFragment newInstance(int layoutId, int textViewId, String message,
            DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("layout", layoutId);
        args.putInt("text", textViewId);
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setCancelable(cancelable);
        // Kept as a field rather than in the arguments, so a fragment the system rebuilds has no
        // listener; onCancel checks for null.
        fragment.cancelListener = cancelListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids come from the arguments, so a recreated fragment builds the same view.
        View view = inflater.inflate(getArguments().getInt("layout"), container, false);
        ((TextView) view.findViewById(getArguments().getInt("text"))).setText(getArguments().getString("message"));
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener runs only on a cancel (the back key, or an outside tap when cancelable),
        // not on a dismiss.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void showAllowStateLoss(FragmentManager manager, String tag) {
        this.manager = manager;
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public void dismissAllowingStateLoss() {
        // Replaces DialogFragment's own method of this name. manager is null until
        // showAllowStateLoss has run, so this must come after it.
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
