/*
 * Shows a tip or announcement as an alert dialog whose custom layout holds an image, title,
 * message, an optional counter and a close button, styled by a tip key string. Callers go through
 * build(...) to get a Builder, which packs title, message and the tip key into arguments, and
 * show() creates the fragment from them. onAttach keeps an inflater, onCreate reads the key,
 * onCreateBuilder inflates and binds the layout, and onActivityCreated fills the text and picks
 * image, padding and cancelability by key. onResume records some keys as read in HBPreferences
 * each time the dialog comes to the front.
 */
package com.lornerel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.util.UIUtil;

/**
 * Alert Dialog used for displaying dialogs to users to display tips or updates ;)
 * <p/>
 */
public class InAppTipDialogFragment extends HBAlertDialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = "com.lornerel.ui.dialog.InAppTipDialogFragment";

    /**
     * Argument key for the tip string; prefixing the class name keeps it apart from keys the base
     * builder writes into the same Bundle.
     */
    protected static final String ARG_IN_APP_TIP =
            InAppTipDialogFragment.class.getName() + ".arg.in_app_tip";


    /**
     * These view fields are filled by ButterKnife.bind in onCreateBuilder and stay null until
     * then; they are package-private so the binding class can assign them.
     */
    @BindView(R.id.in_app_img)
    ImageView mInAppImgView;

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.message)
    TextView mMessageView;

    @BindView(R.id.in_app_tip_counter)
    TextView mCounter;

    @BindView(R.id.in_app_close_btn)
    ImageButton mCloseBtn;


    /**
     * Root of the inflated custom layout, set in onCreateBuilder.
     */
    private View mDialogView;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateBuilder needs it.
     */
    private LayoutInflater mInflater;
    /**
     * Tip key from the arguments; it selects the styling in onActivityCreated and the read-marking
     * in onResume.
     */
    private String mInAppTip;

    /**
     * Creates a new instance of InAppTipDialogFragment with the given args.
     *
     * @param args The args to use to construct the dialog.
     * @return A new instance of InAppTipDialogFragment.
     */
    private static InAppTipDialogFragment newInstance(Bundle args) {
        // Private so fragments are only made through Builder.show, which passes arguments that
        // include the tip key.
        InAppTipDialogFragment fragment = new InAppTipDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance; if the key is absent the tip is null.
        mInAppTip = getArguments().getString(ARG_IN_APP_TIP);
    }

    @Override
    protected android.app.AlertDialog.Builder onCreateBuilder() {
        // Title and message are cleared on the builder, so the stock alert areas stay empty and
        // the text goes into the custom layout's own views in onActivityCreated.
        android.app.AlertDialog.Builder builder = super.onCreateBuilder();
        // Inflated with no parent, because the dialog attaches it through setView.
        mDialogView = mInflater.inflate(R.layout.fragment_dialog_alert, null, false);
        builder.setTitle(null)
                .setMessage(null);
        // Binding must happen before onActivityCreated, which reads the bound views; it also wires
        // the close button to onCloseBtnClicked.
        ButterKnife.bind(this, mDialogView);
        builder.setView(mDialogView);
        return builder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty or missing title hides the title view, while an empty message leaves the
        // message view as the layout defines it.
        if (mTitleView != null && !TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        } else if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
        if (mMessageView != null && !TextUtils.isEmpty(mMessage)) {
            mMessageView.setText(mMessage);
        }
        // Pixel sizes from dimension resources: the medium value pads the wiggly_weights image,
        // and the large value pads the three timer timeout images.
        final int mediumPadding = getResources().getDimensionPixelSize(R.dimen.double_spacing);
        final int largePadding = getResources().getDimensionPixelSize(R.dimen.triple_spacing);
        // A null key throws NullPointerException here, since a string switch dereferences its
        // argument; a key matching no case leaves the image as the layout defines it.
        switch (mInAppTip) {
            case "daily_photo":
                mInAppImgView.setAdjustViewBounds(true);
                mInAppImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mInAppImgView.setImageResource(R.drawable.img_daily_baby_photo);
                mInAppImgView.setBackgroundColor(getResources().getColor(R.color.gallery, getActivity().getTheme()));
                break;
            // The three feeding variants share one image and otherwise keep the layout defaults.
            case "grow_feeding_3":
            case "grow_feeding_15":
            case "grow_feeding_45":
                mInAppImgView.setImageResource(R.drawable.grow_ad_hero);
                break;
            case "wiggly_weights":
                mInAppImgView.setAdjustViewBounds(false);
                mInAppImgView.setImageResource(R.drawable.wiggly_weight_lg);
                mInAppImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mInAppImgView.setPadding(mediumPadding, mediumPadding, mediumPadding, mediumPadding);
                mInAppImgView.setBackgroundColor(getResources().getColor(R.color.gallery, getActivity().getTheme()));
                break;
            // Timer timeouts make the dialog non-cancelable and hide the close button, so neither
            // the back key nor the close button dismisses it; the counter is shown with fixed
            // text, 12:00:00 here and 24:00:00 for sleep and pumping.
            case "feeding_timer_timeout":
                setCancelable(false);
                mCounter.setText("12:00:00");
                mCloseBtn.setVisibility(View.GONE);
                mCounter.setVisibility(View.VISIBLE);
                mInAppImgView.setAdjustViewBounds(false);
                mInAppImgView.setImageResource(R.drawable.img_bottle_bg);
                mInAppImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mInAppImgView.setPadding(largePadding, largePadding, largePadding, largePadding);
                mInAppImgView.setBackgroundColor(getResources().getColor(R.color.ucla_gold, getActivity().getTheme()));
                break;
            case "sleep_timer_timeout":
                setCancelable(false);
                mCounter.setText("24:00:00");
                mCloseBtn.setVisibility(View.GONE);
                mCounter.setVisibility(View.VISIBLE);
                mInAppImgView.setAdjustViewBounds(false);
                mInAppImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mInAppImgView.setImageResource(R.drawable.img_sleep_bg_timer);
                mInAppImgView.setPadding(largePadding, largePadding, largePadding, largePadding);
                mInAppImgView.setBackgroundColor(getResources().getColor(R.color.ucla_gold, getActivity().getTheme()));
                break;
            // Same styling as the sleep timeout, differing only in the image resource.
            case "pumping_timer_timeout":
                setCancelable(false);
                mCounter.setText("24:00:00");
                mCloseBtn.setVisibility(View.GONE);
                mCounter.setVisibility(View.VISIBLE);
                mInAppImgView.setAdjustViewBounds(false);
                mInAppImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mInAppImgView.setImageResource(R.drawable.img_pumping_bg_timer);
                mInAppImgView.setPadding(largePadding, largePadding, largePadding, largePadding);
                mInAppImgView.setBackgroundColor(getResources().getColor(R.color.ucla_gold, getActivity().getTheme()));
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Inflater from the host activity, used later by onCreateBuilder.
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // mark these tips as read once shown
        switch (mInAppTip) {
            case "grow_feeding_3":
            case "grow_feeding_15":
            case "grow_feeding_45":
            case "daily_photo":
            case "wiggly_weights":
                // Only these five keys are recorded, so the timer timeout keys are never marked;
                // because onResume runs on every resume, the same key may be written more than
                // once.
                HBPreferences.Editor.edit().setReadInAppTip(mInAppTip).apply();
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forwards button clicks to the listener held by the base class; with none set, clicks do
        // nothing here.
        if (mClickListener != null) {
            mClickListener.onClick(dialog, which);
        }
    }

    @OnClick(R.id.in_app_close_btn)
    protected void onCloseBtnClicked() {
        // Allowing state loss lets the close button dismiss even after the activity has saved its
        // state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    /**
     * Overload taking resource ids, which the Builder stores in the base builder's id fields.
     */
    public static Builder build(String inAppTip, final int titleResId, final int messageResId) {
        return new Builder(inAppTip, titleResId, messageResId);
    }

    public static Builder build(String inAppTip, final String title, final String message) {
        return new Builder(inAppTip, title, message);
    }

    /*===========================================================================
     * Builder
     *===========================================================================*/
    public static class Builder extends HBAlertDialogFragment.Builder {
        /**
         * Tip key that create() copies into the arguments.
         */
        private String mInAppTip;

        public Builder(String inAppTip, final int titleResId, final int messageResId) {
            mInAppTip = inAppTip;
            mTitleResId = titleResId;
            mMessageResId = messageResId;
        }

        /**
         * String overload; it stores literal title and message instead of resource ids.
         */
        public Builder(String inAppTip, final String title, final String message) {
            mTitle = title;
            mMessage = message;
            mInAppTip = inAppTip;
        }

        @Override
        protected Bundle create() {
            // Adds the tip key to the base arguments so onCreate can read it back.
            Bundle args = super.create();
            args.putString(ARG_IN_APP_TIP, mInAppTip);
            return args;
        }

        @Override
        public InAppTipDialogFragment show(final FragmentManager fm, final String tag) {
            InAppTipDialogFragment fragment = null;
            if (fm != null && !fm.isDestroyed()) {
                fragment = newInstance(create());
                UIUtil.dismissAnyPrev(fm, tag);
                fragment.show(fm, tag);
            }
            return fragment;
        }
    }
}
