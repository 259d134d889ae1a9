/*
 * Shows a paged list of orders under an image banner, with category buttons, a location label and
 * shortcut buttons that open pages in WebActivity. onCreateView builds the views and registers the
 * location receiver. onResume then runs initData, which creates the adapter and banner once, and
 * initListener, which attaches the handlers. Pull-to-refresh, category taps, becoming visible and
 * scrolling near the end all fetch through reloadData, and a static isLoading flag keeps that to
 * one request at a time. The stored login user type decides whether the get-order button shows,
 * and refreshUser rewrites both the stored user fields and that button.
 */
package com.fenlafen.apkstart.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.activity.WebActivity;
import com.fenlafen.apkstart.adapter.OrderAdapter;
import com.fenlafen.apkstart.bean.BannerModel;
import com.fenlafen.apkstart.bean.LoginBean;
import com.fenlafen.apkstart.bean.OrderModel;
import com.fenlafen.apkstart.bean.ResultBean;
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

public class OrderFragment extends Fragment implements View.OnClickListener {

    private static String TAG = OrderFragment.class.getSimpleName();
    /**
     * Number of rows asked for in each page request; it is sent as the page size, while the offset
     * comes from currentIndex.
     */
    private static int pagecount = 20;
    private static boolean loadingDataFromNetwork = false;
    /**
     * Static, so it is shared by every instance of this fragment: while any instance has a request
     * pending, reloadData calls from all of them return at once.
     */
    private static boolean isLoading = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView orderListView;
    private LinearLayoutManager layoutManager;
    private List<OrderModel.DataDictBean.DataBean.ListBean> orderData;
    private Banner mBanner;

    private OrderAdapter orderAdapter;
    private Context mContext;
    private Button  fixButton;
    private Button  docButton;
    private Button  insButton;
    private Button  famButton;
    private BannerUtil bu;
    private AppBarLayout mAppBarLayout;
    private ImageButton jiamengBtn;
    private ImageButton orderlistBtn;
    private Button mLocation;
    private ImageButton getorderBtn;
    PreferencesUtil pu;

    LocalBroadcastManager mLbm = null;
    LocationBroadcastReceiver mLbr = null;
    private String mToken = "";

    /**
     * Needs initView to have run first, since the receiver is handed the mLocation button at
     * construction; onDestroyView unregisters the same receiver from the same manager.
     */
    void initBroadcastReceiver(){
        mLbm = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
        mLbr = new LocationBroadcastReceiver(mLocation);
        IntentFilter filter = new IntentFilter();
        filter.addAction("locationbroadcast");
        mLbm.registerReceiver(mLbr, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order, null);
        mContext = getActivity();
        pu = new PreferencesUtil(getActivity());
        initView(v);
        initBroadcastReceiver();

        // Only a stored user type of exactly "2" keeps the get-order button; a missing value or
        // any other type hides it until refreshUser reports type 2.
        PreferencesUtil pu = new PreferencesUtil(getContext());
        mToken          = pu.getToken();
        String os = pu.getString("login_user_type");
        if (os == null || !os.equals("2")) {
            getorderBtn.setVisibility(View.GONE);
        }

        // A missing or empty stored address leaves the label with the text it has in the layout.
        String addr = pu.getString("addr");
        if(addr != null && !addr.isEmpty()) {
            mLocation.setText("您的位置：" + addr);
        }

        return v;
    }

    /**
     * Category sent with every order query; it stays -1 until a category button is tapped, and
     * currentIndex counts rows received since the last reload.
     */
    private int currentType = -1;
    private int currentIndex = 0;

    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v)
        {
            // Each category button's tag must hold an integer string, or parseInt throws; only 1
            // to 4 are accepted. Tapping "3" while on type 1 sets type 3 and reloads from offset
            // 0, and tapping "3" again does nothing.
            String tmpTag = (String)v.getTag();
            int tag = Integer.parseInt(tmpTag);
            if(tag <= 0 || tag >= 5) return;

            if(currentType != tag){
                currentType = tag;
                reloadData(true);
            }
        }
    };
    /**
     * Must run after initData, because orderAdapter is created there; on the first resume it would
     * otherwise be null here.
     */
    private void initListener(){
        fixButton.setOnClickListener(btnListener);
        docButton.setOnClickListener(btnListener);
        famButton.setOnClickListener(btnListener);
        insButton.setOnClickListener(btnListener);
        orderlistBtn.setOnClickListener(this);
        jiamengBtn.setOnClickListener(this);
        getorderBtn.setOnClickListener(this);

        orderAdapter.setOnRecyclerViewListener(new OrderAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // A position with no order behind it is ignored; otherwise the order's id goes
                // into the detail page address as subscribe_id.
                OrderModel.DataDictBean.DataBean.ListBean order = orderAdapter.getOrderData(position);
                if(order == null) return;
                Intent intent = new Intent(getContext(), WebActivity.class);
                String url = "http://mobile.example" + "/second/subscribe_detail.html";
                url += "?subscribe_id=" + String.valueOf( order.getId() );
                intent.putExtra("url", url);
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
                // 下拉刷新
                reloadData(true);
            }
        });

        // Each time the list nears its end, the next page is appended through reloadData(false).
        // This runs on every resume, so the scroll listener of the last one goes first.
        orderListView.clearOnScrollListeners();
        orderListView.addOnScrollListener(new EndlessOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                reloadData(false);
            }
        });
    }
    /**
     * 是否为底部滑动
     */
    private   boolean   isSlideToBottom(RecyclerView recyclerView) {
        // True once the visible extent plus the scroll offset reach the full range; for example,
        // an extent of 800 plus an offset of 1200 against a range of 2000 counts as the bottom.
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * On the first call for each view this creates the adapter and banner, then loads the first
     * page. Later calls, one per onResume, only reload from the start.
     */
    private void initData(){
        if( orderListView.getAdapter() != null )
        {
            reloadData(true);
            return;
        }
        // An adapter already attached to the list marks the view as set up, so the adapter, banner
        // loader and click handler are made once per view.
        orderAdapter = new OrderAdapter(getActivity().getApplicationContext(), OrderAdapter.TYPE_ORDER);
        orderListView.setAdapter(orderAdapter);
        bu = new BannerUtil(mBanner,pu.getToken());
        bu.loadBanner(17);
        //设置图片加载器
        mBanner.setImageLoader(new GlideImageLoader());
        //设置点击监听
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The banner list is read when the click happens, so the position indexes whatever
                // list the BannerUtil holds at that moment.
                List<BannerModel.DataDictBean.ListBean> listBanner = bu.getBannerImageList();
                Intent intent = new Intent(getContext(), WebActivity.class);

                String url = "http://news.example/" +"/news/index?id="+ listBanner.get(position).getArticleId() ;
                intent.putExtra("url",url );
                startActivity(intent);
            }
        });
        //开始
        mBanner.start();

        // The list is static and may still hold a former activity's rows, so the first load
        // replaces it.
        reloadData(true);
    }

    /**
     * A reload asks from offset 0 and replaces the adapter's rows; otherwise the request continues
     * from currentIndex and the rows are appended. The spinner is turned on here and turned off on
     * every path that ends the request, including the early offline return.
     */
    private synchronized void reloadData(boolean reload){
        if(isLoading) return;

        isLoading = true;

        swipeRefreshLayout.setRefreshing(true);
        Log.d(TAG, "loading data");
        // With no network, no request is sent and the flag is cleared at once, so a later pull can
        // try again.
        if(NetworkUtil.isNetworkAvailable(getContext()) == false){
            Toast.makeText(getContext(),"网络链接已经断开！", Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
            return;
        }
        RestApiService apiService = ServiceGenerator.createService(RestApiService.class);
        PreferencesUtil pu = new PreferencesUtil(getContext());
        String lat = pu.getString("lat");
        String lng = pu.getString("lng");

        // A coordinate string of one character or less, or null, is sent as 0. Longer strings go
        // to Double.parseDouble, which throws if the text is not a number. A reload asks from
        // offset 0, otherwise the next page starts at the number of rows already received; the
        // offset is reset only when the reload's rows arrive.
        Call<OrderModel> call = apiService.queryOrder(lat != null && lat.length() > 1 ? Double.parseDouble( lat ) : 0, lng != null && lng.length() > 1 ? Double.parseDouble( lng ) : 0, currentType, reload ? 0 : currentIndex, pagecount,pu.getToken());
        // A category tapped while this page loads finds its reload dropped, so this answer, which
        // is for the former category, is dropped in turn and the new category is loaded.
        final int type = currentType;
        call.enqueue(new Callback<OrderModel>() {
            @Override
            public void onResponse(Call<OrderModel> call, Response<OrderModel> response) {
                // The answer is discarded only while the fragment still has an activity; once
                // detached, a stale answer falls through and is applied like a current one.
                if(type != currentType && getActivity() != null) {
                    isLoading = false;
                    reloadData(true);
                    return;
                }
                // A 401 starts a new login but does not return, so the body is still checked below
                // and, being empty, normally ends in the no-data branch.
                if(response.code() == 401) {
                    GeneralUtil.relogin(mContext);
                }
                OrderModel model = response.body();
                if(model == null || !model.isResult()) {
                    // A fragment already gone has no activity to show the toast in.
                    if(getActivity() != null)
                        Toast.makeText(getActivity(),"没有查到数据", Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                    return;
                }
                // For example, a reload returning 20 rows sets currentIndex to 0 and then to 20; a
                // following load-more asks from 20 and, receiving 15 rows, leaves it at 35.
                if(reload) {
                    orderAdapter.setmOrderList(model.getDataDict().getData().getList());
                    currentIndex = 0;
                }else{
                    orderAdapter.appendOrderList( model.getDataDict().getData().getList() );
                }
                currentIndex += model.getDataDict().getData().getList().size();

                orderAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                Log.d(TAG, "update success");
            }

            @Override
            public void onFailure(Call<OrderModel> call, Throwable t) {
                // The list and offset are left unchanged, so the next near-end scroll asks for the
                // same page again.
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // orderAdapter is only set once initData has run, so a visibility change that arrives
        // before the first resume does nothing. The reload is dropped if another request is
        // already pending.
        if (isVisibleToUser && orderAdapter != null) {
            reloadData(true);
            refreshUser();

            orderListView.scrollToPosition(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The order matters: initData creates the adapter that initListener then attaches the
        // item-click handler to.
        initData();
        initListener();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View v) {
        mBanner = v.findViewById(R.id.banner_order);
        orderListView = v.findViewById(R.id.recycler_view);
        //下拉刷新
        swipeRefreshLayout = v.findViewById(R.id.layout_swipe_refresh);

        fixButton = v.findViewById(R.id.fixorder_btn);
        docButton = v.findViewById(R.id.docorder_btn);
        insButton = v.findViewById(R.id.insorder_btn);
        famButton = v.findViewById(R.id.famorder_btn);
        mLocation = v.findViewById(R.id.button);

        jiamengBtn = v.findViewById(R.id.order_jiameng);
        orderlistBtn = v.findViewById(R.id.go_order_list);
        GeneralUtil.expandViewTouchDelegate(orderlistBtn,10, 10, 20, 10);
        getorderBtn = v.findViewById(R.id.get_order_btn);

        // The layout manager is set here, before any adapter exists, and the same instance is
        // given to EndlessOnScrollListener in initListener.
        layoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        orderListView.setLayoutManager(layoutManager);
        //添加分割线
        orderListView.addItemDecoration(new DividerItemDecoration(getContext().getApplicationContext(), DividerItemDecoration.VERTICAL));

    }

    @Override
    public void onClick(View v) {
        // The same intent serves every case, so a branch that adds no url extra starts WebActivity
        // without one.
        Intent i = new Intent(getContext(), WebActivity.class);
        switch (v.getId()){
            case R.id.order_jiameng:
                i.putExtra("url", "http://mobile.example/" + "/common/join.html?isSelf=2");
                startActivity(i);
                break;
            case R.id.go_order_list:
                // Types "0" and "1" both open the appointments page and "2" opens the worker page;
                // any other or missing type opens WebActivity with no url.
                String os = pu.getString("login_user_type");
                if ( "0".equals(os) ) {
                    i.putExtra("url", "/mine_yh/mine_yuyue.html");
                }
                if ( "1".equals(os) ) {
                    i.putExtra("url", "/mine_yh/mine_yuyue.html");
                }
                if ( "2".equals(os) ) {
                    i.putExtra("url", "/worker/worker_job.html");
                }
                startActivity(i);
                break;
            case R.id.get_order_btn:
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tryGetOrder();
                    }
                })).start();
                break;
            default:
                startActivity(i);
                break;
        }
    }

    /**
     * Unlike reloadData, the stored coordinates go to the service as the raw strings, null
     * included, with no conversion to numbers.
     */
    private void tryGetOrder() {
        RestApiService apiService = ServiceGenerator.createService(RestApiService.class);
        PreferencesUtil pu = new PreferencesUtil(getContext());
        String lat = pu.getString("lat");
        String lng = pu.getString("lng");

        // On success the result's code is used as the subscribe_id of the detail page, so the
        // server's code field carries the id of the order that was taken.
        Call<ResultBean> call = apiService.getMission(lat,lng,pu.getToken());
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                if(response.code() == 401) {
                    GeneralUtil.relogin(mContext);
                }
                ResultBean resultBean = response.body();
                // A failed result shows the server's message. An empty body shows nothing, and
                // neither does a fragment already gone.
                if(getActivity() == null) {
                    return;
                } else if(resultBean == null || !resultBean.isResult()) {
                    if (resultBean != null) {
                        Toast.makeText(getActivity(),resultBean.getInfo(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Intent i = new Intent(getContext(), WebActivity.class);
                    String lUrl = "http://mobile.example/" + "/second/subscribe_detail.html?subscribe_id=" + resultBean.getCode();
                    i.putExtra("url", lUrl);
                    startActivity(i);
                    Log.d(TAG, "get order success");
                }
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The next view registers its own receiver.
        mLbm.unregisterReceiver(mLbr);
        super.onDestroyView();
    }

    private void refreshUser() {
        RestApiService apiService = ServiceGenerator.createService(RestApiService.class);
        PreferencesUtil pu = new PreferencesUtil(getContext());
        Call<LoginBean> callU = apiService.refreshUser(pu.getToken());
        callU.enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                // Here a 401 ends the handling once the new login starts, unlike the order
                // callbacks, and relogin is only called while an activity is attached.
                if(response.code() == 401) {
                    if(getActivity() != null) GeneralUtil.relogin(getActivity());
                    return;
                }
                LoginBean loginBean = response.body();
                if(loginBean == null || !loginBean.isResult()) {
                    if(getActivity() != null)
                        Toast.makeText(getActivity(),"没有查到数据", Toast.LENGTH_LONG).show();
                }else{

                    LoginBean.DataDictBean.UserBean user = loginBean.getDataDict().getUser();
                    // Each field the response carries replaces the stored one; a null or empty
                    // phone is skipped, so the phone stored before is kept.
                    pu.addString("login_status", "true");
                    pu.addString("login_user" , user.getLoginName());
                    pu.addString("display_name" , user.getUserName());
                    if( user.getUserPhone() != null && !user.getUserPhone().isEmpty()) {
                        pu.addString("user_phone" , user.getUserPhone());
                    }
                    pu.addString("login_user_type" , String.valueOf(user.getUserType()));
                    pu.addString("login_user_id" , String.valueOf(user.getUserId()));
                    // This matches the check in onCreateView: type 2 shows the get-order button
                    // and every other type hides it.
                    if (user.getUserType() == 2) {
                        getorderBtn.setVisibility(View.VISIBLE);
                    } else {
                        getorderBtn.setVisibility(View.GONE);
                    }
                    Log.d(TAG, "resfresh user finished");
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });

    }
}
