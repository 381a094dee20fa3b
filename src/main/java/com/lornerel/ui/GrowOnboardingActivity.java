/*
 * Runs a swipeable onboarding walkthrough: a start page, numbered instruction pages, an optional
 * location-permission page and an end page that opens the scales screen. The activity builds every
 * page once in its adapter, then a page-change listener retitles the toolbar and advances a
 * progress bar as the user swipes. The location page also listens to the pager, and below Android
 * 12 it blocks swiping until location services are on and fine-location permission is granted.
 * LocationStepFragment can also sit in another HBActivity, where passing the check finishes that
 * host and opens ScaleActivity.
 */
package com.lornerel.ui;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornerel.R;
import com.lornerel.databinding.ActivityGrowOnboardingBinding;
import com.lornerel.databinding.FragmentGrowOnboardingLocationStepBinding;
import com.lornerel.databinding.FragmentGrowOnboardingStepBinding;
import com.lornerel.util.DeviceUtil;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tbruyelle.rxpermissions.RxPermissionsFragment;

import java.util.ArrayList;

/**
 * Binds to activity_grow_onboarding through HBActivity, whose onCreate must run before mBinding is
 * used here.
 */
public class GrowOnboardingActivity extends HBActivity<ActivityGrowOnboardingBinding> {

    private RxPermissions mRxPermissions;
    /**
     * Holds the page list; its count also sets the progress bar maximum.
     */
    private StepsAdapter mAdapter;

    /**
     * Plain explicit intent; the screen reads no extras.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, GrowOnboardingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.welcome, false);

        mRxPermissions = new RxPermissions(this);
        // Uses the platform fragment manager because the pages are android.app.Fragment instances
        // and the adapter is the legacy one.
        mAdapter = new StepsAdapter(getFragmentManager());
        mBinding.viewPager.setAdapter(mAdapter);
        // The maximum equals the page count, so the listener's position + 1 fills the bar on the
        // last page: with 11 pages, position 10 sets 11 of 11.
        mBinding.progressBar.setMax(mAdapter.getCount());
        // Hidden at start because the pager opens on the welcome page, matching case 0 of the
        // listener.
        mBinding.progressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_grow_onboarding;
    }

    @Override
    protected Toolbar getToolbar() {
        return mBinding.toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only while the activity is resumed and is removed in onPause,
        // so page changes while paused leave the title and bar as they were.
        mBinding.viewPager.addOnPageChangeListener(mPageChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBinding.viewPager.removeOnPageChangeListener(mPageChangeListener);
    }

    @Override
    protected boolean shouldDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the whole walkthrough directly instead of going through the inherited
                // Back handling.
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Pops any fragment transaction pushed onto the back stack before letting Back leave the
        // activity; the pager's own pages are not added to the back stack.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    private void enableScrolling() {
        // Removing the touch listener hands touches back to the pager, so swiping works again.
        mBinding.viewPager.setOnTouchListener(null);
    }

    private void disableScrolling() {
        // Consuming every touch stops swiping, but setCurrentItem still moves the pager from code,
        // which the location page relies on.
        mBinding.viewPager.setOnTouchListener((v, event) -> true);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Positions follow the adapter order when the location page is present: 0 is welcome,
            // 4 to 6 are the things-to-avoid pages, and the rest are getting started.
            switch (position) {
                case 0:
                    setToolbarTitle(R.string.welcome, false);
                    mBinding.progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 10:
                    setToolbarTitle(R.string.getting_started, false);
                    mBinding.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 4:
                case 5:
                case 6:
                    setToolbarTitle(R.string.things_to_avoid, false);
                    mBinding.progressBar.setVisibility(View.VISIBLE);
            }

            // Runs for every position, including 0 where the bar is hidden; for example, selecting
            // position 4 shows 5 of the maximum.
            mBinding.progressBar.setProgress(position + 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * Builds every page up front and keeps it in a list, so getItem hands back the same instance
     * each time instead of a new one.
     */
    private class StepsAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> stepList;

        private StepsAdapter(FragmentManager fm) {
            super(fm);
            stepList = new ArrayList<>();
            // The start and end pages take no arguments, so they are created from their class
            // names.
            stepList.add(Fragment.instantiate(GrowOnboardingActivity.this, StartFragment.class.getName(), null));
            stepList.add(StepFragment.newInstance(1));
            stepList.add(StepFragment.newInstance(2));
            stepList.add(StepFragment.newInstance(3));
            stepList.add(StepFragment.newInstance(4));
            stepList.add(StepFragment.newInstance(5));
            stepList.add(StepFragment.newInstance(6));
            stepList.add(StepFragment.newInstance(7));
            // The location page exists only up to API R; on newer devices every later page moves
            // down one position, so the end page sits at 9 instead of 10.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                stepList.add(new LocationStepFragment());
            }
            // Step 8 has no StepFragment; position 8 is taken by the location page when it is
            // present.
            stepList.add(StepFragment.newInstance(9));
            stepList.add(Fragment.instantiate(GrowOnboardingActivity.this, EndFragment.class.getName(), null));
        }

        @Override
        public int getCount() {
            return stepList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return stepList.get(position);
        }
    }

    /**
     * Location check page that works in two hosts: inside this walkthrough, where it gates
     * swiping, or inside any other HBActivity, where a passed check replaces the host with
     * ScaleActivity.
     */
    public static class LocationStepFragment extends RxPermissionsFragment {

        private FragmentGrowOnboardingLocationStepBinding mBinding;
        private GrowOnboardingActivity mOnboardingActivity;
        private HBActivity mHatchActivity;
        private RxPermissions mRxPermissions;

        /**
         * Reacts only when the pager lands on position 8, which is the location page's slot when
         * the adapter includes it.
         */
        private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 8) {
                    checkLocationPermissions();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        };

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Exactly one of mOnboardingActivity and mHatchActivity is set, and the rest of the
            // fragment branches on which one is non-null. A host that is neither this activity nor
            // an HBActivity makes the cast throw ClassCastException.
            if (context instanceof GrowOnboardingActivity) {
                mOnboardingActivity = (GrowOnboardingActivity) context;
                mRxPermissions = new RxPermissions(mOnboardingActivity);
            } else {
                mHatchActivity = (HBActivity) context;
                mRxPermissions = new RxPermissions(mHatchActivity);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_grow_onboarding_location_step, container, false);
            return mBinding.getRoot();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Only applies when the walkthrough is the host; the listener is removed again in
            // onPause.
            if (mOnboardingActivity != null) {
                mOnboardingActivity.mBinding.viewPager.addOnPageChangeListener(mPageChangeListener);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mOnboardingActivity != null) {
                // The pager resumes neighbouring pages before they are shown, so a check runs only
                // at position 8 to avoid locking swiping from the page beside it. Resuming here
                // also re-runs the check when the user returns from the settings screens that the
                // button opens.
                if (mOnboardingActivity.mBinding.viewPager.getCurrentItem()==8){
                    checkLocationPermissions();
                }
            } else {
                // Outside the walkthrough this fragment is the whole screen, so it checks on every
                // resume.
                checkLocationPermissions();
            }

        }

        /**
         * Decides whether the user may move on. From Android 12 it passes straight through. Below
         * that it tests three cases in order: location services off, permission missing, or both
         * fine. Each blocking case locks swiping and rewires the same button, so the listener from
         * the latest run is the one in effect.
         */
        private void checkLocationPermissions(){
            // From API 31 the step is skipped: the pager moves one page forward, or a
            // non-walkthrough host is replaced by ScaleActivity.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (mOnboardingActivity != null) {
                    mOnboardingActivity.mBinding.viewPager
                            .setCurrentItem(mOnboardingActivity.mBinding.viewPager.getCurrentItem() + 1);
                } else {
                    if (mHatchActivity != null) {
                        mHatchActivity.finish();
                        startActivity(ScaleActivity.makeIntent(mHatchActivity));
                    }
                }
            }else {
                // Services are checked before the permission, so the user turns location on first.
                // The button only opens system settings, and onResume re-checks when the user
                // comes back.
                if (!DeviceUtil.isLocationOn(getActivity())) {
                    if (mOnboardingActivity != null) {
                        mOnboardingActivity.disableScrolling();
                    }
                    mBinding.nextBtn.setVisibility(View.VISIBLE);
                    mBinding.nextBtn.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                } else if (mRxPermissions != null && !DeviceUtil.hasLocationPermission(mRxPermissions)) {
                    if (mOnboardingActivity != null) {
                        mOnboardingActivity.disableScrolling();
                    }
                    mBinding.nextBtn.setVisibility(View.VISIBLE);
                    // The button asks for fine location, and the request reports the user's answer
                    // as a boolean.
                    mBinding.nextBtn.setOnClickListener(v ->
                            mRxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
                                if (granted) {
                                    mBinding.nextBtn.setVisibility(View.INVISIBLE);
                                    if (mOnboardingActivity != null) {
                                        mOnboardingActivity.enableScrolling();
                                        // Jumps to position 9, the page after the location slot,
                                        // without waiting for a swipe.
                                        mOnboardingActivity.mBinding.viewPager.setCurrentItem(9);
                                    } else {
                                        mHatchActivity.finish();
                                        startActivity(ScaleActivity.makeIntent(mHatchActivity));
                                    }
                                } else {
                                    // After a denial, a false rationale flag means the system will
                                    // no longer show the dialog, for example after the user chose
                                    // not to be asked again, so the only way left is this app's
                                    // details page in Settings, built from a package: URI.
                                    mRxPermissions.shouldShowRequestPermissionRationale(
                                            getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                            .subscribe(shouldShowRequestPermissionRationale -> {
                                                if (!shouldShowRequestPermissionRationale) {
                                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.fromParts("package", getActivity().getPackageName(), null)));
                                                }
                                            });
                                }
                            }));
                } else {
                    // Both conditions are met: hide the button and free the pager, or finish a
                    // non-walkthrough host and open ScaleActivity.
                    mBinding.nextBtn.setVisibility(View.INVISIBLE);
                    if (mOnboardingActivity != null) {
                        mOnboardingActivity.enableScrolling();
                    } else {
                        if (mHatchActivity != null) {
                            mHatchActivity.finish();
                            startActivity(ScaleActivity.makeIntent(mHatchActivity));
                        }
                    }
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mOnboardingActivity != null) {
                mOnboardingActivity.mBinding.viewPager.removeOnPageChangeListener(mPageChangeListener);
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Clears both host references, so after detach the null checks above treat the
            // fragment as having no host.
            mHatchActivity = null;
            mOnboardingActivity = null;
        }
    }

    public static class StartFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_grow_onboarding_start, container, false);
        }
    }

    /**
     * Generic instruction page whose text, colour and image are chosen by the step number in its
     * arguments.
     */
    public static class StepFragment extends Fragment {

        public static final String TAG = "com.lornerel.ui.GrowOnboardingActivity$StepFragment";

        /**
         * The key is prefixed with the class name so it stays distinct from other keys in the
         * Bundle.
         */
        private static final String ARG_STEP = StepFragment.class.getName() + ".arg.step";

        private FragmentGrowOnboardingStepBinding mBinding;
        private int mStep;

        /**
         * Passing the step through arguments instead of a field lets the framework restore it when
         * it recreates the fragment.
         */
        public static StepFragment newInstance(int step) {
            Bundle arguments = new Bundle();
            StepFragment fragment = new StepFragment();
            arguments.putInt(ARG_STEP, step);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Read in onCreate so mStep is set before onViewCreated switches on it; a missing key
            // reads as 0, which matches no case.
            mStep = getArguments().getInt(ARG_STEP);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_grow_onboarding_step, container, false);
            return mBinding.getRoot();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Steps 4 to 6 use persian_red text, matching the pages that the activity titles as
            // things to avoid; the others use tuatara. A step with no case, such as 8, keeps the
            // layout's defaults.
            switch (mStep) {
                case 1:
                    mBinding.onboardingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tuatara));
                    mBinding.onboardingText.setText(Html.fromHtml(getString(R.string.grow_ob_2)));
                    mBinding.onboardingImg.setImageResource(R.drawable.grow_ob_2);
                    break;
                case 2:
                    mBinding.onboardingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tuatara));
                    mBinding.onboardingText.setText(Html.fromHtml(getString(R.string.grow_ob_3)));
                    mBinding.onboardingImg.setImageResource(R.drawable.grow_ob_3);
                    break;
                case 3:
                    mBinding.onboardingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tuatara));
                    mBinding.onboardingText.setText(Html.fromHtml(getString(R.string.grow_ob_4)));
                    mBinding.onboardingImg.setImageResource(R.drawable.grow_ob_4);
                    break;
                case 4:
                    mBinding.onboardingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.persian_red));
                    mBinding.onboardingText.setText(Html.fromHtml(getString(R.string.grow_ob_5)));
                    mBinding.onboardingImg.setImageResource(R.drawable.grow_ob_6);
                    break;
                case 5:
                    mBinding.onboardingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.persian_red));
                    mBinding.onboardingText.setText(Html.fromHtml(getString(R.string.grow_ob_6)));
                    mBinding.onboardingImg.setImageResource(R.drawable.grow_ob_5);
                    break;
                case 6:
                    mBinding.onboardingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.persian_red));
                    mBinding.onboardingText.setText(Html.fromHtml(getString(R.string.grow_ob_7)));
                    mBinding.onboardingImg.setImageResource(R.drawable.grow_ob_7);
                    break;
                case 7:
                    mBinding.onboardingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tuatara));
                    mBinding.onboardingText.setText(Html.fromHtml(getString(R.string.grow_ob_8)));
                    mBinding.onboardingImg.setImageResource(R.drawable.grow_ob_8);
                    break;
                case 9:
                    mBinding.onboardingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tuatara));
                    mBinding.onboardingText.setText(Html.fromHtml(getString(R.string.grow_ob_10)));
                    mBinding.onboardingImg.setImageResource(R.drawable.grow_ob_10);
                    break;
                // Step 10 shows only the image and removes the text view from the layout.
                case 10:
                    mBinding.onboardingImg.setImageResource(R.drawable.grow_ob_9);
                    mBinding.onboardingText.setVisibility(View.GONE);
                    break;
            }

            // Lets links inside the HTML strings respond to taps; it is set after the switch so it
            // covers every step.
            mBinding.onboardingText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Last page; its button leaves the walkthrough for the scales screen.
     */
    public static class EndFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_grow_onboarding_end, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Starts the next screen and then finishes the host, so the walkthrough does not stay
            // on the back stack beneath it.
            view.findViewById(R.id.next_btn).setOnClickListener(v -> {
                startActivity(ScalesActivity.makeIntent(v.getContext(),false,true));
                getActivity().finish();
            });
        }
    }
}
