/*
 * Dialog fragment that shows a bare ProgressBar on a transparent window without a title. Depending
 * on the arguments, back may cancel it, and onCancel then forwards to the optional callback.
 * Touches outside the dialog never cancel it.
 */
package com.norsaro.lightup.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal loading spinner. The argument {@code "cancel"} (default true) says whether back cancels it.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Set only through the three-argument show and kept in a plain field, so a fragment recreated
     * by the system has no callback.
     */
    private ProgressDialogCallback mCallback;

    public interface ProgressDialogCallback {
        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments at all counts as cancellable.
        setCancelable(getArguments() == null || getArguments().getBoolean("cancel", true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adding the same fragment instance again would fail, so a repeated show while it is added
        // does nothing.
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    public void show(FragmentManager manager, String tag, ProgressDialogCallback callback) {
        mCallback = callback;
        show(manager, tag);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancelling reaches the callback; dismiss does not call onCancel.
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    /**
     * Dismisses the dialog if it was shown; safe after the host saved its state.
     */
    @Override
    public void dismiss() {
        // getFragmentManager is null while the fragment is not attached, so dismiss before show
        // does nothing. The state-loss variant avoids the exception that a commit after
        // onSaveInstanceState would throw.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
