/*
 * Fills a vertical list with a fixed set of two device entries. Each entry pairs a display name,
 * an icon and a prebuilt Intent for that device's list screen. The fragment builds the entries
 * once the activity exists and wraps them in DeviceAdapter. The adapter binds the name and icon
 * into each row and starts the stored Intent when the row is tapped.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornerel.R;
import com.lornerel.databinding.FragmentDeviceListBinding;
import com.lornerel.databinding.ListItemDeviceBinding;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the available Hatch Baby device types and opens the list screen of the chosen one.
 */
public class DeviceListFragment extends HBFragment<FragmentDeviceListBinding> {

    public static final String TAG = DeviceListFragment.class.getName();

    public static DeviceListFragment newInstance() { return new DeviceListFragment(); }

    private DeviceAdapter mAdapter;

    @Override protected int getLayoutResId() {
        return R.layout.fragment_device_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The add action from the layout is not offered on this screen.
        mBinding.actionAdd.setVisibility(View.GONE);
        // Fixed size fits here because the item count never changes after the adapter is set.
        mBinding.devicesList.setHasFixedSize(true);
        mBinding.devicesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mBinding.devicesList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HBAnalyticsUtil.logContentView("Hatch Baby Devices");

        // The intents are created here because makeIntent needs the activity as its context. Each
        // intent is reused for every tap on its row.
        List<DeviceEntity> devices = Arrays.asList(
            new DeviceEntity("Hatch Baby Grow", GrowListActivity.makeIntent(getActivity()), R.drawable.grow),
            new DeviceEntity("Smart Changing Pad", SCPListActivity.makeIntent(getActivity()), R.drawable.scp)
        );

        mAdapter = new DeviceAdapter(getActivity(), devices);
        mBinding.devicesList.setAdapter(mAdapter);
    }

    private static class DeviceEntity {

        private String mName;
        private Intent mIntent;
        private int mDrawableId;

        private DeviceEntity(String name, Intent intent, int drawableId) {
            mName = name;
            mIntent = intent;
            mDrawableId = drawableId;
        }

        public String getName() { return mName; }

        public Intent getIntent() { return mIntent; }

        public int getDrawableId() { return mDrawableId; }

        @Override
        public String toString() {
            return "GrowEntity{" +
                "mName='" + mName + '\'' +
                '}';
        }
    }

    private static class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        private LayoutInflater mInflater;
        private List<DeviceEntity> mDevices;
        private Context mContext;

        private DeviceAdapter(Context context, List<DeviceEntity> devices) {
            mInflater = LayoutInflater.from(context);
            // Copies into an ArrayList, so the adapter holds its own list instead of the
            // fixed-size Arrays.asList view passed in.
            mDevices = new ArrayList<>(devices);
            mContext = context;
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching to the parent, because RecyclerView adds the row itself.
            ListItemDeviceBinding binding = DataBindingUtil.inflate(mInflater, R.layout.list_item_device, parent, false);
            return new DeviceViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, final int position) {
            final DeviceEntity device = mDevices.get(position);
            Timber.i("Binding %s", device.toString());
            holder.mBinding.sectionItem.setText(device.getName());
            // Puts the icon in the left slot of the text view at its intrinsic size; the zeros
            // leave the top, right and bottom slots empty.
            holder.mBinding.sectionItem.setCompoundDrawablesWithIntrinsicBounds(device.getDrawableId(), 0, 0, 0);
            // The listener is replaced on every bind, so a recycled row always opens the intent of
            // the device it currently shows.
            holder.mBinding.getRoot().setOnClickListener(v -> {
                Timber.i("Clicked %s", device.getName());
                Intent intent = device.getIntent();
                v.getContext().startActivity(intent);
            });
        }

        @Override
        public int getItemCount() { return mDevices.size(); }
    }

    private static class DeviceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row binding kept so onBindViewHolder can reach the row's views without looking them up
         * again.
         */
        private ListItemDeviceBinding mBinding;

        private DeviceViewHolder(ListItemDeviceBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }
    }
}
