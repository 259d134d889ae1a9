/*
 * Drives a home screen that holds a banner, a notice line, four buttons, a search box, a location
 * label fed by a local broadcast, and a pull-to-refresh list that pages rows from a REST call.
 * onCreateView finds the views, reads the stored token and registers the receiver, which
 * onDestroyView unregisters. Each onResume runs initData, initListener and loadMessage in that
 * order. reloadData fetches pagecount rows from currentIndex under the static isLoading flag and
 * then replaces or appends to the adapter's list. When the fragment becomes visible again, the
 * list and the stored user fields are refreshed.
 */
package com.fenlafen.apkstart.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.activity.WebActivity;
import com.fenlafen.apkstart.adapter.MasterAdapter;
import com.fenlafen.apkstart.bean.BannerModel;
import com.fenlafen.apkstart.bean.LoginBean;
import com.fenlafen.apkstart.bean.MasterModel;
import com.fenlafen.apkstart.bean.MessageModel;
import com.fenlafen.apkstart.listener.EndlessOnScrollListener;
import com.fenlafen.apkstart.service.LocationBroadcastReceiver;
import com.fenlafen.apkstart.service.RestApiService;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.BannerUtil;
import com.fenlafen.apkstart.util.GeneralUtil;
import com.fenlafen.apkstart.util.GlideImageLoader;
import com.fenlafen.apkstart.util.NetworkUtil;
import com.fenlafen.apkstart.util.PreferencesUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements
        View.OnClickListener {
    private static String TAG = "HomeFragment";
    private MasterAdapter masterAdapter;
    private LinearLayoutManager layoutManager;
    private ImageButton messageButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Banner banner_home;
    private LinearLayout roll;
    private BannerUtil bu;
    private EditText searchText;
    private TextView messageText;
    private PreferencesUtil pu;

    private ImageButton fixButton;
    private ImageButton docButton;
    private ImageButton installButton;
    private ImageButton familyButton;

    private Context mContext;
    private RecyclerView masterListView;

    /**
     * isLoading and pagecount are static, so they are shared by every instance of this class in
     * the process, and one instance's load in progress blocks another's.
     */
    private static boolean isLoading = false;
    /**
     * The page size sent with every list request; paging advances by the rows actually received,
     * not by this number.
     */
    private static int pagecount = 20;
    /**
     * Offset of the next page to request, equal to the number of rows shown after the last
     * successful load.
     */
    private int currentIndex = 0;
    private String mToken = "";
    /**
     * Set by loadMessage; a click on roll uses its id and does nothing while it is null.
     */
    MessageModel.DataDictBean.DataBean messageData;

    private Button mLocation;

    /**
     * Both are set in initBroadcastReceiver and read in onDestroyView, so each view needs exactly
     * one register before its unregister.
     */
    LocalBroadcastManager mLbm = null;
    LocationBroadcastReceiver mLbr = null;

    /**
     * Listens for "locationbroadcast" intents on the application-wide LocalBroadcastManager; the
     * receiver is handed mLocation, so initView must have run first.
     */
    void initBroadcastReceiver() {
        mLbm = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());

        mLbr = new LocationBroadcastReceiver(mLocation);

        IntentFilter filter = new IntentFilter();
        filter.addAction("locationbroadcast");
        mLbm.registerReceiver(mLbr, filter);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        mContext = getActivity();
        pu = new PreferencesUtil(getActivity());

        // This must run before the receiver and the listeners are set up, because they use the
        // views it finds.
        initView(view);

        //从共享存储中获取token信息
        PreferencesUtil pu = new PreferencesUtil(getContext());
        mToken = pu.getToken();

        this.initBroadcastReceiver();

        // A stored addr fills in the location label; a null or empty value leaves the layout's own
        // text.
        String loc =pu.getString("addr");
        if(loc!=null && !loc.isEmpty()){
            mLocation.setText("您的位置："+loc);
        }
        return view;
    }

    /**
     * Runs on every resume; the set...Listener calls here replace the earlier listeners, while
     * scroll listeners are added and so need the clear below.
     */
    private void initListener() {

        masterAdapter.setOnRecyclerViewListener(new MasterAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // A position with no item gives null, and that tap is ignored.
                MasterModel.DataDictBean.DataBean.ListBean item = masterAdapter.getMasterData(position);
                if (item == null)
                    return;
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", "http://store.service.example/mine_sj/store_dpxq.html?shopId=" + String.valueOf(item.getShopId()));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pulling down reloads from offset 0 and replaces the list.
                        reloadData(true);
                    }
                }
        );

        // This runs on every resume, so the scroll listener of the last one goes first.
        masterListView.clearOnScrollListeners();
        masterListView.addOnScrollListener(new EndlessOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Asks for the page at currentIndex; if a load is still running, reloadData drops
                // the request.
                reloadData(false);
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, WebActivity.class);
                i.putExtra("url","http://portal.service.example//mess/list");
                i.putExtra("title","我的消息");
                startActivity(i);
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Search, Done and Send actions all run the search and return true to consume
                // the event; any other action returns false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    // Trimming makes a whitespace-only entry empty, so it opens nothing, but the
                    // action is still consumed.
                    String txt = searchText.getText().toString().trim();
                    if (txt != null && !txt.isEmpty()) {
                        Intent it = new Intent(mContext, WebActivity.class);
                        // Uri.encode escapes the text for the query parameter, so "a b" is sent as
                        // "a%20b".
                        it.putExtra("url", "http://store.service.example//second/seek.html?keyword=" + Uri.encode(txt));
                        startActivity(it);
                    }
                    return true;
                }
                return false;
            }
        });

        // The four buttons and roll all share this fragment's onClick, which tells them apart by
        // view id.
        fixButton.setOnClickListener(this);
        docButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        familyButton.setOnClickListener(this);

        roll.setOnClickListener(this);
    }

    /**
     * The first call for each view creates the adapter and banner, then loads the first page.
     * Later calls only do a full refresh.
     */
    private void initData() {
        // The adapter belongs to this view's RecyclerView, so after a new onCreateView it is null
        // again and the else branch rebuilds everything.
        if (masterListView.getAdapter() != null){
            reloadData(true);
        }else {
            masterAdapter = new MasterAdapter(getActivity().getApplicationContext());
            masterListView.setAdapter(masterAdapter);
            // The banner helper is given the stored token; the click handler below reads the
            // helper's image list at click time, so position indexes whatever list it holds then.
            bu = new BannerUtil(banner_home, pu.getToken());
            bu.loadBanner(15);
            banner_home.setImageLoader(new GlideImageLoader());
            //Click listener
            banner_home.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    List<BannerModel.DataDictBean.ListBean> items = bu.getBannerImageList();
                    Intent it = new Intent(mContext, WebActivity.class);
                    it.putExtra("url","http://portal.service.example//news/index?id=" + String.valueOf(items.get(position).getArticleId()));
                    startActivity(it);
                }
            });
            // Started only after the image loader and the click listener are set.
            banner_home.start();

            // The list is static and may still hold a former activity's rows, so the first load
            // replaces it.
            reloadData(true);
        }
    }

    /**
     * load masterList
     */
    private synchronized void reloadData(boolean clear){
        // synchronized only orders callers on this instance, and the method returns before the
        // response arrives, so this flag is the real guard: a second request while one is in
        // flight is dropped, not queued.
        if (isLoading)
            return;
        isLoading = true;
        swipeRefreshLayout.setRefreshing(true);
        Log.d(TAG, "loading data");

        // With no network, the spinner and the flag are reset at once so the next attempt can run.
        if(!NetworkUtil.isNetworkAvailable(getContext())){
            Toast.makeText(getContext(), "网络链接已经断开！", Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
            return;
        }

        RestApiService apiService = ServiceGenerator.createService(RestApiService.class);
        PreferencesUtil pu = new PreferencesUtil(getContext());
        String lat = pu.getString("lat");
        String lng = pu.getString("lng");
        // Coordinates default to 0; a stored value is parsed only when it is longer than one
        // character, so an empty or one-character string sends 0.
        double latDouble = 0;
        double lngDouble = 0;
        if (lat != null && lat.length()>1)
            latDouble = Double.parseDouble(lat);
        if (lng != null && lng.length()>1)
            lngDouble = Double.parseDouble(lng);

        // A refresh asks from offset 0, but the offset itself is reset only when its rows arrive, so
        // a failed refresh leaves paging where the shown rows end.
        Call<MasterModel> call = apiService.queryMasterList(pu.getToken(),
                clear ? 0 : currentIndex,
                pagecount,
                latDouble,
                lngDouble);
        call.enqueue(new Callback<MasterModel>() {
            @Override
            public void onResponse(Call<MasterModel> call, Response<MasterModel> response) {
                // A 401 starts a relogin, but the body is still checked below; with no body the
                // else branch resets the flag and spinner.
                if (response.code() == 401)
                    GeneralUtil.relogin(mContext);
                MasterModel result = response.body();
                if (result != null && result.isResult()) {
                    if (clear) {
                        masterAdapter.setMasterList(result.getDataDict().getData().getList());
                        // The offset is zeroed after the list is replaced so that the addition
                        // below counts only this page: a refresh returning 20 rows leaves it at
                        // 20, and a following page of 7 makes it 27.
                        currentIndex = 0;
                    } else {
                        masterAdapter.appendMasterList(result.getDataDict().getData().getList());
                    }
                    currentIndex = currentIndex + result.getDataDict().getData().getList().size();
                    // Redraws the whole list after either a replace or an append.
                    masterAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    // The flag is cleared on every exit path (rows applied, no result, failure);
                    // if it were not, all later loads would be dropped.
                    isLoading = false;
                    Log.d(TAG, "update success");
                } else {
                    // A fragment already gone has no activity to show the toast in.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "没有查到数据", Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(Call<MasterModel> call, Throwable t) {
                // A failure keeps the shown rows and currentIndex as they were.
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // masterAdapter is null until the first initData, so a visibility change before the first
        // resume does nothing.
        if (isVisibleToUser && masterAdapter != null){
            reloadData(true);
            refreshUser();
            // Scrolls to the top at once, not after the new rows arrive.
            masterListView.scrollToPosition(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData goes first because initListener calls setOnRecyclerViewListener on the adapter
        // that initData creates on the first resume.
        initData();
        initListener();
        // The notice line is fetched again on every resume.
        loadMessage();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadMessage(){
        RestApiService service = ServiceGenerator.createService(RestApiService.class);

        // Uses the pu field set in onCreateView, so this must not run before it.
        Call<MessageModel> call = service.queryMessage(pu.getToken());
        call.enqueue(new Callback<MessageModel>() {
            @Override
            public void onResponse(Call<MessageModel> call, Response<MessageModel> response) {
                Log.d(TAG, "return status=" + String.valueOf(response.code()));
                MessageModel result = response.body();
                // Only a successful result changes messageData and the notice text; anything else
                // keeps the earlier ones.
                if (result != null && result.isResult()) {
                    messageData = result.getDataDict().getData();
                    messageText.setText("公告:" + messageData.getMsgTitle());
                    Log.d(TAG, "get message success");
                }
            }

            @Override
            public void onFailure(Call<MessageModel> call, Throwable t) {
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });
    }

    private void initView(View view) {
        banner_home = view.findViewById(R.id.banner_home);
        roll = view.findViewById(R.id.roll);
        masterListView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        messageButton = view.findViewById(R.id.friend_news);
        searchText = view.findViewById(R.id.search_product);
        GeneralUtil.expandViewTouchDelegate(messageButton, 10, 10, 20, 10);
        fixButton = view.findViewById(R.id.fix_yuyue);
        docButton = view.findViewById(R.id.doc_yuyue);
        installButton = view.findViewById(R.id.install_yuyue);
        familyButton = view.findViewById(R.id.family_yuyue);
        messageText = view.findViewById(R.id.txtNotify);
        mLocation = view.findViewById(R.id.button);
        // The application context is used for the layout manager and divider, and the divider is
        // vertical to match the list's vertical layout.
        layoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        masterListView.setLayoutManager(layoutManager);
        masterListView.addItemDecoration(new DividerItemDecoration(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL));
    }

    //修车预约相关的逻辑
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent(mContext, WebActivity.class);
        switch (id) {
            case R.id.fix_yuyue:
                intent.putExtra("url", "/common/order_dingzhi.html?typeclass=1");
                break;
            case R.id.doc_yuyue:
                intent.putExtra("url", "/common/order_dingzhi.html?typeclass=2");
                break;
            case R.id.install_yuyue:
                intent.putExtra("url", "/common/order_dingzhi.html?typeclass=3");
                break;
            case R.id.family_yuyue:
                intent.putExtra("url", "/common/order_dingzhi.html?typeclass=4");
                break;
            // roll opens the current notice by its id; with no notice loaded yet, the click
            // returns before any activity starts.
            case R.id.roll:
                if (messageData != null)
                    intent.putExtra("url", "http://portal.service.example//mess/index?id=" + messageData.getId());
                else
                    return;
                break;
        }

        // Only the five views given this listener in initListener reach here, and each case either
        // sets a url or returns first.
        startActivity(intent);

    }

    @Override
    public void onDestroyView() {
        // The next view registers its own receiver.
        mLbm.unregisterReceiver(mLbr);
        super.onDestroyView();
    }

    private void refreshUser(){
        RestApiService apiService = ServiceGenerator.createService(RestApiService.class);

        final PreferencesUtil pu = new PreferencesUtil(getContext());
        Call<LoginBean> call = apiService.refreshUser(pu.getToken());
        call.enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                // A 401 starts a relogin and returns without reading the body.
                if (response.code() == 401) {
                    GeneralUtil.relogin(mContext);
                    return;
                }
                LoginBean result = response.body();
                if (result != null && result.isResult()) {
                   LoginBean.DataDictBean.UserBean user = result.getDataDict().getUser();
                    // A response with no phone leaves any earlier user_phone in place, while the
                    // other user fields are always overwritten.
                    pu.addString("login_status", "true");
                    pu.addString("login_user", user.getLoginName());
                    pu.addString("display_name", user.getUserName());
                    if (user.getUserPhone() != null && !user.getUserPhone().isEmpty()){
                        pu.addString("user_phone", user.getUserPhone());
                    }
                    // The numeric type and id are stored as strings, since the preferences helper
                    // is only used here through addString.
                    pu.addString("login_user_type", String.valueOf(user.getUserType()));
                    pu.addString("login_user_id", String.valueOf(user.getUserId()));
                    Log.d(TAG, "resfresh user finished");
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), "没有查到数据", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });
    }
}
