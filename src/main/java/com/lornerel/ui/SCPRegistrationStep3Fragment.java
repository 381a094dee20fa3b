/*
 * Shows step 3 of the add flow, or step 4 when reconnecting, and lists the Wi-Fi networks returned
 * by a GET request to the URL built from the scp_base_url resource. The fragment is the Volley
 * listener for that request. A successful response hides the spinner and fills NetworkAdapter; an
 * error pops back to step 2 and shows a dialog whose Learn more button opens a web page. Tapping a
 * listed network shows a warning if it uses WEP; otherwise it pushes step 4 with that network, the
 * reconnect flag and the flow start time. The adapter, and with it the request, is created only
 * once per fragment instance.
 */
package com.lornerel.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBApplication;
import com.lornerel.R;
import com.lornerel.model.Network;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.volley.toolbox.GsonRequest;
import com.lornerel.widget.DividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment that lists available networks on SCP setup
 */
public class SCPRegistrationStep3Fragment extends Fragment implements
		Response.Listener<List<Network>>, Response.ErrorListener {

	// representing the supported wifi security level - WEP
	private static final int SEC_WEP = 1;
	
	/** the log tag */
	public static final String TAG = SCPRegistrationStep3Fragment.class
			.getName();

	/** some arg identifiers **/
	private static final String ARG_IS_RECONNECTING = TAG
			+ ".arg.is_reconnecting";

	// the network adapter
	private NetworkAdapter mAdapter;
	// whether this is reconnecting to change pad or first time setup
	private boolean mIsReconnecting;

    /**
     * These fields are null until ButterKnife.bind runs in onViewCreated.
     */
    @BindView(R.id.scp_questions_text) TextView mSCPQuestionsLink;
	@BindView(android.R.id.list) RecyclerView mRecyclerView;
    @BindView(R.id.progress) ProgressBar mProgressBar;
    @BindView(R.id.step_title) TextView mStepTitle;
    /**
     * Index 0 is check3 and index 1 is check4, in the order the binding class builds the array.
     */
    @BindViews({R.id.check3, R.id.check4}) RadioButton[] mRadioButtons;

	// keeping track of the registration flow time
	private Date mFlowStartedAt;

	/**
	 * Returns new instance
	 * 
	 * @param isReconnecting
	 *            - whether to display reconnecting or adding copy
	 * @param flowStartedAt
	 *            - when flow was started
	 * 
	 * @return new instance of SCPRegistrationStep3Fragment
	 * */
	public static SCPRegistrationStep3Fragment newInstance(
			boolean isReconnecting, Date flowStartedAt) {
		SCPRegistrationStep3Fragment fragment = new SCPRegistrationStep3Fragment();
		Bundle arguments = new Bundle();
		// Uses the same key as the other steps, storing the start Date as epoch milliseconds.
		arguments.putLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME,
				flowStartedAt.getTime());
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
		mIsReconnecting = arguments.getBoolean(ARG_IS_RECONNECTING);
		// A missing time reads as 0, which gives the epoch as the start date.
		mFlowStartedAt = new Date(
				arguments
						.getLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME));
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

		return inflater.inflate(R.layout.fragment_scp_regisration_step3,
				container, false);
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Must run before onActivityCreated, which uses mStepTitle, mRadioButtons and
        // mRecyclerView.
        ButterKnife.bind(this, view);

		mSCPQuestionsLink.setText(Html.fromHtml(getString(R.string.scp_questions_link)));
		mSCPQuestionsLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reconnecting adds one step to the count: step 4 with check4 when reconnecting, step 3
		// with check3 when adding.
		if (mIsReconnecting) {
			mStepTitle.setText(R.string.step4);
			mRadioButtons[1].setChecked(true);
			getActivity().setTitle(R.string.reconnect_scp);
		} else {
			mStepTitle.setText(R.string.step3);
			mRadioButtons[0].setChecked(true);
			getActivity().setTitle(R.string.add_scp);
		}

		// The adapter is null only the first time this method runs for the instance. On later
		// runs, for example when the view is rebuilt, the existing adapter and its list are
		// reused: no new request is sent, and the spinner is hidden.
		if (mAdapter == null) {
			mAdapter = new NetworkAdapter(getActivity(), getFragmentManager());
			// The response arrives later through onResponse or onErrorResponse on this fragment.
			HBApplication.getAPI().addNewRequest(
					new NetworksCall(this, this));
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
		
		// A vertical list with dividers. setHasFixedSize tells RecyclerView that content changes
		// do not change its own size.
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(mAdapter);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.android.volley.Response.ErrorListener#onErrorResponse(com.android
	 * .volley.VolleyError)
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// Captures the manager so the dialog listener can use it after the pop. Returns early when
		// the fragment has no activity, the activity is finishing, or there is no manager.
		final FragmentManager fm = getFragmentManager();
		if (getActivity() == null || getActivity().isFinishing() || fm == null)
			return;

		// Popping the back stack returns the user to step 2; the dialog is then shown on the same
		// manager.
		fm.popBackStack();
		new HBAlertDialogFragment.Builder(
				getString(R.string.title_scp_smart_switch),
				getString(R.string.body_scp_smart_switch))
				.neutralBtnTextResId(R.string.learn_more)
				.show(fm, HBAlertDialogFragment.TAG)
				.setListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the neutral Learn more button does anything here.
						if (which == DialogInterface.BUTTON_NEUTRAL) {
							try {
								// Starts the browser through step 2's activity rather than this
								// fragment's, since this fragment was just popped. Any exception
								// on this path is passed to HBAnalyticsUtil.logException instead
								// of being thrown.
								fm.findFragmentByTag(
										SCPRegistrationStep2Fragment.TAG)
										.getActivity()
										.startActivity(
												new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("http://www.vendor.example/pages/registering-your-smart-changing-pad-with-android-devices?utm_source=app_android&utm_medium=scp_registration")));
							} catch (Exception e) {
								HBAnalyticsUtil.logException(e);
							}
						}
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.volley.Response.Listener#onResponse(java.lang.Object)
	 */
	@Override
	public void onResponse(List<Network> networks) {
		// Hides the spinner and hands the list to the adapter, which filters it and refreshes the
		// view.
		mProgressBar.setVisibility(View.GONE);
		mAdapter.update(networks);
	}

	/**
	 * Used to query for networks in the system
	 */
	private static class NetworksCall extends GsonRequest<List<Network>> {

		// the api endpoint, on the pad's own server (R.string.scp_base_url)
		private static final String PATH = "/networks.html";

		/**
		 * Constructor
		 * 
		 * @param listener
		 *            - callback
		 * @param errorListener
		 *            - callback
		 */
		public NetworksCall(Response.Listener<List<Network>> listener,
				Response.ErrorListener errorListener) {
			// A GET request with a null body. Gson decodes the reply into List<Network> using the
			// type from getType.
			super(HBApplication.getGson(), getType(), Method.GET,
					HBApplication.getInstance().getString(R.string.scp_base_url) + PATH, null,
					listener, errorListener);
		}

		/** returns the type for gson */
		private static Type getType() {
			// The anonymous TypeToken subclass keeps the generic element type at runtime, which
			// List.class alone cannot express.
			return new TypeToken<List<Network>>() {
			}.getType();
		}

	}

	/**
	 * holder for available networks
	 */
	private static class NetworkViewHolder extends RecyclerView.ViewHolder {

		private TextView mNetworkName;

		public NetworkViewHolder(View layoutView) {
			super(layoutView);
			// Looks up the name view once per holder, so binding a row does not search the layout
			// again.
			mNetworkName = (TextView) layoutView
					.findViewById(R.id.network_name);
		}

	}

	/**
	 * This adapter populates the list of wifi networks scanned by the SCP
	 * 
	 */
	private class NetworkAdapter extends RecyclerView.Adapter<NetworkViewHolder> implements View.OnClickListener {
		// sync lock
		private Object mLock = new Object();
		// list of all networks
		private List<Network> mNetworks;
		// context
		private Context mContext;
		// fragment manager
		private FragmentManager mFragmentManager;
		// layout inflater
		private LayoutInflater mInflater;

		/**
		 * Constructor
		 * 
		 * @param context
		 * @param fragmentManager
		 */
		public NetworkAdapter(Context context,
				FragmentManager fragmentManager) {
			mContext = context;
			mNetworks = new ArrayList<Network>();
			mFragmentManager = fragmentManager;
			// Gets the layout inflater from the context's system services.
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Updates adapter's view with most recent list of networks
		 * 
		 * @param networks
		 *            - the new updated list of networks
		 */
		public void update(List<Network> networks) {

			// Rebuilds the list in place under mLock. Networks whose SSID is blank after trimming
			// are dropped; for example, "  " is skipped, while " Home " is kept as is.
			synchronized (mLock) {
				mNetworks.clear();
				for (Network net : networks) {
					if (!TextUtils.isEmpty(net.getSSID().trim()))
						mNetworks.add(net);
				}
			}
			// Refreshes every row, since the whole list may have changed.
			notifyDataSetChanged();

		}

		/* (non-Javadoc)
		 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
		 */
		@Override
		public NetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new NetworkViewHolder(mInflater.inflate(R.layout.list_item_network, parent, false));
		}

		/* (non-Javadoc)
		 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder, int)
		 */
		@Override
		public void onBindViewHolder(NetworkViewHolder holder, int position) {
			Network network = mNetworks.get(position);
			// getSec is used as an index into the Security values.
			Network.Security sec = Network.Security.values()[network.getSec()];
			// Stores the row position in the tag so the single shared click handler knows which
			// network was tapped.
			holder.mNetworkName.setTag(position);
			holder.mNetworkName.setOnClickListener(this);
			holder.mNetworkName.setText(network.getSSID());

			// determine which drawable to use based on security level
			switch (sec) {
			// OPEN networks get the plain Wi-Fi icon; every other security type gets the lock
			// icon.
			case OPEN:
				holder.mNetworkName.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.ic_network_wifi_black_24dp, 0);
				break;
			default:
				holder.mNetworkName.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.ic_wifi_lock_black_24dp, 0);
				break;
			}
		}

		/* (non-Javadoc)
		 * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
		 */
		@Override
		public int getItemCount() {
			return mNetworks.size();
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Reads back the position stored when the row was last bound.
			int i = (Integer) v.getTag();
			Network network = mNetworks.get(i);
			// A sec value equal to SEC_WEP (1) shows an HTML warning dialog and keeps the user on
			// this step.
			if (network.getSec() == SEC_WEP) {
				// showing a dialog to the user to warn about WEP not being supported
				new HBAlertDialogFragment.Builder(
						getString(R.string.title_scp_wep),
						getString(R.string.body_scp_wep))
						.displayHtml(true).show(mFragmentManager,
								HBAlertDialogFragment.TAG);
			} else {
				
				// Any other network moves the flow to step 4 with that network, the reconnect flag
				// and the start time. The transaction is added to the back stack so Back returns
				// to this list.
				mFragmentManager
					.beginTransaction()
					.setCustomAnimations(
							R.animator.fragment_slide_in_left,
							R.animator.fragment_slide_out_left,
							R.animator.fragment_slide_in_right,
							R.animator.fragment_slide_out_right)
					.replace(
							R.id.fragment_container,
							SCPRegistrationStep4Fragment
									.newInstance(
											network,
											mIsReconnecting,
											mFlowStartedAt),
							SCPRegistrationStep4Fragment.TAG)
					.addToBackStack(
							SCPRegistrationStep4Fragment.TAG)
					.commit();

			}

		}

	}

}
