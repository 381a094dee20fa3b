/*
 * Collects the Wi-Fi password for the network picked earlier in the flow, posts it to the pad's
 * own server together with the stored auth token, and then advances to Step 5 whether the call
 * succeeds or fails. newInstance packs the network, the reconnecting flag and the flow start time
 * into arguments, and onCreate unpacks them. Tapping Next swaps the form for a progress view and
 * queues a ProfilesAddCall with this fragment as both the success and the error listener. A result
 * that arrives while the fragment is paused only sets mPendingStep5, and onResume replays it, so
 * the Step 5 transaction is committed only while the fragment is resumed.
 */
package com.lornerel.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.model.Network;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.UIUtil;
import com.lornerel.widget.HBButton;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A fragment for entering Native Network Password.
 */
public class SCPRegistrationStep4Fragment extends Fragment implements Response.Listener<String>,
                                                                      Response.ErrorListener {
  /**
   * Used both as this fragment's identity and as the prefix of its argument keys, so the keys
   * cannot clash with other fragments' keys.
   */
  public static final String TAG = SCPRegistrationStep4Fragment.class.getName();
  private static final String ARG_IS_RECONNECTING = TAG + ".arg.is_reconnecting";
  private static final String ARG_NETWORK = TAG + ".arg.network";

  @BindView(R.id.input_container) LinearLayout mInputContainer;
  @BindView(R.id.progress_container) LinearLayout mProgressContainer;
  @BindView(R.id.scp_questions_text) TextView mSCPQuestionsLink;
  @BindView(R.id.password_input) EditText mPasswordInput;
  @BindView(R.id.next_btn) HBButton mNextBtn;
  @BindView(R.id.toggle_pwd_chars) CheckedTextView mTogglePwdChars;
  @BindView(R.id.step_title) TextView mStepTitle;
  /**
   * Index 0 is check4 and index 1 is check5, in the order given here; onActivityCreated picks the
   * index from mIsReconnecting.
   */
  @BindViews({R.id.check4, R.id.check5}) RadioButton[] mRadioButtons;

  private boolean mIsReconnecting;
  private Date mFlowStartedAt;
  private Network mNetwork;
  /**
   * True between onPause and onResume; the response callbacks read it to decide whether to
   * navigate now or defer.
   */
  private boolean mIsPaused;
  /**
   * Set by a callback that arrives while paused; onResume clears it and runs the navigation once.
   */
  private boolean mPendingStep5;

  /**
   * flowStartedAt must be non-null because getTime is called on it; it is stored as epoch
   * milliseconds under Step 1's key, which Step 5 reads back with the same key.
   */
  public static SCPRegistrationStep4Fragment newInstance(Network network,
                                                         boolean isReconnecting,
                                                         Date flowStartedAt) {
    Bundle args = new Bundle();
    SCPRegistrationStep4Fragment fragment = new SCPRegistrationStep4Fragment();
    args.putLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME, flowStartedAt.getTime());
    args.putBoolean(ARG_IS_RECONNECTING, isReconnecting);
    args.putParcelable(ARG_NETWORK, network);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Relies on arguments set by newInstance; a fragment built any other way has no bundle here
    // and fails on this line.
    mNetwork = args.getParcelable(ARG_NETWORK);
    mIsReconnecting = args.getBoolean(ARG_IS_RECONNECTING);
    mFlowStartedAt = new Date(args.getLong(SCPRegistrationStep1Fragment.FLOW_STARTED_TIME));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_scp_regisration_step4, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fills every @BindView field and wires the click and editor handlers; all view access below
    // depends on this running first.
    ButterKnife.bind(this, view);
    // The string resource is parsed as HTML into spans, and LinkMovementMethod makes any links in
    // it respond to taps.
    mSCPQuestionsLink.setText(Html.fromHtml(getString(R.string.scp_questions_link)));
    mSCPQuestionsLink.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The reconnect flow has one more step before this screen, so the same page is labelled step 5
    // with check5 selected; otherwise it is step 4 with check4 selected.
    if (mIsReconnecting) {
      mStepTitle.setText(R.string.step5);
      mRadioButtons[1].setChecked(true);
      getActivity().setTitle(R.string.reconnect_scp);
    } else {
      mStepTitle.setText(R.string.step4);
      mRadioButtons[0].setChecked(true);
      getActivity().setTitle(R.string.add_scp);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    mIsPaused = false;
    if (mPendingStep5) {
      mPendingStep5 = false;
      // The argument is ignored by onResponse, and a deferred error also ends up here because both
      // callbacks lead to the same Step 5 transition.
      onResponse(null);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mIsPaused = true;
  }

  @OnClick(R.id.toggle_pwd_chars)
  void onToggleCheckedChanged() {
    mPasswordInput.setSingleLine();
    mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

    // Flips the checked state on each tap: if it was checked it becomes unchecked and the field
    // masks characters with the password variation; if unchecked it becomes checked and the field
    // shows plain text with suggestions turned off.
    if (mTogglePwdChars.isChecked()) {
      //Hide Password Characters:
      mTogglePwdChars.setChecked(false);
      mTogglePwdChars.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_show_password_empty, 0, 0, 0);
      mTogglePwdChars.setText(R.string.hide_password_characters);
      mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    } else {
      //Show Password Characters:
      mTogglePwdChars.setChecked(true);
      mTogglePwdChars.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_show_password, 0, 0, 0);
      mTogglePwdChars.setText(R.string.show_password_characters);
      mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    //Ensure Cursor is at the end of the input text:
    mPasswordInput.setSelection(mPasswordInput.getText().length());

    //Ensuring that the hint remains as Gotham-Rnd-Book typeface:
    mPasswordInput.setTypeface(TypefaceUtils.load(getActivity().getAssets(), getString(R.string.gotham_rnd_book)));
  }

  @OnEditorAction(R.id.password_input)
  boolean onPwdInputEditorAction(int actionId, KeyEvent event) {
    // Only the Done action is consumed after hiding the keyboard; returning false for any other
    // action leaves it to the default handling.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      UIUtil.hideKeyboard(mPasswordInput);
      return true;
    }
    return false;
  }

  @OnClick(R.id.next_btn)
  void onNextClicked() {
    // Swapping the form for the progress view and disabling Next keeps a second request from being
    // sent while one is in flight; either callback enables the button again.
    mInputContainer.setVisibility(View.GONE);
    mProgressContainer.setVisibility(View.VISIBLE);

    // The text is sent exactly as typed, including when it is empty.
    String passwordKey = mPasswordInput.getText().toString();
    String token = HBPreferences.INSTANCE.getToken();
    mNextBtn.setEnabled(false);
    // This fragment is passed twice because it implements both Response.Listener and
    // Response.ErrorListener.
    ProfilesAddCall call = new ProfilesAddCall(mNetwork, passwordKey, token, this, this);
    HBApplication.getAPI().addNewRequest(call);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    //Error-responses received while paused are handled on resume; the flow still moves on to Step 5:
    if (mIsPaused) {
      mPendingStep5 = true;
      return;
    }

    // Navigation below does not depend on the error's content; success and failure both lead to
    // Step 5.
    mNextBtn.setEnabled(true);

    //Move onto Step 5
    if (getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
      // Replaces this screen with Step 5 and records the change on the back stack under Step 5's
      // tag, so Back returns to the password form.
      getFragmentManager().beginTransaction()
                          .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left,
                                               R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right)
                          .replace(R.id.fragment_container, SCPRegistrationStep5Fragment.newInstance(mIsReconnecting, mFlowStartedAt),
                                   SCPRegistrationStep5Fragment.TAG)
                          .addToBackStack(SCPRegistrationStep5Fragment.TAG)
                          .commit();
    } else {
      HBAnalyticsUtil.logException(new RuntimeException("FragmentManager Unavailable"));
    }
  }

  @Override
  public void onResponse(String response) {
    if (mIsPaused) {
      mPendingStep5 = true;
      return;
    }

    mNextBtn.setEnabled(true);

    //Move onto Step 5
    if (getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
      getFragmentManager().beginTransaction()
                          .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left,
                                               R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right)
                          .replace(R.id.fragment_container, SCPRegistrationStep5Fragment.newInstance(mIsReconnecting, mFlowStartedAt),
                                   SCPRegistrationStep5Fragment.TAG)
                          .addToBackStack(SCPRegistrationStep5Fragment.TAG)
                          .commit();
    } else {
      HBAnalyticsUtil.logException(new RuntimeException("FragmentManager Unavailable"));
    }
  }

  /**
   * A Volley POST whose form body comes from getParams; it holds the network, password and token
   * until Volley asks for the body.
   */
  private static class ProfilesAddCall extends StringRequest {
    // On the pad's own server (R.string.scp_base_url)
    private static final String PATH = "/profiles_add.html";
    private String mAuthToken;
    private Network mNetwork;
    private String mPassword;

    public ProfilesAddCall(Network network,
                           String password,
                           String authToken,
                           Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
      // The full URL is the base URL from the string resource with PATH appended.
      super(Request.Method.POST, HBApplication.getInstance().getString(R.string.scp_base_url) + PATH,
            listener, errorListener);

      mNetwork = network;
      mPassword = password;
      mAuthToken = authToken;

      //Caching is disabled for this POST call:
      setShouldCache(false);

      //Setting retry policy. The network request will timeout if it takes longer
      //than 1 minute and there will be 0 retries:
      setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.MINUTES.toMillis(1),
                                            0,
                                            0));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
      // Volley calls this when it builds the request body and form-encodes the returned map.
      Map<String, String> params = new HashMap<>();
      // The network's security type is sent as its decimal string.
      params.put("__SL_P_P.B", String.valueOf(mNetwork.getSec()));
      // The token is split at character 48: a 64-character token gives a 48-character first part
      // and a 16-character second part. A token shorter than 48 characters makes substring throw.
      params.put("__SL_P_U10", mAuthToken.substring(0, 48));
      params.put("__SL_P_U11", mAuthToken.substring(48));
      params.put("__SL_P_P.A", mNetwork.getSSID());
      params.put("__SL_P_P.C", mPassword);
      return params;
    }
  }
}
