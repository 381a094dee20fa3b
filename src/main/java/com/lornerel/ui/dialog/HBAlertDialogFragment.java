/*
 * Builds an alert dialog hosted in a fragment. Its title, message, button labels, single-choice
 * items and flags travel through the fragment's argument bundle, not through fields. Builder
 * collects the values, and create() packs each one into the bundle under an ARG_ key, with a
 * resource id taking precedence over a literal string. show() then attaches a new instance under a
 * tag. onCreate reads the bundle back into the m-fields, again preferring resource ids, and
 * onCreateBuilder turns those fields into an AlertDialog.Builder. Buttons, list choices and
 * dismissal all report to one click listener, while cancellation goes to a separate cancel
 * listener.
 */
package com.lornerel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.lornerel.R;
import com.lornerel.util.UIUtil;

import timber.log.Timber;

public class HBAlertDialogFragment extends DialogFragment {

    /**
     * Button id reported to the click listener when the dialog is dismissed.
     */
    public static final int DIALOG_DISMISS = -4;
    /**
     * Serves as the prefix of every ARG_ key below, so ARG_TITLE is the fully qualified class name
     * followed by ".arg.title".
     */
    public static final String TAG         = HBAlertDialogFragment.class.getName();

    /**
     * Bundle keys written by Builder.create() and read in onCreate. Each text has a string key and
     * a _RES_ID int key, and create() writes only one of the pair.
     */
    protected static final String ARG_TITLE                    = TAG + ".arg.title";
    protected static final String ARG_MESSAGE                  = TAG + ".arg.message";
    protected static final String ARG_CANCELABLE               = TAG + ".arg.cancelable";
    protected static final String ARG_DISPLAY_HTML             = TAG + ".arg.display_html";
    protected static final String ARG_TITLE_RES_ID             = TAG + ".arg.title_res_id";
    protected static final String ARG_ITEMS_RES_ID             = TAG + ".arg.items_res_id";
    protected static final String ARG_CHECKED_ITEM             = TAG + ".arg.checked_item";
    protected static final String ARG_MESSAGE_RES_ID           = TAG + ".arg.message_res_id";
    protected static final String ARG_NEUTRAL_BTN_TEXT         = TAG + ".arg.neutralBtnText";
    protected static final String ARG_POSITIVE_BTN_TEXT        = TAG + ".arg.positiveBtnText";
    protected static final String ARG_NEGATIVE_BTN_TEXT        = TAG + ".arg.negativeBtnText";
    protected static final String ARG_NEUTRAL_BTN_TEXT_RES_ID  = TAG + ".arg.neutral_btn_text_res_id";
    protected static final String ARG_POSITIVE_BTN_TEXT_RES_ID = TAG + ".arg.positive_btn_text_res_id";
    protected static final String ARG_NEGATIVE_BTN_TEXT_RES_ID = TAG + ".arg.negative_btn_text_res_id";

    /**
     * Resolved from the arguments in onCreate. A null or empty value means that part is left off
     * the dialog.
     */
    protected String                          mTitle;
    protected String                          mMessage;
    protected String                          mNeutralBtnText;
    protected String                          mPositiveBtnText;
    protected String                          mNegativeBtnText;
    protected boolean                         mCancelable;
    protected boolean                         mDisplayHtml;
    /**
     * -1 marks that there is no items list. For mCheckedItem, -1 means no entry is preselected.
     */
    protected int                             mItemsResId = -1;
    protected int                             mCheckedItem = -1;
    /**
     * Listeners are held only in fields and are not part of the argument bundle. They are set
     * through setListener or, for the click listener, taken from the activity in onAttach.
     */
    protected DialogInterface.OnClickListener mClickListener;
    protected DialogInterface.OnCancelListener mCancelListener;

    /**
     * Private, so instances come only from Builder.show(), which supplies the bundle produced by
     * create().
     */
    private static HBAlertDialogFragment newInstance(Bundle args) {
        HBAlertDialogFragment fragment = new HBAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only fills an empty slot. A listener given through setListener before attach is kept. An
        // activity that does not implement OnClickListener leaves the field null, and button
        // presses then report to no one.
        if (mClickListener == null && activity instanceof DialogInterface.OnClickListener) {
            mClickListener = (DialogInterface.OnClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the bundle built by Builder.create(). Each text prefers its resource id: if both
        // ARG_TITLE_RES_ID and ARG_TITLE were present, the resource string would be shown.
        Bundle args = getArguments();

        if (args.containsKey(ARG_TITLE_RES_ID)) {
            mTitle = getString(args.getInt(ARG_TITLE_RES_ID));
        } else if (args.containsKey(ARG_TITLE)) {
            mTitle = args.getString(ARG_TITLE);
        }

        if (args.containsKey(ARG_MESSAGE_RES_ID)) {
            mMessage = getString(args.getInt(ARG_MESSAGE_RES_ID));
        } else if (args.containsKey(ARG_MESSAGE)) {
            mMessage = args.getString(ARG_MESSAGE);
        }

        if (args.containsKey(ARG_NEUTRAL_BTN_TEXT_RES_ID)) {
            mNeutralBtnText = getString(args.getInt(ARG_NEUTRAL_BTN_TEXT_RES_ID));
        } else if (args.containsKey(ARG_NEUTRAL_BTN_TEXT)) {
            mNeutralBtnText = args.getString(ARG_NEUTRAL_BTN_TEXT);
        }

        if (args.containsKey(ARG_POSITIVE_BTN_TEXT_RES_ID)) {
            mPositiveBtnText = getString(args.getInt(ARG_POSITIVE_BTN_TEXT_RES_ID));
        } else if (args.containsKey(ARG_POSITIVE_BTN_TEXT)) {
            mPositiveBtnText = args.getString(ARG_POSITIVE_BTN_TEXT);
        }

        if (args.containsKey(ARG_NEGATIVE_BTN_TEXT_RES_ID)) {
            mNegativeBtnText = getString(args.getInt(ARG_NEGATIVE_BTN_TEXT_RES_ID));
        } else if (args.containsKey(ARG_NEGATIVE_BTN_TEXT)) {
            mNegativeBtnText = args.getString(ARG_NEGATIVE_BTN_TEXT);
        }

        if (args.containsKey(ARG_ITEMS_RES_ID)) {
            // The checked index only matters together with an items list, so it is read only
            // inside this branch. Without ARG_CHECKED_ITEM it stays -1.
            mCheckedItem = args.containsKey(ARG_CHECKED_ITEM) ? args.getInt(ARG_CHECKED_ITEM) : -1;
            mItemsResId = args.getInt(ARG_ITEMS_RES_ID);
        }

        // When the keys are absent, the defaults are cancelable true and HTML off. create() always
        // writes both keys, so these defaults apply only to other bundles.
        mCancelable = args.getBoolean(ARG_CANCELABLE, true);
        mDisplayHtml = args.getBoolean(ARG_DISPLAY_HTML, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All content is decided in the protected onCreateBuilder, which a subclass can extend
        // before the dialog is created.
        AlertDialog.Builder builder = onCreateBuilder();
        return builder.create();
    }

    /**
     * Reads the fields filled in onCreate, so it must run after onCreate.
     */
    protected AlertDialog.Builder onCreateBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }

        // Only one body is used, chosen in this order: HTML message, then plain message, then
        // items list. A dialog with both a message and an itemsResId therefore shows only the
        // message.
        if (mDisplayHtml) {
            // Html.fromHtml yields styled text with links, and LinkMovementMethod makes those
            // links clickable. Padding is double_spacing left and right, single_spacing on top and
            // none below.
            TextView textView = new TextView(getActivity());
            int padding = getResources().getDimensionPixelSize(R.dimen.single_spacing);
            int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.double_spacing);
            textView.setText(Html.fromHtml(mMessage));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setPadding(paddingHorizontal, padding, paddingHorizontal, 0);
            builder.setView(textView);
        } else if (!TextUtils.isEmpty(mMessage)) {
            builder.setMessage(mMessage);
        } else if (mItemsResId != -1) {
            // Choosing an item calls mClickListener with the item's zero-based index as which.
            // Listener code must tell these indices apart from the negative button ids.
            builder.setSingleChoiceItems(mItemsResId, mCheckedItem, mClickListener);
        }

        if (!TextUtils.isEmpty(mNeutralBtnText)) {
            builder.setNeutralButton(mNeutralBtnText, mClickListener);
        }

        if (!TextUtils.isEmpty(mNegativeBtnText)) {
            builder.setNegativeButton(mNegativeBtnText, mClickListener);
        }

        if (!TextUtils.isEmpty(mPositiveBtnText)) {
            builder.setPositiveButton(mPositiveBtnText, mClickListener);
        }

        // With no label of any kind, a neutral OK button is added so the dialog always has a way
        // to close. For example, build(title, message) with no button labels shows a single OK.
        if (TextUtils.isEmpty(mNegativeBtnText) && TextUtils.isEmpty(mNeutralBtnText) && TextUtils.isEmpty(mPositiveBtnText)) {
            builder.setNeutralButton(android.R.string.ok, mClickListener);
        }

        // The builder flag applies to the dialog, and the fragment flag governs how the fragment
        // handles it. Both are set so they agree.
        builder.setCancelable(mCancelable);
        setCancelable(mCancelable);

        return builder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including one that follows a button press. The listener may
        // therefore see a button id and then DIALOG_DISMISS, which is -4, apart from the
        // framework's -1 to -3 button ids.
        super.onDismiss(dialog);
        if (mClickListener != null) {
            mClickListener.onClick(dialog, DIALOG_DISMISS);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Fires only when the dialog is cancelled rather than closed by a button. mCancelListener
        // is set only through the two-argument setListener.
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    /**
     * Call before show(). mClickListener is handed to the AlertDialog.Builder when the dialog is
     * built, so a later change reaches onDismiss but not the existing buttons.
     */
    public void setListener(DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        this.mClickListener = clickListener;
        this.mCancelListener = cancelListener;
    }

    /**
     * Leaves any cancel listener unchanged.
     */
    public void setListener(DialogInterface.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * Entry points for Builder. The int overload takes string resource ids, which onCreate
     * resolves later.
     */
    public static Builder build() {
        return new Builder();
    }

    public static Builder build(String title, String message) {
        return new Builder(title, message);
    }

    public static Builder build(int titleResId, int messageResId) {
        return new Builder(titleResId, messageResId);
    }

    /**
     * Collects settings, using -1 as the "unset" marker for every resource id, and turns them into
     * the fragment's argument bundle.
     */
    public static class Builder {
        protected String  mTitle;
        protected int     mTitleResId            = -1;
        protected String  mMessage;
        protected int     mMessageResId          = -1;
        protected int     mItemsResId            = -1;
        protected int     mCheckedItem           = -1;
        protected int     mNeutralBtnTextResId   = -1;
        protected int     mPositiveBtnTextResId  = -1;
        protected int     mNegativeBtnTextResId  = -1;
        protected String  mNeutralBtnText;
        protected String  mPositiveBtnText;
        protected String  mNegativeBtnText;
        protected boolean mCancelable            = true;
        protected boolean mDisplayHtml;

        protected Builder() {
        }

        public Builder(String title, String message) {
            mTitle = title;
            mMessage = message;
        }

        /**
         * Sets the title only, leaving the message unset.
         */
        public Builder(int titleResId) {
            mTitleResId = titleResId;
        }

        public Builder(int titleResId, int messageResId) {
            mTitleResId = titleResId;
            mMessageResId = messageResId;
        }

        public Builder neutralBtnTextResId(int neutralBtnTextResId) {
            mNeutralBtnTextResId = neutralBtnTextResId;
            return this;
        }

        public Builder positiveBtnTextResId(int positiveBtnTextResId) {
            mPositiveBtnTextResId = positiveBtnTextResId;
            return this;
        }

        public Builder negativeBtnTextResId(int negativeBtnTextResId) {
            mNegativeBtnTextResId = negativeBtnTextResId;
            return this;
        }

        /**
         * The items list shows only when no message or HTML body is set; see onCreateBuilder.
         */
        public Builder itemsResId(int resourceId) {
            mItemsResId = resourceId;
            return this;
        }

        /**
         * Zero-based index of the preselected item. -1 leaves none selected and is not written to
         * the bundle.
         */
        public Builder checkedItem(int checkedItem) {
            mCheckedItem = checkedItem;
            return this;
        }

        /**
         * When true, the message is parsed as HTML and shown in a link-aware TextView.
         */
        public Builder displayHtml(boolean displayHtml) {
            mDisplayHtml = displayHtml;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Each text writes one key at most: the resource id if it is not -1, else the string if
         * non-empty, else nothing. For example, title id -1 with title "Hi" writes ARG_TITLE="Hi".
         * An empty message writes no message key, so mMessage stays null in onCreate.
         */
        protected Bundle create() {
            Bundle args = new Bundle();

            if (mTitleResId != -1) {
                args.putInt(ARG_TITLE_RES_ID, mTitleResId);
            } else if (!TextUtils.isEmpty(mTitle)) {
                args.putString(ARG_TITLE, mTitle);
            }

            if (mMessageResId != -1) {
                args.putInt(ARG_MESSAGE_RES_ID, mMessageResId);
            } else if (!TextUtils.isEmpty(mMessage)) {
                args.putString(ARG_MESSAGE, mMessage);
            }

            if (mNeutralBtnTextResId != -1) {
                args.putInt(ARG_NEUTRAL_BTN_TEXT_RES_ID, mNeutralBtnTextResId);
            } else if (!TextUtils.isEmpty(mNeutralBtnText)) {
                args.putString(ARG_NEUTRAL_BTN_TEXT, mNeutralBtnText);
            }

            if (mPositiveBtnTextResId != -1) {
                args.putInt(ARG_POSITIVE_BTN_TEXT_RES_ID, mPositiveBtnTextResId);
            } else if (!TextUtils.isEmpty(mPositiveBtnText)) {
                args.putString(ARG_POSITIVE_BTN_TEXT, mPositiveBtnText);
            }

            if (mNegativeBtnTextResId != -1) {
                args.putInt(ARG_NEGATIVE_BTN_TEXT_RES_ID, mNegativeBtnTextResId);
            } else if (!TextUtils.isEmpty(mNegativeBtnText)) {
                args.putString(ARG_NEGATIVE_BTN_TEXT, mNegativeBtnText);
            }

            if (mItemsResId != -1) {
                args.putInt(ARG_ITEMS_RES_ID, mItemsResId);
            }

            if (mCheckedItem != -1) {
                args.putInt(ARG_CHECKED_ITEM, mCheckedItem);
            }

            // Written unconditionally, so onCreate's defaults never apply to these two flags.
            args.putBoolean(ARG_DISPLAY_HTML, mDisplayHtml);
            args.putBoolean(ARG_CANCELABLE, mCancelable);
            return args;
        }

        /**
         * Returns null without showing anything when the manager is null or already destroyed.
         */
        public HBAlertDialogFragment show(FragmentManager fragmentManager, String tag) {
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return null;
            }

            HBAlertDialogFragment dialog = HBAlertDialogFragment.newInstance(create());

            // Called with the same tag before the new dialog is added.
            UIUtil.dismissAnyPrev(fragmentManager, tag);

            // A failure to show is logged and swallowed, and the instance is still returned to the
            // caller.
            try {
                dialog.show(fragmentManager, tag);
            } catch (Exception e) {
                Timber.e(e, "Error showing dialog");
            }

            return dialog;
        }
    }
}
