/*
 * Hosts five tab fragments in a ViewPager kept in step with a bottom RadioGroup, and follows the
 * device's network location. Swiping a page checks the matching radio button, and checking a
 * button moves the pager; TAB_IDS maps between the two by index. On start it asks for location
 * permission if needed and retries after a grant, then registers itself for network-provider
 * updates. Each fix is saved to preferences and reverse-geocoded, and the address is stored and
 * broadcast. onDestroy removes the updates.
 */
package com.fenlafen.apkstart;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RadioGroup;

import com.fenlafen.apkstart.fragment.HomeFragment;
import com.fenlafen.apkstart.fragment.MeFragment;
import com.fenlafen.apkstart.fragment.OrderFragment;
import com.fenlafen.apkstart.fragment.ShopFragment;
import com.fenlafen.apkstart.fragment.ShowFragment;
import com.fenlafen.apkstart.util.PreferencesUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The start: the five tabs in a ViewPager, chosen by the bottom bar, and the device's location,
 * stored as "lat", "lng" and "addr" and sent as the local "locationbroadcast".
 */
public class MainActivity extends AppCompatActivity implements LocationListener {
    private static final String TAG = "MainActivity";
    private static final int REQUEST_LOCATION = 1;
    /**
     * Index i of this array is page i, so its order must match the fragments array built in
     * onCreate.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_order, R.id.tab_shop, R.id.tab_show, R.id.tab_me};

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    /**
     * Stays null until permission is held and startLocation registers for updates; onDestroy
     * checks for that.
     */
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.view_pager);
        tabGroup = findViewById(R.id.tab_group);

        // Each fragment is created once here and always returned by getItem for its position.
        final Fragment[] fragments = {new HomeFragment(), new OrderFragment(), new ShopFragment(),
                new ShowFragment(), new MeFragment()};
        // FragmentPagerAdapter hands each fragment setUserVisibleHint as its page comes and goes.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // A limit of length - 1 (here 4) keeps all five pages alive, so switching tabs never
        // destroys a fragment's view.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar in step when the user swipes between pages.
                tabGroup.check(TAB_IDS[position]);
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A linear search maps the checked id back to its page index; e.g. R.id.tab_shop,
                // at index 2, shows the third page. An id not in the array changes nothing.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        // false jumps straight to the page with no scroll animation.
                        viewPager.setCurrentItem(i, false);
                    }
                }
            }
        });

        startLocation();
    }

    private void startLocation() {
        // Without fine location, both permissions are requested and the method returns;
        // onRequestPermissionsResult calls it again on a grant, so registration waits for the
        // user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Network provider only, with hints of 60000 ms (one minute) and 100 metres between
        // updates.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, is checked; a denial leaves location off and is
        // not asked again here.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // lat and lng are stored before geocoding, so they are kept even when geocoding fails or
        // finds nothing.
        PreferencesUtil pu = new PreferencesUtil(this);
        pu.addString("lat", String.valueOf(location.getLatitude()));
        pu.addString("lng", String.valueOf(location.getLongitude()));
        try {
            List<Address> addresses = new Geocoder(this, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // With no address, nothing is broadcast and the earlier "addr" value stays stored.
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            String addr = addresses.get(0).getAddressLine(0);
            pu.addString("addr", addr);
            Intent intent = new Intent("locationbroadcast");
            intent.putExtra("addr", addr);
            // Local broadcasts reach only receivers in this app, such as LocationBroadcastReceiver
            // registered for "locationbroadcast".
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (IOException e) {
            // A geocoder IOException is only logged; the coordinates were already saved above.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    // Phones before Android 11 call these too; a provider's state changes nothing here.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        // Null when permission was never granted, so there is nothing to remove.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
