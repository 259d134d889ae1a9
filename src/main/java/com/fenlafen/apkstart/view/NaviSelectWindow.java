/*
 * A bottom popup offering navigation in three map apps, each identified by its package name. The
 * constructor inflates the layout and attaches the caller's single click listener to all three
 * rows, so the listener must tell them apart by view id. It then queries PackageManager through
 * isPackageInstalled and grays out and disables the row of any app that is missing. The target
 * coordinates are only stored here, for the caller to read back when handling a click.
 */
package com.fenlafen.apkstart.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlafen.apkstart.R;

public class NaviSelectWindow extends PopupWindow {
    private View mView;
    private LinearLayout ll_popmenu_gaode;
    private LinearLayout ll_popmenu_baidu;
    private LinearLayout ll_popmenu_tencent;
    private TextView gaodeText;
    private TextView baiduText;
    private TextView tencentText;
    /**
     * Package names queried on the device to decide whether each row stays enabled.
     */
    private static final String gaodeMapPackageName = "com.autonavi.minimap";
    private static final String baiduMapPackageName = "com.baidu.BaiduMap";
    private static final String tencentMapPackageName = "com.tencent.map";

    /**
     * Destination coordinates the caller sets before showing the popup; they read 0.0 until set.
     */
    private double targetLat = 0.0;
    private double targetLng = 0.0;

    public NaviSelectWindow(final Activity activity, View.OnClickListener itemOnClick) {
        mView = LayoutInflater.from(activity).inflate(R.layout.navi_selector, null);
        ll_popmenu_gaode = mView.findViewById(R.id.gaode_navi);
        ll_popmenu_baidu = mView.findViewById(R.id.baidu_navi);
        ll_popmenu_tencent = mView.findViewById(R.id.tencent_navi);
        this.setContentView(mView);
        // Spans the full screen width and is only as tall as its content.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.navAnim);
        // A transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);

        // The rows are wired only if the layout contains them.
        if (ll_popmenu_gaode != null) {
            ll_popmenu_gaode.setOnClickListener(itemOnClick);
        }
        if (ll_popmenu_baidu != null) {
            ll_popmenu_baidu.setOnClickListener(itemOnClick);
        }
        if (ll_popmenu_tencent != null) {
            ll_popmenu_tencent.setOnClickListener(itemOnClick);
        }

        /**
         * 根据手机中安装的软件提供相应文字的字样和颜色，加载后默认为手机中安装了所有app
         * **/
        boolean hasBaidu = isPackageInstalled(activity, baiduMapPackageName);
        if (!hasBaidu) {
            // The label view is looked up only when the app is missing. Its text is replaced with
            // the not-installed wording and colored gray.
            baiduText = mView.findViewById(R.id.baidu_navi_text);
            baiduText.setText("百度导航(未安装)");
            baiduText.setTextColor(Color.GRAY);
            // A disabled row no longer reacts to taps, so itemOnClick is not called for an app
            // that isn't there.
            ll_popmenu_baidu.setEnabled(false);
        }
        boolean hasGaode = isPackageInstalled(activity, gaodeMapPackageName);
        if (!hasGaode) {
            gaodeText = mView.findViewById(R.id.gaode_navi_text);
            gaodeText.setText("高德导航(未安装)");
            gaodeText.setTextColor(Color.GRAY);
            ll_popmenu_gaode.setEnabled(false);
        }
        boolean hasTencent = isPackageInstalled(activity, tencentMapPackageName);
        if (!hasTencent) {
            tencentText = mView.findViewById(R.id.tencent_navi_text);
            tencentText.setText("腾讯导航(未安装)");
            tencentText.setTextColor(Color.GRAY);
            ll_popmenu_tencent.setEnabled(false);
        }
    }

    public double getTargetLat() {
        return targetLat;
    }

    public void setTargetLat(double targetLat) {
        this.targetLat = targetLat;
    }

    public double getTargetLng() {
        return targetLng;
    }

    public void setTargetLng(double targetLng) {
        this.targetLng = targetLng;
    }

    /**
     * 判断给定的包名应用是否已经安装
     */
    public static boolean isPackageInstalled(final Context context,
                                             final String packageName) {
        // Returns true only when getPackageInfo with flags 0 yields a non-null result.
        try {
            PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (final Throwable e) {

        }
        return false;
    }
}
