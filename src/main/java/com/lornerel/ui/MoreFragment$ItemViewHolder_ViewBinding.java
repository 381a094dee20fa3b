/*
 * Wires a MoreFragment.ItemViewHolder to its row view. The constructor looks up the four
 * baby-switcher views and attaches click listeners that forward to the holder's two handlers, and
 * unbind undoes all of it. Every lookup is optional, so one binder serves both the text section
 * rows and the baby-switcher row, each of which contains only some of these ids.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;

public class MoreFragment$ItemViewHolder_ViewBinding implements Unbinder {
  private MoreFragment.ItemViewHolder target;

  /**
   * Views that received a listener are kept so unbind can detach it; each stays null when its id
   * is absent from the row.
   */
  private View babySwitcherView;

  private View sectionItemView;

  public MoreFragment$ItemViewHolder_ViewBinding(final MoreFragment.ItemViewHolder target, View source) {
    this.target = target;

    View view;
    // Optional lookups leave a field null instead of failing when the inflated row lacks that id,
    // as the text section rows do.
    target.mCurrentBabyAvatar = Utils.findOptionalViewAsType(source, R.id.current_baby_avatar, "field 'mCurrentBabyAvatar'", ImageView.class);
    target.mCurrentBabyName = Utils.findOptionalViewAsType(source, R.id.current_baby_name, "field 'mCurrentBabyName'", TextView.class);
    target.mSecondaryBabyAvatar = Utils.findOptionalViewAsType(source, R.id.second_baby_avatar, "field 'mSecondaryBabyAvatar'", ImageView.class);
    target.mSecondaryBabyName = Utils.findOptionalViewAsType(source, R.id.second_baby_name, "field 'mSecondaryBabyName'", TextView.class);
    view = source.findViewById(R.id.baby_switcher);
    if (view != null) {
      babySwitcherView = view;
      // The debouncing listener drops repeat taps that arrive in quick succession, so a single tap
      // reaches the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onBabySwitcherClicked(clicked);
        }
      });
    }
    view = source.findViewById(R.id.section_item);
    if (view != null) {
      sectionItemView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onSectionItemClicked(clicked);
        }
      });
    }
  }

  @Override
  public void unbind() {
    MoreFragment.ItemViewHolder target = this.target;
    // A second unbind fails loudly, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentBabyAvatar = null;
    target.mCurrentBabyName = null;
    target.mSecondaryBabyAvatar = null;
    target.mSecondaryBabyName = null;

    if (babySwitcherView != null) {
      babySwitcherView.setOnClickListener(null);
      babySwitcherView = null;
    }
    if (sectionItemView != null) {
      sectionItemView.setOnClickListener(null);
      sectionItemView = null;
    }
  }
}
