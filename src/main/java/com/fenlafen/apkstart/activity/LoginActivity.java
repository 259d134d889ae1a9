/*
 * Sends the typed login name and password to the login endpoint without blocking the UI. A missing
 * body or a false Result shows a toast and keeps the screen open; the toast carries the server's
 * Info, or a fixed message when there is no body. On success the token and user fields are written
 * through PreferencesUtil before MainActivity is started. A network failure is only logged.
 */
package com.fenlafen.apkstart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlafen.apkstart.MainActivity;
import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.bean.LoginBean;
import com.fenlafen.apkstart.service.RestApiService;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.PreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in with a login name and password. On success the token and the user are stored as the tabs'
 * refreshUser stores them, and MainActivity starts anew so that every tab reads the new token.
 */
public class LoginActivity extends AppCompatActivity {
    private static String TAG = "LoginActivity";

    private EditText nameEdit;
    private EditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameEdit = findViewById(R.id.login_name);
        pwdEdit = findViewById(R.id.login_pwd);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        RestApiService loginService = ServiceGenerator.createService(RestApiService.class);
        // On Android, Retrofit's enqueue delivers the callback on the main thread, which is why
        // Toast and startActivity can be called inside it.
        loginService.login(nameEdit.getText().toString(), pwdEdit.getText().toString()).enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                LoginBean body = response.body();
                // Retrofit gives a null body for a non-2xx response, which ends up on this path as
                // well.
                if (body == null || !body.isResult()) {
                    Toast.makeText(LoginActivity.this, body == null ? "没有查到数据" : body.getInfo(), Toast.LENGTH_LONG).show();
                    return;
                }
                PreferencesUtil pu = new PreferencesUtil(LoginActivity.this);
                pu.addString("login_user_token", body.getDataDict().getToken());
                LoginBean.DataDictBean.UserBean mUser = body.getDataDict().getUser();
                // Stored as the string "true", not as a boolean.
                pu.addString("login_status", "true");
                pu.addString("login_user", mUser.getLoginName());
                pu.addString("display_name", mUser.getUserName());
                // user_phone is written only when non-empty, so an earlier stored phone stays
                // otherwise.
                if (mUser.getUserPhone() != null && !mUser.getUserPhone().isEmpty()) {
                    pu.addString("user_phone", mUser.getUserPhone());
                }
                // Numbers are stored as strings; e.g. userType 2 becomes "2".
                pu.addString("login_user_type", String.valueOf(mUser.getUserType()));
                pu.addString("login_user_id", String.valueOf(mUser.getUserId()));

                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops the whole back stack, including any earlier
                // MainActivity and this screen, so the new MainActivity stands alone.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                Log.e(TAG, t.getStackTrace().toString());
            }
        });
    }
}
