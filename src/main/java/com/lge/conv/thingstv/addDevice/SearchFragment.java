/*
 * Shows the search page of the add-device flow and switches it between a scanning view and a guide
 * with a button that opens the system Wi-Fi settings. onCreateView keeps references to the three
 * containers that setSearchMainDesc later shows or hides, so that method can only work once the
 * view exists, which its isVisible check ensures. While scanning it also shows the host activity's
 * subtitle and hides it otherwise, so the fragment must be hosted by an AddDeviceMainActivity.
 */
package com.lge.conv.thingstv.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.utils.Utility;

public class SearchFragment extends Fragment {
    LinearLayout mSearchMainDesc;
    LinearLayout mNetworkSettingButtonBar;
    RelativeLayout mSearchGuideDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Load Root Page
        View layout = inflater.inflate(R.layout.tv_add_device_search, container, false);
        if (layout != null) {
            mSearchMainDesc = (LinearLayout) layout.findViewById(R.id.search_main_desc);
            mNetworkSettingButtonBar = (LinearLayout) layout.findViewById(R.id.network_setting_button_bar);
            mSearchGuideDesc = (RelativeLayout) layout.findViewById(R.id.search_guide_desc);

            // The numbered step labels and their texts follow the app language: right-to-left when
            // Utility.isRTLLanguage says so, left-to-right otherwise.
            TextView num1 = (TextView) layout.findViewById(R.id.num_1);
            num1.setTextDirection(Utility.isRTLLanguage(getContext()) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            TextView num2 = (TextView) layout.findViewById(R.id.num_2);
            num2.setTextDirection(Utility.isRTLLanguage(getContext()) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            TextView num1info = (TextView) layout.findViewById(R.id.tv_num_1_info);
            num1info.setTextDirection(Utility.isRTLLanguage(getContext()) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            TextView num2info = (TextView) layout.findViewById(R.id.tv_num_2_info);
            num2info.setTextDirection(Utility.isRTLLanguage(getContext()) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            TextView num3info = (TextView) layout.findViewById(R.id.tv_num_3_info);
            num3info.setTextDirection(Utility.isRTLLanguage(getContext()) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

            Button btnWifi = (Button) layout.findViewById(R.id.network_setting);
            btnWifi.setOnClickListener(view -> runWifiSettings());

        }
        return layout;
    }

    /**
     * The isAdded check avoids calling startActivity on a fragment that is not attached to an
     * activity, which would throw.
     */
    public void runWifiSettings() {
        if (isAdded()) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
    public void setSearchMainDesc(boolean scanning) {
        // Calls made before the fragment is shown, or while it is hidden, are ignored, and the
        // requested state is not kept for later.
        if (isVisible()) {
            // true shows only the main description; false hides it and shows the button bar and
            // the guide instead.
            if (scanning) {
                mNetworkSettingButtonBar.setVisibility(View.GONE);
                mSearchGuideDesc.setVisibility(View.GONE);
                mSearchMainDesc.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    ((AddDeviceMainActivity)getActivity()).mSubtitleLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mNetworkSettingButtonBar.setVisibility(View.VISIBLE);
                mSearchGuideDesc.setVisibility(View.VISIBLE);
                mSearchMainDesc.setVisibility(View.GONE);
                if (getActivity() != null) {
                    ((AddDeviceMainActivity)getActivity()).mSubtitleLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
