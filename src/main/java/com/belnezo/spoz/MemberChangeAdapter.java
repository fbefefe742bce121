/*
 * Feeds a RecyclerView from a list of MemberData and turns taps on a row, and on its edit, pair
 * and delete labels, into position callbacks for the owner. The owner should call setDatas before
 * any single-row update. setData and getData then replace and read entries in place, and
 * onBindViewHolder fills each inflated item_member row and registers its click handlers again.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.OnItemClickListener;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Locale;

/**
 * RecyclerView adapter for the member list; each row shows a 1-based number, the decoded name and
 * the total income, plus edit and delete actions (and pairing on the 30-player club).
 */
class MemberChangeAdapter extends RecyclerView.Adapter<MemberChangeAdapter.MyViewHolder>
{
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mInflater;
    private ArrayList<MemberData> memberDataArrayList;
    private Context context;

    private OnItemClickListener listener;
    private OnEditClickListener onEditClickListener;
    private OnPairClickListener onPairClickListener;
    private OnDeleteClickListener onDeleteClickListener;
    MemberChangeAdapter(Context context)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    void setOnItemClickListener(OnItemClickListener listener){this.listener = listener;}
    void setOnEditClickListener(OnEditClickListener onEditClickListener){this.onEditClickListener = onEditClickListener;}
    void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener){this.onDeleteClickListener = onDeleteClickListener;}
    void setOnPairClickListener(OnPairClickListener onPairClickListener){this.onPairClickListener = onPairClickListener;}



    /**
     * Returns the base adapter's default id, so this adapter supplies no stable ids.
     */
    @Override
    public long getItemId(int i)
    {
        return super.getItemId(i);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's later changes appear on
     * the next refresh. A null list makes getItemCount report zero.
     */
    void setDatas(ArrayList<MemberData> memberDataArrayList)
    {
        this.memberDataArrayList = memberDataArrayList;
        notifyDataSetChanged();
    }

    /**
     * Only the upper bound is checked. A null data or a position at or past the end is ignored,
     * and the list must already be set.
     */
    void setData(int position, MemberData data)
    {
        if(position < memberDataArrayList.size() && data != null)
        {
            memberDataArrayList.set(position,data);
            notifyItemChanged(position);
        }
    }

    /**
     * Returns null for a position at or past the end, which the edit handler in MemberChangeView
     * tests for.
     */
    MemberData getData(int position)
    {
        if(position >= memberDataArrayList.size())
            return null;
        else
            return (MemberData) memberDataArrayList.get(position);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.item_member, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        MemberData data = memberDataArrayList.get(position);


        // Rows are numbered from 1 with five zero-padded digits, so position 0 shows 00001 and
        // position 41 shows 00042.
        holder.noTv.setText(String.format(Locale.getDefault(), "%05d", position+1));
        holder.nameTv.setText(data.getName_Decode());
        holder.rewardTv.setText(String.valueOf(data.getTotalIncome()));


        // New listeners are attached on every bind, replacing those left on a recycled holder from
        // its previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read at click time through getAdapterPosition rather than taken
                // from the bind, so a row that moved since binding reports its current index.
                if (listener != null)
                    listener.onItemClick(holder.getAdapterPosition());
            }
        });

        holder.editTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onEditClickListener != null)
                    onEditClickListener.onEditClick(holder.getAdapterPosition());
            }
        });

        // Pairing a glove is offered only on the 30-player club, as MemberChangeView shows its
        // place section.
        holder.pair_tv.setVisibility(Global.IsCommunity30 ? View.VISIBLE : View.GONE);
        holder.pair_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onPairClickListener != null)
                    onPairClickListener.onPairClick(holder.getAdapterPosition());
            }
        });

        holder.delete_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onDeleteClickListener != null)
                    onDeleteClickListener.onDeleteClick(holder.getAdapterPosition());
            }
        });



    }


    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the RecyclerView can be attached before
        // setDatas is called.
        return memberDataArrayList == null ? 0 : memberDataArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.no_tv) TextView noTv;
        @BindView(R.id.name_tv) TextView nameTv;
        @BindView(R.id.reward_tv) TextView rewardTv;
        @BindView(R.id.edit_tv) TextView editTv;
        @BindView(R.id.delete_tv) TextView delete_tv;
        @BindView(R.id.pair_tv) TextView pair_tv;
        /**
         * Hides the base holder's itemView field and holds the same row view, assigned after
         * ButterKnife has bound the labels.
         */
        public View itemView;

        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            this.itemView = itemView;
        }

    }

    /**
     * Each callback receives the adapter position of the tapped row.
     */
    interface OnEditClickListener{
        void onEditClick(int position);
    }

    interface OnPairClickListener{
        void onPairClick(int position);
    }

    interface OnDeleteClickListener{
        void onDeleteClick(int position);
    }
}
