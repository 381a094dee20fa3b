/*
 * Connects CameraActivity to its layout: looks up each view by ID in a source view, stores the
 * views in the activity's fields, and routes clicks on the flash, flip and shutter views through
 * debouncing listeners to the activity's handlers. The three clickable views are also kept here so
 * that unbind can remove their listeners and clear every reference.
 */
package com.lornerel.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornerel.R;
import com.lornerel.widget.CameraPreview;

public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  private View view2131296526;

  private View view2131296527;

  private View view2131296852;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target) {
    // By default the views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup: the binding fails if the layout lacks this ID.
    view = Utils.findRequiredView(source, R.id.flash_btn, "field 'mFlashBtn' and method 'onFlashBtnClicked'");
    target.mFlashBtn = Utils.castView(view, R.id.flash_btn, "field 'mFlashBtn'", ImageView.class);
    view2131296526 = view;
    // DebouncingOnClickListener drops clicks that come in too quickly one after another, on top of
    // the activity's own disabling of the shutter button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFlashBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.flip_btn, "field 'mFlipBtn' and method 'onFlipCameraBtnClicked'");
    target.mFlipBtn = Utils.castView(view, R.id.flip_btn, "field 'mFlipBtn'", ImageView.class);
    view2131296527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFlipCameraBtnClicked();
      }
    });
    target.mPreviewOverlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mPreviewOverlay'", ImageView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
    target.mPreviewView = Utils.findRequiredViewAsType(source, R.id.camera_preview_holder, "field 'mPreviewView'", CameraPreview.class);
    // The shutter view has no field in the activity; the clicked view is passed on so the handler
    // can disable it.
    view = Utils.findRequiredView(source, R.id.take_picture_btn, "method 'onTakenPictureBtnClicked'");
    view2131296852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTakenPictureBtnClicked(p0);
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    CameraActivity target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlashBtn = null;
    target.mFlipBtn = null;
    target.mPreviewOverlay = null;
    target.mContainer = null;
    target.mPreviewView = null;

    view2131296526.setOnClickListener(null);
    view2131296526 = null;
    view2131296527.setOnClickListener(null);
    view2131296527 = null;
    view2131296852.setOnClickListener(null);
    view2131296852 = null;
  }
}
