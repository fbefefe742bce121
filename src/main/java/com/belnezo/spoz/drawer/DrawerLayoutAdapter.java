/*
 * Binds a list of DrawerData to item_drawer rows, showing each entry's icon and title and
 * reporting row clicks by position to one OnMenuClickListener. On TOP and OTT builds rows are made
 * focusable and change background as focus moves, so they can be stepped through by key; on other
 * builds each row's background is set to the primary color once, when its holder is created. The
 * listener is copied into a holder only when it is bound, so setting it later reaches only rows
 * bound afterwards.
 */
package com.belnezo.spoz.drawer;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.List;

class DrawerLayoutAdapter extends RecyclerView.Adapter<DrawerLayoutAdapter.DefaultMenuHolder> {

    private List<DrawerData> list;
    private LayoutInflater inflater;
    private Context context;

    /**
     * One listener shared by all rows; each holder keeps the copy it received at its last bind.
     */
    private OnMenuClickListener onMenuClickListener;

    DrawerLayoutAdapter(Context context, List<DrawerData> list) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }
    void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    @Override
    public DefaultMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new DefaultMenuHolder(inflater.inflate(R.layout.item_drawer, parent,false));
    }

    @Override
    public void onBindViewHolder(DefaultMenuHolder holder, int position) {
        // The position passed here is captured by the row's click handler at bind time.
        holder.setData(list.get(position),position);
        holder.listener=onMenuClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return list==null?0:list.size();
    }

    /**
     * Caches the three views of one row along with the listener from its last bind.
     */
    class DefaultMenuHolder extends RecyclerView.ViewHolder {
        private RelativeLayout bg_iv;
        private ImageView itemIconIv;
        private TextView itemTitleTv;
        private DrawerLayoutAdapter.OnMenuClickListener listener;
        DefaultMenuHolder(View itemView) {
            super(itemView);

            bg_iv = itemView.findViewById(R.id.bg_iv);
            itemIconIv =  itemView.findViewById(R.id.icon_iv);
            itemTitleTv =  itemView.findViewById(R.id.title_tv);

            // Focusable also in touch mode, so the row can take focus on TOP and OTT builds even
            // after touch input.
            if(Global.IsTOP || Global.IsOTT) {
                itemView.setFocusable(true);
                itemView.setFocusableInTouchMode(true);
            } else {
                // 依照不同Android版本選色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Context.getColor(int) exists from API 23; older versions take the color
                    // resource as a background resource instead.
                    bg_iv.setBackgroundColor(MyVariable.NowActivity.getColor(R.color.colorPrimary));
                } else {
                    bg_iv.setBackgroundResource(R.color.colorPrimary);
                }
            }
        }

        private void setData(DrawerData data, final int position) {
            itemIconIv.setImageResource(data.getImageRes());
            itemTitleTv.setText(data.getItemName());

            if(Global.IsTOP || Global.IsOTT) {
                // 當ItemView獲得焦點時，使用shape_focused_drawer_view的背景
                // 當ItemView失去焦點時，恢復為一般背景色
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            itemView.setBackgroundResource(R.drawable.shape_focused_drawer_view);
                        } else {
                            if(Global.IsTOP || Global.IsOTT) {
                                itemView.setBackgroundColor(context.getResources().getColor(R.color.browser_actions_text_color));
                            } else {
                                itemView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        }

                    }
                });
            }
            // Also replaced on each bind, so a reused holder reports its newest position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks before a listener has reached this holder do nothing.
                    if (listener!=null)
                        listener.onClickPosition(position);
                }
            });
        }
    }

    /**
     * Receives the adapter position of the clicked row.
     */
    interface OnMenuClickListener {
        void onClickPosition(int position);
    }

}
