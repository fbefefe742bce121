/*
 * Feeds a list of VideoData to a RecyclerView as a cover flow. Each card shows an image file from
 * the app's files directory and a name looked up in VideoNameDB for the current language. Outside
 * TOP/OTT mode the adapter reports twenty times the list size and maps every adapter position back
 * with a modulo, so the list appears to loop. In TOP/OTT mode the item width comes from
 * setProportion, which must run before any holder is created; remote-control focus and clicks are
 * wired on image_bg, and the first bound item takes focus. Click and focus listeners receive the
 * adapter position, not the list index.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class InfinityRecycleAdapter extends RecyclerView.Adapter<InfinityRecycleAdapter.ViewHolder> {
    /**
     * Must be set before binding in TOP/OTT mode, because its id is read for every item's downward
     * focus.
     */
    public ImageView infoIv; //外部設定的按鈕，作為向下焦點目標
    private String path;
    private ArrayList<VideoData> items = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context = null;
    /**
     * Value reported by getItemCount whenever the list is non-empty.
     */
    private int max = Integer.MAX_VALUE;
    /**
     * Static, so setting the listener on any adapter instance replaces it for every instance.
     */
    private static OnItemClickListener onItemClickListener;
    private OnFocusPositionListener mOnFocusPositionListener;
    /**
     * Cleared after the first TOP/OTT bind, so only the first bound item requests focus.
     */
    private boolean firstBuild = true;

    public int Ref_width = 1280;
    public int Ref_height = 600;
    /**
     * Both stay 0 until setProportion runs.
     */
    public float ScalingW = 0, ScalingH = 0;    //乘法缩放比例
    private int PHeight = 0;
    private int PWidth;
    private float Prac_density = 0f;

    public InfinityRecycleAdapter(Context context, ArrayList<VideoData> items) {
        this.items.clear();
        this.items.addAll(items);
        //speedup gallery ,now only TOP using
        if (Global.IsTOP || Global.IsOTT) {
            max = items.size();
        } else {  //APP dont need to care memory, -->for index+1 -->VideoData nowData=getData(index + 1)
            // For example, 5 items give 100 adapter positions that cycle through the same 5
            // entries.
            max = items.size() * 20;
        }
        mInflater = LayoutInflater.from(context);
        this.context = context;
        path = String.valueOf(context.getFilesDir().getAbsolutePath());
    }


    public void setOnFocusPositionListener(OnFocusPositionListener onFocusPositionListener) {
        this.mOnFocusPositionListener = onFocusPositionListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_cover_flow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ImageView imageIv = holder.imageIv;
        final TextView titleTv = holder.titleTv;
        final ImageView image_bg = holder.image_bg;
        // Each image_bg's view id becomes its adapter position, which self-referencing focus
        // targets and listeners can use.
        image_bg.setId(position); //利用ID回傳當前view 的position

        // With 5 items, adapter position 37 shows item 2. An empty list reports a count of 0, so
        // this modulo never divides by zero.
        final int realPosition = position % items.size();
        final VideoData data = items.get(realPosition);

        if (context == null) context = MyVariable.NowActivity.getApplicationContext();

        // decodeFile returns null for a missing or unreadable file, which clears the image instead
        // of failing.
        imageIv.setImageBitmap(BitmapFactory.decodeFile(path + "/" + data.getPicturePath()));
        VideoNameDB dbHelper = new VideoNameDB(context);
        String language = BaseApplication.language;
        titleTv.setText(dbHelper.getVideoName(data.getVideoCode(), language).getName());
        imageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // position is the raw adapter position and may exceed the list size in looping
                    // mode, so data is passed as well.
                    onItemClickListener.onItemClick(view, position, data);
                }
            }
        });

        if(Global.IsTOP || Global.IsOTT) {
            holder.imageIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean b) {
                    if (mOnFocusPositionListener != null) {
                        if (b) mOnFocusPositionListener.onFocusToPosition(v, position);
                    }
                }
            });

            if (position == 0) {    //the 1st item stops left shift
                // Pointing the first card's left focus at itself keeps D-pad left from moving
                // focus off the start of the row.
                image_bg.setNextFocusLeftId(image_bg.getId());
            }

            holder.imageIv.setNextFocusDownId(infoIv.getId());

            //以下給 TOP 使用
            if (firstBuild) {    //before ON and focus
                // The first bound card is made focusable and grabs focus, so the row starts with a
                // selection.
                image_bg.setFocusable(true);
                image_bg.setFocusableInTouchMode(true);
                image_bg.requestFocus();
                firstBuild = false;
            }

            // Focus on the background card is reported the same way as focus on the image.
            image_bg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean b) {
                    if (mOnFocusPositionListener != null) {
                        if (b) mOnFocusPositionListener.onFocusToPosition(v, position);
                    }
                }
            });


            image_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position, data);
                    }
                }
            });
        }

        else {  //APP 不需要edge focus
            // Without focusability, taps go directly to the click listener instead of focusing the
            // image first.
            holder.imageIv.setFocusable(false);
            holder.imageIv.setFocusableInTouchMode(false);
        }
    }


    /**
     * Returns the item before position; a negative result wraps to the last item, and positions
     * above the list size throw.
     */
    public VideoData getData(int position) {
        // With 3 items, getData(0) and getData(3) both return index 2, and getData(1) returns
        // index 0.
        position--;
        if (position < 0) {
            position = items.size() - 1;
        }
        return items.get(position);
    }


    @Override
    public int getItemCount() {
        // The log shows the real list size, while the value returned is max.
        if (MyVariable.deBugMode) Log.d("InfinityRecycleAdapter", "ItemCount: " + items.size());
        if (items.size() > 0)
            return max;
        else
            return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_iv)
        ImageView imageIv;
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.image_bg)
        ImageView image_bg;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            if (Global.IsTOP || Global.IsOTT) {
                //cover_flow 寬度除以 2
                ViewGroup.LayoutParams viewParams = itemView.getLayoutParams();
                // For a 1920-pixel-wide screen ScalingW is 1.5, giving a width of 1280 × 1.5 / 2 =
                // 960. If setProportion has not run, the width is 0. Inflating against the parent
                // guarantees that layout params exist here.
                viewParams.width = (int) (Ref_width * ScalingW / 2);   //divide 2 for cover_flow_mode
                itemView.setLayoutParams(viewParams); //轉回 View
            }

            // FIT_XY stretches the cover to fill the view and ignores its aspect ratio.
            imageIv.setScaleType(ImageView.ScaleType.FIT_XY);

        }

    }

    /**
     * Computes scale against a 1280x600 reference; width scaling is the screen width over the
     * reference width.
     */
    public void setProportion(int width, int height, float density) {
        // Both branches compute width divided by 1280. For example, 1920 gives 1.5; 3840 gives
        // 3.0, which the next line turns into 1.6; 5120 gives 4.0, which is left unchanged.
        PWidth = width;
        PHeight = height;
        Prac_density = density;

        //本機解析度與 Ref 解析度的比例
        if (PWidth > Ref_width)  ScalingW = (float) PWidth / Ref_width;
        else                     ScalingW = (float) PWidth / Ref_width;

        // Screens three to four times the reference width are capped at 1.6.
        if (ScalingW >= 3 && ScalingW < 4) ScalingW = 1.6f;

        // For example, a height of 1080 gives 1080 / 600 = 1.8.
        ScalingH = (float) PHeight / Ref_height;

    }

    public void setOnUIFocus() {

    }


    /**
     * pos is the adapter position and can exceed the list size when the list loops.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos, VideoData data);
    }

    /**
     * Called only when a card gains focus, with that card's adapter position.
     */
    public interface OnFocusPositionListener {
        void onFocusToPosition(View view, int pos);
    }

}
