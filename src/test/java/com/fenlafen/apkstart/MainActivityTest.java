package com.fenlafen.apkstart;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlafen.apkstart.fragment.HomeFragment;
import com.fenlafen.apkstart.fragment.OrderFragment;
import com.fenlafen.apkstart.fragment.ShopFragment;
import com.fenlafen.apkstart.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Locale;

import host.DeviceGeocoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = DeviceGeocoder.class)
public class MainActivityTest extends AppTest {

    private void deviceIsAt(double lat, double lng) {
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

        main.findViewById(R.id.tab_shop).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(fragment(main, ShopFragment.class).getUserVisibleHint());
        pager.setCurrentItem(4);
        assertEquals(R.id.tab_me, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void tabIconsTakeTheSizeOfTheirAttrs() {
        RadioGroup tabs = startMain().findViewById(R.id.tab_group);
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
    public void locationPermissionIsAskedAtRunTime() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = startMain();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        assertArrayEquals(asked, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        deviceIsAt(31.2304, 121.4737);
        assertEquals("", new PreferencesUtil(app).getString("lat"));

        shadowOf(app).grantPermissions(asked);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        deviceIsAt(31.2304, 121.4737);
        assertEquals("31.2304", new PreferencesUtil(app).getString("lat"));
    }
}
