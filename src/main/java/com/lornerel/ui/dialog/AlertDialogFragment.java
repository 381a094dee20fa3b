/*
 * Shows an in-app alert in a dialog whose custom layout holds a header image, title and message.
 * The static build methods create a Builder with the title, message and alert id. create puts the
 * id into the arguments only when it is not -1, onCreate reads it back with -1 as the default, and
 * onDismiss deletes the matching Alert row on a background task when the id is zero or more. The
 * Builder's show also dismisses any dialog already shown under the same tag.
 */
package com.lornerel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornerel.R;
import com.lornerel.dao.Alert;
import com.lornerel.dao.AlertDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.util.UIUtil;

public class AlertDialogFragment extends HBAlertDialogFragment {

	public static final String TAG = HBAlertDialogFragment.class.getName();
	private static final String ARG_ALERT_ID = TAG + ".arg.alert_id";

	protected LayoutInflater mInflater;
	protected View mDialogView;

    /**
     * -1 means no alert is tied to this dialog.
     */
    private long mAlertId = -1;

	@BindView(R.id.in_app_img)
	ImageView mAlertImgView;

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.message)
    TextView mMessageView;

    private static AlertDialogFragment newInstance(Bundle args) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
        mAlertId = args.getLong(ARG_ALERT_ID, -1L);
	}

    protected AlertDialog.Builder onCreateBuilder() {
        AlertDialog.Builder builder = super.onCreateBuilder();
        mDialogView = mInflater.inflate(R.layout.fragment_dialog_alert, null, false);
        // Clears the title and message set by the base builder, since the inflated layout shows
        // them itself.
        builder.setTitle(null).setMessage(null);
        ButterKnife.bind(this, mDialogView);
        builder.setView(mDialogView);

        return builder;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        if (mTitleView != null && !TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        } else if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
        if (mMessageView != null && !TextUtils.isEmpty(mMessage)) {
            mMessageView.setText(mMessage);
        }
        // The header always shows the same bundled drawable, center-cropped, with the gallery
        // color from the current theme behind it.
        mAlertImgView.setAdjustViewBounds(true);
        mAlertImgView.setImageResource(R.drawable.timer_header);
        mAlertImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAlertImgView.setBackgroundColor(getResources().getColor(R.color.gallery, getActivity().getTheme()));
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Example: build("Title", "Text", 42) stores 42, so dismissing loads alert 42 and deletes
		// it if it still exists. An id of -1 is never stored, so nothing is deleted.
		if (mAlertId >= 0) {
            new AlertUpdateTask().execute(mAlertId);
		}
	}

    public static Builder build(int title, int message, long alertId) {
        return new Builder(title, message).alertId(alertId);
    }

    public static Builder build(String title, String message, long alertId) {
        return new Builder(title, message).alertId(alertId);
    }

	private static class AlertUpdateTask extends AsyncTask<Long, Void, Void> {

		@Override
		protected Void doInBackground(Long... params) {
			Long alertId = params[0];
            AlertDao dao = HBDataBase.getInstance().getSession().getAlertDao();
            // The alert may already be gone, so it is loaded first and deleted only when found.
            Alert alert = dao.load(alertId);
            if (alert != null) {
                dao.delete(alert);
            }
			return null;
		}
	}

	public static class Builder extends HBAlertDialogFragment.Builder {

        private long mAlertId = -1;

        public Builder(int title, int message) {
            super(title, message);
        }

        public Builder(String title, String message) {
            super(title, message);
        }

        public Builder alertId(long alertId) {
            mAlertId = alertId;
            return this;
        }

		@Override
        protected Bundle create() {
            Bundle args = super.create();
            // -1 is the unset sentinel and is left out of the arguments, so onCreate falls back to
            // -1 as well.
            if (mAlertId != -1) {
                args.putLong(ARG_ALERT_ID, mAlertId);
            }
            return args;
        }

        @Override
        public AlertDialogFragment show(FragmentManager fragmentManager, String tag) {
            // Returns null without showing when there is no usable fragment manager.
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return null;
            }
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(create());
            UIUtil.dismissAnyPrev(fragmentManager, tag);
            fragment.show(fragmentManager, tag);
            return fragment;
        }
	}
}
