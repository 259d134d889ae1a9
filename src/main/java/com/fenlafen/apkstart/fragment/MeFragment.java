/*
 * Shows the signed-in user's profile page and sends each of its entries to an in-app web page.
 * onCreateView finds the views, fills the name, phone, avatar and role labels from stored
 * preferences, and then wires the click handlers. On every resume after the first, onResume
 * re-reads those preferences and asks the REST service for fresh user data. The answer is written
 * back into preferences, and the avatar is reloaded at once if it changed. The quit button clears
 * the stored login keys and returns to the main activity.
 */
package com.fenlafen.apkstart.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenlafen.apkstart.MainActivity;
import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.activity.WebActivity;
import com.fenlafen.apkstart.bean.LoginBean;
import com.fenlafen.apkstart.service.RestApiService;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.GeneralUtil;
import com.fenlafen.apkstart.util.PreferencesUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MeFragment";
    /**
     * Being static, this flag is shared by every instance in the process, not reset per fragment,
     * so only the very first resume of the first instance skips the reload.
     */
    private static boolean inited = false;
    private RelativeLayout rlWallet, rlMyTask, rlMyMessage,rlMasterRequest, rlInvite, rlFav, rlComment,
            rlKefu, rlShopRequest, rlAddr;
    private ImageView myConfig;
    PreferencesUtil pu;
    private Button quitBtn;
    private CircleImageView avatar;
    private TextView nameLabel, phoneLabel, roleLabel;
    private LinearLayout llWaitpay, llWaitSend, llSended, llReceived, llCommented;
    /**
     * These start empty and hold the last values shown, so initData can skip updating a label
     * whose stored value has not changed.
     */
    private String username = "", userphone = "", useravatar = "";
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatus) {
        // With no parent passed, the layout root does not take layout parameters from the
        // container.
        View v = inflater.inflate(R.layout.fragment_me, null);
        this.mContext = getContext();
        initView(v);
        initData();
        initListener();
        // The field is set only after the views are wired, but it is read only from click
        // handling, which cannot run before this method returns.
        pu = new PreferencesUtil(getActivity());
        return v;
    }

    private void initListener() {
        rlWallet.setOnClickListener(this);
        rlMyTask.setOnClickListener(this);
        rlMyMessage.setOnClickListener(this);
        rlMasterRequest.setOnClickListener(this);
        rlShopRequest.setOnClickListener(this);
        rlInvite.setOnClickListener(this);
        rlAddr.setOnClickListener(this);
        rlFav.setOnClickListener(this);
        rlComment.setOnClickListener(this);
        rlKefu.setOnClickListener(this);
        myConfig.setOnClickListener(this);
        llWaitpay.setOnClickListener(this);
        llWaitSend.setOnClickListener(this);
        llSended.setOnClickListener(this);
        llReceived.setOnClickListener(this);
        llCommented.setOnClickListener(this);

        // Five login keys are removed before MainActivity starts; the hosting activity is not
        // finished here.
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtil pu2 = new PreferencesUtil(mContext);
                pu2.removeString("login_status");
                pu2.removeString("login_user");
                pu2.removeString("login_pwd");
                pu2.removeString("login_user_token");
                pu2.removeString("login_user_id");
                Intent i = new Intent(getContext(), MainActivity.class);
                startActivity(i);
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, WebActivity.class);
                // Tapping the avatar opens the same profile page as the settings icon.
                i.putExtra("url", "http://app.example/" + "/user/profileinfo");
                startActivity(i);
            }
        });

    }

    /**
     * Any later resume, including the first resume of a new instance once the static flag is set,
     * redraws the labels and starts a network refresh.
     */
    @Override
    public void onResume() {
        // The first resume follows onCreateView, which has already loaded the data
        if (!inited) {
            inited = true;
        } else {
            initData();
            refreshUser();
        }
        super.onResume();
    }

    private void refreshUser() {
        RestApiService s = ServiceGenerator.createService(RestApiService.class);
        // The token sent with the request is the one saved at login; the same preferences object
        // is used inside the callback to store the results.
        final PreferencesUtil pu = new PreferencesUtil(getContext());
        final String token = pu.getToken();
        s.refreshUser(token).enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                // A 401 status sends the user to log in again and returns before the body is read
                // or any preference is touched.
                if (response.code() == 401) {
                    GeneralUtil.relogin(mContext);
                    return;
                }
                LoginBean rb = response.body();
                if (rb == null || !rb.isResult()) {
                    // A fragment already gone has no activity to show the toast or the avatar in.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "没有查到数据", Toast.LENGTH_LONG).show();
                    return;
                }
                // The old avatar must be read before the new photo is stored below; otherwise the
                // comparison would always find them equal and never reload the image.
                String oldAvatar = pu.getString("login_avatar");
                LoginBean.DataDictBean.UserBean ub = rb.getDataDict().getUser();
                pu.addString("login_status", "true");
                pu.addString("login_user", ub.getLoginName());
                pu.addString("display_name", ub.getUserName());
                if (ub.getUserPhoto() != null && !ub.getUserPhoto().isEmpty()) {
                    pu.addString("login_avatar", ub.getUserPhoto());
                    // Setting the field here keeps initData from loading the avatar again, since
                    // it only loads when the field is empty.
                    if (!oldAvatar.equals(ub.getUserPhoto())) {
                        useravatar = ub.getUserPhoto();
                        // The response may arrive after the fragment has been detached, when there
                        // is no context to load the image into.
                        if (getContext() != null)
                            Glide.with(getContext()).load(useravatar).into(avatar);
                    }
                }

                if (ub.getUserPhone() != null && !ub.getUserPhone().isEmpty()) {
                    pu.addString("user_phone", ub.getUserPhone());
                }
                // The type and id are stored as text; initData and onClick compare the type
                // against "0", "1" and "2".
                pu.addString("login_user_type", String.valueOf(ub.getUserType()));
                pu.addString("login_user_id", String.valueOf(ub.getUserId()));
                Log.d(TAG, "resfresh user finished");
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                // A network failure is only logged, and the stored values and current labels stay
                // as they were.
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });
    }

    private void initData() {
        // This must run after initView, because it writes straight into the label and image views.
        PreferencesUtil pu = new PreferencesUtil(getContext());
        // The labels follow the stored name and phone, which refreshUser may have changed.
        if (!username.equals(pu.getString("display_name"))) {
            username = pu.getString("display_name");
            nameLabel.setText(username);
        }
        if (!userphone.equals(pu.getString("user_phone"))) {
            userphone = pu.getString("user_phone");
            phoneLabel.setText(userphone);
        }
        // The avatar is loaded from preferences only while no avatar has been shown yet. For
        // example, with an empty field and a stored URL, Glide loads it; with no stored URL, the
        // default drawable is shown. After that, only refreshUser changes it.
        if (useravatar.isEmpty()) {
            useravatar = pu.getString("login_avatar");
            if (useravatar == null || useravatar.isEmpty()) {
                avatar.setImageResource(R.drawable.touxiang);
            } else {
                Glide.with(getContext()).load(useravatar).into(avatar);
            }
        }
        // The codes 0, 1 and 2 each choose a role label; any other value leaves the label's
        // current text.
        String userType = pu.getString("login_user_type");
        if (userType.equals("0")) {
            roleLabel.setText("会员");
        }
        if (userType.equals("1")) {
            roleLabel.setText("店家");
        }
        if (userType.equals("2")) {
            roleLabel.setText("工匠");
        }
    }

    /**
     * Every view that initData and initListener use is found here, so this has to be called first.
     */
    private void initView(View v) {

        rlWallet = v.findViewById(R.id.rl_wallet);
        rlMyTask = v.findViewById(R.id.rl_my_task);
        rlMyMessage = v.findViewById(R.id.rl_my_message);
        rlMasterRequest = v.findViewById(R.id.rl_workman_require);
        rlShopRequest = v.findViewById(R.id.rl_seller_require);
        rlInvite = v.findViewById(R.id.rl_my_invite);
        rlFav = v.findViewById(R.id.rl_fav);
        rlComment = v.findViewById(R.id.rl_comment);
        rlKefu = v.findViewById(R.id.rl_contact);
        rlAddr = v.findViewById(R.id.rl_addr);
        myConfig = v.findViewById(R.id.iv_personal_information);
        quitBtn = v.findViewById(R.id.quit_btn);
        llWaitpay = v.findViewById(R.id.wait_pay);
        llWaitSend = v.findViewById(R.id.wait_send);
        llSended = v.findViewById(R.id.area_sended);
        llReceived = v.findViewById(R.id.area_received);
        llCommented = v.findViewById(R.id.area_commented);
        avatar=v.findViewById(R.id.iv_head);
        nameLabel = v.findViewById(R.id.tv_name);
        phoneLabel = v.findViewById(R.id.tv_phone);
        roleLabel = v.findViewById(R.id.tv_role);
    }


    @Override
    public void onClick(View v) {
        // One intent is built for all clicks, and each case adds only its url and, for some, a
        // title.
        Intent i = new Intent(mContext, WebActivity.class);
        switch (v.getId()) {
            case R.id.iv_personal_information:
                i.putExtra("url", "http://app.example/" + "/user/profileinfo");
                break;
            // These order-state entries pass only a relative page path, with the state number in
            // the query string, and set no title.
            case R.id.wait_pay:
                i.putExtra("url", "/mine_yh/mine_dz.html?state=1");
                break;
            case R.id.wait_send:
                i.putExtra("url", "/mine_yh/mine_dz.html?state=2");
                break;
            case R.id.area_sended:
                i.putExtra("url", "/mine_yh/mine_dz.html?state=3");
                break;
            case R.id.area_received:
                i.putExtra("url", "/mine_yh/mine_dz.html?state=4");
                break;
            case R.id.area_commented:
                i.putExtra("url", "/mine_yh/mine_dz.html?state=7");
                break;
            case R.id.rl_wallet:
                i.putExtra("url", "http://app.example/" + "/wallet/index");
                i.putExtra("title", "我的钱包");
                break;
            case R.id.rl_my_task:
                // Types 0 and 1 open the same booking page and type 2 opens the worker job page.
                // Any other type sets no url but still sets the title.
                String userType = pu.getString("login_user_type");
                if (userType.equals("0")) {
                    i.putExtra("url", "/mine_yh/mine_yuyue.html");
                }
                if (userType.equals("1")) {
                    i.putExtra("url", "/mine_yh/mine_yuyue.html");
                }
                if (userType.equals("2")) {
                    i.putExtra("url", "/worker/worker_job.html");
                }
                i.putExtra("title", "我的任务");
                break;
            case R.id.rl_my_message:
                i.putExtra("url", "http://app.example/" + "/mess/list");
                i.putExtra("title", "我的消息");
                break;
            case R.id.rl_workman_require:
                i.putExtra("url", "http://shop.example/" + "/common/join.html?isSelf=2");
                i.putExtra("title", "申请匠人加盟");
                break;
            case R.id.rl_seller_require:
                i.putExtra("url", "http://shop.example/" + "/common/join.html?isSelf=1");
                i.putExtra("title", "申请店主加盟");
                break;
            case R.id.rl_my_invite:
                i.putExtra("url", "http://app.example/" + "/recommend/index");
                i.putExtra("title", "邀请好友");
                break;
            case R.id.rl_fav:
                i.putExtra("url", "http://app.example/" + "/fav/list");
                i.putExtra("title", "我的收藏");
                break;
            case R.id.rl_comment:
                i.putExtra("url", "http://app.example/" + "/Comment/index");
                i.putExtra("title", "我的评价");
                break;
            case R.id.rl_contact:
                i.putExtra("url", "http://app.example/" + "/feedback/index");
                i.putExtra("title", "联系客服");
                break;
            case R.id.rl_addr:
                i.putExtra("url", "http://shop.example/" + "/three-level/address_dz1.html");
                break;
        }
        // The activity starts for every click this listener receives, even when no case matched
        // and no url was added.
        startActivity(i);
    }

    @Override
    public void onDestroyView() {
        // Only the base class teardown runs; the view fields keep their references until
        // onCreateView assigns new ones.
        super.onDestroyView();
    }
}
