/*
 * Covers the order tab against the seeded server. Category buttons reload the list with a single
 * type, and the star toggles a favourite and its icon. A rejected token sends the user to login.
 * The get-order button opens a nearby assigned order or toasts why not. Showing the tab again
 * refreshes the user, and the rows, banner, list and join buttons open their pages.
 */
package com.fenlafen.apkstart;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fenlafen.apkstart.activity.LoginActivity;
import com.fenlafen.apkstart.adapter.OrderAdapter;
import com.fenlafen.apkstart.bean.OrderModel;
import com.fenlafen.apkstart.fragment.OrderFragment;
import com.fenlafen.apkstart.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderFragmentTest extends AppTest {

    private View orders(MainActivity main) {
        return fragment(main, OrderFragment.class).getView();
    }

    /**
     * Through Robolectric's shadow, reads which drawable resource the star image was created from,
     * so the test can tell star from star_blue.
     */
    private static int shownStar(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.location_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoryButtonsReloadOnlyThatType() {
        View page = orders(startMain());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // docorder_btn reloads only type 2, giving 8 rows in the seed. The check walks the
        // adapter's static list instead of bound views, so rows off screen are checked too.
        page.findViewById(R.id.docorder_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        for (OrderModel.DataDictBean.DataBean.ListBean order : OrderAdapter.getmOrderList()) {
            assertEquals(2, order.getTypeid());
        }
        // The last category tapped is the one shown, even when tapped while another loads.
        page.findViewById(R.id.insorder_btn).performClick();
        page.findViewById(R.id.famorder_btn).performClick();
        SwipeRefreshLayout loading = page.findViewById(R.id.layout_swipe_refresh);
        // The wait lasts until loading stops, and every row must then be type 4, so the answer for
        // the earlier tap did not replace the later one.
        waitFor(() -> !loading.isRefreshing());
        for (OrderModel.DataDictBean.DataBean.ListBean order : OrderAdapter.getmOrderList()) {
            assertEquals(4, order.getTypeid());
        }
    }

    @Test
    public void starTogglesTheFavourite() {
        login("token-member");
        View page = orders(startMain());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        View row = row(list, 0);
        // The first tap favourites the row and swaps its icon in place. Rebinding row 0 still
        // shows the blue star, so the state is kept in the row's data and not only in the view. A
        // second tap on the same view cancels the favourite.
        assertEquals(R.drawable.star, shownStar(row));
        row.findViewById(R.id.fav_click_area).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.star_blue, shownStar(row));
        list.getAdapter().notifyItemChanged(0);
        assertEquals(R.drawable.star_blue, shownStar(row(list, 0)));
        row.findViewById(R.id.fav_click_area).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.star, shownStar(row));
    }

    @Test
    public void expiredLoginIsSentToLogIn() {
        // The favourite call with this token is rejected. Relogin then clears the token and status
        // and starts LoginActivity with FLAG_ACTIVITY_NEW_TASK, which the test checks.
        login("token-expired");
        new PreferencesUtil(app).addString("login_status", "true");
        View page = orders(startMain());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        row(list, 0).findViewById(R.id.fav_click_area).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", new PreferencesUtil(app).getToken());
        assertEquals("", new PreferencesUtil(app).getString("login_status"));
    }

    @Test
    public void getOrderOpensTheAssignedOrderOrToastsWhyNot() {
        login("token-worker");
        PreferencesUtil pu = new PreferencesUtil(app);
        // Type 2 makes the get-order button visible. At the first coordinates the server has an
        // order to assign and its detail page opens. At the second it has none, and the toast
        // explains this.
        pu.addString("login_user_type", "2");
        pu.addString("lat", "31.2304");
        pu.addString("lng", "121.4737");
        View page = orders(startMain());
        View getOrder = page.findViewById(R.id.get_order_btn);
        assertEquals(View.VISIBLE, getOrder.getVisibility());
        getOrder.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("http://mobile.example//second/subscribe_detail.html?subscribe_id=1", nextStarted().getStringExtra("url"));

        pu.addString("lat", "39.9");
        pu.addString("lng", "116.4");
        getOrder.performClick();
        waitFor(() -> "附近没有可接的订单".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shownAgainTheTabRefreshesTheUserAndGetOrder() {
        login("token-worker");
        // Type 0 hides the button at start. Tapping the order tab refetches the user, whose stored
        // type becomes 2 along with the fetched name, and the button becomes visible.
        new PreferencesUtil(app).addString("login_user_type", "0");
        MainActivity main = startMain();
        View getOrder = orders(main).findViewById(R.id.get_order_btn);
        assertEquals(View.GONE, getOrder.getVisibility());
        main.findViewById(R.id.tab_order).performClick();
        waitFor(() -> getOrder.getVisibility() == View.VISIBLE);
        assertEquals("2", new PreferencesUtil(app).getString("login_user_type"));
        assertEquals("工匠小郑", new PreferencesUtil(app).getString("display_name"));
    }

    @Test
    public void rowsBannerListAndJoinOpenTheirPages() {
        PreferencesUtil pu = new PreferencesUtil(app);
        View page = orders(startMain());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Row 2 opens the detail page with its own order id.
        row(list, 2).performClick();
        assertEquals("http://mobile.example/second/subscribe_detail.html?subscribe_id=3", nextStarted().getStringExtra("url"));

        // The banner is clicked only once an image shows, so its data is in place.
        waitForBannerImage(page.findViewById(R.id.banner_order));
        page.findViewById(R.id.banner_order).performClick();
        assertEquals("http://news.example//news/index?id=171", nextStarted().getStringExtra("url"));

        // go_order_list picks its page by user type: types 0 and 1 share one path and type 2 has
        // another. An unknown type such as 7 still starts an activity, but with no url extra.
        String[][] byType = {{"0", "/mine_yh/mine_yuyue.html"}, {"1", "/mine_yh/mine_yuyue.html"}, {"2", "/worker/worker_job.html"}};
        for (String[] type : byType) {
            pu.addString("login_user_type", type[0]);
            page.findViewById(R.id.go_order_list).performClick();
            assertEquals(type[1], nextStarted().getStringExtra("url"));
        }
        pu.addString("login_user_type", "7");
        page.findViewById(R.id.go_order_list).performClick();
        assertFalse(nextStarted().hasExtra("url"));

        page.findViewById(R.id.order_jiameng).performClick();
        assertEquals("http://mobile.example//common/join.html?isSelf=2", nextStarted().getStringExtra("url"));
    }
}
