/*
 * Fills a BabyInfoHolder's avatar, text, decline and accept view fields from a source view, and
 * empties them again on unbind so the holder stops referencing those views.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lornerel.R;

public class BabyInfoFragment$BabyInfoHolder_ViewBinding implements Unbinder {
  private BabyInfoFragment.BabyInfoHolder target;

  public BabyInfoFragment$BabyInfoHolder_ViewBinding(BabyInfoFragment.BabyInfoHolder target,
      View source) {
    this.target = target;

    // Optional lookups: a missing id leaves the field null instead of failing, and the quoted name
    // only labels type-mismatch errors.
    target.mAvatar = Utils.findOptionalViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
    target.mText = Utils.findOptionalViewAsType(source, R.id.text, "field 'mText'", TextView.class);
    target.mDeclineBtn = Utils.findOptionalViewAsType(source, R.id.decline_btn, "field 'mDeclineBtn'", ImageButton.class);
    target.mAcceptBtn = Utils.findOptionalViewAsType(source, R.id.accept_btn, "field 'mAcceptBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    BabyInfoFragment.BabyInfoHolder target = this.target;
    // Target is nulled first, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mText = null;
    target.mDeclineBtn = null;
    target.mAcceptBtn = null;
  }
}
