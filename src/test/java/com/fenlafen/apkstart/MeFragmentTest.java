/*
 * Checks the profile tab. Role, name and phone shown on the tab come from stored preferences.
 * Every row opens its page with a fixed url and an optional title. Quitting clears the login keys
 * and starts MainActivity again, and a later pause and resume fetches the user for the stored
 * token into preferences.
 */
package com.fenlafen.apkstart;

import android.content.Intent;
import android.view.View;

import com.fenlafen.apkstart.fragment.MeFragment;
import com.fenlafen.apkstart.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class MeFragmentTest extends AppTest {

    private View me(MainActivity main) {
        return fragment(main, MeFragment.class).getView();
    }

    @Test
    public void profileComesFromPreferencesAndEveryRowOpensItsPage() {
        PreferencesUtil pu = new PreferencesUtil(app);
        pu.addString("display_name", "工匠小郑");
        pu.addString("user_phone", "13800000003");
        String[] roles = {"会员", "店家", "工匠"};
        // Each role is checked on a newly started activity, with the stored type changed before
        // each start. Types 0, 1 and 2 map in order to the three role labels.
        for (int type = 0; type < roles.length; type++) {
            pu.addString("login_user_type", String.valueOf(type));
            assertEquals(roles[type], text(me(startMain()), R.id.tv_role));
        }
        View page = me(startMain());
        assertEquals("工匠小郑", text(page, R.id.tv_name));
        assertEquals("13800000003", text(page, R.id.tv_phone));

        // Each entry holds a clickable view id, the expected url extra and the expected title
        // extra. Null means no title extra, since getStringExtra returns null for a missing key.
        Object[][] pages = {
                {R.id.iv_personal_information, "http://app.example//user/profileinfo", null},
                {R.id.iv_head, "http://app.example//user/profileinfo", null},
                {R.id.rl_wallet, "http://app.example//wallet/index", "我的钱包"},
                {R.id.rl_my_task, "/worker/worker_job.html", "我的任务"},
                {R.id.rl_my_message, "http://app.example//mess/list", "我的消息"},
                {R.id.rl_workman_require, "http://shop.example//common/join.html?isSelf=2", "申请匠人加盟"},
                {R.id.rl_seller_require, "http://shop.example//common/join.html?isSelf=1", "申请店主加盟"},
                {R.id.rl_my_invite, "http://app.example//recommend/index", "邀请好友"},
                {R.id.rl_fav, "http://app.example//fav/list", "我的收藏"},
                {R.id.rl_comment, "http://app.example//Comment/index", "我的评价"},
                {R.id.rl_contact, "http://app.example//feedback/index", "联系客服"},
                {R.id.rl_addr, "http://shop.example//three-level/address_dz1.html", null},
                {R.id.wait_pay, "/mine_yh/mine_dz.html?state=1", null},
                {R.id.wait_send, "/mine_yh/mine_dz.html?state=2", null},
                {R.id.area_sended, "/mine_yh/mine_dz.html?state=3", null},
                {R.id.area_received, "/mine_yh/mine_dz.html?state=4", null},
                {R.id.area_commented, "/mine_yh/mine_dz.html?state=7", null}};
        for (Object[] p : pages) {
            page.findViewById((Integer) p[0]).performClick();
            Intent opened = nextStarted();
            assertEquals(p[1], opened.getStringExtra("url"));
            assertEquals(p[2], opened.getStringExtra("title"));
        }
        // The task row picks its page by user type. The table ran with type 2, and type 0 gives
        // the other path.
        pu.addString("login_user_type", "0");
        page.findViewById(R.id.rl_my_task).performClick();
        assertEquals("/mine_yh/mine_yuyue.html", nextStarted().getStringExtra("url"));
    }

    @Test
    public void quitForgetsTheLoginAndStartsAnew() {
        login("token-member");
        PreferencesUtil pu = new PreferencesUtil(app);
        pu.addString("login_status", "true");
        pu.addString("login_user_id", "1");
        // Quit must clear the token, status and user id and start MainActivity again.
        me(startMain()).findViewById(R.id.quit_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", pu.getToken());
        assertEquals("", pu.getString("login_status"));
        assertEquals("", pu.getString("login_user_id"));
    }

    @Test
    public void laterResumesRefreshTheUser() {
        login("token-worker");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PreferencesUtil pu = new PreferencesUtil(app);
        // Right after setup the name is still empty. Only a later pause and resume fetches the
        // user for the stored token and writes the name, phone and id, so the test polls for them.
        assertEquals("", pu.getString("display_name"));
        controller.pause().resume();
        waitFor(() -> pu.getString("display_name").equals("工匠小郑"));
        assertEquals("13800000003", pu.getString("user_phone"));
        assertEquals("3", pu.getString("login_user_id"));
    }
}
