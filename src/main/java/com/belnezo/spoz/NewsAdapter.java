/*
 * Supplies a RecyclerView with news rows inflated from item_news; each row's views are bound by
 * ButterKnife in its holder.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    private LayoutInflater mInflater;

    NewsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout parameters.
        View view = mInflater.inflate(R.layout.item_news, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Every row gets the same fixed date text, whatever its position.
        holder.dateTv.setText("2018/01/01");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // Always reports ten rows, independent of any data.
        return 10;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date_tv)
        TextView dateTv;
        @BindView(R.id.image_iv)
        ImageView imageIv;

        MyViewHolder(View view) {
            super(view);
            // Fills dateTv and imageIv through NewsAdapter$MyViewHolder_ViewBinding.
            ButterKnife.bind(this, view);
        }
    }

}
