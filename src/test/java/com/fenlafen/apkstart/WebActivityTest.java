/*
 * Opens WebActivity with url and title extras and reads, through Robolectric's shadow, the last
 * url its WebView loaded. A full url loads as given, a bare path is put under the shop host, and
 * with no url nothing is loaded, so the result is null.
 */
package com.fenlafen.apkstart;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenlafen.apkstart.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTest {

    private String loaded(Intent intent) {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The WebView is taken as the first child of android.R.id.content, so this lookup relies
        // on the activity setting it there.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void showsTheGivenPageWithItsTitle() {
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra("url", "http://app.example//wallet/index").putExtra("title", "我的钱包");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("我的钱包", web.getSupportActionBar().getTitle());
        assertEquals("http://app.example//wallet/index", loaded(intent));
    }

    @Test
    public void aPathIsOnTheShopSiteAndNoUrlLeavesThePageEmpty() {
        assertEquals("http://shop.example//mine_yh/mine_dz.html?state=1",
                loaded(new Intent(app, WebActivity.class).putExtra("url", "/mine_yh/mine_dz.html?state=1")));
        assertNull(loaded(new Intent(app, WebActivity.class)));
    }
}
