/*
 * Feeds briefcase documents into a RecyclerView, one row each with name, send time, step name and
 * a status label looked up from the document state code. Rows are bound by index from a list held
 * in a static field, and each holder keeps its bound index so row clicks and long clicks reach the
 * registered listener with that index.
 */
package com.fenlafen.apkstart.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.bean.BriefcaseBean;

import java.util.HashMap;
import java.util.List;

public class BriefcaseAdapter extends RecyclerView.Adapter {

    /**
     * Static, so building another adapter replaces the list seen by every instance; getItemCount
     * reads it without a null check, so it must be set.
     */
    private static List<BriefcaseBean.RowsBean> briefcaseList;
    private OnRecyclerViewListener onRecyclerViewListener;
    private HashMap<Integer, String> bcStatus;

    public BriefcaseAdapter(List<BriefcaseBean.RowsBean> list) {
        briefcaseList = list;

        // Maps each state code from -3 to 3 to its label; a code outside that range finds no
        // entry.
        bcStatus = new HashMap<Integer, String>();
        bcStatus.put(-3, "未定义");
        bcStatus.put(-2, "草稿");
        bcStatus.put(-1, "撤销");
        bcStatus.put(0, "新建");
        bcStatus.put(1, "进行中");
        bcStatus.put(2, "中止");
        bcStatus.put(3, "结束");
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with no parent leaves the layout's root layout attributes unapplied, so
        // explicit params follow: full width and a fixed height of 220 pixels.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.briefcase_list_item, null);
        v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 220));
        return new BriefcaseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        BriefcaseViewHolder holder = (BriefcaseViewHolder) viewHolder;
        // Stored so the click handlers report the index this holder was last bound to.
        holder.position = i;
        BriefcaseBean.RowsBean briefcase = briefcaseList.get(i);
        // A null row skips all setters, leaving whatever the recycled holder showed before.
        if (briefcase != null) {
            holder.title.setText(briefcase.getDocName());
            holder.time.setText(briefcase.getSendTimeStr());
            holder.statusDesc.setText(briefcase.getAcStepName());
            holder.status.setText(bcStatus.get(briefcase.getDocState()));
        }
    }

    @Override
    public int getItemCount() {
        return briefcaseList.size();
    }

    /**
     * Callbacks receive the adapter index; the long-click result is returned to the view as
     * whether the event was consumed.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    class BriefcaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public int position;
        public TextView title;
        public TextView time;
        public TextView status;
        public TextView statusDesc;
        public ImageView avatar;
        public ImageView statusImg;
        public View rootView;

        public BriefcaseViewHolder(View view) {
            super(view);
            this.rootView = view.findViewById(R.id.briefcase_list_item);
            this.avatar = view.findViewById(R.id.shop_image);
            this.statusImg = view.findViewById(R.id.user_status_img);
            // itemView is the view passed to super, so this lookup matches the others.
            this.time = itemView.findViewById(R.id.shop_comment);
            this.title = view.findViewById(R.id.shop_name);
            this.status = view.findViewById(R.id.shop_desc);
            this.statusDesc = view.findViewById(R.id.shop_items);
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
