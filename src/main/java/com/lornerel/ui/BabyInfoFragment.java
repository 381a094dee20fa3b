package com.lornerel.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.content.media.DailyPictureLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.BabyDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Invitation;
import com.lornerel.dao.InvitationDao;
import com.lornerel.dao.Photo;
import com.lornerel.dao.SharedBaby;
import com.lornerel.dao.SharedBabyDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyCreated;
import com.lornerel.event.data.baby.BabyDeleted;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.invitation.InvitationCreated;
import com.lornerel.event.data.invitation.InvitationUpdated;
import com.lornerel.event.data.invitation.InvitationsReceived;
import com.lornerel.event.data.sharedBaby.SharedBabiesReceived;
import com.lornerel.event.system.SignUpEvent;
import com.lornerel.sync.HBDataSyncAdapter;
import com.lornerel.util.UIUtil;
import com.lornerel.widget.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Lists {@link Baby}s attached to the current {@link com.lornerel.dao.User}, as well as all {@link
 * com.lornerel.dao.Invitation}s that they have received and also {@link SharedBaby}s that they have
 * accepted. Displays the last {@link Photo} taken for each {@link Baby}.
 */
public class BabyInfoFragment extends HBFragmentDeprecated implements LoaderManager.LoaderCallbacks<SparseArray<Object>> {

    /**
     * This works in two modes. With waiting invitations in the arguments, it lists only those and
     * lets the user answer them one at a time, with undo. Without them, a BabyInfoLoader fills the
     * list with invitations, own babies and shared babies.
     */
    public static final String TAG = BabyInfoFragment.class.getName();

    /**
     * Invitations to display.
     */
    public static final String ARG_INVITATIONS = TAG + ".arg.invitations";

    /**
     * These are keys into the SparseArray built by BabyInfoLoader. onLoadFinished reads all four
     * back and expects each one to be present.
     */
    private static final int BABIES = 0;

    private static final int INVITATIONS = 1;

    private static final int SHARED_BABIES = 2;

    private static final int PHOTOS = 3;

    /**
     * This caps own plus shared babies. Reaching it disables accepting invitations and hides the
     * add button.
     */
    private static final int MAX_NUM_BABIES = 2;

    @BindView(R.id.action_add)
    FloatingActionButton mAddBtn;

    @BindView(android.R.id.list)
    RecyclerView mRecyclerView;

    @BindView(R.id.bkgd_img)
    View mBackgroundImg;

    @BindView(R.id.snackbar_container)
    FrameLayout mSnackbarContainer;

    private BabyInfoAdapter mAdapter;

    private LandingActivity mLandingActivity;

    private List<Invitation> mWaitingInvitations;

    private boolean mIsAcceptanceAllowed;

    /**
     * Constructs new {@link BabyInfoFragment}
     *
     * @param invitations A {@code List} of waiting invitations
     */
    public static BabyInfoFragment newInstance(List<Invitation> invitations) {

        final Bundle args = new Bundle();
        // The cast needs an ArrayList or null; any other List type throws ClassCastException. A
        // null list makes onActivityCreated load from the database instead.
        args.putParcelableArrayList(ARG_INVITATIONS, (ArrayList<Invitation>) invitations);
        final BabyInfoFragment fragment = new BabyInfoFragment();
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        final Bundle arguments = getArguments();

        if (arguments != null) {
            // This stays null when no list was passed, which selects loader mode in
            // onActivityCreated.
            mWaitingInvitations = arguments.getParcelableArrayList(BabyInfoFragment.ARG_INVITATIONS);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof LandingActivity) {

            mLandingActivity = (LandingActivity) activity;

        }

        // The fragment is registered here and unregistered in onDetach, so bus events reach it
        // only while it is attached.
        HBEventBus.getInstance().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baby_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter survives view recreation; only the RecyclerView is rebound to it.
        if (mAdapter == null) {
            mAdapter = new BabyInfoAdapter();
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));

        // In loader mode, answers to invitations go straight to the API instead of being counted
        // locally.
        if (mWaitingInvitations == null) {
            mBackgroundImg.setVisibility(View.GONE);
            mSnackbarContainer.setVisibility(View.GONE);
            mAdapter.setShouldExpediteInvitations(true);

            getLoaderManager().initLoader(TAG.hashCode(), null, this);

        } else {

            for (Invitation invitation : mWaitingInvitations) {

                // Refresh to ensure we have synced data
                try {
                    // A failed refresh is only logged, and the invitation keeps the state it had
                    // when it was passed in.
                    HBDataBase.getInstance().getSession().refresh(invitation);
                } catch (Exception e) {
                    Timber.e(e, "Error refreshing invitation");
                }

            }

            populateInvitationAdapter();

            // This must follow populateInvitationAdapter(), because its reset() turns expediting
            // off. With no LandingActivity, answers then go straight to the API.
            if (mLandingActivity == null) {
                mBackgroundImg.setVisibility(View.GONE);
                mSnackbarContainer.setVisibility(View.GONE);
                mAdapter.setShouldExpediteInvitations(true);
            }

            getActivity().setTitle(R.string.your_invites);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /*
          Respond to the action bar's Up/Home button
         */
        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onLoaderReset(Loader<SparseArray<Object>> loader) {
    }

    @Override
    public Loader<SparseArray<Object>> onCreateLoader(int id, Bundle args) {
        return new BabyInfoLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<Object>> loader, SparseArray<Object> data) {

        final List<Item> items = new LinkedList<>();

        List<Baby> babies = (List<Baby>) data.get(BABIES);
        List<Invitation> invitations = (List<Invitation>) data.get(INVITATIONS);
        ArrayMap<Baby, Photo> photos = (ArrayMap<Baby, Photo>) data.get(PHOTOS);
        final List<SharedBaby> sharedBabies = (List<SharedBaby>) data.get(SHARED_BABIES);
        // Own and shared babies both count toward the cap. One of each gives 2, which is not below
        // MAX_NUM_BABIES, so acceptance is off, the second header is used and the add button is
        // hidden.
        final int numBabies = babies.size() + sharedBabies.size();

        // The invitation section and its header appear only when there is at least one invitation.
        if (!invitations.isEmpty()) {
                if (numBabies < MAX_NUM_BABIES) {
                    mIsAcceptanceAllowed = true;
                    items.add(new Item(getString(R.string.invitation_header_1), true));
                } else {
                    mIsAcceptanceAllowed = false;
                    items.add(new Item(getString(R.string.invitation_header_2), true));
                }

                for (Invitation invitation : invitations) {
                    items.add(new Item(invitation));
                }
            }


            // Add items - babies
            if (numBabies > 0) {
                // This is built as a divider item because isHeader is false, so it uses the
                // divider layout.
                items.add(new Item(getString(R.string.your_children), false));
            }

            for (Baby baby : babies) {
                items.add(new Item(baby));
            }

            for (SharedBaby baby : sharedBabies) {
                items.add(new Item(baby.getBaby()));

            }


            // When there were no invitations, mIsAcceptanceAllowed keeps whatever value the
            // previous load set.
            mAdapter.addAll(items, mIsAcceptanceAllowed, photos);
            mAddBtn.setVisibility(numBabies < MAX_NUM_BABIES ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onDetach() {

        HBEventBus.getInstance().unregister(this);
        mLandingActivity = null;
        super.onDetach();

    }

    @Subscribe
    public void onInvitationCreated(InvitationCreated event) {

        // This starts a sync refresh as well as reloading from the database.
        HBDataSyncAdapter.triggerRefresh();
        // restartLoader starts the loader even if initLoader never ran, so in invitation mode
        // these events replace the list with database contents.
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);

    }

    @Subscribe
    public void onInvitationUpdated(InvitationUpdated event) {

        HBDataSyncAdapter.triggerRefresh();
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);

    }

    @Subscribe
    public void onBabyCreated(BabyCreated event) {
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    @Subscribe
    public void onBabyUpdated(BabyUpdated event) {
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    @Subscribe
    public void onBabyDeleted(BabyDeleted event) {
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    @Subscribe
    public void onSharedBabiesReceived(SharedBabiesReceived event) {
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    @Subscribe
    public void onInvitationsReceived(InvitationsReceived event) {
        getLoaderManager().restartLoader(TAG.hashCode(), null, this);
    }

    // Sign-up failed, re-add the waiting invitations to the list
    @Subscribe
    public void onSignUp(SignUpEvent event) {

        // This rebuilds the list from mWaitingInvitations, and reset() zeroes the accept and
        // decline counters.
        if (!event.didSucceed()) {
            populateInvitationAdapter();
        }

    }

    @OnClick(R.id.action_add)
    public void onAddBabyClicked() {

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left,
                    R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right)
                .replace(R.id.fragment_container, MyBabyFragment.newInstance(true, false),
                        MyBabyFragment.TAG)
                .addToBackStack(MyBabyFragment.TAG).commit();

    }

    private void populateInvitationAdapter() {

        final List<Item> items = new LinkedList<Item>();

        // One invitation or none uses the first header; two or more use the third.
        items.add(new Item(getString(mWaitingInvitations.size() < 2 ? R.string.invitation_header_1
                : R.string.invitation_header_3), true));

        for (Invitation invitation : mWaitingInvitations) {
            items.add(new Item(invitation));
        }

        // reset() has to run before addAll so the counters restart at zero; it also turns
        // expediting off. Photos are null, so every avatar falls back to the placeholder.
        mAdapter.reset();
        mAdapter.addAll(items, true, null);

    }

    public static class BabyInfoLoader extends HBAsyncTaskLoader<SparseArray<Object>> {

        public BabyInfoLoader(Context context) {
            super(context);
        }

        @Override
        public SparseArray<Object> loadInBackground() {

            SparseArray<Object> result = new SparseArray<>();

            // A current user must be stored, because its id drives both the baby and the
            // invitation queries.
            final Long memberId = HBPreferences.INSTANCE.getCurrentUser().getId();
            final BabyDao babyDao = HBDataBase.getInstance().getSession().getBabyDao();
            final InvitationDao invitationDao = HBDataBase.getInstance().getSession().getInvitationDao();
            final SharedBabyDao sharedBabyDao = HBDataBase.getInstance().getSession().getSharedBabyDao();

            // Babies
            final List<Baby> babies = babyDao.queryBuilder().where(
                    BabyDao.Properties.MemberId.eq(memberId)).list();
            result.put(BABIES, babies);

            // Do a batch photo lookup
            final ArrayMap<Baby, Photo> photos = new ArrayMap<>();

            // The map is keyed by Baby. A missing or null photo is drawn as the placeholder
            // avatar.
            for (Baby baby : babies) {

                photos.put(baby, Photo.getLastPhoto(baby));

            }

            // Invitations
            final List<Invitation> invitations = invitationDao
                    .queryBuilder().where(InvitationDao.Properties.Status.eq("Extended"),
                    InvitationDao.Properties.ExtendingMemberId.notEq(memberId)).list();
            // Only invitations still in the Extended state and not sent by the current user are
            // kept.
            result.put(INVITATIONS, invitations);

            // Do a batch photo lookup
            for (Invitation invitation : invitations) {

                // put replaces by key, so a baby reached through several lists keeps one photo
                // entry.
                photos.put(invitation.getBaby(), Photo.getLastPhoto(invitation.getBaby()));

            }

            // Shared babies
            Set<Long> babyIds = new LinkedHashSet<>();

            for (Baby baby : babies) {

                babyIds.add(baby.getId());

            }

            // Own baby ids are excluded here so a baby that is both owned and shared is listed
            // once.
            final List<SharedBaby> sharedBabies = sharedBabyDao.queryBuilder().where(
                    SharedBabyDao.Properties.BabyId.notIn(babyIds)).list();
            result.put(SHARED_BABIES, sharedBabies);

            // Photos
            for (SharedBaby sharedBaby : sharedBabies) {

                photos.put(sharedBaby.getBaby(), Photo.getLastPhoto(sharedBaby.getBaby()));

            }
            result.put(PHOTOS, photos);

            return result;

        }

    }

    /**
     * One list row. Each constructor sets exactly one of the four fields, and getType picks the
     * first non-null in the order baby, invitation, header, divider.
     */
    private static class Item {

        /**
         * These constants double as the RecyclerView view types returned by getItemViewType.
         */
        private static final int ITEM_HEADER = 0;

        private static final int ITEM_BABY = 1;

        private static final int ITEM_DIVIDER = 2;

        private static final int ITEM_INVITATION = 3;

        private Baby mBaby;

        private Invitation mInvitation;

        private String mHeader;

        private String mDivider;

        public Item(Baby baby) {

            mBaby = baby;

        }

        /**
         * isHeader is boxed, so passing null throws NullPointerException when it is unboxed.
         */
        public Item(String text, Boolean isHeader) {

            if (isHeader) {

                mHeader = text;

            } else {

                mDivider = text;

            }

        }

        public Item(Invitation invitation) {

            mInvitation = invitation;

        }

        public int getType() {

            int type;

            if (mBaby != null) {

                type = ITEM_BABY;

            } else if (mInvitation != null) {

                type = ITEM_INVITATION;

            } else if (mHeader != null) {

                type = ITEM_HEADER;

            } else {

                type = ITEM_DIVIDER;

            }

            return type;

        }

        /**
         * Value equality over all four fields lets onInvitationsUpdated find a row with indexOf.
         * hashCode combines the same fields.
         */
        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (!(o instanceof Item)) return false;

            Item item = (Item) o;

            if (mBaby != null ? !mBaby.equals(item.mBaby) : item.mBaby != null) return false;
            if (mHeader != null ? !mHeader.equals(item.mHeader) : item.mHeader != null) return false;
            if (mDivider != null ? !mDivider.equals(item.mDivider) : item.mDivider != null)
                return false;
            return !(mInvitation != null ? !mInvitation.equals(item.mInvitation)
                    : item.mInvitation != null);

        }

        @Override
        public int hashCode() {

            int result = mBaby != null ? mBaby.hashCode() : 0;
            result = 31 * result + (mHeader != null ? mHeader.hashCode() : 0);
            result = 31 * result + (mDivider != null ? mDivider.hashCode() : 0);
            result = 31 * result + (mInvitation != null ? mInvitation.hashCode() : 0);
            return result;

        }
    }

    /**
     * An inner class that needs the fragment attached, because it inflates from getActivity() and
     * commits transactions through getFragmentManager().
     */
    private class BabyInfoAdapter extends RecyclerView.Adapter<BabyInfoHolder> {

        private List<Item> mItems = new ArrayList<>();

        private boolean mIsAcceptanceAllowed;

        private int mNumAcceptedInvitations;

        private int mNumDeclinedInvitations;

        private boolean mShouldExpediteInvitations;

        /**
         * This is null in invitation mode, so lookups then find no photo.
         */
        private ArrayMap<Baby, Photo> mPhotoArrayMap;

        private LayoutInflater mInflater;

        public BabyInfoAdapter() {

            mInflater = LayoutInflater.from(getActivity());

        }

        @Override
        public BabyInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;

            switch (viewType) {

                case Item.ITEM_HEADER:

                    v = mInflater.inflate(R.layout.list_item_baby_info_header, parent, false);
                    break;

                case Item.ITEM_BABY:

                    v = mInflater.inflate(R.layout.list_item_baby, parent, false);
                    break;

                case Item.ITEM_INVITATION:

                    v = mInflater.inflate(R.layout.list_item_invitation, parent, false);
                    break;

                default:

                    v = mInflater.inflate(R.layout.list_item_baby_info_divider, parent, false);
                    break;

            }

            return new BabyInfoHolder(v);
        }

        @Override
        public void onBindViewHolder(BabyInfoHolder holder, final int position) {

            final BabyInfoFragment.Item item = mItems.get(position);
            Photo photo;


            switch (getItemViewType(position)) {

                case Item.ITEM_HEADER:

                    holder.mText.setText(item.mHeader);
                    break;

                case Item.ITEM_BABY:

                    final Baby baby = item.mBaby;

                    holder.mText.setText(baby.getName());

                    // The listener reads the baby back from the tag when clicked, so a recycled
                    // holder opens the baby it currently shows.
                    holder.itemView.setTag(R.id.baby, item.mBaby);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            final Baby baby = (Baby) view.getTag(R.id.baby);

                            getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.animator.fragment_slide_in_left,
                                            R.animator.fragment_slide_out_left, R.animator.fragment_slide_in_right,
                                            R.animator.fragment_slide_out_right)
                                    .replace(R.id.fragment_container, MyBabyFragment.newInstance(baby.getId()),
                                            MyBabyFragment.TAG)
                                    .addToBackStack(MyBabyFragment.TAG).commit();
                        }

                    });

                    photo = mPhotoArrayMap != null ? mPhotoArrayMap.get(item.mBaby) : null;

                    if (photo == null) {

                        holder.mAvatar.setImageResource(R.drawable.ic_navdrawer_avatar_secondary_empty);

                    } else {

                        DailyPictureLoader.load(getActivity(), photo, holder.mAvatar,
                                R.drawable.ic_navdrawer_avatar_secondary_empty);

                    }

                    break;

                case Item.ITEM_INVITATION:

                    holder.mText.setText(item.mInvitation.getBaby().getName());

                    // Setup interactions
                    holder.mAcceptBtn.setEnabled(mIsAcceptanceAllowed);
                    // In loader mode this flag comes from the baby cap; in invitation mode it
                    // comes from how many have been accepted so far.
                    holder.mAcceptBtn.setImageResource(
                            mIsAcceptanceAllowed ? R.drawable.ic_add_green : R.drawable.ic_add_gray);
                    holder.mAcceptBtn.setTag(R.id.invitation, item);
                    holder.mAcceptBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            Item item = (Item) view.getTag(R.id.invitation);

                            // Expedited answers go to the API and leave the row in place.
                            // Otherwise the status is set locally, counted, and the row removed
                            // with an undo offer.
                            if (mShouldExpediteInvitations && mIsAcceptanceAllowed
                                    && UIUtil.checkConnection(getActivity(), getFragmentManager())) {

                                HBApplication.getAPI().updateInvitation(item.mInvitation.getId(),
                                        "Accepted");

                            } else {

                                item.mInvitation.setStatus("Accepted");
                                mNumAcceptedInvitations++;
                                onInvitationsUpdated(item);

                            }

                        }

                    });

                    holder.mDeclineBtn.setTag(R.id.invitation, item);
                    holder.mDeclineBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            Item item = (Item) view.getTag(R.id.invitation);

                            // Declining skips the acceptance check, so it stays possible after the
                            // cap is reached.
                            if (mShouldExpediteInvitations
                                    && UIUtil.checkConnection(getActivity(), getFragmentManager())) {

                                HBApplication.getAPI().updateInvitation(item.mInvitation.getId(),
                                        "Declined");

                            } else {

                                item.mInvitation.setStatus("Declined");
                                mNumDeclinedInvitations++;
                                onInvitationsUpdated(item);

                            }

                        }

                    });

                    photo = mPhotoArrayMap != null ? mPhotoArrayMap.get(item.mInvitation.getBaby()) : null;

                    if (photo == null) {

                        holder.mAvatar.setImageResource(R.drawable.ic_navdrawer_avatar_secondary_empty);

                    } else {

                        DailyPictureLoader.load(getActivity(), photo, holder.mAvatar,
                                R.drawable.ic_navdrawer_avatar_secondary_empty);

                    }


                    break;

                default:

                    // Divider
                    holder.mText.setText(item.mDivider);
                    break;

            }

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getType();
        }

        /**
         * Changes to mItems are synchronized, and notifications are sent after the lock is
         * released.
         */
        private void addAll(List<Item> items, boolean isAcceptanceAllowed, ArrayMap<Baby, Photo> photos) {


            synchronized (mItems) {

                mItems.clear();
                mItems.addAll(items);
                mPhotoArrayMap = photos;
                mIsAcceptanceAllowed = isAcceptanceAllowed;

            }

            notifyDataSetChanged();

        }

        /**
         * This removes the answered row and offers undo, or ends the flow once every waiting
         * invitation has an answer.
         */
        private void onInvitationsUpdated(Item item) {

            int position;

            synchronized (mItems) {

                // Cache position and remove item
                position = mItems.indexOf(item);
                mItems.remove(position);

            }

            notifyItemRemoved(position);

            // Show a confirmation to the user
            String confirmation =
                    getString(item.mInvitation.getStatus() == "Accepted"
                            ? R.string.invitation_accepted : R.string.invitation_declined);

            // The undo listener keeps the removal index so the row goes back where it was.
            Snackbar snackbar =
                    Snackbar.make(mSnackbarContainer, confirmation, Snackbar.LENGTH_LONG).
                            setAction("UNDO", new UndoClickListener(item, position));

            // Whether further invitations may be accepted may have changed
            if (mIsAcceptanceAllowed != (mNumAcceptedInvitations < MAX_NUM_BABIES)) {

                // Only accepted invitations count here. After the second accept the count is 2,
                // which is not below MAX_NUM_BABIES, so every remaining accept button is disabled
                // and grayed.
                mIsAcceptanceAllowed = (mNumAcceptedInvitations < MAX_NUM_BABIES);

                // Have to reset the call to action for the other items
                notifyDataSetChanged();

            }

            // This compares against mWaitingInvitations, so the completion check applies to
            // invitation mode. The snackbar is shown only while answers remain, because finishing
            // replaces the fragment or ends the activity.
            if (mNumAcceptedInvitations + mNumDeclinedInvitations ==
                    mWaitingInvitations.size()) {

                /*
                  Every waiting invitation has been answered:
                  nothing accepted - show the baby screen,
                  otherwise hand over to the landing activity or open MainActivity
                 */
                if (mNumAcceptedInvitations == 0) {

                    getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.fragment_slide_in_left,
                                    R.animator.fragment_slide_out_left, R.animator.fragment_slide_in_right,
                                    R.animator.fragment_slide_out_right)
                            .replace(R.id.fragment_container, MyBabyFragment.newInstance(),
                                    "baby_fragment")
                            .addToBackStack("baby_fragment").commit();

                } else {

                    if (mLandingActivity != null) {

                        // The activity gets the whole list, with each invitation carrying its
                        // local Accepted or Declined status.
                        mLandingActivity.onDone(mWaitingInvitations);

                    } else {

                        startActivity(MainActivity.makeIntent(getActivity()));
                        getActivity().finish();

                    }
                }

            } else {

                snackbar.show();

            }

        }

        private void setShouldExpediteInvitations(boolean shouldExpediteInvitations) {
            mShouldExpediteInvitations = shouldExpediteInvitations;
        }

        /**
         * This restores invitation-mode defaults: acceptance on, no answers counted and expediting
         * off.
         */
        private void reset() {

            mIsAcceptanceAllowed = true;
            mNumAcceptedInvitations = 0;
            mNumDeclinedInvitations = 0;
            mShouldExpediteInvitations = false;

        }

        /**
         * Reverses one answer: it decrements the matching counter, sets the status back to
         * Extended and reinserts the row at its old index.
         */
        private class UndoClickListener implements View.OnClickListener {

            private Item mItem;

            private int mPosition;

            public UndoClickListener(Item item, int position) {

                mItem = item;
                mPosition = position;

            }

            @Override
            public void onClick(View v) {

                // Reverse model updates
                switch (mItem.mInvitation.getStatus()) {

                    case "Accepted":

                        mNumAcceptedInvitations--;
                        break;

                    case "Declined":

                        mNumDeclinedInvitations--;
                        break;

                }

                mItem.mInvitation.setStatus("Extended");

                // We are no longer considered to have responded - reinsert
                // and update adapter
                synchronized (mItems) {

                    mItems.add(mPosition, mItem);

                }

                notifyItemInserted(mPosition);

                // Whether further invitations may be accepted may have changed
                if (mIsAcceptanceAllowed != (mNumAcceptedInvitations < MAX_NUM_BABIES)) {

                    mIsAcceptanceAllowed = (mNumAcceptedInvitations < MAX_NUM_BABIES);

                    // Have to reset the call to action for the other items
                    notifyDataSetChanged();

                }

            }
        }
    }

    /**
     * One holder serves all four row types. Each type uses only the views its layout provides.
     */
    public static class BabyInfoHolder extends RecyclerView.ViewHolder {

        @Nullable @BindView(R.id.avatar)
        ImageView mAvatar;

        @Nullable @BindView(R.id.text)
        TextView mText;

        @Nullable @BindView(R.id.decline_btn)
        ImageButton mDeclineBtn;

        @Nullable @BindView(R.id.accept_btn)
        ImageButton mAcceptBtn;

        public BabyInfoHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

}
