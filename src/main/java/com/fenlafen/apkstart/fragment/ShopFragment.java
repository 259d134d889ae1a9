/*
 * Shows a shop list screen: a paged list of nearby shops, an article banner, a search box,
 * category buttons and a location label fed by a local broadcast. onCreateView finds the views,
 * registers the location receiver and restores a saved address. Each onResume runs initData, which
 * builds the adapter, banner and first page once per view, then initListener, which rebinds the
 * click, refresh and scroll handlers. reloadData serves refresh, pull-down, scroll-to-end and
 * visibility changes; a static isLoading flag blocks overlapping requests and is cleared on every
 * outcome. Taps open WebActivity with a "url" extra.
 */
package com.fenlafen.apkstart.fragment;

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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.activity.WebActivity;
import com.fenlafen.apkstart.adapter.BriefcaseAdapter;
import com.fenlafen.apkstart.adapter.ShopAdapter;
import com.fenlafen.apkstart.bean.BannerModel;
import com.fenlafen.apkstart.bean.LoginBean;
import com.fenlafen.apkstart.bean.ShopModel;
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

public class ShopFragment extends Fragment
        implements BriefcaseAdapter.OnRecyclerViewListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    private static final String TAG = "ShopFragment";
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    
    private String currentStatus = "todo";
    /**
     * Static, so it is shared by every instance of this fragment. It is set before a request
     * starts and cleared by the offline path, both response branches and onFailure, so while one
     * request is pending any further reloadData call returns at once.
     */
    private static boolean isLoading = false;
    private static boolean loadingDataFromNetwork = false;
    /**
     * Page size sent with every shop query, for both a refresh and an appended page.
     */
    private static int pagecount = 20;


    private ShopAdapter shopAdapter;
    private RecyclerView shopListView;
    private Banner mBanner;
    private BannerUtil bu;
    /**
     * Created in onCreateView and read in initData for the token that the banner loader gets.
     */
    PreferencesUtil pu;
    private ImageButton jiamengBtn;
    private EditText shopSearch;
    private ImageButton productListBtn;
    private Button newPrdBtn;
    private Button hotPrdBtn;
    private Button supportBtn;
    private Button discountBtn;
    private Button mLocation;

    /**
     * Both are set in initBroadcastReceiver and released in onDestroyView, so their lifetime
     * matches one fragment view.
     */
    LocalBroadcastManager mLbm = null;
    LocationBroadcastReceiver mLbr = null;

    /**
     * The receiver is handed mLocation, so this must run after initUiItems or it would get a null
     * button. It listens on the application-wide local manager for the "locationbroadcast" action
     * only.
     */
    void initBroadcastReceiver() {
        mLbm = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        mLbr = new LocationBroadcastReceiver(mLocation);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("locationbroadcast");
        mLbm.registerReceiver(mLbr, intentFilter);
    }

    /**
     * Finds every view that the other methods use and sets up the toolbar menu and the vertical
     * list layout; the listeners themselves are bound later, in initListener.
     */
    private void initUiItems(View view) {
        shopListView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        mBanner = view.findViewById(R.id.banner_shop);
        jiamengBtn = view.findViewById(R.id.imgbtn_jiameng);
        shopSearch = view.findViewById(R.id.shop_search);
        productListBtn = view.findViewById(R.id.go_product_list);
        GeneralUtil.expandViewTouchDelegate(productListBtn, 10, 10, 20, 10);
        newPrdBtn = view.findViewById(R.id.shop_newprd);
        hotPrdBtn = view.findViewById(R.id.shop_hotprd);
        supportBtn =view.findViewById(R.id.shop_suprprd);
        discountBtn =view.findViewById(R.id.shop_godprd);
        mLocation = view.findViewById(R.id.button);
        Toolbar toolbar = view.findViewById(R.id.shop_toolbar);
        toolbar.inflateMenu(R.menu.shop_toolbar);
        toolbar.setOnMenuItemClickListener(this);

        layoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        shopListView.setLayoutManager(layoutManager);

        //add ItemDecoration
        shopListView.addItemDecoration(new DividerItemDecoration(getContext().getApplicationContext(), DividerItemDecoration.VERTICAL));
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout params of the fragment layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_shop, null);
        pu = new PreferencesUtil(getActivity());
        initUiItems(view);
        initBroadcastReceiver();
        // if user got location earlier then we need to re-set location textview here
        String addr = new PreferencesUtil(getContext()).getString("addr");
        // A missing or empty saved address leaves the label with its layout text.
        if (addr != null && !addr.isEmpty()) {
            mLocation.setText("您的位置：" + addr);
        }
        return view;

    }

    /**
     * The first call for each view creates the adapter, starts the first page and sets up the
     * banner. Later calls, such as on each resume, only reload from offset 0, so the banner is set
     * up once per view.
     */
    protected void initData() {

        if (shopListView.getAdapter() != null) {
            reloadData(true);
            return;
        }

        shopAdapter = new ShopAdapter(getActivity().getApplicationContext());
        shopListView.setAdapter(shopAdapter);
        reloadData(true);
        bu = new BannerUtil(mBanner, pu.getToken());
        bu.loadBanner(16);
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                // position indexes the list held by BannerUtil, whose item gives the article id.
                List<BannerModel.DataDictBean.ListBean> bannerImage = bu.getBannerImageList();
                Intent intent = new Intent(getContext(), WebActivity.class);
                // The article id is appended directly to the query string; position must be within
                // the list held by BannerUtil.
                intent.putExtra("url", "http://portal.example//news/index?id="
                        + bannerImage.get(position).getArticleId());
                startActivity(intent);
            }
        });
        mBanner.start();
    }


    /**
     * Runs after initData on each resume and needs shopAdapter, which initData creates on the
     * first call. Repeating the set calls just replaces the earlier listeners.
     */
    private void initListener() {
        newPrdBtn.setOnClickListener(this);
        supportBtn.setOnClickListener(this);
        discountBtn.setOnClickListener(this);
        hotPrdBtn.setOnClickListener(this);
        productListBtn.setOnClickListener(this);
        jiamengBtn.setOnClickListener(this);
        shopSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, done and send all count as submit; any other action returns false so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    String keyword = shopSearch.getText().toString().trim();
                    if (keyword != null && !keyword.isEmpty()) {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        // The keyword is percent-encoded, so "red tea" is sent as "red%20tea".
                        intent.putExtra("url", "http://store.example//second/seek.html?keyword=" + Uri.encode(keyword));
                        startActivity(intent);
                    } else {
                        // Blank input consumes the action without opening anything.
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });

        shopAdapter.setOnRecyclerViewListener(new ShopAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                ShopModel.DataDictBean.DataBean.ListBean shop = shopAdapter.getShopData(position);
                // A null item from the adapter makes the tap a no-op.
                if (shop == null)
                    return;

                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", "http://store.example//mine_sj/store_dpxq.html?shopId="+shop.getId());
                startActivity(intent);

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down always reloads from offset 0 and replaces the list.
                reloadData(true);
            }
        });

        // This runs on every resume, so the scroll listener of the last one goes first.
        shopListView.clearOnScrollListeners();
        shopListView.addOnScrollListener(new EndlessOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Reaching the end of the list asks for the next page from currentIndex and
                // appends it.
                reloadData(false);
            }
        });
    }

    /**
     * Number of rows held by the adapter, used as the offset for the next appended page.
     */
    private int currentIndex= 0;

    /**
     * needClear true asks for offset 0 and replaces the rows; false asks from currentIndex and
     * appends. The method is synchronized on the instance, while the isLoading guard is static.
     */
    private synchronized void reloadData(boolean needClear) {

        if (isLoading)
            return;

        isLoading = true;

        swipeRefreshLayout.setRefreshing(true);
        Log.d(TAG, "loading data");

        // Offline: show a toast, stop the spinner and clear the flag so a later call can try
        // again; no request is sent.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "网络链接已经断开！", Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
            return;
        }

        // update local list from network
        RestApiService service = ServiceGenerator.createService(RestApiService.class);
        PreferencesUtil pu = new PreferencesUtil(getContext());
        // Coordinates default to 0 when the stored string is missing or at most one character
        // long, so in those cases 0 is sent for that axis.
        double lat = 0;
        double lng = 0;
        String latStr = pu.getString("lat");
        String lngStr = pu.getString("lng");
        if (latStr != null && latStr.length() > 1) {
            lat = Double.parseDouble(latStr);
        }

        if (lngStr != null && lngStr.length() > 1) {
            lng = Double.parseDouble(lngStr);
        }

        // A refresh asks from offset 0, but the offset itself is reset only when its rows arrive, so
        // a failed refresh leaves paging where the shown rows end.
        final Call<ShopModel> call = service.queryShop(lat, lng, needClear ? 0 : currentIndex, pagecount, pu.getToken());
        call.enqueue(new Callback<ShopModel>() {
            @Override
            public void onResponse(Call<ShopModel> call, Response<ShopModel> response) {

                // Processing goes on after relogin, so a 401 with a null body also lands in the
                // "no data" branch below. A fragment already gone has no activity for either.
                if (response.code() == 401 && getActivity() != null) {
                    GeneralUtil.relogin(getActivity());
                }

                ShopModel shopModels = response.body();
                if (shopModels == null || !shopModels.isResult()) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "没有查到数据", Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                } else {
                    // Example: a refresh returns 20 rows, so the offset is reset to 0 and then
                    // becomes 20; the next scroll asks from 20, gets 7 and moves to 27.
                    if (needClear) {
                        ShopAdapter.setmShopList(shopModels.getDataDict().getData().getList());
                        currentIndex = 0;
                    } else {
                        shopAdapter.appendShopList(shopModels.getDataDict().getData().getList());
                    }
                    // The offset grows by the rows actually returned, not by pagecount, so a short
                    // last page keeps paging in step.
                    currentIndex += shopModels.getDataDict().getData().getList().size();
                    shopAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                    Log.d(TAG, "update success");
                }
            }

            @Override
            public void onFailure(Call<ShopModel> call, Throwable t) {
                // A transport failure only stops the spinner, clears the flag and logs; the rows
                // and the offset stay as they were.
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });



    }

    /**
     * When this page becomes visible after the adapter exists, it refreshes the list and the
     * stored user and scrolls to the top. Before the first initData shopAdapter is null and
     * nothing happens.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && shopAdapter != null) {
            reloadData(true);
            refreshUser();
            shopListView.scrollToPosition(0);
        }
    }

    /**
     * Empty handlers for the BriefcaseAdapter interface; the shop list uses its own anonymous
     * listener bound in initListener.
     */
    @Override
    public void onItemClick(int position) {
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // initData must come first, because initListener binds a listener on the adapter it
        // creates.
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        // The next view registers its own receiver.
        mLbm.unregisterReceiver(mLbr);
        super.onDestroyView();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each listed item only shows a toast, and the method returns true for any item, listed or
        // not.
        switch (item.getItemId()) {
            case R.id.toolbar_search:
                Toast.makeText(getContext(), "查找", Toast.LENGTH_SHORT).show();
                break;
            case R.id.toolbar_send:
                Toast.makeText(getContext(), "发送", Toast.LENGTH_SHORT).show();
                break;
            case R.id.toolbar_delete:
                Toast.makeText(getContext(), "删除", Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        // The product list and join buttons get absolute URLs, the four category buttons get
        // relative paths. A view id that is not listed still starts WebActivity, but with no "url"
        // extra.
        Intent intent = new Intent(getContext(), WebActivity.class);
        switch (view.getId()) {
            case R.id.go_product_list:
                intent.putExtra("url", "http://portal.example//shop/index");
                break;
            case R.id.imgbtn_jiameng:
                intent.putExtra("url", "http://store.example//common/join.html?isSelf=1");
                break;
            case R.id.shop_newprd:
                intent.putExtra("url","/second/hot_tj.html?type=1");
                break;
            case R.id.shop_suprprd:
                intent.putExtra("url","/second/hot_tj.html?type=3");
                break;
            case R.id.shop_hotprd:
                intent.putExtra("url","/second/hot_tj.html?type=2");
                break;
            case R.id.shop_godprd:
                intent.putExtra("url","/second/hot_tj.html?type=4");
                break;
        }

        startActivity(intent);
    }

    /**
     * Fetches the current user with the stored token and writes its fields to preferences; a 401
     * asks for a new login and stops there.
     */
    private void refreshUser() {
        RestApiService service = ServiceGenerator.createService(RestApiService.class);
        final PreferencesUtil pu = new PreferencesUtil(getContext());
        Call<LoginBean> call = service.refreshUser(pu.getToken());
        call.enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {

                if (response.code() == 401) {
                    if (getActivity() != null) GeneralUtil.relogin(getActivity());
                    return;
                }

                LoginBean loginResult = response.body();
                if (loginResult != null && loginResult.isResult()) {

                    LoginBean.DataDictBean.UserBean user = loginResult.getDataDict().getUser();
                    pu.addString("login_status", "true");
                    pu.addString("login_user", user.getLoginName());
                    pu.addString("display_name", user.getUserName());
                    // The phone is written only when non-empty, so an earlier stored phone stays
                    // when the server sends none.
                    if (user.getUserPhone() != null && !user.getUserPhone().isEmpty())
                        pu.addString("user_phone", user.getUserPhone());

                    // Numeric type and id are stored as their string forms.
                    pu.addString("login_user_type", String.valueOf(user.getUserType()));
                    pu.addString("login_user_id", String.valueOf(user.getUserId()));
                    Log.d(TAG, "resfresh user finished");
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), "没有查到数据", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {

                // A failed refresh is only logged and the stored user fields stay unchanged.
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });
    }

}
