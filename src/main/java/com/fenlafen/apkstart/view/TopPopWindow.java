/*
 * A popup with two option rows sharing the caller's click listener. It is sized to the width the
 * caller passes (scrWidth) and to its content's height, and slides in using the animTranslate
 * style over a transparent background.
 */
package com.fenlafen.apkstart.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenlafen.apkstart.R;

public class TopPopWindow extends PopupWindow {

    private View mView;
    private LinearLayout ll_popmenu_moment;
    private LinearLayout ll_popmenu_friend;

    /**
     * scrHeight is accepted but not read; only scrWidth sets the size.
     */
    public TopPopWindow(Activity activity, View.OnClickListener itemOnClick, int scrWidth, int scrHeight) {
        mView = LayoutInflater.from(activity).inflate(R.layout.top_pop, null);
        ll_popmenu_friend = mView.findViewById(R.id.popbtn_friend);
        ll_popmenu_moment = mView.findViewById(R.id.popbtn_moment);
        this.setContentView(mView);
        this.setWidth(scrWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.animTranslate);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);

        // A row missing from the inflated layout is skipped and gets no listener.
        if (ll_popmenu_moment != null) {
            ll_popmenu_moment.setOnClickListener(itemOnClick);
        }
        if (ll_popmenu_friend != null) {
            ll_popmenu_friend.setOnClickListener(itemOnClick);
        }
    }
}
