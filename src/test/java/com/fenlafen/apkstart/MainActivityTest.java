/*
 * Covers the main activity: five tabs kept in step with the pager and the icon size of each tab.
 * It checks that the device location is stored, turned into an address by the shadow geocoder and
 * shown on the list tabs, and that rebuilt tab views hear the location broadcast. It also checks
 * that answers reaching a destroyed activity show no toast, and that location is used only after
 * the runtime permission is granted.
 */
package com.fenlafen.apkstart;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlafen.apkstart.fragment.HomeFragment;
import com.fenlafen.apkstart.fragment.OrderFragment;
import com.fenlafen.apkstart.fragment.ShopFragment;
import com.fenlafen.apkstart.fragment.ShowFragment;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import host.DeviceGeocoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DeviceGeocoder shadows the geocoder for every test here. A test sets its static addresses before
 * starting the activity.
 */
@Config(shadows = DeviceGeocoder.class)
public class MainActivityTest extends AppTest {

    private void deviceIsAt(double lat, double lng) {
        // The shadow LocationManager passes the simulated fix to registered listeners, and idling
        // the main looper runs their callbacks before the asserts.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnHomeAndTabsSwitchPages() {
        MainActivity main = startMain();
        RadioGroup tabs = main.findViewById(R.id.tab_group);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(5, tabs.getChildCount());
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(fragment(main, HomeFragment.class).getUserVisibleHint());

        View shopTab = main.findViewById(R.id.tab_shop);
        // A down and an up 50 ms apart inside the button make a tap that checks the shop tab.
        // Idling then lets the pager move to page 2. Setting the pager to 4 checks the last tab,
        // so the link works both ways.
        shopTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shopTab.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(fragment(main, ShopFragment.class).getUserVisibleHint());
        pager.setCurrentItem(4);
        assertEquals(R.id.tab_me, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void tabIconsTakeTheSizeOfTheirAttrs() {
        RadioGroup tabs = startMain().findViewById(R.id.tab_group);
        // The expected size is 24 dp in pixels, rounded; at density 1.5 that is 36. The top
        // compound drawable, at index 1, must have that width and height.
        int size = Math.round(24 * app.getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            Drawable top = ((RadioButton) tabs.getChildAt(i)).getCompoundDrawables()[1];
            assertEquals(size, top.getBounds().width());
            assertEquals(size, top.getBounds().height());
        }
    }

    @Test
    public void theDeviceLocationIsStoredShownAndSent() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道200号");
        DeviceGeocoder.addresses = Collections.singletonList(address);
        MainActivity main = startMain();
        View home = fragment(main, HomeFragment.class).getView();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        // The fix arrives after the first page loads. Its coordinates are stored as text and its
        // first address line is stored and shown on the home, order and shop tabs. The refresh
        // that follows uses them, giving the first row its 850 m distance.
        deviceIsAt(31.2304, 121.4737);
        PreferencesUtil pu = new PreferencesUtil(app);
        assertEquals("31.2304", pu.getString("lat"));
        assertEquals("121.4737", pu.getString("lng"));
        assertEquals("上海市黄浦区人民大道200号", pu.getString("addr"));
        for (View page : new View[]{home, fragment(main, OrderFragment.class).getView(), fragment(main, ShopFragment.class).getView()}) {
            assertEquals("您的位置：上海市黄浦区人民大道200号", text(page, R.id.button));
        }

        pullToRefresh(home, R.id.layout_swipe_refresh);
        waitFor(() -> text(row(list, 0), R.id.shop_owner).equals("850米"));
    }

    @Test
    public void tabsMadeAgainShowTheirListsAndOnlyTheNewViewsHearTheLocation() {
        MainActivity main = startMain();
        FragmentManager fm = main.getSupportFragmentManager();
        List<Class<? extends Fragment>> tabs = Arrays.asList(HomeFragment.class, OrderFragment.class, ShopFragment.class, ShowFragment.class);
        // The show tab uses its own list id and has 6 rows, where the others have 20.
        int[][] lists = {{R.id.recycler_view, 20}, {R.id.recycler_view, 20}, {R.id.recycler_view, 20}, {R.id.show_recycler_view, 6}};
        List<TextView> oldPlaces = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            Fragment tab = fragment(main, tabs.get(i));
            oldPlaces.add(tab.getView().findViewById(R.id.button));
            // Detach then attach destroys and recreates each tab's view, so its list must be set
            // up and loaded again. The old location TextView is kept to show later that it no
            // longer gets updates.
            fm.beginTransaction().detach(tab).commitNow();
            fm.beginTransaction().attach(tab).commitNow();
            RecyclerView list = tab.getView().findViewById(lists[i][0]);
            int rows = lists[i][1];
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        }

        // The tabs listen through LocalBroadcastManager for this action and its addr extra, and
        // idling delivers the broadcast on the main looper. For the first three tabs the new view
        // must show the address while the old view stays as it was.
        Intent located = new Intent("locationbroadcast").putExtra("addr", "人民大道200号");
        LocalBroadcastManager.getInstance(app).sendBroadcast(located);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            assertEquals("您的位置：人民大道200号", text(fragment(main, tabs.get(i)).getView(), R.id.button));
            assertNotEquals("您的位置：人民大道200号", oldPlaces.get(i).getText().toString());
        }
    }

    @Test
    public void answersThatComeWhenTheTabsAreGoneCrashNothing() {
        // The failing base path makes every list request end without data, which would toast if a
        // tab still handled the answer.
        System.setProperty(ServiceGenerator.API_URL_KEY, server.url() + "gone/");
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class);
        List<SwipeRefreshLayout> loads = new ArrayList<>();
        // The stand-in answers nothing while its lock is held, so every answer comes after the end.
        synchronized (server) {
            gone.setup().pause().resume();
            for (Class<? extends Fragment> tab : Arrays.asList(HomeFragment.class, OrderFragment.class, ShopFragment.class)) {
                loads.add(fragment(gone.get(), tab).getView().findViewById(R.id.layout_swipe_refresh));
            }
            loads.add(fragment(gone.get(), ShowFragment.class).getView().findViewById(R.id.show_layout_swipe_refresh));
            // The activity is destroyed while the lock is still held, so every reply reaches tabs
            // whose views are gone.
            gone.pause().stop().destroy();
        }
        // The refresh indicators must all stop. The extra 300 ms lets any toast posted after that
        // appear, and none may.
        waitFor(() -> loads.stream().noneMatch(SwipeRefreshLayout::isRefreshing));
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void locationPermissionIsAskedAtRunTime() {
        // With both permissions denied, the activity must request both at start, and a fix that
        // comes before the grant is not stored.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = startMain();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        assertArrayEquals(asked, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        deviceIsAt(31.2304, 121.4737);
        assertEquals("", new PreferencesUtil(app).getString("lat"));

        shadowOf(app).grantPermissions(asked);
        // The test delivers the grant itself with the recorded request code. Only after that is
        // the next fix stored.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        deviceIsAt(31.2304, 121.4737);
        assertEquals("31.2304", new PreferencesUtil(app).getString("lat"));
    }
}
