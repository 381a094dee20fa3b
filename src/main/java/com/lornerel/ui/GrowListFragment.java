/*
 * Lists every stored Grow device with its name, firmware, battery, MAC address and last connection
 * time. The list is read from the database through GrowDao once the activity exists. Tapping a row
 * makes that device the default in ScaleManager and opens ScaleActivity. Tapping delete removes
 * the stored device, clears ScaleManager's default if it was that device, and then reloads the
 * list. An add button starts Grow onboarding. Each load builds a new adapter over a copy of the
 * query result, so the list reflects the database only as of the last load.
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
import com.lornerel.ble.ScaleManager;
import com.lornerel.databinding.FragmentDeviceListBinding;
import com.lornerel.databinding.ListItemGrowBinding;
import com.lornerel.db.GrowDao;
import com.lornerel.db.GrowEntity;
import com.lornerel.event.HBEventBus;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.widget.DividerItemDecoration;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GrowListFragment extends HBFragment<FragmentDeviceListBinding> {
  public static final String TAG = GrowListFragment.class.getName();

  private GrowDao mGrowDao;

  public static GrowListFragment newInstance() {
    return new GrowListFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Timber.i("onCreate %s", this);
    // The DAO is created once per fragment instance and shared by the initial load and the delete
    // handler.
    mGrowDao = new GrowDao();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Timber.i("onViewCreated %s", this);

    mBinding.actionAdd.setOnClickListener(clickedView -> {
      Timber.i("Adding a new grow");
      startActivity(GrowOnboardingActivity.makeIntent(clickedView.getContext()));
    });

    // Improve performance if RecyclerView size is static
    mBinding.devicesList.setHasFixedSize(true);
    // Use the built-in list layout manager
    mBinding.devicesList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    // Add a divider between list items
    mBinding.devicesList.addItemDecoration(new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    HBAnalyticsUtil.logContentView("Grows");
    // Loading happens here, after onViewCreated, so the adapter is set on an already configured
    // list.
    loadGrowDevices();
  }

  private void loadGrowDevices() {
    List<GrowEntity> linkedDevices = mGrowDao.findAllGrows();
    Timber.i("Devices: " + linkedDevices);
    // A new adapter replaces the old one on each load, which is how a deletion shows up in the
    // list.
    mBinding.devicesList.setAdapter(new GrowAdapter(getActivity(), linkedDevices));
  }

  @Override
  public void onDetach() {
    super.onDetach();
    HBEventBus.getInstance().unregister(this);
  }

  private class GrowAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
    private List<GrowEntity> mDevices;

    private LayoutInflater mInflater;

    private GrowAdapter(Context context, List<GrowEntity> devices) {
      // The adapter copies the list, so later changes to the DAO's list do not reach rows already
      // shown.
      mDevices = new ArrayList<>(devices);
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new DeviceViewHolder(DataBindingUtil.inflate(mInflater, R.layout.list_item_grow, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
      GrowEntity linkedDevice = mDevices.get(position);
      Timber.i("Binding %s", linkedDevice.toString());

      // MEDIUM date with SHORT time follows the device locale, for example an abbreviated month
      // name, day and year followed by hours and minutes.
      DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
      holder.mBinding.growName.setText(linkedDevice.getName());
      holder.mBinding.growDetails.setText("Firmware Version: " + linkedDevice.getFirmwareVersion() + "\n"
          + "Battery Level: " + linkedDevice.getBatteryLevel() + "\n"
          + "Mac: " + linkedDevice.getMacAddress() + "\n"
          + "Used: " + dateFormat.format(linkedDevice.getLastConnectTime()));

      // The MAC address is stored as the view's tag and read back on click, so a recycled holder
      // acts on the device it was last bound to.
      holder.mBinding.growData.setTag(linkedDevice.getMacAddress());
      holder.mBinding.growData.setOnClickListener(view -> {
        String macAddress = (String) view.getTag();

        Timber.i("Clicked on Grow [%s]", macAddress);
        // The default is set before ScaleActivity starts, so that screen can take the tapped
        // device from ScaleManager.
        ScaleManager.getInstance().setDefault(macAddress);

        Intent intent = ScaleActivity.makeIntent(view.getContext());
        view.getContext().startActivity(intent);
      });

      holder.mBinding.growDelete.setTag(linkedDevice.getMacAddress());
      holder.mBinding.growDelete.setOnClickListener(view -> {
        String macAddress = (String) view.getTag();
        // The default is read before the delete, so the comparison uses the value from before this
        // device was removed.
        String defaultDevice = ScaleManager.getInstance().getDefaultMacAddress();
        Timber.i("Deleting grow [%s]", macAddress);
        mGrowDao.deleteGrow(macAddress);

        // With no default set, or a different default, ScaleManager is left unchanged.
        if (defaultDevice != null && defaultDevice.equals(macAddress)) {
          Timber.i("Deleted scale was the default; removing it from ScaleManager");
          ScaleManager.getInstance().clearDefault();
        }

        // Reloading from the DAO rebuilds the adapter, so the deleted row disappears.
        loadGrowDevices();
      });
    }

    @Override
    public int getItemCount() {
      // getItemCount can run many times per layout pass, so this line logs repeatedly.
      Timber.i("Device count: %d", mDevices.size());
      return mDevices.size();
    }
  }

  private static class DeviceViewHolder extends RecyclerView.ViewHolder {
    /**
     * The holder keeps the row's generated binding, so binding code reaches child views through
     * fields instead of repeated lookups.
     */
    private ListItemGrowBinding mBinding;

    private DeviceViewHolder(ListItemGrowBinding binding) {
      super(binding.getRoot());
      mBinding = binding;
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_device_list;
  }
}
