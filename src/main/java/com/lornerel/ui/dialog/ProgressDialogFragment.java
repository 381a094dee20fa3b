/*
 * Wraps a ProgressDialog in a DialogFragment whose message and cancelability come from its
 * arguments, so a recreated fragment rebuilds the dialog with them. Builder packs a message
 * resource id and a cancel flag, true by default, into a Bundle, and show() creates and shows the
 * fragment. setMessage updates both the stored argument and the live dialog, posting the change
 * through a Handler made in onCreate and cleared in onDestroy.
 */
package com.lornerel.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lornerel.util.UIUtil;

/**
 * Fragment modal dialog displaying a spinning icon and a message.
 * <p/>
 */
public class ProgressDialogFragment extends DialogFragment {
    public static final String TAG = "com.lornerel.ui.dialog.ProgressDialogFragment";
    private static final String MESSAGE_RES_ID = "messageResId";
    private static final String CANCELABLE = "cancelable";

    /**
     * Dialog built in onCreateDialog and kept for setMessage.
     */
    private ProgressDialog mDialog;
    private Handler mHandler;

    /**
     * Creates a new instance of ProgressDialogFragment with the given args.
     *
     * @param args The args to use to construct the dialog.
     * @return A new instance of ProgressDialogFragment.
     */
    private static ProgressDialogFragment newInstance(Bundle args) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the thread running onCreate, the main thread for fragment
        // callbacks, so posted updates touch the dialog on that thread even when setMessage is
        // called elsewhere.
        mHandler = new Handler(Looper.myLooper());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(args.getInt(MESSAGE_RES_ID)));
        // Cancelability is set on both the dialog and the fragment, because DialogFragment applies
        // its own flag to the dialog and would override the dialog's setting.
        mDialog.setCancelable(args.getBoolean(CANCELABLE));
        setCancelable(args.getBoolean(CANCELABLE));

        return mDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the handler gone, later setMessage calls do nothing.
        mHandler = null;
    }

    public void setMessage(final int messageResId) {
        // Ignored unless the fragment is created, not yet destroyed and visible; writing the new
        // id into the arguments means a dialog rebuilt later by onCreateDialog shows the latest
        // message.
        if (mHandler != null && this.isVisible()) {
            getArguments().putInt(MESSAGE_RES_ID, messageResId);
            mHandler.post(() -> mDialog.setMessage(getString(messageResId)));
        }
    }

    public static Builder build(int messageResId) {
        return new Builder(messageResId);
    }

    /*===========================================================================
     * Builder
     *===========================================================================*/
    public static class Builder {
        private int mMessageResId;
        private boolean mIsCancelable = true;

        public Builder(int messageResId) {
            mMessageResId = messageResId;
        }

        public Builder isCancelable(boolean isCancelable) {
            mIsCancelable = isCancelable;
            return this;
        }

        public ProgressDialogFragment create() {
            Bundle args = new Bundle();
            args.putInt(MESSAGE_RES_ID, mMessageResId);
            args.putBoolean(CANCELABLE, mIsCancelable);
            return newInstance(args);
        }

        /**
         * Returns null if fm is null or destroyed; otherwise UIUtil.dismissAnyPrev gets the tag
         * before the new dialog is shown under it.
         */
        public ProgressDialogFragment show(final FragmentManager fm, final String tag) {
            ProgressDialogFragment fragment = null;
            if (fm != null && !fm.isDestroyed()) {
                fragment = create();
                UIUtil.dismissAnyPrev(fm, tag);
                fragment.show(fm, tag);
            }
            return fragment;
        }
    }
}
