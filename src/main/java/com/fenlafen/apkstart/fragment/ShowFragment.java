/*
 * Shows a list of posts fetched from the REST service in one of three sorts, picked by three tab
 * buttons that map to the query strings time, star and loc. onResume builds the adapter and runs
 * the first load through initData, then wires the listeners. Tab clicks, swipe-to-refresh and
 * becoming visible all lead into reloadData, and the static isLoading flag allows one request at a
 * time. mPrevButton holds the selected tab's view id and decides which sort each reload uses. Two
 * image buttons open WebActivity on fixed urls, and refreshUser copies the user's profile into
 * preferences when the fragment becomes visible.
 */
package com.fenlafen.apkstart.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.activity.WebActivity;
import com.fenlafen.apkstart.adapter.ShowAdapter;
import com.fenlafen.apkstart.bean.LoginBean;
import com.fenlafen.apkstart.bean.UserShow;
import com.fenlafen.apkstart.service.RestApiService;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.GeneralUtil;
import com.fenlafen.apkstart.util.NetworkUtil;
import com.fenlafen.apkstart.util.PreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowFragment extends Fragment implements View.OnClickListener {

    private TextView mNewBtn;

    private TextView mEssenceBtn;

    private TextView mNearBtn;

    private RecyclerView mShowListView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * initData creates a new adapter whenever the current RecyclerView has none, so a recreated
     * view gets its own adapter. The field stays null until the first onResume, and
     * setUserVisibleHint checks for that.
     */
    private ShowAdapter mShowAdapter = null;

    /**
     * Tab indicator image that moveImage slides under the selected tab.
     */
    private ImageView mAnimateImg;

    /**
     * Text color of the unselected tabs; the selected tab is drawn white.
     */
    private int mDefaultColor = Color.rgb(0,153,255);

    private ImageButton myShowBtn;

    private ImageButton newShowBtn;

    private LinearLayoutManager layoutManager;

    private int currentIndex = 0;

    /**
     * Static, so a load in flight blocks reloadData in every instance of this fragment. Every exit
     * of reloadData and of its callbacks sets it back to false.
     */
    private static boolean isLoading = false;
    private static int pagecount=20;
    private static String TAG="ShowFragment";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show,null);

        // Must be set before any reload, because reloadData reads the location and the token from
        // it.
        pu=new PreferencesUtil(getActivity());
        initUi(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The next view starts on the "time" tab, as its first load does.
        mPrevButton = R.id.newBtn;
        super.onDestroyView();
    }

    private void initUi(View view){
        mAnimateImg=view.findViewById(R.id.movingImg);

        mEssenceBtn=view.findViewById(R.id.essenceBtn);
        mNewBtn=view.findViewById(R.id.newBtn);
        mNearBtn=view.findViewById(R.id.nearbyBtn);
        mNewBtn.setTextColor(Color.WHITE);
        mNearBtn.setTextColor(mDefaultColor);
        mEssenceBtn.setTextColor(mDefaultColor);

        myShowBtn=view.findViewById(R.id.my_show);
        newShowBtn=view.findViewById(R.id.new_show);

        mSwipeRefreshLayout=view.findViewById(R.id.show_layout_swipe_refresh);



        mShowListView=view.findViewById(R.id.show_recycler_view);
        layoutManager =new LinearLayoutManager(getContext().getApplicationContext());
        mShowListView.setLayoutManager(layoutManager);

    }

    /**
     * The first call for each view creates the adapter and loads "time". Later calls, from each
     * onResume, reload the sort of whichever tab is currently selected.
     */
    private void initData(){

        if(mShowListView.getAdapter() != null) {
            switch (mPrevButton) {
                case R.id.newBtn:
                    reloadData("time");
                    break;
                case R.id.essenceBtn:
                    reloadData("star");
                    break;
                case R.id.nearbyBtn:
                    reloadData("loc");
                    break;
                default:
                    break;
            }
            return;
        }

        mShowAdapter=new ShowAdapter(getActivity());
        mShowListView.setAdapter(mShowAdapter);
        reloadData("time");
    }

    private synchronized void reloadData(String sortType){
        // A call made while a request is pending is dropped, not queued. A tab switch during a
        // load therefore does not fetch the new sort.
        if(isLoading){
            return;
        }
        isLoading=true;
        mSwipeRefreshLayout.setRefreshing(true);
        Log.d(TAG,"loading data");
        // When offline, no callback will ever run, so the spinner and the flag are reset here
        // straight away.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "网络链接已经断开！", Toast.LENGTH_LONG
            ).show();
            mSwipeRefreshLayout.setRefreshing(false);
            isLoading=false;
            return;
        }

        RestApiService restApiService =ServiceGenerator.createService(RestApiService.class);
        String lat = pu.getString("lat");
        String lng = pu.getString("lng");
        // Missing coordinates are sent as 0. A stored value needs more than one character to be
        // parsed, so a one-character string such as "5" is also sent as 0.
        double latDouble = 0;
        double lngDouble = 0;
        if (lat != null && lat.length()>1)
            latDouble = Double.parseDouble(lat);
        if (lng != null && lng.length()>1)
            lngDouble = Double.parseDouble(lng);
        // Retrofit delivers the callback on the Android main thread, so it can touch the views
        // directly.
        restApiService.queryShowList(sortType,pu.getToken(), latDouble, lngDouble)
                .enqueue(new Callback<UserShow>() {
                    @Override
                    public void onResponse(Call<UserShow> call, Response<UserShow> response) {
                        // Retrofit gives a null body for any non-2xx response. A 401 therefore
                        // also falls into the null branch below, which clears the loading state.
                        // A fragment already gone has no activity for the relogin or the toast.
                        if(response.code() == 401 && getActivity() != null) {
                            GeneralUtil.relogin(getActivity());
                        }
                        UserShow us=response.body();
                        if(us==null){
                            if(getActivity() != null)
                                Toast.makeText(getActivity(),"没有查到数据",Toast.LENGTH_LONG).show();
                            mSwipeRefreshLayout.setRefreshing(false);
                            isLoading=false;
                            return;
                        }
                        // The whole response replaces the adapter's data; nothing is appended.
                        mShowAdapter.setmUserShow(us);
                        mShowAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        isLoading=false;
                        Log.d(TAG,"update success");
                    }

                    @Override
                    public void onFailure(Call<UserShow> call, Throwable t) {
                        // After a network or conversion failure the list keeps its previous
                        // contents, and only the spinner and the flag are reset.
                        mSwipeRefreshLayout.setRefreshing(false);
                        isLoading=false;
                        Log.e(TAG, Log.getStackTraceString(t));
                    }
                });
        return;
    }


    //---Listener---//

    private View.OnClickListener mTopButtonListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            int clickedId = v.getId();
            // Tapping the tab that is already selected neither reloads nor animates.
            if(clickedId == mPrevButton){
                return;
            }
            // Y stays 0 at both ends, so the indicator moves only sideways.
            float toX=0,fromX=0;
            float topY=0,fromY=0;
            //reset color
            String query="";
            // The first switch highlights the tapped tab and takes its X as the target. The second
            // dims the previously selected tab and takes its X as the start.
            switch (clickedId){
                case R.id.newBtn:
                    mNewBtn.setTextColor(Color.WHITE);
                    query="time";
                    toX=mNewBtn.getX();
                    break;
                case R.id.essenceBtn:
                    mEssenceBtn.setTextColor(Color.WHITE);
                    query="star";
                    toX=mEssenceBtn.getX();
                    break;
                case R.id.nearbyBtn:
                    mNearBtn.setTextColor(Color.WHITE);

                    query="loc";
                    toX=mNearBtn.getX();
                    break;
            }
            switch (mPrevButton){
                case R.id.newBtn:
                    mNewBtn.setTextColor(mDefaultColor);
                    fromX=mNewBtn.getX();
                    break;
                case R.id.essenceBtn:
                    mEssenceBtn.setTextColor(mDefaultColor);
                    fromX=mEssenceBtn.getX();
                    break;
                case R.id.nearbyBtn:
                    mNearBtn.setTextColor(mDefaultColor);
                    fromX=mNearBtn.getX();
                    break;
            }
            reloadData(query);
            moveImage(mAnimateImg,fromX,toX,fromY,topY);

            // Recorded last so that the second switch above still sees the old tab. The next
            // refresh, resume or visibility change then reloads this tab's sort.
            mPrevButton = clickedId;

        }
    };
    /**
     * Created in onCreateView; reloadData reads lat, lng and the token from it.
     */
    PreferencesUtil pu;
    @Override
    public void onClick(View v){
        // Both image buttons share this handler. Any other id would start WebActivity with no url
        // extra.
        Intent i=new Intent(getContext(),WebActivity.class);
        switch (v.getId()){
            case R.id.my_show:
                i.putExtra("url","http://app.example//show/zone");
                break;
            case R.id.new_show:
                i.putExtra("url","http://app.example/show/post");
                break;
        }
        startActivity(i);
    }

    //==========Listener===========//


    private int mPrevButton = R.id.newBtn;

    /**
     * Runs on every onResume. Each call sets the click and refresh listeners again, replacing the
     * previous ones.
     */
    private void initListener(){
        myShowBtn.setOnClickListener(this);
        newShowBtn.setOnClickListener(this);
        // Item clicks are accepted but do nothing. The long click returns false, so it is reported
        // as not consumed.
        mShowAdapter.setOnRecyclerViewListener(new ShowAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {


            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses the same id-to-sort mapping as initData, but falls back to time for an
                // unknown id.
                switch (mPrevButton) {
                    case R.id.newBtn:
                        reloadData("time");
                        break;
                    case R.id.essenceBtn:
                        reloadData("star");
                        break;
                    case R.id.nearbyBtn:
                        reloadData("loc");
                        break;
                    default:
                        reloadData("time");
                        break;
                }
            }
        });
        mNewBtn.setOnClickListener(mTopButtonListener);
        mEssenceBtn.setOnClickListener(mTopButtonListener);
        mNearBtn.setOnClickListener(mTopButtonListener);


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null adapter means onResume has not yet set up the views, so nothing is loaded. Once
        // it exists, becoming visible reloads the selected tab's sort through initData and
        // scrolls to the top.
        if(isVisibleToUser){
            if(mShowAdapter != null){
                initData();
                refreshUser();
                mShowListView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData must run before initListener, which uses the adapter that initData creates on
        // the first resume.
        initData();
        initListener();

    }

    //---util---//
    private void moveImage(ImageView view,float fromX, float toX,float fromY, float toY){
        // TranslateAnimation deltas are relative to the image's laid-out position, so the tab X
        // values act as offsets. Going from a tab at 0 to one at 200 moves the image 200 pixels
        // right of its own spot. setFillAfter keeps it drawn at the end point, but its layout
        // position does not change, so each later move starts from the previous tab's X.
        TranslateAnimation ta = new TranslateAnimation(fromX,
                toX,fromY,toY);
        ta.setDuration(300);
        ta.setFillAfter(true);
        view.startAnimation(ta);
        ta.startNow();
    }

    private void refreshUser() {
        RestApiService refreshUserService = ServiceGenerator
                .createService(RestApiService.class);

        // A separate local holder, which the callback captures to write the profile.
        final PreferencesUtil pu=new PreferencesUtil(getContext());
        refreshUserService.refreshUser(pu.getToken()).enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                // A 401 triggers relogin and stops here, leaving the stored profile as it was.
                if(response.code() == 401) {
                    if(getActivity() != null) GeneralUtil.relogin(getActivity());
                    return;
                }
                LoginBean body=response.body();
                // A missing body or a false result flag also leaves the preferences untouched.
                if(body==null||!body.isResult()){
                    if(getActivity() != null)
                        Toast.makeText(getActivity(),"没有查到数据",Toast.LENGTH_LONG).show();
                    return;
                }
                LoginBean.DataDictBean.UserBean mUser=body.getDataDict().getUser();
                pu.addString("login_status","true");
                pu.addString("login_user", mUser.getLoginName());
                pu.addString("display_name", mUser.getUserName());
                // The phone is written only when present, so an empty phone does not overwrite one
                // stored earlier.
                if(mUser.getUserPhone()!=null&& !mUser.getUserPhone().isEmpty()){
                    pu.addString("user_phone", mUser.getUserPhone());
                }

                // Type and id are stored as strings, since these preferences hold strings.
                pu.addString("login_user_type", String.valueOf(mUser.getUserType()));
                pu.addString("login_user_id", String.valueOf(mUser.getUserId()));
                Log.d(TAG,"resfresh user finished");

            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                Log.e(TAG, Log.getStackTraceString(t));
            }
        });

    }


}
