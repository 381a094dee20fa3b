/*
 * Shows a stored Advice in a dialog whose custom layout holds an image, title, message and three
 * buttons. Builder copies the advice's title and text into the base builder and parcels the advice
 * into the arguments; onCreate reads it back, onCreateBuilder inflates and binds the layout, and
 * onActivityCreated fills it. Any of the three buttons dismisses the dialog, and the learn-more
 * button also opens the advice's support page. Each dismissal while an advice is held deletes it
 * from the database on a background task.
 */
package com.lornerel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.R;
import com.lornerel.dao.Advice;
import com.lornerel.dao.HBDataBase;
import com.lornerel.util.UIUtil;
import com.squareup.picasso.Picasso;

public class AdviceDialogFragment extends HBAlertDialogFragment {

	public static final String TAG = AdviceDialogFragment.class.getName();
	protected static final String ARG_ADVICE = TAG + ".arg.advice";

	protected LayoutInflater mInflater;
	protected View mDialogView;

    private Advice mAdvice;

	@BindView(R.id.alert_img)
	ImageView mAlertImgView;

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.message)
    TextView mMessageView;

    private static AdviceDialogFragment newInstance(Bundle args) {
		AdviceDialogFragment dialog = new AdviceDialogFragment();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The inflater is kept here because onCreateBuilder needs it to inflate the dialog layout.
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mAdvice = args.getParcelable(ARG_ADVICE);
	}

    protected AlertDialog.Builder onCreateBuilder() {
        AlertDialog.Builder builder = super.onCreateBuilder();
        mDialogView = mInflater.inflate(R.layout.fragment_dialog_advice, null, false);
        // Clears any title, message and neutral button set by the base builder, since the inflated
        // layout shows its own title, message and buttons.
        builder.setTitle(null).setMessage(null).setNeutralButton(null, null);
        ButterKnife.bind(this, mDialogView);
        builder.setView(mDialogView);

        return builder;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The title view is hidden when the title is empty, while an empty message leaves the
        // message view untouched.
        if (mTitleView != null && !TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        } else if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
        if (mMessageView != null && !TextUtils.isEmpty(mMessage)) {
            mMessageView.setText(mMessage);
        }
		// With no image URL a bundled alert icon is shown; otherwise Picasso loads the URL into
		// the image view without a fade.
		if (TextUtils.isEmpty(mAdvice.getImageUrl())) {
			mAlertImgView.setImageResource(R.drawable.ic_alert_general);
		} else {
			Picasso.with(getActivity())
				.load(mAdvice.getImageUrl())
				.noFade()
				.into(mAlertImgView);
		}
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mAdvice != null) {
			// The delete runs off the main thread through ClearAdviceTask.
			new ClearAdviceTask().execute(mAdvice);
		}
	}

	@OnClick(R.id.in_app_close_btn)
	void onCloseBtnClicked() {
		dismissAllowingStateLoss();
	}

	@OnClick(R.id.negative_btn)
	void onLearnMoreClicked() {
		dismissAllowingStateLoss();
		// The dialog is dismissed first, then the link is built from the advice's support link
		// plus a query naming the app source and using the advice code as the medium.
		String supportLink = new StringBuilder(mAdvice.getSupportLink())
				.append("?utm_source=app_android&utm_medium=")
				.append(mAdvice.getAdviceCode()).toString();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(supportLink)));
	}

	@OnClick(R.id.positive_btn)
	void onGotItClicked() {
		dismissAllowingStateLoss();
	}

    public static Builder build(Advice alert) {
        return new Builder(alert);
    }

	private static class ClearAdviceTask extends AsyncTask<Advice, Void, Void> {

		@Override
		protected Void doInBackground(Advice... params) {
			Advice advice = params[0];
			if (advice != null) {
				HBDataBase.getInstance().getSession().getAdviceDao().delete(advice);
			}
			return null;
		}
	}

	public static class Builder extends HBAlertDialogFragment.Builder {

		private Advice mAdvice;

        public Builder(Advice advice) {
            super();
			mAdvice = advice;
            mTitle = advice.getTitle();
            mMessage = advice.getText();
        }

		@Override
        protected Bundle create() {
            Bundle args = super.create();
			args.putParcelable(ARG_ADVICE, mAdvice);
            return args;
        }

        @Override
        public AdviceDialogFragment show(FragmentManager fragmentManager, String tag) {
            // Returns null without showing when there is no usable fragment manager; otherwise any
            // dialog already under the same tag is dismissed before the new one is shown.
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return null;
            }
            AdviceDialogFragment fragment = AdviceDialogFragment.newInstance(create());
            UIUtil.dismissAnyPrev(fragmentManager, tag);
            fragment.show(fragmentManager, tag);
            return fragment;
        }

	}
}
