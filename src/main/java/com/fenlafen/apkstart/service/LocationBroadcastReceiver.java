package com.fenlafen.apkstart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

/**
 * Receives the local "locationbroadcast" that MainActivity sends and shows its "addr" extra on the
 * location button.
 */
public class LocationBroadcastReceiver extends BroadcastReceiver {
    private Button mLocation;

    public LocationBroadcastReceiver(Button location) {
        this.mLocation = location;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mLocation.setText("您的位置：" + intent.getStringExtra("addr"));
    }
}
