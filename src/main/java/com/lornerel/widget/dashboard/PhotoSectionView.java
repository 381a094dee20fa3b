/*
 * Shows the dashboard photo for a chosen date, with previous and next buttons and two buttons that
 * request a picture chooser. setPhotoEntry stores the entry, and update switches between the
 * placeholder and a loaded photo. It chooses which chooser button to show by whether the photo's
 * date equals the showing date. Buttons only post events on the event bus. The events are a
 * forward or backward date switch, or a chooser request carrying the showing date and, when the
 * photo belongs to that date, the photo.
 */
package com.lornerel.widget.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.lornerel.R;
import com.lornerel.content.media.DailyPictureLoader;
import com.lornerel.dao.Photo;
import com.lornerel.databinding.ViewPhotoSectionBinding;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.dashboard.OnStartBabyPictureChooser;
import com.lornerel.event.system.dashboard.OnSwitchDateBackward;
import com.lornerel.event.system.dashboard.OnSwitchDateForward;
import com.lornerel.ui.DashboardFragment;

import java.util.Date;

public class PhotoSectionView extends RelativeLayout {

    //region Fields
    @Nullable
    private ViewPhotoSectionBinding mBinding;
    /**
     * Set by setPhotoEntry and read by update and the add-photo listener.
     */
    private DashboardFragment.DashboardData.PhotoEntry mPhotoEntry;
    //endregion

    //region Listeners
    private View.OnClickListener mNextBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HBEventBus.getInstance().post(new OnSwitchDateForward());
        }
    };

    private View.OnClickListener mPreviousBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HBEventBus.getInstance().post(new OnSwitchDateBackward());
        }
    };

    private View.OnClickListener mAddPhotoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Photo photo = mPhotoEntry.getPhoto();
            Date showingDate = mPhotoEntry.getShowingDate();
            // The photo is passed only when its date equals the showing date; a photo with any
            // other date is sent as null, so the chooser then receives only the date.
            OnStartBabyPictureChooser event = new OnStartBabyPictureChooser(
                    showingDate,
                    photo != null && showingDate.equals(photo.getPhotoDate())
                            ? photo : null);
            HBEventBus.getInstance().post(event);
        }
    };
    //endregion

    //region Ctor
    public PhotoSectionView(Context context) {
        super(context);
        init(context);
    }

    public PhotoSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PhotoSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    //endregion

    //region Private methods
    private void init(Context context) {
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_photo_section, this, true);
        mBinding.nextBtn.setOnClickListener(mNextBtnClickListener);
        // photosBtn and addPhotoBtn share one listener; update always shows exactly one of them.
        mBinding.photosBtn.setOnClickListener(mAddPhotoBtnClickListener);
        mBinding.previousBtn.setOnClickListener(mPreviousBtnClickListener);
        mBinding.addPhotoBtn.setOnClickListener(mAddPhotoBtnClickListener);
    }

    private void update() {
        if (mBinding == null) {
            return;
        }
        mPhotoEntry.getBaby();
        Photo photo = mPhotoEntry.getPhoto();
        Date showingDate = mPhotoEntry.getShowingDate();
        // Without a photo the old bitmap is cleared, so a previously shown picture does not remain
        // behind the placeholder.
        if (photo == null) {
            mBinding.photosBtn.setVisibility(View.GONE);
            mBinding.photoView.setImageBitmap(null);
            mBinding.addPhotoBtn.setVisibility(View.VISIBLE);
            mBinding.placeholder.setVisibility(View.VISIBLE);
        } else {
            mBinding.placeholder.setVisibility(View.GONE);
            // Date.equals compares the full millisecond value, so the photo counts as the showing
            // day's only when both dates match to the millisecond.
            if (photo.getPhotoDate().equals(showingDate)) {
                mBinding.addPhotoBtn.setVisibility(View.GONE);
                mBinding.photosBtn.setVisibility(View.VISIBLE);
            } else {
                mBinding.photosBtn.setVisibility(View.GONE);
                mBinding.addPhotoBtn.setVisibility(View.VISIBLE);
            }
            // The loader receives both the photo and the showing date and fills photoView itself.
            DailyPictureLoader.loadDashboardPic(getContext(), photo, showingDate, mBinding.photoView);
        }
        // Each navigation button is GONE when the entry reports no date in that direction.
        mBinding.nextBtn.setVisibility(mPhotoEntry.hasNext() ? View.VISIBLE : View.GONE);
        mBinding.previousBtn.setVisibility(mPhotoEntry.hasPrevious() ? View.VISIBLE : View.GONE);
    }
    //endregion

    public void setPhotoEntry(DashboardFragment.DashboardData.PhotoEntry photoEntry) {
        mPhotoEntry = photoEntry;
        update();
    }
}
