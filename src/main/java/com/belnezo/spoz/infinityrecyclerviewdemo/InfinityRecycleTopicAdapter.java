/*
 * Feeds topic cards to a RecyclerView, sizing each card from the screen proportions and showing a
 * preview image, name, introduction and an optional buy label. setProportion must be called before
 * cards are created, because onCreateViewHolder picks myScale from ScalingW/ScalingH and the
 * ViewHolder constructor reads both to set the card width. On each bind the card gets its data and
 * a cached bitmap from the app files directory. If no bitmap is there, it gets a placeholder and a
 * one-time download request. On TOP/OTT builds it also gets focus wiring for remote navigation.
 * Clicks go to static listeners, while focus changes go to a per-instance listener that also links
 * the activity's back and courses views to the focused card.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.MultiLanguageData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.util.ArrayList;

public class InfinityRecycleTopicAdapter extends RecyclerView.Adapter<InfinityRecycleTopicAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Static, so the item and buy listeners are shared by all adapter instances; setting one on
     * any adapter replaces it for every other.
     */
    private static OnItemClickListener onItemClickListener;
    private static OnBuyClickListener onBuyClickListener;
    private OnScrollPositionListener mOnScrollPositionListener;
    private Context context=null;
    private ArrayList<TopicAreaDate> topicAreaDates = new ArrayList<>();
    /**
     * Shared with every ViewHolder: only the first holder to run setFocus becomes firstOpenFocus
     * and takes focus.
     */
    private boolean firstBuild=true;
    /**
     * Topics whose image download was already requested; entries are matched by PK and never
     * removed here, so each PK triggers at most one request per adapter.
     */
    private ArrayList<TopicAreaDate> waitDownloadItem = new ArrayList<>();
    private boolean IsLogin=false;
    /**
     * Counts holders created on TOP/OTT builds, giving each new button an id offset one higher
     * than the previous one.
     */
    private int isort=0;
    /**
     * Extra width factor, used by the ViewHolder only when ScalingW is exactly 1.
     */
    private float myScale=1.15f;
    private Button firstOpenFocus;
    private ImageView activityBackItem;
    private TextView activityCoursesItem=null;
    private OnFocusPositionListener mOnFocusPositionListener;
    /**
     * Reference screen size; ScalingW and ScalingH are the real size divided by these.
     */
    public  int Ref_width =1280;
    public  int Ref_height =600;
    public  float ScalingW =0;
    public  float ScalingH =0;
    private int PWidth;
    private int PHeight=0;
    private float Prac_density=0;
    private String path;


    public InfinityRecycleTopicAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
        this.context=context;
        path = String .valueOf(context.getFilesDir().getAbsolutePath());
    }
    public InfinityRecycleTopicAdapter(Context context, ArrayList<TopicAreaDate> topicAreaDates)
    {
        mInflater = LayoutInflater.from(context);
        this.context=context;
        path = String .valueOf(context.getFilesDir().getAbsolutePath());
        this.topicAreaDates =topicAreaDates;
    }
    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        this.mOnScrollPositionListener = listener;
    }
    public void setOnFocusPositionListener(OnFocusPositionListener listener) {
        this.mOnFocusPositionListener = listener;
    }

    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position,String mTitle) ;
    }
    public interface OnFocusPositionListener {
        void onFocusToPosition(View view, int position);
    }
    public interface OnBuyClickListener {
        void onBuyClick(View view, TopicAreaDate topicAreaDate);
    }
    public void setOnBuyClickListener(OnBuyClickListener listener) {
        InfinityRecycleTopicAdapter.onBuyClickListener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, TopicAreaDate topicAreaDate ,int level);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        InfinityRecycleTopicAdapter.onItemClickListener = listener;
    }
    /**
     * Returns the index of the topic whose PK equals GetPK, and -1 otherwise.
     */
    public int getItemPosition(int GetPK){
        for (int i = 0; i < topicAreaDates.size(); i++) {
            if(topicAreaDates.get(i).getPK() ==GetPK ) {
                return i;
            }
        }
        return -1;
    }
    /**
     * On TOP/OTT builds a non-empty current list blocks replacement, while an empty current list
     * is replaced even by another empty list.
     */
    public void setUpdateAdapter(ArrayList<TopicAreaDate> topicAreaDates) {
        if(Global.IsTOP || Global.IsOTT) {
            // TOP/OTT builds only take the first non-empty list
            if (this.topicAreaDates.size() <= 0) {
                this.topicAreaDates = topicAreaDates;
                notifyDataSetChanged();
            }
        }else {
            this.topicAreaDates = topicAreaDates;
            notifyDataSetChanged();
        }
    }
    /**
     * Always replaces the list, unlike setUpdateAdapter on TOP/OTT builds.
     */
    public void setUpdateAdapter_M(ArrayList<TopicAreaDate> topicAreaDates) {
            this.topicAreaDates = topicAreaDates;
            notifyDataSetChanged();
    }
    /**
     * Rebinds all cards so setTopicAreaDate recomputes buy_tv visibility from the current IsLogin
     * and purchase flags.
     */
    public void setUpdateBuyState() {
        notifyDataSetChanged();
    }
    /**
     * Takes effect on the next bind only; call setUpdateBuyState to refresh the visible cards.
     */
    public void setIsLogin(boolean IsLogin) {
        this.IsLogin=IsLogin;

    }

    @NonNull
    @Override
    public InfinityRecycleTopicAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.layout_topic_item, parent, false);
        // Each created holder gets a distinct button id, the itemView id plus isort, so focus
        // links between cards can name it.
        if(Global.IsTOP || Global.IsOTT) {
            isort++;
            final ViewHolder vh = new ViewHolder(itemView);
            vh.setBtnFocusedId(itemView.getId(), isort);
            return vh;
        }else{
            // The chain sets myScale from the width-to-height ratio. Ratios of 3.7 and up, and
            // ratios from 1.6 up to 2.84, return early and leave myScale unchanged. For example,
            // 1920x1080 gives 1.5/1.8 ≈ 0.83, which is at most 0.9, so myScale becomes about 0.42.
            // Before setProportion runs both values are 0, the ratio is NaN, every comparison
            // fails and myScale becomes 1.2.
            if(ScalingW /ScalingH  >=3.7f)
            {
                Prac_density=1f;
                return new ViewHolder(itemView);
            }

            else if(ScalingW /ScalingH >=3.4f)
                myScale =1.15f;
            else if(ScalingW /ScalingH >3.04f)
                myScale =1.8f;
            else if(ScalingW /ScalingH >2.9f)
                myScale =1.5f;
            else if(ScalingW /ScalingH >2.85f)
                myScale =1.7f;
            else if(ScalingW /ScalingH >2.84f)
                myScale =1.3f;
            else if(ScalingW /ScalingH >=1.6)
            {
                Prac_density=1.3f;
                return new ViewHolder(itemView);
            }
            else if(ScalingW /ScalingH >=1.5)
                myScale=1.2f;
            else if(ScalingW /ScalingH <=0.9)
                myScale=ScalingW /ScalingH/2;
            else
                myScale=1.2f;

            if(MyVariable.deBugMode)Log.d("LULU","scale:"+ScalingW /ScalingH+"    myScale:"+ myScale);

            return new ViewHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull InfinityRecycleTopicAdapter.ViewHolder holder, int position) {

        // Left and right focus targets are the neighbouring adapter positions used as view ids.
        // The first card gets no left target here and the last card no right target.
        if(position!=0) {
            //將自己設為prev
            holder.focused_im.setNextFocusLeftId(holder.getAdapterPosition() - 1);
            if(position<topicAreaDates.size()-1)
                holder.focused_im.setNextFocusRightId(holder.getAdapterPosition() + 1);
        }


        boolean IsInWait=false;
        TopicAreaDate data =topicAreaDates.get(position);
        MultiLanguageData topicName =data.getCurrentTopicName();
        MultiLanguageData topicInfo =data.getCurrentTopicIntroduction();

        if(context==null)
            context= MyVariable.NowActivity.getApplicationContext();


        // Preview images live under the app files directory at the topic's relative path.
        // decodeFile yields null when the file is absent or cannot be decoded.
        String bitmapPath = path + "/" + data.getPath(); //瀏覽圖位置
        Bitmap mBmpTmp = BitmapFactory.decodeFile(bitmapPath);

        holder.setTopicAreaDate(data);
        holder.setPosition(position);


        // A download is requested only if no queued topic shares this PK, so rebinding the same
        // card while scrolling does not start repeated downloads.
        if(mBmpTmp == null){//等待下載隊列是否有
            for(TopicAreaDate mTopicAreaDate:waitDownloadItem){
                if(mTopicAreaDate.getPK() == data.getPK()){
                    IsInWait = true;
                    break;
                }
            }
            if(!IsInWait){
                waitDownloadItem.add(data);
                holder.setReDownloadImage(data);
            }

        }

        // Called even when the bitmap is null, so the placeholder is shown and any undecodable
        // file at that path is deleted.
        holder.setItem_background_iv(mBmpTmp,bitmapPath);
        holder.setTopic_tv(topicName);
        holder.setInfo_tv(topicInfo);

        // Only TOP/OTT builds make the card button focusable; other builds switch focus off for
        // the card button and the buy label.
        if(Global.IsTOP || Global.IsOTT)
        {
            holder.setFocus();
        }else {
            holder.setCloseFocus();
        }

    }

    public void setActivityBackButtonId(ImageView activityBackItem) {
        this.activityBackItem=activityBackItem;
    }
    public void setActivityCoursesButtonId(TextView activityCoursesItem) {
        this.activityCoursesItem=activityCoursesItem;
    }

    /**
     * Requires a prior setFocus on a TOP/OTT build, which is what assigns firstOpenFocus.
     */
    public void setFirstFocus()
    {
        firstOpenFocus.requestFocus();
    }
    @Override
    public int getItemCount() {
        return topicAreaDates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.focused_im)
        Button focused_im;

        @BindView(R.id.topic_tv)
        TextView topic_tv;

        @BindView(R.id.item_background_iv)
        ImageView item_background_iv;

        @BindView(R.id.info_tv)
        TextView info_tv;

        @BindView(R.id.buy_tv)
        TextView buy_tv;

        /**
         * Adapter position from the last bind, passed to the click and focus listeners.
         */
        private int position = 0;

        private TopicAreaDate myDate;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Width is a fraction of the scaled reference width. OTT at ScalingW 1.5 gives
            // 1280*1.5/2 = 960. Otherwise ScalingW 1 with myScale 1.15 gives 1280*1.15/1.4 ≈ 1051,
            // and ScalingW 1.5 gives 1280*1.5/1.4 ≈ 1371.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if(Global.IsOTT) {
                layoutParams.width = (int) (Ref_width * ScalingW  / 2);
            }else {
                if (ScalingW == 1)
                    layoutParams.width = (int) (Ref_width * ScalingW * myScale / 1.4);
                else
                    layoutParams.width = (int) (Ref_width * ScalingW / 1.4);
            }
            itemView.setLayoutParams(layoutParams);
        }

        /**
         * The buy label shows only for a logged-in user on a paid, unbought topic outside
         * community builds; only then does the card button move focus down to it. Listeners are
         * reattached on every bind.
         */
        public void setTopicAreaDate(TopicAreaDate mTopicAreaDate){
            myDate = mTopicAreaDate;
            if(myDate.getIs_free() ==1 || !IsLogin){
                buy_tv.setVisibility(View.INVISIBLE);
            }else{//付費
                if(myDate.getIs_Buy()==1 || Global.IsCommunity ) {//已購買
                    buy_tv.setVisibility(View.INVISIBLE);
                }else {//未購買
                    buy_tv.setVisibility(View.VISIBLE);
                    focused_im.setNextFocusDownId(buy_tv.getId());
                }
            }

            setButtonEvent();

        }


        /**
         * Gives the button an id distinct from the other holders' buttons, so next-focus ids can
         * address it.
         */
        public void setBtnFocusedId(int btnId, int isort){
            //可聚焦
            focused_im.setId(btnId+isort);
            };


        public void setPosition(int position){
            this.position = position;
        }

        /**
         * A null bitmap means the file could not be decoded, so the placeholder mipmap is shown
         * and the file at str is deleted if present.
         */
        public void setItem_background_iv(Bitmap mBmpTmp,String str){
            if (mBmpTmp == null) {
                item_background_iv.setImageResource(R.mipmap.mainmenu_btn_free);
                File f = new File(str);
                if (f.exists()) {
                    f.delete();
                }
            } else {
                item_background_iv.setImageBitmap(mBmpTmp);
            }
        }
        /**
         * Starts a fresh download of this topic's preview through TopicAreaDB, using the adapter's
         * context.
         */
        public void setReDownloadImage(TopicAreaDate data){
            TopicAreaDB mTopicAreaDB = new TopicAreaDB(context);
            mTopicAreaDB.downloadSpecifyPic(data);
        }

        public void setTopic_tv(MultiLanguageData topicName){
            topic_tv.setText(topicName.getName());
        }

        public void setInfo_tv(MultiLanguageData info){
            info_tv.setText(info.getName());
        }

        public void setCloseFocus(){
            if(!Global.IsTOP) {
                buy_tv.setFocusable(false);
                focused_im.setFocusable(false);
                focused_im.setFocusableInTouchMode(false);
            }
        }

        public void setFocus(){
            // The first card bound on a TOP/OTT build becomes the start of focus. Its left target
            // is itself, so pressing left stays on it, and it requests focus at once.
            if(firstBuild){
                focused_im.setFocusable(true);
                focused_im.setFocusableInTouchMode(true);
                firstOpenFocus=focused_im;
                focused_im.setNextFocusLeftId(focused_im.getId());
                firstBuild=false;
                setFirstFocus();
            }

            else {
                focused_im.setFocusable(true);
                focused_im.setFocusableInTouchMode(true);
            }

            // On gaining focus, the activity's back view moves down to this card. When a courses
            // view is set, the card moves up to the back view, and the courses view moves left and
            // down to the card. activityBackItem must be set before any card gets focus while a
            // focus listener is registered.
            focused_im.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (mOnFocusPositionListener != null) {
                        if (hasFocus) {
                            activityBackItem.setNextFocusDownId(focused_im.getId());
                            if(activityCoursesItem!=null) {
                                focused_im.setNextFocusUpId(activityBackItem.getId());
                                activityCoursesItem.setNextFocusLeftId(focused_im.getId());
                                activityCoursesItem.setNextFocusDownId(focused_im.getId());
                            }
                            mOnFocusPositionListener.onFocusToPosition(v, position);
                        }
                    }
                }
            });

        }

        /**
         * Every clickable part except the buy label reports an item click. Each handler reads
         * myDate and position at click time, so it follows the latest bind.
         */
        public void setButtonEvent(){
            buy_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBuyClickListener != null) {
                        onBuyClickListener.onBuyClick(v, myDate);
                    }
                }
            });
            focused_im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, myDate,position);
                    }
                }
            });


            item_background_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, myDate,position);
                    }
                }
            });

            topic_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, myDate,position);
                    }
                }
            });

            info_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, myDate,position);
                    }
                }
            });

        }
    }
    /**
     * Must run before cards are created. Width 1920 gives ScalingW 1.5 and height 1080 gives
     * ScalingH 1.8. Prac_density takes deviceRes here, but onCreateViewHolder may overwrite it.
     */
    public void setProportion(int Width,int Height,float deviceRes) {

        PWidth = Width;
        PHeight = Height;
        Prac_density=deviceRes;

        // The ratio is the width relative to the reference. For example, a width of 2560 gives 2
        // and a width of 640 gives 0.5.
        if(PWidth>Ref_width)
            ScalingW =(float)PWidth/Ref_width;
        else
            ScalingW =(float)PWidth/Ref_width;

        // This range is reached only for widths from 3840 up to 5120.
        if(ScalingW>=3 && ScalingW<4)
        {
            ScalingW =1.6f;
        }


        ScalingH =(float)PHeight/Ref_height;

        if(MyVariable.deBugMode)Log.d("LULU", "ScalingW:"+ScalingW);

    }
}
