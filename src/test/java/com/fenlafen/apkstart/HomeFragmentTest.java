/*
 * Exercises the home tab against the seeded server. The masters list loads in pages of 20 using
 * the stored coordinates. The tab toasts when there is no network or no answer. Each banner,
 * notice, search, shortcut, message and row click starts a page carrying its expected url extra.
 */
package com.fenlafen.apkstart;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenlafen.apkstart.fragment.HomeFragment;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {

    private View home(MainActivity main) {
        return fragment(main, HomeFragment.class).getView();
    }

    @Test
    public void mastersLoadByPagesWithTheStoredLocation() throws Exception {
        PreferencesUtil pu = new PreferencesUtil(app);
        pu.addString("lat", "31.2304");
        pu.addString("lng", "121.4737");
        View home = home(startMain());
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // With the stored coordinates the first page holds 20 rows. Rows 0 and 1 show one distance
        // in metres and one in kilometres.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        View first = row(list, 0);
        assertEquals("王师傅", text(first, R.id.task_name));
        assertEquals("850米", text(first, R.id.shop_owner));
        // The expected date is formatted in the default zone from the same seconds value, so the
        // check holds in any time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1780000000L * 1000)), text(first, R.id.date_text));
        assertEquals("1.23公里", text(row(list, 1), R.id.shop_owner));

        // Reaching the end appends a second page, giving 40 rows. A pull to refresh then replaces
        // both with the first page, back to 20.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 40);
        assertEquals("彭师傅", text(row(list, 30), R.id.task_name));

        pullToRefresh(home, R.id.layout_swipe_refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void serverWithoutAnswerAndNoNetworkAreToasted() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, NetworkUtil reports offline and the disconnected toast shows as
        // soon as the activity starts, so no wait is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        startMain();
        assertEquals("网络链接已经断开！", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is restored so a request is made, but the base path gets no usable answer,
        // and the no-data toast comes once the request ends.
        System.setProperty(ServiceGenerator.API_URL_KEY, server.url() + "gone/");
        startMain();
        waitFor(() -> "没有查到数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bannerAndNoticeOpenTheirPages() {
        View home = home(startMain());
        View banner = home.findViewById(R.id.banner_home);
        // The banner is clicked only once an image shows, so its data is in place.
        waitForBannerImage(banner);
        banner.performClick();
        assertEquals("http://portal.service.example//news/index?id=151", nextStarted().getStringExtra("url"));

        // The notice text comes from the server, so the test waits for it before clicking the
        // rolling notice.
        waitFor(() -> text(home, R.id.txtNotify).equals("公告:春节服务安排"));
        home.findViewById(R.id.roll).performClick();
        assertEquals("http://portal.service.example//mess/index?id=3", nextStarted().getStringExtra("url"));
    }

    @Test
    public void searchShortcutsMessagesAndRowsOpenTheirPages() {
        View home = home(startMain());
        EditText search = home.findViewById(R.id.search_product);
        // An empty search starts nothing. A keyword is UTF-8 percent-encoded into the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(nextStarted());
        search.setText("水管");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://store.service.example//second/seek.html?keyword=%E6%B0%B4%E7%AE%A1", nextStarted().getStringExtra("url"));

        // The four shortcuts map in order to typeclass 1 to 4, so the expected value is the index
        // plus one.
        int[] shortcuts = {R.id.fix_yuyue, R.id.doc_yuyue, R.id.install_yuyue, R.id.family_yuyue};
        for (int i = 0; i < shortcuts.length; i++) {
            home.findViewById(shortcuts[i]).performClick();
            assertEquals("/common/order_dingzhi.html?typeclass=" + (i + 1), nextStarted().getStringExtra("url"));
        }

        home.findViewById(R.id.friend_news).performClick();
        Intent messages = nextStarted();
        assertEquals("http://portal.service.example//mess/list", messages.getStringExtra("url"));
        assertEquals("我的消息", messages.getStringExtra("title"));

        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        row(list, 0).performClick();
        assertEquals("http://store.service.example/mine_sj/store_dpxq.html?shopId=100", nextStarted().getStringExtra("url"));
    }
}
