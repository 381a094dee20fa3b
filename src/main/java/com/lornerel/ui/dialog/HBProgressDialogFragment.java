/*
 * Shows a frameless dialog whose only content is a message text, configured through a Builder. The
 * Builder puts the message resource and the cancelable flag into an arguments bundle, so
 * onCreateView can read them back even after the fragment is re-created.
 */
package com.lornerel.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornerel.R;
import com.lornerel.util.UIUtil;

public class HBProgressDialogFragment extends DialogFragment {
	
	public static final String TAG = HBProgressDialogFragment.class.getName();
	
	private static final String MESSAGE_RES_ID = "messageResId";
	
	private static final String CANCELABLE = "cancelable";
	
	public static class Builder {
		
		private int mMessageResId;
		
		/**
		 * Cancelable unless the caller turns it off.
		 */
		private boolean mIsCancelable = true;
		
		public Builder(final int theResId) {
			mMessageResId = theResId;
		}

		public Builder isCancelable(final boolean theCancelable) {
			mIsCancelable = theCancelable;
			return this;
		}
		
		public HBProgressDialogFragment create() {
			Bundle aBundle = new Bundle();
			aBundle.putInt(MESSAGE_RES_ID, mMessageResId);
			aBundle.putBoolean(CANCELABLE, mIsCancelable);

			return HBProgressDialogFragment.newInstance(aBundle);
		}
		
		public HBProgressDialogFragment show(final FragmentManager theFragmentManager, final String theFragmentTag) {
			HBProgressDialogFragment aResultFragment = null;

			// With no FragmentManager, or a destroyed one, nothing is created or shown and null is
			// returned, so callers must handle null.
			if (theFragmentManager != null && !theFragmentManager.isDestroyed()) {
			    aResultFragment = create();
			    
			    UIUtil.dismissAnyPrev(theFragmentManager, theFragmentTag);
			    aResultFragment.show(theFragmentManager, theFragmentTag);
			}
			
			return aResultFragment;
		}
	}
	
	private static HBProgressDialogFragment newInstance(final Bundle theArguments) {
		HBProgressDialogFragment aResult = new HBProgressDialogFragment();
		// STYLE_NO_FRAME with theme 0 drops the standard dialog frame and keeps the default theme.
		aResult.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		aResult.setArguments(theArguments);
		
		return aResult;
	}
	
	@Override
	public View onCreateView(final LayoutInflater theInflater, final ViewGroup theContainer, final Bundle theSavedInstanceState) {
		// The layout's root must be a TextView for this cast to work, and that TextView is the
		// whole dialog view.
		TextView aProgressMessageView = (TextView)theInflater.inflate(R.layout.dialog_progress, theContainer, false);
		Bundle aArgument = getArguments();
		aProgressMessageView.setText(aArgument.getInt(MESSAGE_RES_ID));
		// Cancelability is applied from the arguments each time the view is created.
		setCancelable(aArgument.getBoolean(CANCELABLE));
		return aProgressMessageView;
	}

}
