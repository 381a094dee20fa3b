/*
 * Shows step 2 of the add flow, or step 3 when reconnecting, and waits for the device to join a
 * Wi-Fi network whose name starts with WIFI_PREFIX. newInstance packs the reconnect flag and the
 * flow start time into the arguments, onCreate reads them back, and onActivityCreated uses the
 * flag to pick the step title, the checked radio button and the activity title. While the fragment
 * is resumed, a broadcast receiver re-checks the current Wi-Fi name on every connectivity change
 * and enables Next only for a matching network. Next stops listening and swaps in step 3, passing
 * on the same flag and start time.
 */
package com.lornerel.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lornerel.R;
import com.lornerel.util.NetworkUtil;
import com.lornerel.widget.HBButton;

import java.util.Date;

/**
 * Represents step 2 of the SCP registration flow
 */
public class SCPRegistrationStep2Fragment extends Fragment {

	/** the log tag */
	public static final String TAG = SCPRegistrationStep2Fragment.class.getName();

	/** some arg identifiers **/
	private static final String ARG_IS_RECONNECTING = TAG + ".arg.is_reconnecting";
	
	/**
	 * The receiver accepts SSIDs that start with this prefix either as written or fully
	 * upper-cased. For example, "lornerel-12" and "LORNEREL-12" pass, but "LorneRel-12" does
	 * not.
	 */
	private static final String WIFI_PREFIX = "lornerel-";
	
	// whether to display adding or reconnecting copy
	private boolean mIsReconnecting;
	/**
	 * Tracks whether mWiFiStateReceiver is registered, so registering and unregistering each
	 * happen at most once. Without it, onPause after a Next click would unregister a receiver that
	 * is no longer registered, and Android throws IllegalArgumentException for that.
	 */
	private boolean mIsListening;
	/**
	 * Matches only CONNECTIVITY_ACTION broadcasts, which the system sends when network
	 * connectivity changes.
	 */
	private IntentFilter mConnFilter = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);

    @BindView(R.id.scp_questions_text) TextView mSCPQuestionsLink;
    @BindView(R.id.step_title) TextView mStepTitle;
    @BindView(R.id.next_btn) HBButton mNextBtn;
    @BindView(R.id.pick_wifi_btn) HBButton mPickWifiBtn;
    /**
     * Index 0 is check2 and index 1 is check3, in the order the binding class builds the array;
     * onActivityCreated relies on this order.
     */
    @BindViews({R.id.check2, R.id.check3}) RadioButton[] mRadioButtons;

	// keeping track of the registration flow time
	private Date mFlowStartedAt;

	/**
	 * Returns new instance
	 * 
	 * @param isReconnecting - whether to show adding or reconnecting copy
	 * @param flowStartedAt - when the flow was started
	 * */
	public static SCPRegistrationStep2Fragment newInstance(boolean isReconnecting, Date flowStartedAt) {
		SCPRegistrationStep2Fragment fragment = new SCPRegistrationStep2Fragment();
        Bundle arguments = new Bundle();
        // Uses the key defined by step 1 so every step reads the start time the same way; the Date
        // is stored as epoch milliseconds. A null flowStartedAt throws NullPointerException here.
        arguments.putLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME, flowStartedAt.getTime());
        arguments.putBoolean(ARG_IS_RECONNECTING, isReconnecting);
        fragment.setArguments(arguments);
		
		return fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing flag reads as false, which selects the adding copy.
        mIsReconnecting = arguments.getBoolean(ARG_IS_RECONNECTING);
        // A missing time reads as 0, which gives the epoch as the start date.
        mFlowStartedAt = new Date(arguments.getLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_scp_regisration_step2, container, false);
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Fills the @BindView fields and wires the @OnClick methods; those fields stay null until
        // this runs.
        ButterKnife.bind(this, view);
        // Html.fromHtml turns the string's markup into spans, and LinkMovementMethod makes the
        // links in it respond to taps.
        mSCPQuestionsLink.setText(Html.fromHtml(getString(R.string.scp_questions_link)));
        mSCPQuestionsLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Reconnecting adds one step to the count, so this screen becomes step 3 with check3
		// selected; adding shows step 2 with check2.
		if (mIsReconnecting) {
			mStepTitle.setText(R.string.step3);
			mRadioButtons[1].setChecked(true);
			getActivity().setTitle(R.string.reconnect_scp);
		} else {
			mStepTitle.setText(R.string.step2);
			mRadioButtons[0].setChecked(true);
			getActivity().setTitle(R.string.add_scp);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Listens only while the fragment is in the foreground; onPause removes the receiver
		// again.
		registerForConnectivityChanges();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		// Does nothing if Next already unregistered the receiver, because the flag is then false.
		unregisterForConnectivityChanges();
		
		super.onPause();
	}

    @OnClick(R.id.pick_wifi_btn) void onPickWiFiClicked() {
        // Opens the system Wi-Fi picker. When the user comes back, onResume registers again, and
        // the next connectivity broadcast updates the buttons.
        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
    }

    @OnClick(R.id.next_btn) void onNextBtnClicked() {
        // Stops listening before the transaction, so the receiver no longer restyles this
        // fragment's buttons while it is being replaced.
        unregisterForConnectivityChanges();

        // The four animations cover entering, exiting, and the matching back (pop) transitions.
        // addToBackStack lets Back return to this step.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left,
                        R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right)
                .replace(R.id.fragment_container, SCPRegistrationStep3Fragment.newInstance(mIsReconnecting, mFlowStartedAt), SCPRegistrationStep3Fragment.TAG)
                .addToBackStack(SCPRegistrationStep3Fragment.TAG).commit();
    }

	/** starts listening to wifi state changes **/
	private void registerForConnectivityChanges() {
		// Keeps the receiver from being registered twice on repeated resumes.
		if (mIsListening)
			return;

		mIsListening = true;
		getActivity().registerReceiver(mWiFiStateReceiver, mConnFilter);
	}

	/** stops listening to wifi state changes **/
	private void unregisterForConnectivityChanges() {
		// Lets both onPause and the Next click call this method safely in either order.
		if (!mIsListening)
			return;

		mIsListening = false;
		getActivity().unregisterReceiver(mWiFiStateReceiver);
	}

	/**
	 * Handles state changes for current wifi connection
	 */
	private BroadcastReceiver mWiFiStateReceiver = new BroadcastReceiver() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// The intent's extras are ignored; each broadcast re-reads the current SSID through
			// NetworkUtil.
			String wifi = NetworkUtil.getWifiName(getActivity());

			// Rejects an empty or null name, or a name that starts with neither the prefix nor its
			// upper-cased form. For example, a network called "home" disables Next.
			if (TextUtils.isEmpty(wifi)
					|| (!wifi.startsWith(WIFI_PREFIX) && !wifi
							.startsWith(WIFI_PREFIX.toUpperCase()))) {

				// On no match, Next is grayed out and disabled, and the Pick Wi-Fi button is shown
				// in blue as the action to take.
				mNextBtn.setEnabled(false);
				mNextBtn.setBackgroundResource(R.drawable.btn_gray_bg);
				mPickWifiBtn.setBackgroundResource(R.drawable.btn_blue_bg);
				mNextBtn.setTextColor(getResources().getColor(R.color.btn_gray));
				mPickWifiBtn.setTextColor(getResources().getColor(R.color.white));
			} else {

				// On a match, the styles swap: Next is enabled and blue, and Pick Wi-Fi turns
				// gray.
				mNextBtn.setEnabled(true);
				mNextBtn.setBackgroundResource(R.drawable.btn_blue_bg);
				mPickWifiBtn.setBackgroundResource(R.drawable.btn_gray_bg);
				mNextBtn.setTextColor(getResources().getColor(R.color.white));
				mPickWifiBtn.setTextColor(getResources().getColor(R.color.btn_gray));
			}

		}
	};

}
