/*
 * Shows a feed of user posts in a RecyclerView, taken from the list nested in a UserShow. Each row
 * has an avatar, name, text, post time, comment and like counts, and a nested GridView of photos.
 * onBindViewHolder fills the row, sizes it to its photo rows through setGridAdapterData, and
 * attaches fresh click handlers bound to that item. The like icon's tag holds 0 or 1 for the liked
 * state. A click sends the opposite state to RestApiService.loveShow and, on a successful reply,
 * updates the item and, if the row still shows it, the row. Comment, avatar and name taps open
 * WebActivity pages, and grid taps open PhotoBrowseActivity.
 */
package com.fenlafen.apkstart.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.activity.PhotoBrowseActivity;
import com.fenlafen.apkstart.activity.WebActivity;
import com.fenlafen.apkstart.bean.ResultBean;
import com.fenlafen.apkstart.bean.UserShow;
import com.fenlafen.apkstart.service.RestApiService;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.GeneralUtil;
import com.fenlafen.apkstart.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ShowAdapter";

    private Activity mContext;
    /**
     * Every read walks getDataDict().getData().getList(), so once set, each of those levels must
     * be non-null; setting it alone does not refresh the view.
     */
    private UserShow mUserShow;

    private OnRecyclerViewListener onRecyclerViewListener;



    public UserShow getmUserShow() {
        return mUserShow;
    }

    public void setmUserShow(UserShow mUserShow) {
        this.mUserShow = mUserShow;
    }

    public ShowAdapter(Activity context){
        this.mContext = context;
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating: 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28 pixels.
     */
    private int dip2px(float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources()
                .getDisplayMetrics()) + 0.5f);
    }

    /**
     * 点击、长按监听
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_list_item, null);
        // 600 pixels is only a starting height; setGridAdapterData replaces it on every bind with
        // a height fitted to the photo count.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 600);
        view.setLayoutParams(lp);
        return new ShowViewHolder(view);
    }

    /**
     * 赋值
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShowViewHolder uiholder = (ShowViewHolder) holder;
        uiholder.position = position;
        // Captured as final so each listener below acts on the post bound here; the next bind of
        // this holder replaces all of them.
        final UserShow.DataDictBean.DataBean.ListBean item = mUserShow.getDataDict().getData().getList().get(position);
        if(item != null){
            uiholder.setGridAdapterData(item.getPiclist());
            uiholder.notifyGridAdapter();
        }

        //已经点过赞
        if(item.isStar()){
            uiholder.starImg.setImageResource(R.drawable.heart_blue);
            // The tag, 1 for liked and 0 for not, is the state the like click reads to choose
            // between liking and unliking.
            uiholder.starImg.setTag(1);
        }else {
            uiholder.starImg.setImageResource(R.drawable.heart);
            uiholder.starImg.setTag(0);
        }

        //已经点过评论
        if(item.isTalk()){
            uiholder.commentImg.setImageResource(R.drawable.comment_blue);
            uiholder.commentImg.setTag(1);
        }else {
            uiholder.commentImg.setImageResource(R.drawable.comment);
            uiholder.commentImg.setTag(0);
        }

        GeneralUtil.expandViewTouchDelegate(uiholder.starImg, 10, 10, 10, 10);
        GeneralUtil.expandViewTouchDelegate(uiholder.commentImg, 10, 10, 10, 10);

        uiholder.username.setText(item.getName());
        uiholder.userdesc.setText(item.getContent());
        uiholder.commentCount.setText(String.valueOf(item.getComment()));
        uiholder.setZan(item.getZan());
        String showdate = GeneralUtil.getDateInfo(item.getCreatetime());
        uiholder.time.setText(showdate);
        //如果没有http开头，加上图片服务器前缀
        String picUrl = item.getUserpic();
        if(!TextUtils.isEmpty(picUrl)){
            if(!picUrl.contains("http")){
                picUrl = "http://img.sample.example/" + picUrl;
            }
            Glide.with(mContext)
                    .load(picUrl)
                    .into(uiholder.avatar);
        }

        //评论
        uiholder.commentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cIntent = new Intent(mContext, WebActivity.class);
                // The post id goes into the comment page URL as the showid query value.
                cIntent.putExtra("url", "http://app.sample.example//show/comment?showid="+item.getId());
                mContext.startActivity(cIntent);
            }
        });

        //点赞
        uiholder.starImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RestApiService service = ServiceGenerator.createService(RestApiService.class);
                PreferencesUtil preferencesUtil = new PreferencesUtil(mContext);
                String authtoken = preferencesUtil.getToken();
                // Tag 0 means not liked yet, so the request sends zan 1 to like; tag 1 sends 0 to
                // unlike.
                final int iTag = (int) uiholder.starImg.getTag();
                int zan = iTag == 0 ? 1 : 0;
                service.loveShow(item.getId(), zan, authtoken).enqueue(new Callback<ResultBean>() {
                    @Override
                    public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                        if(response.code() == 401){ //授权已经过期，重新授权
                            GeneralUtil.relogin(mContext);
                        }
                        // The icon, tag and count change only when the server reports success. A
                        // failed or empty reply leaves the view as it was. The item keeps the new
                        // like and count for later binds; the row changes only while it still
                        // shows this item.
                        if(response.body() != null && response.body().isResult()){
                            // Clamped at zero: unliking an item whose count is already 0 gives
                            // max(0, -1) = 0.
                            item.setZan(Math.max(0, item.getZan() + (iTag == 0 ? 1 : -1)));
                            // The holder's position is overwritten on each rebind, so a mismatch
                            // with the item's index means the row now shows another post.
                            if(mUserShow.getDataDict().getData().getList().indexOf(item) != uiholder.position){
                                item.setStar(iTag == 0);
                            }else if(iTag == 0){
                                uiholder.starImg.setImageResource(R.drawable.heart_blue);
                                uiholder.starImg.setTag(1);
                                item.setStar(true);
                                uiholder.addZan();
                            }else {
                                uiholder.starImg.setImageResource(R.drawable.heart);
                                uiholder.starImg.setTag(0);
                                item.setStar(false);
                                uiholder.subZan();
                            }

                        }
                        Log.d(TAG, "update success");

                    }

                    @Override
                    public void onFailure(Call<ResultBean> call, Throwable t) {
                        Log.e(TAG, Log.getStackTraceString(t));
                    }
                });
            }
        });

        //点头像，打开用户秀界面
        uiholder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // Avatar and name taps both open the poster's zone page, keyed by the item's uid
                // rather than the post id.
                intent.putExtra("url", "http://app.sample.example//show/zone?userid="+item.getUid());
                mContext.startActivity(intent);
            }
        });

        //点用户名，打开用户秀界面
        uiholder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", "http://app.sample.example//show/zone?userid="+item.getUid());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero rows while no UserShow is set; once set, the nested list's size is the row count.
        return mUserShow != null ? mUserShow.getDataDict().getData().getList().size() : 0;
    }



    /**
     * An inner, non-static class, so it reads the adapter's mContext, dip2px and listener
     * directly.
     */
    class ShowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public int position;
        /**
         * Mirrors the number shown in favCount, so addZan and subZan can step it without parsing
         * the text.
         */
        private int zanCount = 0;

        public View rootView;
        public ImageView avatar;
        public TextView username;
        public TextView userdesc;
        public ImageView commentImg;
        public ImageView starImg;
        public TextView time;
        public TextView favCount;
        public TextView commentCount;
        public GridView photoGridView;
        private List<String> gridDataList;
        private PhotoGridAdapter gridAdapter;



        public ShowViewHolder(View view) {
            super(view);

            rootView = view.findViewById(R.id.show_list_item);
            avatar = view.findViewById(R.id.user_show_avatar);
            username = view.findViewById(R.id.show_user_name);
            userdesc = view.findViewById(R.id.show_user_desc);
            commentImg = view.findViewById(R.id.comment_icon);
            starImg = view.findViewById(R.id.fav_icon);
            time = view.findViewById(R.id.time_text);
            favCount = view.findViewById(R.id.fav_text);
            commentCount = view.findViewById(R.id.comment_text);
            photoGridView = view.findViewById(R.id.photo_grid);

            gridDataList = new ArrayList<>();
            // The grid adapter starts with the holder's empty list; setGridAdapterData later hands
            // it each post's own list.
            gridAdapter = new PhotoGridAdapter(mContext, gridDataList);
            photoGridView.setAdapter(gridAdapter);
            photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i(TAG, "click position:"+String.valueOf(position)+","+String.valueOf(id));
                    Intent intent = new Intent(mContext, PhotoBrowseActivity.class);
                    intent.putExtra("click_position", position);
                    // The cast needs the list last stored by setGridAdapterData to be an
                    // ArrayList, else ClassCastException; the browser opens at the tapped index
                    // within that post's photos.
                    intent.putStringArrayListExtra("url_array", (ArrayList<String>) gridDataList);
                    mContext.startActivity(intent);
                }
            });

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        /**
         * Reset from the item on every bind, since a recycled holder still carries the previous
         * post's count.
         */
        public void setZan(int zan){
            this.zanCount = zan;
            this.favCount.setText(String.valueOf(zanCount));
        }

        public void addZan(){
            this.zanCount += 1;
            this.favCount.setText(String.valueOf(zanCount));
        }

        public void subZan(){
            // Stops at zero and leaves the text unchanged, so the shown count never goes negative.
            if(this.zanCount < 1){
                return;
            }
            this.zanCount -= 1;
            this.favCount.setText(String.valueOf(zanCount));
        }

        /**
         * 设置数据到图片Grid
         */
        public void setGridAdapterData(List<String> data){
            // Stored so the grid click handler sends the photos of the post bound now; data must
            // not be null, since its size is read below.
            gridDataList = data;
            this.gridAdapter.setmUrlList(data);
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();

            // Rounds up to whole rows of three: 4 photos give 2 rows, 3 photos give 1.
            int gridRow = data.size() % 3 == 0 ? (data.size() / 3) : (data.size() / 3 + 1);
            // Four photos give 2*100 + 1*10 + 10 + 98 = 318 dp, each term converted separately;
            // zero photos give 0 rows and -10 + 10 + 98 = 98 dp.
            lp.height = gridRow * dip2px(100) + (gridRow - 1) * dip2px(10) + dip2px(10) + dip2px(98); // 图片间距为10dp
            rootView.setLayoutParams(lp);
        }

        /**
         * 图片Grid刷新
         */
        public void notifyGridAdapter(){
            // Called after setGridAdapterData in each bind so the grid redraws from the newly set
            // list.
            gridAdapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // Reports the index stored at bind time; with no listener the tap is ignored and a
            // long click returns false.
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }

    }
}
