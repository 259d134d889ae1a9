/*
 * Shows orders in a RecyclerView in one of two row styles, picked once by the type given to the
 * constructor: TYPE_HOME rows show picture, title, address, distance and date, while TYPE_ORDER
 * rows show picture, title, owner, release time and a favourite star. The rows are read from a
 * static list that callers set or extend and then refresh the view themselves. Tapping the star
 * area in an order row sends a favourite edit through the Retrofit RestApiService with the stored
 * token, and the reply updates the order's favourite id, the star and a toast. Holders keep their
 * bound index and forward row clicks and long clicks with it to the registered listener.
 */
package com.fenlafen.apkstart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.bean.OrderModel;
import com.fenlafen.apkstart.bean.ResultBean;
import com.fenlafen.apkstart.service.RestApiService;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.GeneralUtil;
import com.fenlafen.apkstart.util.PreferencesUtil;

import java.math.BigDecimal;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderAdapter extends RecyclerView.Adapter {

    /**
     * Values for the constructor's type argument; they choose the row layout and holder for every
     * row, not per item.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_ORDER = 2;
    /**
     * Static, so all OrderAdapter instances share this list and setmOrderList or appendOrderList
     * through one affects every other.
     */
    private static List<OrderModel.DataDictBean.DataBean.ListBean> mOrderList;
    private OnRecyclerViewListener onRecyclerViewListener;
    private Context mContext;

    /**
     * Static and overwritten by each constructor call; it is the token sent with every favourite
     * edit.
     */
    private static String mToken = "";
    private static final String TAG = "OrderAdapter";
    private int type;

    public OrderAdapter(Context context, int type) {
        this.mContext = context;
        this.mToken = new PreferencesUtil(context).getToken();
        this.type = type;
    }

    /**
     * Null until a list is set; an out-of-range index throws IndexOutOfBoundsException.
     */
    public OrderModel.DataDictBean.DataBean.ListBean getOrderData(int position) {
        if (mOrderList == null) {
            return null;
        }
        return mOrderList.get(position);
    }

    public static List<OrderModel.DataDictBean.DataBean.ListBean> getmOrderList() {
        return mOrderList;
    }

    /**
     * Replacing the list here does not notify any adapter; callers refresh the view.
     */
    public static void setmOrderList(List<OrderModel.DataDictBean.DataBean.ListBean> mOrderList) {
        OrderAdapter.mOrderList = mOrderList;
    }

    /**
     * The first call adopts the given list object, so later appends grow that caller's list; the
     * view is not notified here.
     */
    public void appendOrderList(List<OrderModel.DataDictBean.DataBean.ListBean> newItems) {
        if (mOrderList == null) {
            mOrderList = newItems;
        } else {
            mOrderList.addAll(newItems);
        }
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        if (type == TYPE_HOME) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_list_item, null);
        } else if (type == TYPE_ORDER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_list_item, null);
        }

        // Inflated with no parent, so full width and a fixed 220-pixel height are set here.
        v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 220));

        if (type == TYPE_HOME) {
            return new HomeViewHolder(v);
        } else {
            return new OrderViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Must agree with onCreateViewHolder: TYPE_ORDER holders are OrderViewHolder and TYPE_HOME
        // ones HomeViewHolder, or the cast fails.
        if (type == TYPE_ORDER) {
            initOrderViewHolder((OrderViewHolder) viewHolder, i);
        } else {
            initHomeViewHolder((HomeViewHolder) viewHolder, i);
        }
    }

    private void initOrderViewHolder(final OrderViewHolder uiholder, int i) {
        uiholder.position = i;
        // The bean is captured final so the star callback updates this order even after the holder
        // moves on.
        final OrderModel.DataDictBean.DataBean.ListBean bean = mOrderList.get(i);
        if (bean != null) {
            String picURL = null;
            String pictures = bean.getPic();
            // A picture value without "http" is taken as a path on the image host; with no picture
            // the type id 1 to 4 picks a category drawable.
            if (!TextUtils.isEmpty(pictures)) {
                picURL = pictures;
                if (!picURL.contains("http")) {
                    picURL = "http://images.example/" + picURL;
                }
                Glide.with(mContext).load(picURL).into(uiholder.taskImage);
            } else {
                // A type id outside 1 to 4 sets no image, so the view keeps what the recycled row
                // showed.
                int type = bean.getTypeid();
                switch(type) {
                    case 1:
                        uiholder.taskImage.setImageResource(R.drawable.ca_weixiu);
                        break;
                    case 2:
                        uiholder.taskImage.setImageResource(R.drawable.ca_zhuangxiu);
                        break;
                    case 3:
                        uiholder.taskImage.setImageResource(R.drawable.ca_anzhuang);
                        break;
                    case 4:
                        uiholder.taskImage.setImageResource(R.drawable.ca_jiazheng);
                        break;
                }
            }
            // Any positive favourite id counts as favourited and shows the blue star.
            if (bean.getFavoriteId() > 0) {
                uiholder.favImage.setImageResource(R.drawable.star_blue);
            } else {
                uiholder.favImage.setImageResource(R.drawable.star);
            }

            uiholder.taskName.setText(bean.getTitle());
            String dateDesc = GeneralUtil.getMonthDate(bean.getCreatetime(), "MM-dd HH:mm");
            uiholder.releaseTime.setText("发布于:"+ dateDesc);
            uiholder.shopOwner.setText(bean.getOwnername());

            // Set on every bind, which replaces the listener from the holder's previous bind, so a
            // tap always targets the bean bound last.
            uiholder.favClickArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabled until the reply or failure arrives, so repeated taps do not send
                    // overlapping edits.
                    uiholder.favClickArea.setClickable(false);

                    ServiceGenerator.createService(RestApiService.class)
                            .editFav(1, 3, bean.getId(), -1, mToken).enqueue(new Callback<ResultBean>() {
                        @Override
                        public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                            // A 401 hands off to GeneralUtil.relogin and ends the callback.
                            if (response.code() == 401) {
                                GeneralUtil.relogin(mContext);
                                return;
                            } else {
                                ResultBean resultBean = response.body();
                                // The order keeps its new state for later binds; the star changes
                                // only while the row still shows this order. The answer names no
                                // favourite id, so 1 stands for one.
                                if (resultBean != null && resultBean.isResult()) {
                                    // indexOf matches the captured bean by equals; if the holder
                                    // has since been rebound, say from row 3 to row 10 after
                                    // scrolling, indexOf gives 3 against position 10 and the star
                                    // is left alone.
                                    boolean shown = mOrderList.indexOf(bean) == uiholder.position;
                                    if (resultBean.getCode() == 200) { //success
                                        bean.setFavoriteId(1);
                                        if (shown) uiholder.favImage.setImageResource(R.drawable.star_blue);
                                    } else if (resultBean.getCode() == 100) { // cancel success
                                        bean.setFavoriteId(0);
                                        if (shown) uiholder.favImage.setImageResource(R.drawable.star);
                                    }
                                }

                                // The toast shows the server's info for any parsed body, whatever
                                // the code; other codes change neither bean nor star.
                                if (resultBean != null) {
                                    Toast.makeText(mContext, resultBean.getInfo(), Toast.LENGTH_SHORT).show();
                                }
                                Log.d(TAG, "edit fav success");
                            }

                            uiholder.favClickArea.setClickable(true);
                        }

                        @Override
                        public void onFailure(Call<ResultBean> call, Throwable t) {
                            Log.e(TAG, Log.getStackTraceString(t));
                            uiholder.favClickArea.setClickable(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Fills a TYPE_HOME row with the same picture fallback as order rows, plus distance, address
     * and date.
     */
    private void initHomeViewHolder(HomeViewHolder holder, int i) {
        holder.position = i;
        OrderModel.DataDictBean.DataBean.ListBean order = mOrderList.get(i);
        if (order != null) {
            String picURL = null;
            String pictures = order.getPic();
            if (!TextUtils.isEmpty(pictures)) {
                picURL = pictures;
                if (!picURL.contains("http")) picURL = "http://images.example/" + picURL;
                Glide.with(mContext).load(picURL).into(holder.taskImage);
            } else {
                int type = order.getTypeid();
                switch(type) {
                    case 1:
                        holder.taskImage.setImageResource(R.drawable.ca_weixiu);
                        break;
                    case 2:
                        holder.taskImage.setImageResource(R.drawable.ca_zhuangxiu);
                        break;
                    case 3:
                        holder.taskImage.setImageResource(R.drawable.ca_anzhuang);
                        break;
                    case 4:
                        holder.taskImage.setImageResource(R.drawable.ca_jiazheng);
                        break;
                }
            }

            // At 1000 metres and above the value becomes kilometres rounded half-up to two places,
            // so 2500 shows 2.5 with the kilometre suffix and 800 shows 800 with the metre suffix.
            int distance = order.getDistance();
            String disDesc = "";
            if (distance >= 1000) {
                BigDecimal big = new BigDecimal(distance / 1000.0f);
                float kilometres = big.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                disDesc = String.valueOf(kilometres) + "公里";
                holder.shopOwner.setText(disDesc);
            } else {
                disDesc = String.valueOf(order.getDistance()) + "米";
                holder.shopOwner.setText(disDesc);
            }

            holder.taskName.setText(order.getTitle());
            // Title and address are set as given, without trimming or empty checks.
            holder.taskLocation.setText(order.getAddress());
            // Home rows format the creation time through GeneralUtil.getDateInfo, unlike the
            // month-date pattern of order rows.
            String dateDesc = GeneralUtil.getDateInfo(order.getCreatetime());
            holder.timeDesc.setText(dateDesc);
        }
    }

    @Override
    public int getItemCount() {
        // Zero while no list is set.
        return mOrderList != null ? mOrderList.size() : 0;
    }

    /**
     * The long-click result tells the view whether the event was consumed.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * Holder for TYPE_HOME rows; position is updated on each bind and reported by the row's click
     * and long-click handlers.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public int position;
        public ImageView taskImage;
        public TextView taskName;
        public TextView taskLocation;
        public TextView shopOwner;
        public TextView timeDesc;
        public View rootView;

        public HomeViewHolder(View view) {
            super(view);
            this.rootView = view.findViewById(R.id.home_list_item);
            this.taskImage = view.findViewById(R.id.task_image);
            this.taskName = view.findViewById(R.id.task_name);
            this.taskLocation = view.findViewById(R.id.location_text);
            this.shopOwner = view.findViewById(R.id.shop_owner);
            this.timeDesc = view.findViewById(R.id.date_text);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }
    }

    /**
     * Holds an order row; clicks on the whole row go to the listener, while the star area gets its
     * own listener at bind time.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public int position;
        public ImageView taskImage;
        public TextView taskName;
        public ImageView favImage;
        public RelativeLayout favClickArea;
        public TextView shopOwner;
        public TextView releaseTime;
        public View rootView;

        public OrderViewHolder(View view) {
            super(view);
            this.rootView = view.findViewById(R.id.order_list_item);
            this.taskImage = view.findViewById(R.id.task_image);
            this.taskName = view.findViewById(R.id.task_name);
            // The favourite star lives in the view with id location_img.
            this.favImage = view.findViewById(R.id.location_img);
            this.favClickArea = view.findViewById(R.id.fav_click_area);
            this.shopOwner = view.findViewById(R.id.txt_dianzhu);
            this.releaseTime = view.findViewById(R.id.release_time);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }
    }
}
