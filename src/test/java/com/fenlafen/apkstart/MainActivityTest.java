package com.fenlafen.apkstart;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.fenlafen.apkstart.fragment.HomeFragment;
import com.fenlafen.apkstart.fragment.ShopFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeAndTabsSwitchPages() {
        MainActivity main = startMain();
        RadioGroup tabs = main.findViewById(R.id.tab_group);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(5, tabs.getChildCount());
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()) instanceof HomeFragment);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        main.findViewById(R.id.tab_shop).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(2) instanceof ShopFragment);
    }
}
