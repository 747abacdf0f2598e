/*
 * Binds three switches of the settings layout to stored string preferences. Each switch starts
 * from its stored value and writes "on" or "off" back on every toggle, so the switches and the
 * stored settings stay in step without a separate save step.
 */
package com.norroza.fragments;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.norroza.R;
import com.norroza.utils.AppSharedPreference;

/**
 * Upload over Wi-Fi, upload over cellular data and auto-delete of uploaded videos, each stored
 * as "on" or "off".
 */
public class SettingsFragment extends BaseFragment {

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onFragmentReady() {
        bindSwitch(R.id.switch_wifi, "PrefVC_Wifi_Status");
        bindSwitch(R.id.switch_cellular, "PrefVC_Cellular_Status");
        bindSwitch(R.id.switch_auto_delete, "PrefVC_AutoDelete_Status");
    }

    /**
     * The checked state is restored before the listener is attached, so restoring it writes
     * nothing back. A key that was never set reads as "" and leaves the switch off.
     */
    private void bindSwitch(int switchId, final String preference) {
        SwitchCompat switchView = getView().findViewById(switchId);
        switchView.setChecked(AppSharedPreference.getPreferences(getActivity(), preference).equalsIgnoreCase("on"));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSharedPreference.setPreference(getActivity(), preference, isChecked ? "on" : "off");
            }
        });
    }
}
