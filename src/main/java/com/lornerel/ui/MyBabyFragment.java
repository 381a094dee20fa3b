/*
 * Drives a form for adding or editing a baby in one of three modes chosen from the arguments: edit
 * mode (a baby id was given), create mode (the should-create flag), and a plain form whose Done
 * button only notifies the hosting activity. In edit mode a loader reads the baby, its invitations
 * and shares, and the user's babies from the local database into a keyed SparseArray, and
 * onLoadFinished turns that into form fields and caregiver rows. Button taps call the app API and
 * show a progress dialog. The answers come back as bus events whose handlers dismiss that dialog
 * and, on success, reload the form or leave the screen. Outside edit mode, setting one field opens
 * the picker for the next: name, birth date, due date, gender, then birth weight.
 */
package com.lornerel.ui;

import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.BabyDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Invitation;
import com.lornerel.dao.InvitationDao;
import com.lornerel.dao.Member;
import com.lornerel.dao.SharedBaby;
import com.lornerel.dao.SharedBabyDao;
import com.lornerel.databinding.FragmentMyBabyBinding;
import com.lornerel.event.data.baby.BabyCreated;
import com.lornerel.event.data.baby.BabyDeleted;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.invitation.InvitationCreated;
import com.lornerel.event.data.invitation.InvitationUpdated;
import com.lornerel.event.data.invitation.InvitationsReceived;
import com.lornerel.event.data.sharedBaby.SharedBabyDeleted;
import com.lornerel.model.Gender;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.sync.HBDataSyncAdapter;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.ui.dialog.HBDatePickerDialog;
import com.lornerel.ui.dialog.HBProgressDialogFragment;
import com.lornerel.ui.dialog.HBWeightAmountImperialDialog;
import com.lornerel.util.DateUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.util.PickerUtil;
import com.lornerel.util.UIUtil;
import com.lornerel.util.UnitConversionUtil;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives the gender dialog's clicks, the weight picker's result and the loader callbacks for the
 * edit-mode load.
 */
public class MyBabyFragment extends HBFragment<FragmentMyBabyBinding>
		implements
		DialogInterface.OnClickListener,
		HBWeightAmountImperialDialog.OnWeightAmountSetListener,
		LoaderManager.LoaderCallbacks<SparseArray<Object>>
{
    public static final String TAG = MyBabyFragment.class.getName();

	/**
	 * Keys into the SparseArray that InvitationLoader fills and onLoadFinished reads; each key
	 * holds a value of a different type, so it must be read back with the cast that matches what
	 * the loader put under it.
	 */
	private static final int BABY = 0;
	private static final int INVITATIONS = 1;
	private static final int SHARED_BABIES = 2;
	private static final int SHARED_BABY = 3;
	private static final int BABIES = 4;


	/**
	 * Upper bound passed to the weight picker: 14 when the preferred unit is imperial, 5
	 * otherwise.
	 */
	private static final int MAX_B_WEIGHT_KG = 5;
	private static final int MAX_B_WEIGHT_LB = 14;

	/**
	 * Argument keys are read once in onCreate; absent keys fall back to false, or to -1 for the
	 * baby id.
	 */
	private static final String ARG_BABY_ID = TAG + ".arg.baby_id";

	private static final String ARG_NO_BABIES = TAG + ".arg.no_babies";

	private static final String ARG_SHOULD_CREATE = TAG + ".arg.should_create";

	/**
	 * Bundle keys for the two form values that live only in fields, gender and birth weight; they
	 * are saved in onSaveInstanceState and read back in onActivityCreated.
	 */
	private static final String BDAY_WEIGHT = "b_weight";

	private static final String GENDER = "gender";

	/**
	 * The baby read by the loader in edit mode, or the baby built and sent in create mode; the
	 * delete button sends it when no share is set.
	 */
	private Baby mBaby;
	/**
	 * Non-null only when the loaded baby has a share record and is not among the current user's
	 * own babies; it then keeps the caregiver rows unbuilt and makes delete remove the share
	 * instead of the baby.
	 */
	private SharedBaby mSharedBaby;
	/**
	 * Is -1 when no id argument was given, which turns edit mode off.
	 */
	private Long mBabyId;
	private OnDoneClickListener mListener;
	private boolean mShouldCreate;
	private boolean mNoBabies;
	private boolean mIsEditMode;
	/**
	 * Null until chosen, restored or loaded; create and plain modes start it at MALE.
	 */
	private Gender mBabyGender;
	/**
	 * The number the weight picker reported, or the baby's stored birth weight in edit mode; null
	 * when none was set.
	 */
	private Double mBabyBDayWeight;

	/**
	 * Plain form: with a null id no baby id goes into the arguments, so onCreate reads -1.
	 */
	public static MyBabyFragment newInstance()
	{
		return newInstance(null);
	}

	/**
	 * Create mode when shouldCreate is true; noBabies only shows the no-babies notice in that
	 * mode.
	 */
	public static MyBabyFragment newInstance(boolean shouldCreate, boolean noBabies)
	{
		MyBabyFragment fragment = new MyBabyFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(ARG_SHOULD_CREATE, shouldCreate);
		bundle.putBoolean(ARG_NO_BABIES, noBabies);
		fragment.setArguments(bundle);
		return fragment;
	}


	/**
	 * The id is stored only when non-null; onCreate treats any id of 0 or more as edit mode.
	 */
	public static MyBabyFragment newInstance(Long babyId)
	{
		MyBabyFragment fragment = new MyBabyFragment();
		Bundle bundle = new Bundle();
		if (babyId != null)
			bundle.putLong(ARG_BABY_ID, babyId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		mShouldCreate = args.getBoolean(ARG_SHOULD_CREATE, false);
		mNoBabies = args.getBoolean(ARG_NO_BABIES, false);
		mBabyId = args.getLong(ARG_BABY_ID, -1);
		// Edit mode depends on the id alone and is checked before mShouldCreate in
		// onActivityCreated, so an id overrides the create flags.
		mIsEditMode = (mBabyId > -1);
	}

	@Override
	protected void onAttachSafe(Context context)
	{
		super.onAttachSafe(context);
		// Stays null when the host does not implement OnDoneClickListener; the plain form's Done
		// button then does nothing.
		if (context instanceof OnDoneClickListener)
		{
			mListener = (OnDoneClickListener) context;
		}
	}

	@Override
	protected Toolbar getToolbar()
	{
		// The fragment's own toolbar is used only when hosted by LandingActivity, null otherwise.
		return (mActivity instanceof LandingActivity) ? mBinding.toolbar : null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mBinding.rightBtn.setOnClickListener(this::onDoneClicked);
		mBinding.dueDate.setOnClickListener(this::onDueDateClicked);
		mBinding.bDateInput.setOnClickListener(this::onBDateClicked);
		mBinding.leftBtn.setOnClickListener(this::onAddAnotherClicked);
		mBinding.fSumAmount.setOnClickListener(this::onBWeightClicked);
		mBinding.deleteBtn.setOnClickListener(this::onDeleteBtnClicked);
		mBinding.babyGender.setOnClickListener(this::onBabyGenderClicked);
		mBinding.babyNameInput.setOnEditorActionListener(this::onNameInputEditorAction);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (mIsEditMode)
		{
			mBinding.babyNameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			mBinding.bkgdImg.setImageResource(R.color.white_smoke);
			getActivity().setTitle(R.string.edit_baby);
			mBinding.rightBtn.setText(R.string.update);
			mBinding.toolbar.setVisibility(View.GONE);
			mBinding.leftBtn.setVisibility(View.GONE);
			mBinding.warnBox.setVisibility(View.GONE);
			// The loader id TAG.hashCode() is the same one every restartLoader call below uses, so
			// a restart replaces this load rather than adding another.
			getLoaderManager().initLoader(TAG.hashCode(), null, this);
		}
		else if (mShouldCreate)
		{
			// The no-babies notice appears only when that flag was passed along with create mode.
			if (mNoBabies)
				mBinding.noBabies.setVisibility(View.VISIBLE);
			mBinding.leftBtn.setVisibility(View.GONE);
			mBinding.warnBox.setVisibility(View.GONE);
			mBinding.deleteBtn.setVisibility(View.GONE);
			getActivity().setTitle(R.string.add_baby);
			mBinding.rightBtn.setText(R.string.add_baby);
			mBinding.bkgdImg.setImageResource(R.color.white_smoke);
			mBabyGender = Gender.MALE;
		}
		else
		{
			mBinding.deleteBtn.setVisibility(View.GONE);
			mBinding.rightBtn.setText(R.string.done);
			getActivity().setTitle(R.string.my_baby);
			// The form pushed by onAddAnotherClicked carries the tag "additional_fragment", so it
			// hides its own add-another button and no further form can be stacked from it.
			mBinding.leftBtn.setVisibility(!"additional_fragment".equals(getTag()) ? View.VISIBLE : View.GONE);
			mBabyGender = Gender.MALE;
		}
		// Runs after the mode defaults, so a restored gender replaces MALE; without a gender key
		// getSerializable gives null and the label below is left unset.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(BDAY_WEIGHT))
				mBabyBDayWeight = savedInstanceState.getDouble(BDAY_WEIGHT);
			mBabyGender = (Gender) savedInstanceState.getSerializable(GENDER);
		}
		if (mBabyGender != null) mBinding.babyGender.setText(mBabyGender.getLabelResId());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// These two values are held only in fields, so they must be put in the bundle here to
		// survive recreation.
		if (mBabyGender != null) outState.putSerializable(GENDER, mBabyGender);
		if (mBabyBDayWeight != null) outState.putDouble(BDAY_WEIGHT, mBabyBDayWeight);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				// Hides the keyboard, then goes back the same way as the system back key.
				UIUtil.hideKeyboard(mBinding.babyNameInput);
				getActivity().onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.fragment_my_baby;
	}

	/* LOADER STUFF */

	@Override
	public Loader<SparseArray<Object>> onCreateLoader(int loaderId, Bundle args)
	{
		// Every load, first or restarted, reads with the current mBabyId.
		return new InvitationLoader(getActivity(), mBabyId);
	}

	@Override
	public void onLoadFinished(Loader<SparseArray<Object>> loader, SparseArray<Object> data)
	{
		mBaby = (Baby) data.get(BABY);
		mSharedBaby = (SharedBaby) data.get(SHARED_BABY);
		final List<Baby> babies = (List<Baby>) data.get(BABIES);
		final List<Invitation> invitations = (List<Invitation>) data.get(INVITATIONS);
		final List<SharedBaby> sharedBabies = (List<SharedBaby>) data.get(SHARED_BABIES);
		// The load fills the form only in edit mode. The create form (no_babies among them) and the
		// plain form have no baby id, so a reload that an invitation or share event starts leaves them.
		if (!mIsEditMode) return;
		// A missing baby in edit mode is logged as an exception and the whole activity is closed.
		if (mBaby == null)
		{
			HBAnalyticsUtil.logException(new RuntimeException("NULL Baby"));
			getActivity().finish();
			return;
		}
		mBinding.babyNameInput.setText(mBaby.getName());
		mBinding.bDateInput.setText(DateUtil.readableDateFormat(mBaby.getBirthDate()));
		// Keeping the stored weight in the field means saving without opening the picker keeps the
		// old weight.
		mBabyBDayWeight = mBaby.getBirthWeight();
		if (mBaby.getBirthWeight() != null)
		{
			String bWeight = UnitConversionUtil.displayWeightAsPreferred(mBaby.getBirthWeight(), true);
			mBinding.fSumAmount.setText(bWeight);
		}
		if (mBaby.getDueDate() != null)
			mBinding.dueDate.setText(DateUtil.readableDateFormat(mBaby.getDueDate()));
		// Gender.valueOf needs the stored string to equal a Gender constant name exactly; any
		// other string makes it throw IllegalArgumentException.
		Gender gender = Gender.valueOf(mBaby.getGender());
		mBinding.babyGender.setText(gender.getLabelResId());
		mBabyGender = gender;
		// Caregiver rows are rebuilt only for the user's own baby; for a baby shared with the user
		// the box is left as is.
		if (mSharedBaby == null)
		{
			// Clearing first keeps a reload from adding rows a second time.
			mBinding.caregiverBox.removeAllViews();
			if (invitations.isEmpty())
			{
				addCaregiverInput(null, null);
			}
			else
			{
				// A blank row for a new email always comes first, then one row per invitation; for
				// example two invitations, one Accepted and one with another status, give the
				// blank row plus the Accepted one.
				addCaregiverInput(null, null);
				for (Invitation invitation : invitations)
					addCaregiverInput(invitation, sharedBabies);
			}
			mBinding.caregiverBox.requestLayout();
		}
		// Delete is hidden when the user has exactly one baby, so the last baby cannot be removed
		// from this form.
		mBinding.deleteBtn.setVisibility(babies.size() == 1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Inflates one caregiver row without attaching it, sets it up by invitation status, and adds
	 * it to the box; a null invitation gives an empty editable row with the add button.
	 */
	private void addCaregiverInput(Invitation invitation, List<SharedBaby> sharedBabies)
	{
		final View caregiverInput = LayoutInflater.from(getActivity()).inflate(R.layout.caregiver_input, mBinding.caregiverBox, false);
		EditText input = (EditText) caregiverInput.findViewById(R.id.caregiver_input);
		ImageButton btn = (ImageButton) caregiverInput.findViewById(R.id.caregiver_btn);
		if (invitation == null)
		{
			btn.setImageResource(R.drawable.btn_add_caregiver);
		}
		else
		{
			switch (invitation.getStatus())
			{
				case "Accepted":
					input.setEnabled(false);
					input.setText(invitation.getInviteeEmail());
					btn.setImageResource(R.drawable.btn_remove_caregiver);
					break;
				case "Extended":
					input.setEnabled(false);
					input.setText(invitation.getInviteeEmail());
					btn.setImageResource(R.drawable.btn_caregiver_invitation_sent);
					break;
				// Any status other than Accepted or Extended returns before addView, so no row
				// appears for it.
				default:
					return;
			}
		}
		// The tags carry the row's data to the one shared listener, which reads them back to tell
		// rows apart.
		btn.setTag(R.id.invitation, invitation);
		btn.setTag(R.id.shared_babies, sharedBabies);
		btn.setOnClickListener(mCaregiverBtnClickListener);
		mBinding.caregiverBox.addView(caregiverInput);
	}

	/**
	 * Serves every caregiver row: with no invitation tag it sends a new invitation, with Accepted
	 * it asks to revoke access, with Extended it asks to cancel the pending invitation.
	 */
	private View.OnClickListener mCaregiverBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Invitation invitation = (Invitation) view.getTag(R.id.invitation);
			List<SharedBaby> sharedBabies = (List<SharedBaby>) view.getTag(R.id.shared_babies);
			// The email field is looked up in the button's parent row, so each button reads its
			// own row's field.
			ViewGroup container = (ViewGroup) view.getParent();
			EditText emailInput = (EditText) container.findViewById(R.id.caregiver_input);
			if (invitation == null)
			{
				String email = emailInput.getText().toString().trim();
				// An empty or malformed email only sets an error on the field and sends nothing.
				if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches())
				{
					emailInput.setError(null);
					UIUtil.hideKeyboard(emailInput);
					// The request goes out only when checkConnection returns true; its answer
					// arrives as InvitationCreated.
					if (UIUtil.checkConnection(getActivity(), getFragmentManager()))
					{
						UIUtil.showProgress(getFragmentManager(), R.string.loading, false);
						HBApplication.getAPI().createInvitation(mBabyId, email);
					}
				}
				else
				{
					emailInput.setError(getString(R.string.warn_email_title));
				}
			}
			else
			{
				switch (invitation.getStatus())
				{
					case "Accepted":
						if (UIUtil.checkConnection(getActivity(), getFragmentManager()))
						{
							// The matching share is looked up before the dialog so that the
							// positive button can remove it along with recalling the invitation;
							// with no match only the invitation is recalled.
							final SharedBaby sharedBaby = findSharedBaby(invitation, sharedBabies);
							new HBAlertDialogFragment.Builder
									(
											getString(R.string.revoke_warn_title),
											getString(R.string.revoke_warn_body, invitation.getInviteeEmail())
									)
									.neutralBtnTextResId(R.string.dont_revoke)
									.positiveBtnTextResId(R.string.revoke_access)
									.show(getFragmentManager(), HBAlertDialogFragment.TAG)
									.setListener(new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											switch (which)
											{
												case DialogInterface.BUTTON_POSITIVE:
													UIUtil.showProgress(getFragmentManager(), R.string.loading, false);
													// Answers arrive as InvitationUpdated and, when a
													// share was found, SharedBabyDeleted; each handler
													// dismisses the progress dialog.
													HBApplication.getAPI().updateInvitation(invitation.getId(), "Recalled");
													if (sharedBaby != null) HBApplication.getAPI().deleteSharedBaby(sharedBaby.getId());
													break;
												case DialogInterface.BUTTON_NEUTRAL:
													break;
											}
										}
									});

						}
						break;
					case "Extended":
						if (UIUtil.checkConnection(getActivity(), getFragmentManager()))
						{
							new HBAlertDialogFragment.Builder
									(
											getString(R.string.cancel_warn_title),
											getString(R.string.cancel_warn_body, invitation.getInviteeEmail())
									)
									.neutralBtnTextResId(R.string.dont_cancel)
									.positiveBtnTextResId(R.string.cancel_invitation)
									.show(getFragmentManager(), HBAlertDialogFragment.TAG)
									.setListener(new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											switch (which)
											{
												case DialogInterface.BUTTON_POSITIVE:
													UIUtil.showProgress(getFragmentManager(), R.string.loading, false);
													// A pending invitation has no share yet, so
													// cancelling it only recalls the invitation.
													HBApplication.getAPI().updateInvitation(invitation.getId(), "Recalled");
													break;
												case DialogInterface.BUTTON_NEUTRAL:
													break;
											}
										}
									});
						}
						break;
				}
			}
		}
	};

	/**
	 * Returns the first share of this baby whose recipient email equals the invitee email, ignoring
	 * case, and whose grantor is the inviting member. Returns null for a null list or no match.
	 */
	private SharedBaby findSharedBaby(Invitation invitation, List<SharedBaby> sharedBabies)
	{
		if (sharedBabies == null) return null;
		for (SharedBaby sharedBaby : sharedBabies)
			if (mBabyId.equals(sharedBaby.getBabyId()) &&
					sharedBaby.getReceivingMemberEmail().equalsIgnoreCase(invitation.getInviteeEmail()) &&
					sharedBaby.getGrantorMemberId().equals(invitation.getExtendingMemberId()))
				return sharedBaby;
		return null;
	}

	@Override
	public void onLoaderReset(Loader<SparseArray<Object>> loader)
	{

	}

	/**
	 * Static, so it keeps no reference to the fragment; the baby id it reads with is fixed at
	 * construction.
	 */
	private static class InvitationLoader extends HBAsyncTaskLoader<SparseArray<Object>>
	{
		private Long mBabyId;

		public InvitationLoader(Context context, Long id)
		{
			super(context);
			mBabyId = id;
		}

		@Override
		public SparseArray<Object> loadInBackground()
		{
			SparseArray<Object> data = new SparseArray<>();
			// The current user narrows every query below except the baby lookup.
			Member user = HBPreferences.INSTANCE.getCurrentUser();

			BabyDao babyDao = HBDataBase.getInstance().getSession().getBabyDao();
			SharedBabyDao sharedBabyDao = HBDataBase.getInstance().getSession().getSharedBabyDao();
			InvitationDao invitationDao = HBDataBase.getInstance().getSession().getInvitationDao();

			//noinspection deprecation
			List<Baby> queryBaby = babyDao.queryBuilder().where
					(
							BabyDao.Properties.Id.eq(mBabyId)
					)
					.limit(1).list();
			// At most one baby matches the id; null when it is not in the database, which
			// onLoadFinished treats as fatal in edit mode.
			Baby baby = queryBaby.isEmpty() ? null : queryBaby.get(0);
			data.put(BABY, baby);

			//noinspection deprecation
			List<SharedBaby> sharedBabies = sharedBabyDao.queryBuilder().where
					(
							SharedBabyDao.Properties.GrantorMemberId.eq(user.getId())
					).list();
			// Shares granted by the current user across all babies; findSharedBaby narrows them to
			// this baby when a caregiver is revoked.
			data.put(SHARED_BABIES, sharedBabies);

			//noinspection deprecation
			List<Invitation> invitations = invitationDao.queryBuilder().where
					(
							InvitationDao.Properties.BabyId.eq(mBabyId),
							InvitationDao.Properties.ExtendingMemberId.eq(user.getId()),
							InvitationDao.Properties.Status.notEq("Recalled")
					).list();
			// Invitations for this baby sent by the current user, leaving out recalled ones, so a
			// recalled row disappears on the next reload.
			data.put(INVITATIONS, invitations);

			//noinspection deprecation
			List<SharedBaby> sharedBabyList = sharedBabyDao.queryBuilder().where
					(
							SharedBabyDao.Properties.BabyId.eq(mBabyId)
					).limit(1).list();
			// A share record counts only when the baby is not one of the user's own, so an owner
			// who has shared the baby out still gets the own-baby form.
			SharedBaby sharedBaby = (sharedBabyList.isEmpty() ||
					user.getBabies().contains(baby)) ? null : sharedBabyList.get(0);
			data.put(SHARED_BABY, sharedBaby);

			// Only the size of this list is used, to decide whether the delete button shows.
			List<Baby> babies = Baby.getCurrentUserBabies();
			data.put(BABIES, babies);
			return data;
		}
	}

	private void onDeleteBtnClicked(View view)
	{
		// No confirmation precedes the request; the progress dialog stays until onBabyDeleted or
		// onSharedBabyDeleted dismisses it.
		UIUtil.showProgress(getFragmentManager(), R.string.loading, false);
		// Own babies are deleted; for a shared baby only the share is removed.
		if (mSharedBaby == null)
		{
			HBApplication.getAPI().babyDelete(mBaby);
		}
		else
		{
			HBApplication.getAPI().deleteSharedBaby(mSharedBaby.getId());
		}
		// Member data is requested again whichever delete path ran, once the delete is answered
		// (onBabyDeleted, onSharedBabyDeleted): an answer read before the delete would bring the
		// removed baby back.
	}

	/**
	 * Only IME_ACTION_NEXT is handled; returning false leaves other actions, such as the DONE
	 * action that edit mode sets, to default handling.
	 */
	private boolean onNameInputEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_NEXT)
		{
			UIUtil.hideKeyboard(mBinding.babyNameInput);
			if (!mIsEditMode) onBDateClicked(mBinding.bDateInput); // we iterate further into the form/flow
			return true;
		}
		return false;
	}

	private void onBDateClicked(View v)
	{
		LogIt.user(this, "Pressed birth date input, starting DatePickerDialog");
		// The picker opens on today's date, not on the date already in the field.
		Calendar now = Calendar.getInstance();
		HBDatePickerDialog.newBuilder()
				.withContext(getActivity())
				.withTitle(getString(R.string.baby_birth_date) + "\n\n")
				.withYear(now.get(Calendar.YEAR))
				.withMonthOfYear(now.get(Calendar.MONTH))
				.withDayOfMonth(now.get(Calendar.DAY_OF_MONTH))
				.withListener(mOnBDateSet)
				.build()
				.show();
	}

	/**
	 * Formats the picked day with readableDateFormat, the same format getBirthDate parses back.
	 */
	private DatePickerDialog.OnDateSetListener mOnBDateSet = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			String selectedDate = DateUtil.readableDateFormat(DateUtil.getDate
					(
							year,
							monthOfYear,
							dayOfMonth
					));
			LogIt.user(this, "Birth date Selected", selectedDate);
			if (!mIsEditMode)
				mBinding.dueDate.performClick(); // we iterate further into the form/flow
			mBinding.bDateInput.setText(selectedDate);
			mBinding.bDateInput.setError(null);
		}
	};

	private void onDueDateClicked(View v)
	{
		LogIt.user(this, "Pressed due date input, starting DatePickerDialog");
		// Like the birth date picker, this one also opens on today's date.
		Calendar now = Calendar.getInstance();
		HBDatePickerDialog dialog = HBDatePickerDialog.newBuilder()
				.withContext(getActivity())
				.withTitle(getString(R.string.baby_due_date) + "\n\n")
				.withYear(now.get(Calendar.YEAR))
				.withMonthOfYear(now.get(Calendar.MONTH))
				.withDayOfMonth(now.get(Calendar.DAY_OF_MONTH))
				.withListener(mOnDueDateSet)
				.build();
		dialog.show();
	}

	private DatePickerDialog.OnDateSetListener mOnDueDateSet = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			String selectedDate = DateUtil.readableDateFormat(DateUtil.getDate
					(
							year,
							monthOfYear,
							dayOfMonth
					));
			LogIt.user(this, "Due date Selected", selectedDate);
			if (!mIsEditMode)
				mBinding.babyGender.performClick(); // we iterate further into the form/flow
			mBinding.dueDate.setText(selectedDate);
		}
	};

	/**
	 * Item 1 is pre-checked for FEMALE and item 0 otherwise, null included; the order of
	 * R.array.genders must match the 0 for boy, 1 for girl mapping in onClick.
	 */
	void onBabyGenderClicked(View v)
	{
		int checked = mBabyGender == Gender.FEMALE ? 1 : 0;
		new HBAlertDialogFragment.Builder
				(
						R.string.gender
				)
				.itemsResId(R.array.genders)
				.checkedItem(checked)
				.neutralBtnTextResId(android.R.string.ok)
				.show(getFragmentManager(), HBAlertDialogFragment.TAG)
				.setListener(this);
	}

	/**
	 * Passes the field's hint and current text to the picker with the bound for the preferred
	 * unit; the result comes back through onWeightAmountSet.
	 */
	private void onBWeightClicked(View view)
	{
		String currentValue = mBinding.fSumAmount.getHint().toString();
		String strValue = mBinding.fSumAmount.getText().toString();
		LogIt.user(this, "Pressed birth weight input, starting WeightPickerDialog");
		PickerUtil.showWeightAmountPicker
				(
						getFragmentManager(),
						currentValue,
						strValue,
						this,
						HBPreferences.INSTANCE.getPreferredUnit() == UnitOfMeasure.imperial ? MAX_B_WEIGHT_LB : MAX_B_WEIGHT_KG
				);
	}

	/**
	 * Item taps arrive as 0 or 1, while DialogInterface's button constants are negative, so the
	 * two kinds of click never collide in this switch.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				// OK on the gender dialog opens the weight picker, the last step of the guided
				// flow outside edit mode.
				if (!mIsEditMode) mBinding.fSumAmount.performClick();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			case 0:
				mBinding.babyGender.setText(R.string.boy);
				mBabyGender = Gender.MALE;
				mBinding.babyGender.setError(null);
				break;
			case 1:
				mBinding.babyGender.setText(R.string.girl);
				mBabyGender = Gender.FEMALE;
				mBinding.babyGender.setError(null);
				break;
		}
	}

	@Override
	public void onWeightAmountSet(String display, double preferred)
	{
		// Only the number is kept for saving; the display string just fills the field.
		mBabyBDayWeight = preferred;
		mBinding.fSumAmount.setText(display);
	}

	private void onAddAnotherClicked(View view)
	{
		// The current form must pass validation first; the fresh plain form then replaces it on
		// the back stack, so Back returns to this form.
		if (checkRequiredFields())
		{
			getFragmentManager().beginTransaction()
					.setCustomAnimations
							(
									R.animator.fragment_slide_in_left,
									R.animator.fragment_slide_out_left,
									R.animator.fragment_slide_in_right,
									R.animator.fragment_slide_out_right
							)
					.replace
							(
									R.id.fragment_container, MyBabyFragment.newInstance(), "additional_fragment"
							)
					.addToBackStack("additional_fragment")
					.commit();
		}
	}

	private void onDoneClicked(View view)
	{
		// Nothing is built or sent unless every required field passes.
		if (checkRequiredFields())
		{
			Baby.Builder babyBuilder;
			// In edit mode the builder starts from the loaded baby, and the form values are then
			// set on top of it.
			if (mIsEditMode) babyBuilder = Baby.newBuilder(mBaby);
			else babyBuilder = Baby.newBuilder();
			babyBuilder
					.name(getName())
					.gender(getGender().toString())
					.birthWeight(getBirthWeight())
					.birthDate(getBirthDate())
					.dueDate(getDueDate());

			// Modes are tested in the same order as in onActivityCreated: edit, then create, then
			// the plain form, which only calls the host listener.
			if (mIsEditMode)
			{
				UIUtil.showProgress(getFragmentManager(), R.string.loading, false);
				HBApplication.getAPI().babyUpdate(babyBuilder.build());
			}
			else if (mShouldCreate)
			{
				// mBaby keeps the baby that was sent; the answer arrives as BabyCreated.
				mBaby = babyBuilder.build();
				HBApplication.getAPI().babyCreate(mBaby);
				UIUtil.showProgress(getFragmentManager(), R.string.loading, false);
			}
			else if (mListener != null)
			{
				mListener.onDone();
			}
		}
	}

	/**
	 * Every check runs even after one fails, so all bad fields show their errors at once; the due
	 * date is optional, and a null weight passes while a weight above 8000 fails.
	 */
	public boolean checkRequiredFields()
	{
		boolean passing = true;
		Double babyBDayWeight = getBirthWeight();
		String babyName = mBinding.babyNameInput.getText().toString().trim();
		String babyBday = mBinding.bDateInput.getText().toString().trim();
		if (TextUtils.isEmpty(babyName))
		{
			mBinding.babyNameInput.setError(getString(R.string.required));
			passing = false;
		}
		if (TextUtils.isEmpty(babyBday))
		{
			mBinding.bDateInput.setError(getString(R.string.required));
			passing = false;
		}
		if (babyBDayWeight != null && babyBDayWeight > 8000)
		{
			mBinding.fSumAmount.setError(getString(R.string.max_birth_weight_warning));
			passing = false;
		}
		if (mBabyGender == null)
		{
			mBinding.babyGender.setError(getString(R.string.required));
			passing = false;
		}
		return passing;
	}

	/* SETTERS AND GETTERS */
	public Double getBirthWeight()
	{
		return mBabyBDayWeight;
	}

	public String getName()
	{
		return mBinding.babyNameInput.getText().toString().trim();
	}

	public Gender getGender()
	{
		return mBabyGender;
	}

	public Date getBirthDate()
	{
		// Parses the text the date listener wrote, so the field must hold exactly what
		// readableDateFormat produced.
		String dateStr = mBinding.bDateInput.getText().toString().trim();
		return DateUtil.parseReadableDateFormat(dateStr);
	}

	public Date getDueDate()
	{
		Date dueDate = null;
		// An empty due date gives null, which the builder receives as no due date.
		if (!mBinding.dueDate.getText().toString().isEmpty())
		{
			String dateStr = mBinding.dueDate.getText().toString().trim();
			dueDate = DateUtil.parseReadableDateFormat(dateStr);
		}
		return dueDate;
	}

	@Subscribe
	public void onInvitationsReceived(InvitationsReceived event)
	{
		// Each handler first dismisses any progress dialog a request left open.
		UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
		if (event.didSucceed())
		{
			// A successful fetch reloads the form from the local database.
			getLoaderManager().restartLoader(TAG.hashCode(), null, this);
		}
	}

	@Subscribe
	public void onInvitationCreated(InvitationCreated event)
	{
		UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
		if (event.didSucceed())
		{
			HBDataSyncAdapter.triggerRefresh();
			// Besides the sync refresh, the local reload shows the new invitation as a row.
			getLoaderManager().restartLoader(TAG.hashCode(), null, this);
			Snackbar.make(mBinding.snackbarContainer, R.string.invitation_created, Snackbar.LENGTH_SHORT).show();
		}
		else UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title, R.string.unexpected_error_boby);
	}

	@Subscribe
	public void onInvitationUpdated(InvitationUpdated event)
	{
		UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
		if (event.didSucceed())
		{
			HBDataSyncAdapter.triggerRefresh();
			getLoaderManager().restartLoader(TAG.hashCode(), null, this);
			Snackbar.make(mBinding.snackbarContainer, R.string.invitation_updated, Snackbar.LENGTH_SHORT).show();
		}
		else UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title, R.string.unexpected_error_boby);
	}

	@Subscribe
	public void onSharedBabyDeleted(SharedBabyDeleted event)
	{
		UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
		// When a baby shared with the user was removed, member data is requested again before the
		// success check, so it happens even when the delete failed.
		if (mSharedBaby != null) HBApplication.getAPI().getExtendedMemberData();
		if (event.didSucceed())
		{
			// With no share set, the removed share came from revoking a caregiver on the user's
			// own baby, so the form reloads; otherwise the user gave up a baby shared with them
			// and the screen is left.
			if (mSharedBaby == null)
			{
				HBDataSyncAdapter.triggerRefresh();
				getLoaderManager().restartLoader(TAG.hashCode(), null, this);
				Snackbar.make(mBinding.snackbarContainer, R.string.invitation_revoked, Snackbar.LENGTH_SHORT).show();
			}
			else
			{
				Snackbar.make(mBinding.snackbarContainer, R.string.baby_removed, Snackbar.LENGTH_SHORT).show();
				HBDataSyncAdapter.triggerRefresh();
				getActivity().onBackPressed();
			}
		}
		else UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title, R.string.unexpected_error_boby);
	}

	@Subscribe
	public void onBabyCreated(BabyCreated event)
	{
		UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
		if (event.didSucceed())
		{
			Snackbar.make(mBinding.snackbarContainer, R.string.baby_created, Snackbar.LENGTH_SHORT).show();
			HBDataSyncAdapter.triggerRefresh();
			// After a successful create the form closes by going back.
			getActivity().onBackPressed();
		}
		else UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title, R.string.unexpected_error_boby);
	}

	@Subscribe
	public void onBabyUpdated(BabyUpdated event)
	{
		UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
		if (event.didSucceed())
		{
			Snackbar.make(mBinding.snackbarContainer, R.string.baby_updated, Snackbar.LENGTH_SHORT).show();
			HBDataSyncAdapter.triggerRefresh();
			getActivity().onBackPressed();
		}
		else UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title, R.string.unexpected_error_boby);
	}

	@Subscribe
	public void onBabyDeleted(BabyDeleted event)
	{
		UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);
		// Member data is requested again whether or not the delete succeeded.
		HBApplication.getAPI().getExtendedMemberData();
		if (event.didSucceed())
		{
			Snackbar.make(mBinding.snackbarContainer, R.string.baby_removed, Snackbar.LENGTH_SHORT).show();
			HBDataSyncAdapter.triggerRefresh();
			getActivity().onBackPressed();
		}
		else UIUtil.showAlert(getFragmentManager(), R.string.unexpected_error_title, R.string.unexpected_error_boby);
	}

	/**
	 * Implemented by the host activity; onDone is called only by the plain form's Done button
	 * after validation passes.
	 */
	public interface OnDoneClickListener
	{
		void onDone();
	}

	@Override
	protected boolean shouldDisplayHomeAsUpEnabled()
	{
		// Shows the up arrow, whose tap onOptionsItemSelected handles as back.
		return true;
	}
}
