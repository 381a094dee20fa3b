/*
 * Lists a button for each running timer and jumps to the matching section when one is tapped.
 * Feeding and sleep timers are listed per baby of the current user, and pumping for the current
 * member. The babies come from a background loader that starts once the view is bound. Each button
 * carries its baby and entry type as view tags. onClick reads these to switch the baby, mark the
 * timer active and post a section switch, then closes the dialog and any hosting
 * SecondaryActivity.
 */
package com.lornerel.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornerel.HBFont;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Member;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.BabySwitch;
import com.lornerel.event.system.SectionSwitch;
import com.lornerel.model.EntryType;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.SecondaryActivity;
import com.lornerel.util.UIUtil;
import com.lornerel.widget.HBButton;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.List;

public class HBRunningTimersDialog extends DialogFragment
    implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<Baby>> {

  public static final String TAG = HBRunningTimersDialog.class.getName();

  @BindView(R.id.container)
  LinearLayout mContainer;

  /**
   * Set only when the host is a SecondaryActivity and cleared in onDetach; onClick finishes that
   * activity after a choice.
   */
  private SecondaryActivity mSecondaryActivity;

  /**
   * Dismisses any copy already shown under TAG before showing a new one.
   */
  public static HBRunningTimersDialog show(final FragmentManager fm) {
    final HBRunningTimersDialog handleTimerDialogFragment = new HBRunningTimersDialog();
    final String tag = TAG;

    UIUtil.dismissAnyPrev(fm, tag);
    handleTimerDialogFragment.show(fm, tag);
    return handleTimerDialogFragment;
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);

    if (activity instanceof SecondaryActivity) {
      mSecondaryActivity = (SecondaryActivity) activity;
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // STYLE_NO_TITLE removes the dialog's title area, and theme 0 keeps the default theme.
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_running_timers, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ButterKnife.bind(this, view);
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The loader starts here, after onViewCreated has bound mContainer, so its results have a
    // container to add to. The hash code of TAG serves as the loader id.
    getLoaderManager().initLoader(TAG.hashCode(), null, this);
  }

  @Override
  public void onDetach() {
    mSecondaryActivity = null;

    super.onDetach();
  }

  @Override
  public Loader<List<Baby>> onCreateLoader(final int id, final Bundle args) {
    return new BabyLoader(getActivity());
  }

  @Override
  public void onLoadFinished(final Loader<List<Baby>> loader, final List<Baby> data) {
    // A button is added only where getTimer returns a value: a baby with both feeding and sleep
    // timers gets two buttons, and a baby with neither gets none.
    for (final Baby baby : data) {
      if (HBPreferences.INSTANCE.getTimer(baby.getId(), EntryType.FEEDING) != null) {
        mContainer.addView(createButton(baby, EntryType.FEEDING));
      }

      if (HBPreferences.INSTANCE.getTimer(baby.getId(), EntryType.SLEEP) != null) {
        mContainer.addView(createButton(baby, EntryType.SLEEP));
      }
    }

    // Pumping timers are keyed by member id rather than baby id, so with no current member no
    // pumping button is checked.
    final Member currentMember = HBPreferences.INSTANCE.getCurrentUser();

    if (currentMember == null) {
      return;
    }

    if (HBPreferences.INSTANCE.getTimer(currentMember.getId(), EntryType.PUMPING) != null) {
      // The null baby makes the label only the pumping text, and it tells onClick to leave the
      // current baby unchanged.
      mContainer.addView(createButton(null, EntryType.PUMPING));
    }
  }

  @Override
  public void onLoaderReset(final Loader<List<Baby>> loader) {
    //Not being used
  }

  @Override
  public void onClick(final View view) {
    final Baby baby = (Baby) view.getTag(R.id.baby);
    final EntryType entryType = (EntryType) view.getTag(R.id.entry_type);

    // The baby is saved as current before the BabySwitch event is posted, and both happen ahead of
    // the section switch below.
    if (baby != null) {
      HBPreferences.Editor.edit().setCurrentBaby(baby).commit();

      HBEventBus.getInstance().post(new BabySwitch(baby));
    }

    switch (entryType) {
      case FEEDING:
        // Each case marks the matching timer key active and posts a SectionSwitch for the matching
        // MainActivity section.
        HBPreferences.Editor.edit().setTimerActive("feeding", true).apply();
        HBEventBus.getInstance().post(new SectionSwitch(MainActivity.SECTION_FEEDING));
        break;
      case SLEEP:
        HBPreferences.Editor.edit().setTimerActive("sleep", true).apply();
        HBEventBus.getInstance().post(new SectionSwitch(MainActivity.SECTION_SLEEP));
        break;
      case PUMPING:
        HBPreferences.Editor.edit().setTimerActive("pumping", true).apply();
        HBEventBus.getInstance().post(new SectionSwitch(MainActivity.SECTION_PUMPING));
        break;
      default:
        break;
    }

    if (mSecondaryActivity != null) {
      mSecondaryActivity.finish();
    }

    // dismissAllowingStateLoss lets the dialog close even if the host's state has already been
    // saved.
    dismissAllowingStateLoss();
  }

  private HBButton createButton(final Baby baby, final EntryType entryType) {
    final Resources resources = getResources();

    final HBButton button = new HBButton(getActivity());
    // A baby button reads the name, a space, then the entry type text; pumping buttons show only
    // the type text.
    final StringBuilder stringBuilder = baby == null ? new StringBuilder()
        : new StringBuilder(baby.getName()).append(" ");

    switch (entryType) {
      case FEEDING:
        stringBuilder.append(getString(R.string.feeding));
        break;
      case SLEEP:
        stringBuilder.append(getString(R.string.sleep));
        break;
      case PUMPING:
        stringBuilder.append(getString(R.string.pumping));
        break;
      default:
        break;
    }

    CalligraphyUtils
        .applyFontToTextView(getActivity(), button, HBFont.GOTHAMRND_MEDIUM.getFileName());

    // Each button has a fixed width from btn_width and a wrapped height, with single spacing left
    // and right and half spacing above.
    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        resources
            .getDimensionPixelSize(R.dimen.btn_width), ViewGroup.LayoutParams.WRAP_CONTENT);

    layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.single_spacing);
    layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.single_spacing);
    layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.half_spacing);

    button.setBackgroundResource(R.drawable.btn_blue_bg);
    button.setTextColor(resources.getColor(R.color.white));
    // onClick reads these two tags back to decide what to switch to.
    button.setTag(R.id.entry_type, entryType);
    button.setGravity(Gravity.CENTER);
    button.setOnClickListener(this);
    button.setTag(R.id.baby, baby);
    button.setLayoutParams(layoutParams);
    button.setAllCaps(false);
    button.setText(stringBuilder);

    return button;
  }

  private static class BabyLoader extends HBAsyncTaskLoader<List<Baby>> {

    public BabyLoader(final Context context) {
      super(context);
    }

    @Override
    public List<Baby> loadInBackground() {
      // Runs off the main thread and returns the current user's babies for onLoadFinished.
      return Baby.getCurrentUserBabies();
    }

  }

}
