package com.fenlafen.apkstart.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs the subclass's initListener and initData once its onCreate is done.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initListener();
        initData();
    }

    protected abstract void initListener();

    protected abstract void initData();
}
