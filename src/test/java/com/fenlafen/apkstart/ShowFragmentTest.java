/*
 * Exercises the show tab of the main activity. It covers the post list and its three sort buttons,
 * the like toggle, and the links from a row's icons and names. It also covers the photo grid
 * inside each row, which rebinds its cells and opens PhotoBrowseActivity at the touched picture.
 * Rows are checked by the text and drawable resource of their views, and each page start by the
 * url extra of the next intent.
 */
package com.fenlafen.apkstart;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlafen.apkstart.activity.PhotoBrowseActivity;
import com.fenlafen.apkstart.adapter.ShowAdapter;
import com.fenlafen.apkstart.fragment.ShowFragment;
import com.fenlafen.apkstart.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShowFragmentTest extends AppTest {

    private View shows(MainActivity main) {
        return fragment(main, ShowFragment.class).getView();
    }

    /**
     * Reads back which drawable resource the ImageView was given, through Robolectric's shadow, so
     * an icon's state can be compared with an R.drawable id.
     */
    private static int shown(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void postsSortByTimeStarAndPlace() {
        // The coordinates are stored before startMain, so they are already in preferences when the
        // tab first loads.
        PreferencesUtil pu = new PreferencesUtil(app);
        pu.addString("lat", "31.2304");
        pu.addString("lng", "121.4737");
        MainActivity main = startMain();
        View page = shows(main);
        RecyclerView list = page.findViewById(R.id.show_recycler_view);
        SwipeRefreshLayout loading = page.findViewById(R.id.show_layout_swipe_refresh);
        // Each sort is detected by a new name in the second row, and only then is the first row
        // read.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("王师傅", text(row(list, 0), R.id.show_user_name));
        page.findViewById(R.id.essenceBtn).performClick();
        waitFor(() -> text(row(list, 1), R.id.show_user_name).equals("杨先生"));
        assertEquals("李阿姨", text(row(list, 0), R.id.show_user_name));
        // Shown again, the tab reloads the sort that stays selected.
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_show).performClick();
        // Waiting for the refresh indicator to stop makes sure the reload after switching tabs has
        // finished before the first row is read.
        waitFor(() -> !loading.isRefreshing());
        assertEquals("李阿姨", text(row(list, 0), R.id.show_user_name));
        // The stored point goes out, so the post 300 m away leads and the one 700 m away follows.
        page.findViewById(R.id.nearbyBtn).performClick();
        waitFor(() -> text(row(list, 1), R.id.show_user_name).equals("陈师傅"));
        assertEquals("李阿姨", text(row(list, 0), R.id.show_user_name));
    }

    @Test
    public void heartTogglesTheLikeAndItsCount() {
        login("token-member");
        View page = shows(startMain());
        RecyclerView list = page.findViewById(R.id.show_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        View row = row(list, 0);
        // The first post starts at 12 likes. Each tap moves the count by one and swaps the icon
        // between heart and heart_blue.
        assertEquals("12", text(row, R.id.fav_text));
        row.findViewById(R.id.fav_icon).performClick();
        waitFor(() -> text(row, R.id.fav_text).equals("13"));
        assertEquals(R.drawable.heart_blue, shown(row, R.id.fav_icon));
        row.findViewById(R.id.fav_icon).performClick();
        waitFor(() -> text(row, R.id.fav_text).equals("12"));
        assertEquals(R.drawable.heart, shown(row, R.id.fav_icon));

        // Liked again and bound again from its data, the post stays liked and uncommented.
        row.findViewById(R.id.fav_icon).performClick();
        waitFor(() -> text(row, R.id.fav_text).equals("13"));
        // notifyItemChanged without a payload rebinds the row from the adapter's data. The liked
        // state and the count must therefore come from the stored post, not from the views the
        // click changed.
        list.getAdapter().notifyItemChanged(0);
        View rebound = row(list, 0);
        assertEquals(R.drawable.heart_blue, shown(rebound, R.id.fav_icon));
        assertEquals(R.drawable.comment, shown(rebound, R.id.comment_icon));
        assertEquals("13", text(rebound, R.id.fav_text));
    }

    @Test
    public void iconsNamesAndButtonsOpenTheirPages() {
        View page = shows(startMain());
        RecyclerView list = page.findViewById(R.id.show_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        View row = row(list, 0);
        row.findViewById(R.id.comment_icon).performClick();
        // The comment link carries the post id, and the avatar and the name both open the poster's
        // zone by user id.
        assertEquals("http://app.sample.example//show/comment?showid=1", nextStarted().getStringExtra("url"));
        row.findViewById(R.id.user_show_avatar).performClick();
        assertEquals("http://app.sample.example//show/zone?userid=200", nextStarted().getStringExtra("url"));
        row.findViewById(R.id.show_user_name).performClick();
        assertEquals("http://app.sample.example//show/zone?userid=200", nextStarted().getStringExtra("url"));
        page.findViewById(R.id.my_show).performClick();
        assertEquals("http://app.example//show/zone", nextStarted().getStringExtra("url"));
        page.findViewById(R.id.new_show).performClick();
        assertEquals("http://app.example/show/post", nextStarted().getStringExtra("url"));
    }

    @Test
    public void aCellBoundAgainToAnEmptyUrlShowsNoFormerPicture() {
        View page = shows(startMain());
        RecyclerView list = page.findViewById(R.id.show_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        GridView grid = row(list, 0).findViewById(R.id.photo_grid);
        // The wait also needs the third cell's picture to be loaded. That way, the later null
        // shows the picture was cleared, not that a load is still pending.
        waitFor(() -> grid.getChildCount() == 5 && ((ImageView) grid.getChildAt(2).findViewById(R.id.show_grid_image)).getDrawable() != null);
        ((ShowAdapter) list.getAdapter()).getmUserShow().getDataDict().getData().getList().get(0).getPiclist().set(2, "");
        // With a payload the row binds again in its own holder, whose grid hands its cells on.
        list.getAdapter().notifyItemChanged(0, "");
        // The grid is looked up afresh after the rebind. The wait on isLayoutRequested makes sure
        // the new layout pass has run before the third cell is read.
        GridView bound = row(list, 0).findViewById(R.id.photo_grid);
        waitFor(() -> !bound.isLayoutRequested() && bound.getChildCount() == 5);
        assertNull(((ImageView) bound.getChildAt(2).findViewById(R.id.show_grid_image)).getDrawable());
    }

    @Test
    public void aPictureOpensTheBrowserThere() {
        View page = shows(startMain());
        RecyclerView list = page.findViewById(R.id.show_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        GridView grid = row(list, 0).findViewById(R.id.photo_grid);
        waitFor(() -> grid.getChildCount() >= 3);
        View cell = grid.getChildAt(2);
        // A cell is expected to be 100 dp tall, that is 100 times the density, rounded: 150 px at
        // density 1.5.
        assertEquals(Math.round(100 * app.getResources().getDisplayMetrics().density), cell.getHeight());
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // A down and an up 50 ms apart at the cell's centre form a tap. Idling the main looper for
        // a second lets the grid's delayed item click run.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent browse = nextStarted();
        assertEquals(PhotoBrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(5, browse.getStringArrayListExtra("url_array").size());

        PhotoBrowseActivity browser = Robolectric.buildActivity(PhotoBrowseActivity.class, browse).setup().get();
        TextView counter = browser.findViewById(R.id.page_text);
        ViewPager pager = browser.findViewById(R.id.imageview_pager);
        // Opened from the third cell, the browser starts at page index 2 and shows it one-based as
        // 3 / 5. Moving to index 3 updates the counter to 4 / 5.
        assertEquals("3 / 5", counter.getText().toString());
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        pager.setCurrentItem(3);
        assertEquals("4 / 5", counter.getText().toString());
    }
}
