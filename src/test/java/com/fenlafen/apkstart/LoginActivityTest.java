/*
 * Walks a login that starts from the intent relogin queues. A wrong password shows the error toast
 * and stores nothing. The correct password stores the token, status, display name and user id,
 * starts MainActivity with the task cleared, and finishes the login screen. The main activity
 * built from that intent reloads its lists and can star an order under the new token.
 */
package com.fenlafen.apkstart;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenlafen.apkstart.activity.LoginActivity;
import com.fenlafen.apkstart.fragment.HomeFragment;
import com.fenlafen.apkstart.fragment.OrderFragment;
import com.fenlafen.apkstart.util.GeneralUtil;
import com.fenlafen.apkstart.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    private static void logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void aSeedUserLogsInAndCanStarAnOrder() {
        RecyclerView masters = fragment(startMain(), HomeFragment.class).getView().findViewById(R.id.recycler_view);
        // The first page is awaited so the initial load settles before relogin clears the login
        // keys and queues the login intent.
        waitFor(() -> masters.getAdapter().getItemCount() == 20);
        GeneralUtil.relogin(app);
        // The login activity is built from the intent that relogin queued, as the system would
        // start it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
        assertEquals("登录", login.getSupportActionBar().getTitle().toString());
        PreferencesUtil pu = new PreferencesUtil(app);

        logIn(login, "member", "wrong");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pu.getToken());
        assertEquals("", pu.getString("login_status"));

        logIn(login, "member", "member-pass");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the old task when main starts, so going back does not
        // reach the login screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());
        assertEquals("token-member", pu.getToken());
        assertEquals("true", pu.getString("login_status"));
        assertEquals("会员小周", pu.getString("display_name"));
        assertEquals("1", pu.getString("login_user_id"));

        // Rebuilding main from that intent checks that home ends its refresh with 20 rows and that
        // the order list loads before the star click succeeds.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View home = fragment(again, HomeFragment.class).getView();
        waitFor(() -> !((SwipeRefreshLayout) home.findViewById(R.id.layout_swipe_refresh)).isRefreshing());
        assertEquals(20, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        RecyclerView list = fragment(again, OrderFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        row(list, 0).findViewById(R.id.fav_click_area).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
