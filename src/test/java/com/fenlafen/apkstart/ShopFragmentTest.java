/*
 * Drives the shop tab of the main activity through the shared AppTest helpers. It checks that the
 * shop list fills, grows when scrolled to the end and shrinks back on refresh. It then checks that
 * the search box, product buttons, rows, banner and toolbar menu each start the page or show the
 * toast tied to them. Every page start is checked by the url extra of the next intent started.
 */
package com.fenlafen.apkstart;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenlafen.apkstart.fragment.ShopFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ShopFragmentTest extends AppTest {

    private View shops(MainActivity main) {
        return fragment(main, ShopFragment.class).getView();
    }

    @Test
    public void shopsLoadRefreshAndAppend() throws Exception {
        View page = shops(startMain());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The first page is expected to hold 20 shops. One scroll to the end appends 5 more,
        // giving 25, and a pull to refresh brings the count back to 20.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("南京路五金店1", text(row(list, 0), R.id.shop_name));
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("淮海路五金店20", text(row(list, 19), R.id.shop_name));
        pullToRefresh(page, R.id.layout_swipe_refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void searchButtonsBannerRowsAndMenuOpenTheirPages() {
        View page = shops(startMain());
        EditText search = page.findViewById(R.id.shop_search);
        // An empty search must start nothing. Once text is set, the send action starts a search
        // page carrying the keyword percent-encoded.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(nextStarted());
        search.setText("扳手");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("http://store.example//second/seek.html?keyword=%E6%89%B3%E6%89%8B", nextStarted().getStringExtra("url"));

        int[] products = {R.id.shop_newprd, R.id.shop_hotprd, R.id.shop_suprprd, R.id.shop_godprd};
        for (int i = 0; i < products.length; i++) {
            page.findViewById(products[i]).performClick();
            // The four product buttons map in order to type=1 through type=4, so button i gives i
            // + 1. These urls are checked as bare relative paths.
            assertEquals("/second/hot_tj.html?type=" + (i + 1), nextStarted().getStringExtra("url"));
        }
        page.findViewById(R.id.go_product_list).performClick();
        assertEquals("http://portal.example//shop/index", nextStarted().getStringExtra("url"));
        page.findViewById(R.id.imgbtn_jiameng).performClick();
        assertEquals("http://store.example//common/join.html?isSelf=1", nextStarted().getStringExtra("url"));

        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        row(list, 4).performClick();
        // The row at index 4 opens shopId=5, so shop ids are expected to run one above the row
        // index.
        assertEquals("http://store.example//mine_sj/store_dpxq.html?shopId=5", nextStarted().getStringExtra("url"));

        View banner = page.findViewById(R.id.banner_shop);
        waitForBannerImage(banner);
        // The banner only passes a click on once it holds images, so the test waits for a picture
        // before clicking.
        banner.performClick();
        assertEquals("http://portal.example//news/index?id=161", nextStarted().getStringExtra("url"));

        Toolbar toolbar = page.findViewById(R.id.shop_toolbar);
        int[] items = {R.id.toolbar_search, R.id.toolbar_send, R.id.toolbar_delete};
        String[] toasts = {"查找", "发送", "删除"};
        for (int i = 0; i < items.length; i++) {
            toolbar.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
