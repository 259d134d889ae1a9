/*
 * Base for the Robolectric tests. Before each test it starts a local backend server, seeded from a
 * JSON file, and points both service base URLs at it. It then grants the location permissions and
 * clears the app's statics, and after each test it stops the server. Subclasses drive the app with
 * helpers that poll a condition while pumping the main looper, find tabs and list rows, fire
 * refreshes and read texts and started intents.
 */
package com.fenlafen.apkstart;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh backend stand-in on a free port, with both base URLs pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer("stubs/server/seed.json", 0);
        // Both properties are set before any activity is built, so the app's requests go to this
        // test's server.
        System.setProperty(ServiceGenerator.API_URL_KEY, server.url());
        System.setProperty(ServiceGenerator.PHP_URL_KEY, server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        resetStatics();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app keeps its lists and loading flags in statics, which outlive one test's activity. */
    private static void resetStatics() throws Exception {
        // Each pair names a class under the app package and one of its static fields. Boolean
        // fields go back to false and all others to null, so a list or flag left by an earlier
        // test cannot leak into this one.
        String[][] fields = {{"fragment.HomeFragment", "isLoading"}, {"fragment.OrderFragment", "isLoading"},
                {"fragment.ShopFragment", "isLoading"}, {"fragment.ShowFragment", "isLoading"},
                {"fragment.MeFragment", "inited"}, {"adapter.MasterAdapter", "mMasterList"},
                {"adapter.OrderAdapter", "mOrderList"}, {"adapter.ShopAdapter", "mShopList"}};
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName("com.fenlafen.apkstart." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** Runs the main looper until done, while the app's calls go to the stand-in. */
    protected static void waitFor(BooleanSupplier done) {
        // The ten-second deadline uses wall-clock time. Each pass idles the main looper by 10 ms
        // to run posted callbacks, then sleeps 5 ms to give real time to work that runs outside
        // the looper, such as the server's replies.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void login(String token) {
        new PreferencesUtil(app).addString("login_user_token", token);
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The row view at a position, once the list has laid it out. */
    protected static View row(RecyclerView list, int position) {
        // Scrolling makes the list bind the row. The holder is null for rows that are not laid
        // out, so the wait lasts until adapter updates are applied and a holder exists.
        list.scrollToPosition(position);
        waitFor(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void pullToRefresh(View page, int id) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it runs the page's reload as a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(id))).onRefresh();
    }

    /** Scrolls to the last row and lets the scroll come to rest, as a fling would. */
    protected static void scrollToEnd(RecyclerView list) {
        // Binding the row three from the end first brings the list close, so the smooth scroll
        // covers few rows; with 20 rows, row 16 is bound and the scroll goes to 19. The wait ends
        // when the scroll is idle.
        int last = list.getAdapter().getItemCount() - 1;
        row(list, last - 3);
        list.smoothScrollToPosition(last);
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Waits until the banner shows a picture loaded from the stand-in. */
    protected static void waitForBannerImage(View banner) {
        ImageView image = (ImageView) ((ViewGroup) banner).getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected Intent nextStarted() {
        // Each call removes the intent it returns, so repeated calls see successive starts, and a
        // call returns null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }
}
