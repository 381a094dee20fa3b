/*
 * Shows the More screen: a list of the app sections not pinned to the home page, a baby switcher
 * row when the user has two or more babies, and a customize mode for choosing which sections are
 * pinned. A background loader fetches the user's babies and each one's latest photo, and
 * onLoadFinished stores them and adds or removes the switcher row. loadSections splits the saved
 * section order into the pinned main list and the remaining secondary list, which MoreAdapter
 * displays. In customize mode the adapter inserts headers and the main sections and the touch
 * helper lets the user drag rows. Done then saves the first four non-header rows plus the More
 * entry to preferences and posts the change on the event bus.
 */
package com.lornerel.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.content.media.DailyPictureLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Photo;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.baby.BabyUpdated;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.data.photo.PhotosReceived;
import com.lornerel.event.data.sharedBaby.SharedBabiesReceived;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.event.system.SectionArrangeChanged;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.widget.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MoreFragment extends MainActivityFragment implements LoaderManager.LoaderCallbacks<ArrayList<Object>> {
  /**
   * Indexes into the loader's result list; they must match the order in which
   * BabiesLoader.loadInBackground adds its two entries.
   */
  private static final int RESULT_BABIES = 0;
  private static final int RESULT_PHOTOS = 1;
  /**
   * Its hash is also the loader id, so initLoader in onResume and restartLoader in reload address
   * the same loader.
   */
  public static final String TAG = MoreFragment.class.getName();

  /**
   * Fixed order of the secondary list. loadSections keeps every entry that is not pinned in
   * preferences, in this order, and DIVIDER separates the tracking sections from the app-level
   * ones.
   */
  public static final int[] SECTIONS = {
      MainActivity.SECTION_FEEDING, // Feedings
      MainActivity.SECTION_SLEEP, // Sleep
      MainActivity.SECTION_WEIGHT, // Weight
      MainActivity.SECTION_DIAPER, // Diapers
      MainActivity.SECTION_STATS, // Stats
      MainActivity.SECTION_LENGTH, // Length
      MainActivity.SECTION_PHOTOS, // Photos
      MainActivity.SECTION_PUMPING, // Pumping
      MainActivity.SECTION_DAILY_SCHEDULE, // Dailies
      MainActivity.SECTION_NOTES, // Notes
      MainActivity.DIVIDER, // Spacer header
      MainActivity.SECTION_BABY_INFO, // Baby Info
      MainActivity.SECTION_DEVICES, // Devices
      MainActivity.SECTION_SHARE_HATCH, // Share
      MainActivity.SECTION_FAQ, // Faq
      MainActivity.SECTION_SETTINGS // Settings
  };

  // Views
  @BindView(android.R.id.list)
  RecyclerView mListView;

  // Data
  private List<Baby> mBabies;
  /**
   * Created only once and kept across view recreation, so its list can still hold drag-mode rows
   * when the view is torn down; onDestroyView handles that.
   */
  private MoreAdapter mAdapter;
  /**
   * Created in onActivityCreated but attached to the list only while customizing, so long-press
   * drag is inactive otherwise.
   */
  private ItemTouchHelper mItemTouchHelper;
  /**
   * Section ids saved as the home page order, including SECTION_MORE. setDragEnabled shows these
   * between the Home page and More headers.
   */
  private List<Integer> mMainSections;
  /**
   * Sections not in mMainSections, led by the baby switcher when there are several babies; this is
   * what the adapter shows outside customize mode.
   */
  private List<Integer> mSecondarySections;
  /**
   * Latest photo per baby id. A baby with no photo has no entry.
   */
  private Map<Long, Photo> mPhotos;

  // Menu
  private MenuItem mResetMenuItem;
  /**
   * Its title toggles between customize and done. The visibility of mResetMenuItem is what marks
   * customize mode in onOptionsItemSelected.
   */
  private MenuItem mCustomizeMenuItem;

  public static MoreFragment newInstance() {
    return new MoreFragment();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Registered here and unregistered in onDetach, so bus events reach the fragment for as long
    // as it is attached, even while its view is destroyed.
    HBEventBus.getInstance().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_more, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    HBAnalyticsUtil.logContentView("More");

    // Views/Data
    if (mAdapter == null) {
      // addAll below replaces the adapter's contents anyway, so reusing an existing adapter only
      // keeps the same instance.
      mAdapter = new MoreAdapter(getActivity());
    }


    mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
    mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mListView.setHasFixedSize(true);
    mListView.setAdapter(mAdapter);

    // On first creation mBabies is still null, so the switcher row is left out; onLoadFinished
    // adds it once the babies are known.
    loadSections();
    mAdapter.addAll(mSecondarySections);

    // Drag and Drop
    ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
    // Not attached here. onOptionsItemSelected attaches it when customizing starts and detaches it
    // on done or reset.
    mItemTouchHelper = new ItemTouchHelper(callback);
  }

  @Override
  public void onResume() {
    super.onResume();
    // initLoader reuses an existing loader with this id and delivers its last result, rather than
    // starting a new load on every resume.
    getLoaderManager().initLoader(TAG.hashCode(), null, this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.more_fragment, menu);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    mResetMenuItem = menu.findItem(R.id.action_reset);
    mCustomizeMenuItem = menu.findItem(R.id.action_custom);

    // Customizing reads the baby count, so the item is enabled here only after babies have loaded;
    // onLoadFinished does the same if the menu already exists.
    if (mBabies != null) {
      mCustomizeMenuItem.setEnabled(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();


    switch (id) {
      case R.id.action_custom:
        // A visible reset item means customize mode is on, so this tap is Done and the new order
        // is saved.
        if (mResetMenuItem.isVisible()) {
          List<Integer> sections = new LinkedList<>();
          int i = 0;

          // Walks the drag-mode list from the top, skipping headers and the switcher. Example with
          // one baby: [Home header, SLEEP, FEEDING, DIAPER, STATS, More header, ...] collects
          // SLEEP, FEEDING, DIAPER and STATS, then stops at four.
          while (i < mAdapter.getItemCount()) {
            Integer section = mAdapter.getItem(i);

            // Skip headers and the baby switcher
            if (section != MainActivity.DIVIDER &&
                section != MainActivity.SECTION_BABY_SWITCHER &&
                section != MainActivity.SECTION_HEADER_MORE &&
                section != MainActivity.SECTION_HEADER_HOME_PAGE &&
                section != MainActivity.SECTION_HEADER_BABY_SWITCHER) {
              sections.add(section);
            } else {
              i++;
              continue;
            }

            // Only the first 4 are kept
            if (sections.size() == 4) {
              break;
            }

            i++;
          }

          // Always add Other
          sections.add(MainActivity.SECTION_MORE);

          // Persist before rebuilding, because loadSections below reads the saved order back to
          // fill both lists.
          HBPreferences.Editor.edit().setSections(sections).apply();

          mResetMenuItem.setVisible(false);
          mItemTouchHelper.attachToRecyclerView(null);
          mCustomizeMenuItem.setTitle(R.string.customize);
          // Turning drag off removes the headers and main rows by fixed index. The baby-count flag
          // must be the same as when drag was enabled, so that the same rows are taken out.
          mAdapter.setDragEnabled(false, mBabies.size() > 1);

          loadSections();
          mAdapter.addAll(mSecondarySections);
          // Lets other screens on the bus know that the section arrangement changed.
          HBEventBus.getInstance().post(new SectionArrangeChanged());

          return true;
        } else {
          // Entering customize mode: attach the drag helper and let the adapter insert the headers
          // and the current main sections.
          mResetMenuItem.setVisible(true);
          mCustomizeMenuItem.setTitle(R.string.done);
          mItemTouchHelper.attachToRecyclerView(mListView);
          mAdapter.setDragEnabled(true, mBabies.size() > 1);

          return true;
        }
      // Reset drops any dragged order: it leaves drag mode, restores the default sections in
      // preferences and rebuilds the lists from them.
      case R.id.action_reset:
        mResetMenuItem.setVisible(false);
        mItemTouchHelper.attachToRecyclerView(null);
        mCustomizeMenuItem.setTitle(R.string.customize);
        mAdapter.setDragEnabled(false, mBabies.size() > 1);
        HBPreferences.Editor.edit().resetSections().apply();
        loadSections();
        mAdapter.addAll(mSecondarySections);
        HBEventBus.getInstance().post(new SectionArrangeChanged());

        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public Loader<ArrayList<Object>> onCreateLoader(int i, Bundle bundle) {
    return new BabiesLoader(getActivity());
  }

  @Override
  public void onLoadFinished(Loader<ArrayList<Object>> loader, ArrayList<Object> objects) {
    // The unchecked casts rely on BabiesLoader placing the babies list and the photo map at these
    // indexes.
    mBabies = (List<Baby>) objects.get(RESULT_BABIES);
    mPhotos = (Map<Long, Photo>) objects.get(RESULT_PHOTOS);


    // The switcher row appears only with two or more babies, because it shows the current baby and
    // one other.
    if (mBabies.size() > 1) {
      mAdapter.addBabySwitcher();
    } else {
      mAdapter.removeBabySwitcher();
    }


    // If the menu is not prepared yet, onPrepareOptionsMenu enables the item later because mBabies
    // is now set.
    if (mCustomizeMenuItem != null) {
      mCustomizeMenuItem.setEnabled(true);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The adapter outlives the view, so drag mode is switched off here. Otherwise the kept adapter
    // would still carry the drag flag and the inserted header rows.
    if (mAdapter != null && mBabies != null && mAdapter.mIsDragEnabled) {
      mAdapter.setDragEnabled(false, mBabies.size() > 1);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    HBEventBus.getInstance().unregister(this);
  }

  @Override
  protected String getJumpDateDialogTag() {
    // This screen has no jump-to-date dialog.
    return null;
  }

  @Subscribe
  public void onPhotosReceived(PhotosReceived event) {
    // Changes to photos, shared babies and baby data all restart the loader, so the switcher names
    // and avatars are refreshed.
    reload();
  }

  @Subscribe
  public void onSharedBabiesReceived(SharedBabiesReceived event) {
    reload();
  }

  @Subscribe
  @Override
  public void onMemberUpdated(MemberUpdated event) {
    super.onMemberUpdated(event);
  }

  @Subscribe
  @Override
  public void onBabyUpdated(BabyUpdated event) {
    super.onBabyUpdated(event);
    reload();
  }

  /**
   * Same pattern as onMemberUpdated. The switcher row itself is rebound by the click handler that
   * posts this event.
   */
  @Subscribe
  @Override
  public void onBabySwitch(BabySwitch event) {
    super.onBabySwitch(event);
  }

  private void loadSections() {
    // Example: a saved order of [FEEDING, SLEEP, DIAPER, STATS, MORE] with two babies gives
    // secondary [BABY_SWITCHER, WEIGHT, LENGTH, PHOTOS, PUMPING, DAILY_SCHEDULE, NOTES, DIVIDER,
    // BABY_INFO, DEVICES, SHARE_HATCH, FAQ, SETTINGS].
    List<Integer> prefsDrawerItems = HBPreferences.INSTANCE.getSections();
    // Copied into a new list, so later edits do not touch the list returned by preferences.
    mMainSections = new LinkedList<>(prefsDrawerItems);
    mSecondarySections = new LinkedList<>();


    // Baby Switcher
    if (mBabies != null&& mBabies.size() > 1) {
      mSecondarySections.add(MainActivity.SECTION_BABY_SWITCHER);
    }

    // Sections
    for (int section : SECTIONS) {
      if (!mMainSections.contains(section)) {
        mSecondarySections.add(section);
      }
    }
  }

  private void reload() {
    // restartLoader discards the current result and loads again, unlike initLoader in onResume.
    getLoaderManager().restartLoader(TAG.hashCode(), null, this);
  }

  @Override
  public void onLoaderReset(Loader<ArrayList<Object>> loader) {
  }

  /**
   * Backs the list with section ids. Each id is also the row's view type, so binding and click
   * handling switch on it directly. Outside customize mode the list holds the secondary sections,
   * and setDragEnabled inserts and removes the headers and main sections around them.
   */
  private class MoreAdapter extends RecyclerView.Adapter<ItemViewHolder> implements MoreFragment.ItemTouchHelperAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Ordered section ids, changed by addAll, drag-mode toggling, switcher changes and drag swaps.
     */
    private List<Integer> mSections;
    /**
     * Also read by the holder's click handlers, which ignore taps while it is true, and by
     * onDestroyView.
     */
    private boolean mIsDragEnabled;

    public MoreAdapter(Context context) {
      mContext = context;
      mSections = new ArrayList<>();
      mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      // Picks the row layout by section id: a single TextView for sections and headers, or a
      // LinearLayout for the switcher. An id not listed here returns null.
      switch (viewType) {
        case MainActivity.SECTION_FEEDING: // Feedings
        case MainActivity.SECTION_DIAPER: // Diapers
        case MainActivity.SECTION_SLEEP: // Sleep
        case MainActivity.SECTION_STATS: // Stats
        case MainActivity.SECTION_WEIGHT: // Weight
        case MainActivity.SECTION_LENGTH: // Length
        case MainActivity.SECTION_PHOTOS: // Photos
        case MainActivity.SECTION_PUMPING: // Pumping
        case MainActivity.SECTION_DAILY_SCHEDULE: // Dailies
        case MainActivity.SECTION_NOTES: // Notes
        case MainActivity.SECTION_BABY_INFO: // Baby Info
        case MainActivity.SECTION_SETTINGS: // Settings
        case MainActivity.SECTION_FAQ: // Faq
        case MainActivity.SECTION_SHARE_HATCH: // Share
        case MainActivity.SECTION_DASHBOARD: // Dashboard
        case MainActivity.SECTION_DEVICES: // Devices
          TextView sectionItem = (TextView) mInflater.inflate(R.layout.list_item_section, viewGroup, false);
          return new ItemViewHolder(sectionItem);
        case MainActivity.SECTION_BABY_SWITCHER: // Baby Switcher
          LinearLayout babySwitcher = (LinearLayout) mInflater.inflate(R.layout.list_item_baby_switcher, viewGroup, false);
          return new ItemViewHolder(babySwitcher);
        case MainActivity.SECTION_HEADER_HOME_PAGE: // Home page header
        case MainActivity.SECTION_HEADER_BABY_SWITCHER: // Baby Switcher header
        case MainActivity.SECTION_HEADER_MORE: // More header
        case MainActivity.DIVIDER: // Spacer header
          TextView sectionHeader = (TextView) mInflater.inflate(R.layout.list_item_section_header, viewGroup, false);
          return new ItemViewHolder(sectionHeader);
      }

      return null;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
      // Setup
      final int HALF = mContext.getResources().getDimensionPixelSize(R.dimen.half_spacing);
      final int SINGLE = mContext.getResources().getDimensionPixelSize(R.dimen.single_spacing);
      ItemViewHolder holder = viewHolder;
      int resId;

      switch (holder.getItemViewType()) {
        case MainActivity.SECTION_FEEDING: // Feedings
          // The holder is stored as the view's tag, so onSectionItemClicked can recover its view
          // type from the clicked view.
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.feedings);

          // Only the ten reorderable tracking sections show a drag handle at the end, and only in
          // customize mode; 0 means no drawable.
          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_feeding, 0, resId, 0);

          break;
        case MainActivity.SECTION_DIAPER: // Diapers
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.diaper);

          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_diaper, 0, resId, 0);

          break;
        case MainActivity.SECTION_SLEEP: // Sleep
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.sleep);

          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_sleep, 0, resId, 0);

          break;
        case MainActivity.SECTION_STATS: // Stats
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.stats);

          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_stats, 0, resId, 0);

          break;
        case MainActivity.SECTION_WEIGHT: // Weight
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.weight);

          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_weight, 0, resId, 0);

          break;
        case MainActivity.SECTION_LENGTH: // Length
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.length);

          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_length, 0, resId, 0);

          break;
        case MainActivity.SECTION_PHOTOS: // Photos
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.photos);

          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_photos, 0, resId, 0);

          break;
        case MainActivity.SECTION_PUMPING: // Pumping
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.pumping);

          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_pumping, 0, resId, 0);

          break;
        case MainActivity.SECTION_DAILY_SCHEDULE: // Dailies
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.schedule);

          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_dailyschedule, 0, resId, 0);

          break;
        case MainActivity.SECTION_NOTES: // Notes
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.notes);

          resId = mIsDragEnabled ? R.drawable.ic_drag_handle_black_24dp : 0;
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_notes, 0, resId, 0);

          break;
        case MainActivity.SECTION_BABY_INFO: // Baby Info
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.baby_caregiver_info);

          // Fixed sections get no handle, because onMove refuses to move them.
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_baby, 0, 0, 0);

          break;
        case MainActivity.SECTION_SETTINGS: // Settings
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.l_settings);
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_settings, 0, 0, 0);

          break;
        case MainActivity.SECTION_FAQ: // Faq
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.action_faq);

          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_faqs, 0, 0, 0);

          break;
        case MainActivity.SECTION_DASHBOARD: // Dashboard
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.dashboard);
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_dashboard, 0, 0, 0);

          break;
        case MainActivity.SECTION_SHARE_HATCH: // Share
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.share_section);
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_share, 0, 0, 0);

          break;
        case MainActivity.SECTION_BABY_SWITCHER: // Baby Switcher
          Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();

          // With no current baby in preferences, the row is left as it was.
          if (currentBaby != null) {
            // mPhotos is set together with mBabies in onLoadFinished, which is what adds this row.
            // A missing entry means the baby has no photo, so the placeholder is shown.
            Photo currentPhoto = mPhotos.get(currentBaby.getId());

            holder.mCurrentBabyName.setText(currentBaby.getName());

            if (currentPhoto != null) {
              DailyPictureLoader.load(mContext, currentPhoto, holder.mCurrentBabyAvatar, R.drawable.ic_navdrawer_avatar_empty);
            } else {
              holder.mCurrentBabyAvatar.setImageResource(R.drawable.ic_navdrawer_avatar_empty);
            }

            // Shows the first baby in load order that is not the current one, which is the same
            // baby that a tap on the switcher switches to.
            for (Baby baby : mBabies) {
              if (!baby.equals(currentBaby)) {
                Photo secondPhoto = mPhotos.get(baby.getId());

                holder.mSecondaryBabyName.setText(baby.getName());

                if (secondPhoto != null) {
                  DailyPictureLoader.load(mContext, secondPhoto, holder.mSecondaryBabyAvatar, R.drawable.ic_navdrawer_avatar_empty);
                } else {
                  holder.mSecondaryBabyAvatar.setImageResource(R.drawable.ic_navdrawer_avatar_empty);
                }
                break;
              }
            }
          }
          break;
        case MainActivity.SECTION_HEADER_HOME_PAGE: // Home page header
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.home_page);
          // Headers get single spacing on all sides and no icon, while the DIVIDER spacer below
          // gets half spacing and empty text.
          holder.mSectionItem.setPadding(SINGLE, SINGLE, SINGLE, SINGLE);
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

          break;
        case MainActivity.SECTION_HEADER_BABY_SWITCHER: // Baby Switcher header
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.baby_switcher);
          holder.mSectionItem.setPadding(SINGLE, SINGLE, SINGLE, SINGLE);
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

          break;
        case MainActivity.DIVIDER: // Spacer header
          holder.mSectionItem.setText("");
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setPadding(HALF, HALF, HALF, HALF);
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

          break;
        case MainActivity.SECTION_HEADER_MORE: // More header
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.more);
          holder.mSectionItem.setPadding(SINGLE, SINGLE, SINGLE, SINGLE);
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

          break;
        case MainActivity.SECTION_DEVICES: // Devices
          holder.mSectionItem.setTag(holder);
          holder.mSectionItem.setText(R.string.devices);
          holder.mSectionItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_scp, 0, 0, 0);

          break;
      }
    }

    @Override
    public int getItemCount() {
      return mSections.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Because the section id is the view type, RecyclerView keeps a separate pool of rows for
      // each section.
      return mSections.get(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
      // Swaps the two positions in the backing list and animates the move; the touch callback
      // calls this whenever it accepts a swap.
      Collections.swap(mSections, fromPosition, toPosition);
      notifyItemMoved(fromPosition, toPosition);

      return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public Integer getItem(int position) {
      return mSections.get(position);
    }

    private void setDragEnabled(boolean isDragEnabled, boolean hasMultipleBabies) {
      mIsDragEnabled = isDragEnabled;

      synchronized (mSections) {
        if (mIsDragEnabled) {
          // The insert positions assume two things: the switcher row is at index 0 when there are
          // several babies, and there are exactly four main sections besides SECTION_MORE. With
          // two babies this gives [BS header, switcher, Home header, m1..m4, More header,
          // secondary...], so the More header lands at 7. With one baby it gives [Home header,
          // m1..m4, More header, ...] at 5.
          int currentPosition = 1;

          if (hasMultipleBabies) {
            mSections.add(0, MainActivity.SECTION_HEADER_BABY_SWITCHER); // Baby Switcher header
            mSections.add(2, MainActivity.SECTION_HEADER_HOME_PAGE); // Home page header
            currentPosition = 3;
          } else {
            mSections.add(0, MainActivity.SECTION_HEADER_HOME_PAGE); // Home page header
          }

          for (int section : mMainSections) {
            if (section != MainActivity.SECTION_MORE) {
              mSections.add(currentPosition++, section);
            }
          }

          // More header
          if (hasMultipleBabies) {
            mSections.add(7, MainActivity.SECTION_HEADER_MORE);
          } else {
            mSections.add(5, MainActivity.SECTION_HEADER_MORE);
          }
        } else {
          // Removal mirrors the insert layout by index. With several babies, removing index 0
          // leaves the switcher at 0, so six removals at index 1 take the Home header, four main
          // rows and the More header. Drag mode must have been enabled with the same baby flag, or
          // secondary sections are removed instead.
          if (hasMultipleBabies) {
            mSections.remove(0); // Baby Switcher header
            mSections.remove(1); // Home page header
            mSections.remove(1); // Main section
            mSections.remove(1); // Main section
            mSections.remove(1); // Main section
            mSections.remove(1); // Main section
            mSections.remove(1); // More header
          } else {
            mSections.remove(0); // Home page header
            mSections.remove(0); // Main section
            mSections.remove(0); // Main section
            mSections.remove(0); // Main section
            mSections.remove(0); // Main section
            mSections.remove(0); // More header
          }
        }
      }

      // Every position may have shifted, so all rows are rebound, which also adds or drops the
      // drag handles.
      notifyDataSetChanged();
    }

    /**
     * Replaces the contents. Callers pass mSecondarySections, which already holds the switcher
     * when there are several babies.
     */
    private void addAll(List<Integer> sections) {
      synchronized (mSections) {
        mSections.clear();
        mSections.addAll(sections);
      }

      notifyDataSetChanged();
    }

    /**
     * If any switcher row is listed, it is taken to be at index 0 and only rebound; otherwise one
     * is inserted at the top. Called on every load with two or more babies.
     */
    private void addBabySwitcher() {
      boolean hasSwitcher = false;

      synchronized (mSections) {
        if (!mSections.isEmpty()) {
          hasSwitcher = mSections.contains(MainActivity.SECTION_BABY_SWITCHER);
        }

        if (hasSwitcher) {
          mSections.set(0, MainActivity.SECTION_BABY_SWITCHER);
        } else {
          mSections.add(0, MainActivity.SECTION_BABY_SWITCHER);
        }
      }

      if (hasSwitcher) {
        notifyItemChanged(0);
      } else {
        notifyItemInserted(0);
      }
    }

    /**
     * Removes index 0 whenever a switcher row exists, relying on it being first.
     */
    private void removeBabySwitcher() {
      boolean hasSwitcher = false;

      synchronized (mSections) {
        if (!mSections.isEmpty()) {
          hasSwitcher = mSections.contains(MainActivity.SECTION_BABY_SWITCHER);
        }

        if (hasSwitcher) {
          mSections.remove(0);
        }
      }

      if (hasSwitcher) {
        notifyItemRemoved(0);
      }
    }
  }

  /**
   * Holds either a section or header TextView in mSectionItem, or the switcher row's four views.
   * ButterKnife fills whichever ids the row has and leaves the rest null.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder {
    TextView mSectionItem;

    // Baby Switcher
    @Nullable @BindView(R.id.current_baby_avatar)
    ImageView mCurrentBabyAvatar;

    @Nullable @BindView(R.id.current_baby_name)
    TextView mCurrentBabyName;

    @Nullable @BindView(R.id.second_baby_avatar)
    ImageView mSecondaryBabyAvatar;

    @Nullable @BindView(R.id.second_baby_name)
    TextView mSecondaryBabyName;

    public ItemViewHolder(LinearLayout linearLayout) {
      super(linearLayout);

      // The switcher row sets no mSectionItem; only the four nullable switcher fields are filled.
      ButterKnife.bind(this, linearLayout);
    }

    public ItemViewHolder(TextView sectionItem) {
      super(sectionItem);

      // Bind
      mSectionItem = sectionItem;
      // A TextView row leaves the switcher fields null, and binding also wires the section_item
      // click when the row carries that id.
      ButterKnife.bind(this, sectionItem);
    }

    @Optional @OnClick(R.id.baby_switcher)
    void onBabySwitcherClicked(View view) {
      // Taps are ignored while customize mode is on.
      if (mAdapter.mIsDragEnabled) {
        return;
      }


      HBAnalyticsUtil.logContentView("Baby Toggle");

      Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();

      // Logs an exception and returns, rather than failing, when no babies are loaded.
      if (mBabies == null || mBabies.size() == 0) {
        HBAnalyticsUtil.logException(new RuntimeException("No Babies at BabySwitcher"));
        return;
      }

      if (currentBaby != null) {
        // Switches to the first baby that differs from the current one; with two babies this
        // toggles between them. Index 0 is then rebound to show the new pair.
        for (Baby baby : mBabies) {
          if (!currentBaby.equals(baby)) {
            HBPreferences.Editor.edit().setCurrentBaby(baby).apply();
            HBEventBus.getInstance().post(new BabySwitch(baby));


            mAdapter.notifyItemChanged(0);
            break;
          }
        }
      } else {
        // With no current baby saved, the first loaded baby becomes current.
        Baby baby = mBabies.get(0);
        HBPreferences.Editor.edit().setCurrentBaby(baby).apply();
        HBEventBus.getInstance().post(new BabySwitch(baby));

        mAdapter.notifyItemChanged(0);
      }
    }

    @Optional @OnClick(R.id.section_item)
    void onSectionItemClicked(View view) {
      if (mAdapter.mIsDragEnabled) {
        return;
      }

      // The tag set in onBindViewHolder gives back the holder, whose view type is the section id.
      ItemViewHolder holder = (ItemViewHolder) view.getTag();

      // Headers, the divider and ids not listed here do nothing.
      switch (holder.getItemViewType()) {
        case MainActivity.SECTION_DASHBOARD: // Dashboard
        case MainActivity.SECTION_FEEDING: // Feedings
        case MainActivity.SECTION_DIAPER: // Diapers
        case MainActivity.SECTION_SLEEP: // Sleep
        case MainActivity.SECTION_STATS: // Stats
        case MainActivity.SECTION_WEIGHT: // Weight
        case MainActivity.SECTION_LENGTH: // Length
        case MainActivity.SECTION_PHOTOS: // Photos
        case MainActivity.SECTION_PUMPING: // Pumping
        case MainActivity.SECTION_DAILY_SCHEDULE: // Dailies
        case MainActivity.SECTION_NOTES: // Notes
        case MainActivity.SECTION_SETTINGS: // Settings
        case MainActivity.SECTION_SHARE_HATCH: // Share
          // Tracking and settings sections open in SecondaryActivity, which receives the section
          // id.
          startActivity(SecondaryActivity.makeIntent(view.getContext(), holder.getItemViewType()));
          break;
        case MainActivity.SECTION_DEVICES: // Devices
          Timber.i("Starting DeviceListActivity");
          startActivity(DeviceListActivity.makeIntent(view.getContext()));
          break;
        case MainActivity.SECTION_FAQ: // Faq
          HBAnalyticsUtil.logContentView("FAQ/Support");
          // Opens the help page in whichever app handles ACTION_VIEW for this URI.
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/hc/en-us?utm_source=app_android&utm_medium=faq"));
          startActivity(i);
          break;
        case MainActivity.SECTION_BABY_INFO: // Baby Info
          startActivity(BabyInfoActivity.makeIntent(view.getContext()));
          break;


      }
    }
  }

  /**
   * Drives drag-to-reorder: a long press starts a vertical drag, onMove forwards allowed swaps to
   * the adapter, and the held row is tinted until it is released.
   */
  public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
      mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // Vertical drag only, no swipe
      return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
      // A swap is allowed only when neither row is a header, the divider, the switcher, the
      // dashboard or a fixed app-level section. That leaves the ten tracking sections that show a
      // drag handle. Returning false keeps the dragged row where it is.
      if (source.getItemViewType() != MainActivity.SECTION_HEADER_HOME_PAGE && target.getItemViewType() != MainActivity.SECTION_HEADER_HOME_PAGE
          && source.getItemViewType() != MainActivity.SECTION_HEADER_BABY_SWITCHER && target.getItemViewType() != MainActivity.SECTION_HEADER_BABY_SWITCHER
          && source.getItemViewType() != MainActivity.DIVIDER && target.getItemViewType() != MainActivity.DIVIDER
          && source.getItemViewType() != MainActivity.SECTION_HEADER_MORE && target.getItemViewType() != MainActivity.SECTION_HEADER_MORE
          && source.getItemViewType() != MainActivity.SECTION_BABY_INFO && target.getItemViewType() != MainActivity.SECTION_BABY_INFO
          && source.getItemViewType() != MainActivity.SECTION_SETTINGS && target.getItemViewType() != MainActivity.SECTION_SETTINGS
          && source.getItemViewType() != MainActivity.SECTION_FAQ && target.getItemViewType() != MainActivity.SECTION_FAQ
          && source.getItemViewType() != MainActivity.SECTION_DASHBOARD && target.getItemViewType() != MainActivity.SECTION_DASHBOARD
          && source.getItemViewType() != MainActivity.SECTION_SHARE_HATCH && target.getItemViewType() != MainActivity.SECTION_SHARE_HATCH
          && source.getItemViewType() != MainActivity.SECTION_DEVICES && target.getItemViewType() != MainActivity.SECTION_DEVICES
          && source.getItemViewType() != MainActivity.SECTION_BABY_SWITCHER && target.getItemViewType() != MainActivity.SECTION_BABY_SWITCHER) {
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
      } else {
        // Headers and fixed sections can't be moved
        return false;
      }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
      if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
        // Fades with horizontal distance: on a 400 px wide row moved 100 px, alpha is 1 - 100/400
        // = 0.75.
        final float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
        viewHolder.itemView.setAlpha(alpha);
        viewHolder.itemView.setTranslationX(dX);
      } else {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
        // Tints the row from pick-up until it is released, when clearView restores it.
        // getResources is the fragment's, since this is an inner class.
        viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.black_haze));
      }

      super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      super.clearView(recyclerView, viewHolder);
      // Undoes the swipe fade and the drag tint once the row is released.
      viewHolder.itemView.setAlpha(ALPHA_FULL);
      viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
      // Swipe stays off, matching the zero swipe flags in getMovementFlags.
      return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
      // A long press starts a drag whenever the helper is attached, which happens only in
      // customize mode.
      return true;
    }

  }

  /**
   * Lets the touch callback report moves without depending on MoreAdapter directly.
   */
  public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
  }

  /**
   * Static, so it holds no reference to the fragment. loadInBackground reads the current user's
   * babies and each one's latest photo.
   */
  private static class BabiesLoader extends HBAsyncTaskLoader<ArrayList<Object>> {

    public BabiesLoader(Context context) {
      super(context);
    }

    @Override
    public ArrayList<Object> loadInBackground() {
      // Babies without a photo get no map entry, so the adapter's lookup returns null for them and
      // shows the placeholder avatar.
      Map<Long, Photo> lastPhotos = new ArrayMap<>();
      ArrayList<Object> results = new ArrayList<>();
      List<Baby> babies = Baby.getCurrentUserBabies();

      for (Baby baby : babies) {
        Photo lastPhoto = Photo.getLastPhoto(baby);

        if (lastPhoto != null) {
          lastPhotos.put(baby.getId(), lastPhoto);
        }
      }

      // Adding by index on a fresh list works only in this order, index 0 and then 1, and that
      // order must match the RESULT_ constants.
      results.add(RESULT_BABIES, babies);
      results.add(RESULT_PHOTOS, lastPhotos);

      return results;
    }
  }
}
