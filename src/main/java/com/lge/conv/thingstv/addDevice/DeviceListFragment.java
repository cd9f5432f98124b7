/*
 * Shows the host activity's shared device adapter in a vertical list with dividers. onAttach
 * requires the host to implement AddDeviceInteractionListener and fetches the service delegate.
 * onCreateView casts the activity to AddDeviceMainActivity to borrow its adapter instead of
 * creating one. It then calls notifyDataSetChanged so that rows added while this fragment was not
 * shown are drawn.
 */
package com.lge.conv.thingstv.addDevice;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;

public class DeviceListFragment extends Fragment {

    public static final String TAG = DeviceListFragment.class.getSimpleName();

    SmartTvServiceDelegate mSmartTvService;
    RecyclerView mDeviceList;
    DeviceListViewAdapter mAdapter;
    private AddDeviceInteractionListener mAddDeviceListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host throws here, so attaching fails straight away.
        if (context instanceof AddDeviceInteractionListener) {
            mAddDeviceListener = (AddDeviceInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDeviceListListener");
        }
        mSmartTvService = SmartTvServiceDelegate.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tv_add_device_list, container, false);
        if (rootView != null) {
            mDeviceList = (RecyclerView) rootView.findViewById(R.id.list);
        }

        // This cast ties the fragment to AddDeviceMainActivity; any other host activity fails here
        // with a ClassCastException.
        mAdapter = ((AddDeviceMainActivity)getActivity()).getDeviceListAdapter();

        mDeviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        mDeviceList.setAdapter(mAdapter);
        mDeviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        mAdapter.notifyDataSetChanged();
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference so a detached fragment does not keep the activity.
        mAddDeviceListener = null;
    }
}
