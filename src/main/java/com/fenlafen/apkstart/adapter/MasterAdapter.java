/*
 * Lists nearby masters in a RecyclerView, each row with avatar, a metre or kilometre distance,
 * name, shop address and creation date. The rows come from a static list that callers set
 * wholesale or extend page by page; nothing here notifies the RecyclerView, so callers must
 * refresh it after changing the data. Each holder keeps its bound index, and row clicks and long
 * clicks pass that index to the registered listener.
 */
package com.fenlafen.apkstart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.bean.MasterModel;
import com.fenlafen.apkstart.util.GeneralUtil;
import com.fenlafen.apkstart.util.PreferencesUtil;

import java.math.BigDecimal;
import java.util.List;

public class MasterAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every MasterAdapter instance and the static getter and setter share one list.
     */
    private static List<MasterModel.DataDictBean.DataBean.ListBean> mMasterList;
    private OnRecyclerViewListener onRecyclerViewListener;
    private Context mContext;

    /**
     * Static too: each constructor call overwrites the token for all instances.
     */
    private static String mToken = "";
    private static final String TAG = "MasterAdapter";

    public MasterAdapter(Context context) {
        this.mContext = context;
        this.mToken = new PreferencesUtil(context).getToken();
    }

    /**
     * Returns null until a list is set; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public MasterModel.DataDictBean.DataBean.ListBean getMasterData(int position) {
        if (mMasterList == null) {
            return null;
        }
        return mMasterList.get(position);
    }

    public static List<MasterModel.DataDictBean.DataBean.ListBean> getMasterList() {
        return mMasterList;
    }

    public static void setMasterList(List<MasterModel.DataDictBean.DataBean.ListBean> mMasterList) {
        MasterAdapter.mMasterList = mMasterList;
    }

    /**
     * The first call adopts the given list object itself, so later appends write into that
     * caller-owned list.
     */
    public void appendMasterList(List<MasterModel.DataDictBean.DataBean.ListBean> newItems) {
        if (mMasterList == null) {
            mMasterList = newItems;
        } else {
            mMasterList.addAll(newItems);
        }
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the full width and the fixed 220-pixel height are set here.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_list_item, null);
        v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 220));
        return new HomeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        initHomeViewHolder((HomeViewHolder) viewHolder, i);
    }

    private void initHomeViewHolder(HomeViewHolder holder, int i) {
        holder.position = i;
        MasterModel.DataDictBean.DataBean.ListBean master = mMasterList.get(i);
        if (master != null) {
            String photoURL = master.getUserPhoto();
            // An empty photo shows the default avatar, so a recycled row does not keep the
            // previous master's picture; a value without "http" is taken as a path on the avatar
            // host.
            if (!TextUtils.isEmpty(photoURL)) {
                if (!photoURL.contains("http")) photoURL = "http://avatars.example/" + photoURL;
                Glide.with(mContext).load(photoURL).into(holder.taskImage);
            } else {
                holder.taskImage.setImageResource(R.drawable.touxiang);
            }

            int distance = master.getDistance();
            String disDesc = "";
            // From 1000 up the metres become kilometres rounded half-up to two places: 1234 gives
            // 1.23, and 1500 gives 1.5 since the float drops the trailing zero; 999 stays "999"
            // with the metre suffix.
            if (distance >= 1000) {
                BigDecimal big = new BigDecimal(distance / 1000.0f);
                float kilometres = big.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                disDesc = String.valueOf(kilometres) + "公里";
                holder.shopOwner.setText(disDesc);
            } else {
                disDesc = String.valueOf(master.getDistance()) + "米";
                holder.shopOwner.setText(disDesc);
            }

            String taskName = master.getUserName();
            // Empty names and addresses are skipped, so those fields keep the text of a recycled
            // row.
            if (!TextUtils.isEmpty(taskName)) {
                holder.taskName.setText(taskName.trim());
            }

            String address = master.getShopAddress();
            if (!TextUtils.isEmpty(address)) {
                holder.taskLocation.setText(address.trim());
            }

            // The creation time is formatted through GeneralUtil.getMonthDate with a
            // year-month-day pattern.
            String dateDesc = GeneralUtil.getMonthDate(master.getCreateTime(), "yyyy-MM-dd");

            holder.timeDesc.setText(dateDesc);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows while no list is set.
        return mMasterList != null ? mMasterList.size() : 0;
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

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
}
