/*
 * Shows a list of shop entries in a RecyclerView, each row with a Glide-loaded picture, a name, a
 * description and two counts. The list lives in a static field, so every ShopAdapter instance and
 * the static getter and setter share one list, and appendShopList grows it page by page.
 * onBindViewHolder copies the row index into the holder. The holder's click and long-click
 * handlers pass that index to the registered OnRecyclerViewListener, which can fetch the entry
 * back through getShopData.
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
import com.fenlafen.apkstart.bean.ShopModel;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter{

    private Context mContext;
    /**
     * Static, so replacing it through setmShopList or appending to it changes what every adapter
     * of this class shows; null means zero rows.
     */
    private static List<ShopModel.DataDictBean.DataBean.ListBean> mShopList;

    private OnRecyclerViewListener onRecyclerViewListener;

    public ShopAdapter(Context context){
        this.mContext = context;
    }

    public static List<ShopModel.DataDictBean.DataBean.ListBean> getmShopList() {
        return mShopList;
    }

    /**
     * Returns null only while no list is set; a position outside the list makes List.get throw
     * IndexOutOfBoundsException.
     */
    public ShopModel.DataDictBean.DataBean.ListBean getShopData(int position){
        if(mShopList == null){
            return null;
        }
        return mShopList.get(position);
    }

    public static void setmShopList(List<ShopModel.DataDictBean.DataBean.ListBean> mShopList) {
        ShopAdapter.mShopList = mShopList;
    }

    /**
     * 追加新数据
     * @param newList
     */
    public void appendShopList(List<ShopModel.DataDictBean.DataBean.ListBean> newList) {
        // When no list is set, the given list object itself becomes the shared list, so later
        // appends add into the caller's list. Nothing here notifies the RecyclerView.
        if(mShopList == null){
            mShopList = newList;
        }else {
            mShopList.addAll(newList);
        }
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
        // Inflated without a parent, the root loses its XML layout parameters, so they are set in
        // code: full width and 220 raw pixels, not scaled by density.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_item, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 220);
        view.setLayoutParams(lp);
        return new ShopViewHolder(view);
    }

    /**
     * 赋值
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShopViewHolder shopHolder = (ShopViewHolder) holder;
        // Kept for the click handlers, which report this bind-time index.
        shopHolder.position = position;

        ShopModel.DataDictBean.DataBean.ListBean item = mShopList.get(position);
        if(item != null){
            //如果没有http开头，加上图片服务器前缀
            String picUrl = item.getShoppic();
            if(!TextUtils.isEmpty(picUrl)){
                // Any URL containing http is left alone, so http and https both pass; a relative
                // path such as shops/a.jpg becomes the image server prefix plus shops/a.jpg.
                if(!picUrl.contains("http")){
                    picUrl = "http://img.sample.example/" + picUrl;
                }
                Glide.with(mContext)
                        .load(picUrl)
                        .into(shopHolder.shopImage);
            } else {
                // Clearing stops a recycled row from keeping the previous shop's picture or a load
                // still in flight.
                Glide.with(mContext).clear(shopHolder.shopImage);
            }
            shopHolder.shopName.setText(item.getShopname());
            // A null description empties the text a recycled holder showed before.
            if(item.getShopdesc() != null){
                shopHolder.shopDesc.setText(item.getShopdesc());
            } else {
                shopHolder.shopDesc.setText("");
            }
            // String.valueOf keeps a numeric count from reaching setText(int), which would treat
            // it as a string resource id.
            shopHolder.shopItems.setText(String.valueOf(item.getProdqty()));
            shopHolder.shopComments.setText(String.valueOf(item.getCommentqty()));
        }
    }

    @Override
    public int getItemCount() {
        return mShopList != null ? mShopList.size() : 0;
    }

    class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public int position;

        public View rootView;
        public ImageView shopImage;
        public TextView shopName;
        public ImageView statusImg;
        public TextView shopComments;
        public TextView shopItems;
        public TextView shopDesc;

        public ShopViewHolder(View view) {
            super(view);

            rootView = view.findViewById(R.id.shop_list_item);
            shopImage = view.findViewById(R.id.shop_image);
            statusImg = view.findViewById(R.id.user_status_img);
            shopComments = itemView.findViewById(R.id.shop_comment);
            shopName = view.findViewById(R.id.shop_name);
            shopDesc = view.findViewById(R.id.shop_desc);
            shopItems = view.findViewById(R.id.shop_items);

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener the tap is ignored, and a long click returns false so it is not
            // consumed.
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
