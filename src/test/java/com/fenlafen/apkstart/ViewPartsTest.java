/*
 * Builds three views by hand on a bare Activity and checks what they show and which callbacks they
 * fire. Every test records callbacks in the shared clicked list, so the order and sign of its
 * entries show which callback ran and for what.
 */
package com.fenlafen.apkstart;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlafen.apkstart.adapter.BriefcaseAdapter;
import com.fenlafen.apkstart.bean.BriefcaseBean;
import com.fenlafen.apkstart.view.NaviSelectWindow;
import com.fenlafen.apkstart.view.TopPopWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parts that callers build themselves: the briefcase rows and the two popups. */
@RunWith(RobolectricTestRunner.class)
public class ViewPartsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the recorded callbacks: view ids from the popups, and adapter positions from the
     * briefcase rows, with long clicks stored negated.
     */
    private final List<Integer> clicked = new ArrayList<>();

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void briefcaseRowsShowTheirStateAndReportClicks() {
        List<BriefcaseBean.RowsBean> rows = new ArrayList<>();
        String[] labels = {"未定义", "草稿", "撤销", "新建", "进行中", "中止", "结束"};
        // States -3 to 3 map in order to the seven labels, so a row's label index is state + 3.
        // The final digit of the time string is state + 4, running from 1 to 7.
        for (int state = -3; state <= 3; state++) {
            BriefcaseBean.RowsBean row = new BriefcaseBean.RowsBean();
            row.setDocName("公文" + state);
            row.setSendTimeStr("2026-12-0" + (state + 4));
            row.setAcStepName("审批");
            row.setDocState(state);
            rows.add(row);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        BriefcaseAdapter adapter = new BriefcaseAdapter(rows);
        adapter.setOnRecyclerViewListener(new BriefcaseAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                clicked.add(position);
            }

            @Override
            public boolean onItemLongClick(int position) {
                clicked.add(-position);
                return true;
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The list is measured and laid out by hand at 1760 px tall, room for eight rows of 220
        // px. This is meant to bind all seven rows, so findViewHolderForAdapterPosition finds each
        // one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(220 * 8, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 220 * 8);

        for (int i = 0; i < labels.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("公文" + (i - 3), text(row, R.id.shop_name));
            assertEquals("2026-12-0" + (i + 1), text(row, R.id.shop_comment));
            assertEquals("审批", text(row, R.id.shop_items));
            assertEquals(labels[i], text(row, R.id.shop_desc));
        }
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.performLongClick());
        // A click on row 5 records 5, and a long click on row 2 records -2. The long-click
        // callback returns true, which is what performLongClick reports back.
        assertEquals("[5, -2]", clicked.toString());
    }

    @Test
    public void naviAppsNotInstalledAreGreyAndDisabled() {
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Only the Baidu map package is installed on the shadow package manager. The other two
        // entries must therefore be greyed, disabled and labelled as not installed, while the
        // Baidu entry stays enabled and passes its click on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        NaviSelectWindow window = new NaviSelectWindow(activity, v -> clicked.add(v.getId()));
        View content = window.getContentView();

        TextView gaode = content.findViewById(R.id.gaode_navi_text);
        assertEquals("高德导航(未安装)", gaode.getText().toString());
        assertEquals(Color.GRAY, gaode.getCurrentTextColor());
        assertFalse(content.findViewById(R.id.gaode_navi).isEnabled());
        assertFalse(content.findViewById(R.id.tencent_navi).isEnabled());

        assertEquals("百度导航", text(content, R.id.baidu_navi_text));
        assertTrue(content.findViewById(R.id.baidu_navi).isEnabled());
        content.findViewById(R.id.baidu_navi).performClick();
        assertEquals("[" + R.id.baidu_navi + "]", clicked.toString());
    }

    @Test
    public void topPopShowsAtTheGivenWidthAndPassesClicks() {
        // The popup is built with 300 and 800 and must keep the width of 300 once shown as a
        // drop-down under the decor view. Its two buttons report their own ids in click order.
        TopPopWindow window = new TopPopWindow(activity, v -> clicked.add(v.getId()), 300, 800);
        window.showAsDropDown(activity.getWindow().getDecorView());
        assertTrue(window.isShowing());
        assertEquals(300, window.getWidth());
        window.getContentView().findViewById(R.id.popbtn_moment).performClick();
        window.getContentView().findViewById(R.id.popbtn_friend).performClick();
        assertEquals("[" + R.id.popbtn_moment + ", " + R.id.popbtn_friend + "]", clicked.toString());
    }
}
