/*
 * Builds one page of a paged recommendation strip: slot k of a three-slot layout shows list item
 * pageNum*3+k, with its thumbnail from the app's files directory, its name, a course marker and
 * its duration. A slot whose entry is null, has no video data or lies past the end of the list is
 * made INVISIBLE, so the page keeps its shape. Taps on a slot's image or training text go to one
 * listener field, which is read when the tap happens. When Global.IsTOP or Global.IsOTT is set,
 * filled images get focus links back to the header view passed in; otherwise the images cannot
 * take focus.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.TimeUtils;

/**
 * Holds one inflated page as its only child. All content is bound in the constructors, and nothing
 * rebinds it afterwards.
 */
public class VideoRecommendView extends LinearLayout {
    /**
     * Absolute path of the app's internal files directory. Each thumbnail path from the data is
     * joined to it with a slash.
     */
    private String PATH;
    /**
     * Shared by every slot's click handlers. They look it up on each click, so image taps do
     * nothing until a listener is set.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Can be called after construction and still takes effect, because the handlers read the field
     * at click time instead of capturing its value.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the clicked item's video data, its boolean course flag and its absolute index in
     * the recommendation list rather than its slot number. It also receives the item's display
     * name.
     */
    interface OnItemClickListener{
        void onItemClick(VideoData data,boolean isCourse, int position, String folderName);
    }
    /**
     * Fills the page for pageNum from the shared list. pageNum must be zero or more and below the
     * rounded-up count of three-item pages, or the first get throws. Example: seven items and
     * pageNum 2 give position 6, so slot one shows item 6, while indexes 7 and 8 are past the end
     * and those slots stay invisible.
     */
    public VideoRecommendView(Context context, ArrayList<RecommendedCoursesData> recommendedVideoList, int pageNum, TextView headerNextId) {
        super(context);

        // Resolved once per view. Every slot below builds its picture path from it.
        PATH = context.getFilesDir().getAbsolutePath();

        // Inflated with no parent, so the layout root's own layout_ attributes are not applied.
        // The view is attached to this LinearLayout only at the end of the constructor.
        View view = LayoutInflater.from(context).inflate(R.layout.include_recommend, null);
        // each page shows three items
        int position = pageNum*3;
        // Each slot is an included copy of the same item layout, so the inner ids repeat. Looking
        // them up from the slot's root keeps each set of views within its own slot.
        View include1 = view.findViewById(R.id.item_1_layout);
        ImageView videoImage1 =  include1.findViewById(R.id.video_im);
        TextView videoName1 =  include1.findViewById(R.id.video_name_tv);
        ImageView isCourse1 =  include1.findViewById(R.id.video_ai_im);
        TextView training1 =  include1.findViewById(R.id.video_train_tv);
        TextView videoTime1 =  include1.findViewById(R.id.video_length_tv);
        // Final so that the focus listener below can switch this slot's background when the image
        // gains or loses focus.
        final LinearLayout back = include1.findViewById(R.id.recommend_bg_ll);
        // pageNum is below the rounded-up page count, so the first slot is always in the list.
        // The second and third slots of a short last page are past its end and stay invisible.
        RecommendedCoursesData recommendData = recommendedVideoList.get(position);

        // A null entry in the list hides the slot instead of failing.
        if (recommendData != null){
            final VideoData data = recommendData.getVideoData();
            if (data != null){
                // The picture path stored in the data is treated as relative to the files
                // directory.
                String videoImg = PATH+"/"+data.getPicturePath();
                Bitmap bitmap = null;
                if (videoImg != null){
                    // decodeFile returns null when the file is missing or cannot be decoded, and
                    // the slot then falls back to the bundled placeholder image.
                    bitmap = BitmapFactory.decodeFile(videoImg);
                }
                if (bitmap != null){
                    videoImage1.setImageBitmap(bitmap);
                }else {
                    videoImage1.setImageResource(R.mipmap.main_img_a_arm);
                }

                final VideoName videoNameData = recommendData.getVideoName();
                videoName1.setText(videoNameData.getName());
                // The marker follows the string field and is shown only when it is exactly "1".
                // GONE, unlike INVISIBLE, also frees the marker's space in the row.
                if (recommendData.getIs_course().contentEquals("1")){
                    isCourse1.setVisibility(VISIBLE);
                }else {
                    isCourse1.setVisibility(GONE);
                }
                // Copied into a final local so that the anonymous handlers capture this slot's
                // absolute list index.
                final int finalPosition1 = position;
                // The image and the training text report the same item, so either one works as the
                // slot's tap target.
                videoImage1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemClick(data,recommendData.getIsCourse(),finalPosition1,videoNameData.getName());
                        }
                    }
                });
                training1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemClick(data,recommendData.getIsCourse(),finalPosition1,videoNameData.getName());
                        }
                    }
                });
                String videoTimeData = TimeUtils.duration2String(data.getVideoTime());
                videoTime1.setText(videoTimeData);
                // Cleared first so the slot starts without the highlight; only the focus listener
                // sets the highlight again.
                back.setBackgroundColor(Color.TRANSPARENT);
                // When either flag is set, the image joins directional focus navigation. Otherwise
                // it is made unfocusable, but its click handler stays set.
                if (Global.IsTOP || Global.IsOTT) {
                    // Points the header's down move at this image's id while the page is being
                    // built. The focus listener below sets the same target again each time the
                    // image gains focus.
                    headerNextId.setNextFocusDownId(videoImage1.getId());
                    // On the first page the first image has nothing to its left, so a left move
                    // there stays on the image itself.
                    if (pageNum == 0){
                        videoImage1.setNextFocusLeftId(videoImage1.getId());
                    }
                    // Both up and forward from a filled image lead back to the header view.
                    videoImage1.setNextFocusUpId(headerNextId.getId());
                    videoImage1.setNextFocusForwardId(headerNextId.getId());
                    // Highlights the slot's background while its image holds focus and points the
                    // header's down target at this image's id again. Losing focus restores the
                    // transparent background.
                    videoImage1.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(android.view.View v, boolean hasFocus) {
                            if (hasFocus) {
                                back.setBackgroundResource(R.drawable.focused_on_share_view);
                                headerNextId.setNextFocusDownId(videoImage1.getId());
                            } else {
                                back.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    });
                }else {
                    videoImage1.setFocusable(false);
                }
            }else {
                // The item has no video data, so the slot is hidden with INVISIBLE and the other
                // two slots keep their places.
                include1.setVisibility(INVISIBLE);
            }
        }else {
            // A null list entry gets the same treatment as missing video data.
            include1.setVisibility(INVISIBLE);
        }

        // The second slot repeats the first slot's binding for index position+1. It skips the
        // page-level header-down and left-edge focus setup.
        View include2 = view.findViewById(R.id.item_2_layout);
        ImageView videoImage2 =  include2.findViewById(R.id.video_im);
        TextView videoName2 =  include2.findViewById(R.id.video_name_tv);
        ImageView isCourse2 =  include2.findViewById(R.id.video_ai_im);
        TextView training2 =  include2.findViewById(R.id.video_train_tv);
        TextView videoTime2 =  include2.findViewById(R.id.video_length_tv);
        final LinearLayout back2 = include2.findViewById(R.id.recommend_bg_ll);

        // A slot past the end of the list is left invisible, as a slot without data is.
        final int finalPosition2 = position+1;
        // The bounds check turns an index past the end of the list into null, which leads to the
        // hidden-slot branch. Example: eight items and pageNum 2 give index 7, which exists, so
        // this slot shows item 7.
        RecommendedCoursesData recommendData2 = finalPosition2 < recommendedVideoList.size() ? recommendedVideoList.get(finalPosition2) : null;
        if (recommendData2 != null){
            final VideoData data2 = recommendData2.getVideoData();
            if (data2 != null){
                String videoImg2 = PATH+"/"+data2.getPicturePath();
                Bitmap bitmap2 = BitmapFactory.decodeFile(videoImg2);
                if (bitmap2 != null){
                    videoImage2.setImageBitmap(bitmap2);
                }else {
                    videoImage2.setImageResource(R.mipmap.main_img_a_arm);
                }
                final VideoName videoNameData2 = recommendData2.getVideoName();
                videoName2.setText(videoNameData2.getName());
                if (recommendData2.getIs_course().contentEquals("1")){
                    isCourse2.setVisibility(VISIBLE);
                }else {
                    isCourse2.setVisibility(GONE);
                }
                // Both tap targets pass finalPosition2, the absolute index, which is 7 in the
                // page-2 example.
                videoImage2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemClick(data2,recommendData2.getIsCourse(),finalPosition2,videoNameData2.getName());
                        }
                    }
                });
                training2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(data2,recommendData2.getIsCourse(),finalPosition2,videoNameData2.getName());
                    }
                });
                String videoTimeData2 = TimeUtils.duration2String(data2.getVideoTime());
                videoTime2.setText(videoTimeData2);

                back2.setBackgroundColor(Color.TRANSPARENT);
                // Slots two and three set only up and forward to point at the header. Their left
                // and right moves are left to the framework's default focus search.
                if (Global.IsTOP || Global.IsOTT) {
                    videoImage2.setNextFocusUpId(headerNextId.getId());
                    videoImage2.setNextFocusForwardId(headerNextId.getId());
                    videoImage2.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(android.view.View v, boolean hasFocus) {
                            if (hasFocus) {
                                back2.setBackgroundResource(R.drawable.focused_on_share_view);
                                headerNextId.setNextFocusDownId(videoImage2.getId());
                            } else {
                                back2.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    });
                }else {
                    videoImage2.setFocusable(false);
                }
            }else {
                include2.setVisibility(INVISIBLE);
            }
        }else {
            include2.setVisibility(INVISIBLE);
        }

        // The third slot binds index position+2 in the same way as the second slot.
        View include3 = view.findViewById(R.id.item_3_layout);
        ImageView videoImage3 =  include3.findViewById(R.id.video_im);
        TextView videoName3 =  include3.findViewById(R.id.video_name_tv);
        ImageView isCourse3 =  include3.findViewById(R.id.video_ai_im);
        TextView training3 =  include3.findViewById(R.id.video_train_tv);
        TextView videoTime3 =  include3.findViewById(R.id.video_length_tv);

        final LinearLayout back3 = include3.findViewById(R.id.recommend_bg_ll);

        // The third slot reads position+2, the last index this page touches; past the end it is
        // left invisible.
        final int finalPosition = position+2;
        // Example: eight items and pageNum 2 give index 8, which is not below size 8. This slot is
        // hidden while the second slot shows item 7.
        RecommendedCoursesData recommendData3 = finalPosition < recommendedVideoList.size() ? recommendedVideoList.get(finalPosition) : null;
        if (recommendData3 != null){
            final VideoData data3 = recommendData3.getVideoData();
            if (data3 != null){
                String videoImg3 = PATH+"/"+data3.getPicturePath();
                Bitmap bitmap3 = BitmapFactory.decodeFile(videoImg3);
                if (bitmap3 != null){
                    videoImage3.setImageBitmap(bitmap3);
                }else {
                    videoImage3.setImageResource(R.mipmap.main_img_a_arm);
                }
                final VideoName videoNameData3 = recommendData3.getVideoName();
                videoName3.setText(videoNameData3.getName());
                if (recommendData3.getIs_course().contentEquals("1")){
                    isCourse3.setVisibility(VISIBLE);
                }else {
                    isCourse3.setVisibility(GONE);
                }
                videoImage3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemClick(data3,recommendData3.getIsCourse(),finalPosition,videoNameData3.getName());
                        }
                    }
                });
                training3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(data3,recommendData3.getIsCourse(),finalPosition,videoNameData3.getName());
                    }
                });

        // Formatted by TimeUtils from the stored video length and shown in the slot's length text.
        String videoTimeData3 = TimeUtils.duration2String(data3.getVideoTime());
                videoTime3.setText(videoTimeData3);

                back3.setBackgroundColor(Color.TRANSPARENT);
                if (Global.IsTOP || Global.IsOTT) {
                    videoImage3.setNextFocusUpId(headerNextId.getId());
                    videoImage3.setNextFocusForwardId(headerNextId.getId());
                    videoImage3.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(android.view.View v, boolean hasFocus) {
                            if (hasFocus) {
                                back3.setBackgroundResource(R.drawable.focused_on_share_view);
                                headerNextId.setNextFocusDownId(videoImage3.getId());
                            } else {
                                back3.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    });
                }else {
                    videoImage3.setFocusable(false);
                }
            }else {
                include3.setVisibility(INVISIBLE);
            }
        }else {
            include3.setVisibility(INVISIBLE);
        }
        // Attached only after all three slots are bound, as the only child of this layout.
        this.addView(view);
    }

    /**
     * Does the same binding as the TextView constructor, but for an image header. It does not set
     * the header's down target during the build and does not stop left moves on page zero. The
     * header's down target changes only when a slot image gains focus.
     */
    public VideoRecommendView(Context context, ArrayList<RecommendedCoursesData> recommendedVideoList, int pageNum, ImageView headerNextId) {
        super(context);

        PATH = context.getFilesDir().getAbsolutePath();

        View view = LayoutInflater.from(context).inflate(R.layout.include_recommend, null);
        // each page shows three items
        int position = pageNum*3;
        View include1 = view.findViewById(R.id.item_1_layout);
        ImageView videoImage1 =  include1.findViewById(R.id.video_im);
        TextView videoName1 =  include1.findViewById(R.id.video_name_tv);
        ImageView isCourse1 =  include1.findViewById(R.id.video_ai_im);
        TextView training1 =  include1.findViewById(R.id.video_train_tv);
        TextView videoTime1 =  include1.findViewById(R.id.video_length_tv);
        // Final for the same reason as in the other constructor: the focus listener changes this
        // background.
        final LinearLayout back = include1.findViewById(R.id.recommend_bg_ll);
        // Always in the list for a page below the rounded-up page count; the later slots of a
        // short last page stay invisible.
        RecommendedCoursesData recommendData = recommendedVideoList.get(position);

        if (recommendData != null){
            final VideoData data = recommendData.getVideoData();
            if (data != null){
                String videoImg = PATH+"/"+data.getPicturePath();
                Bitmap bitmap = BitmapFactory.decodeFile(videoImg);
                if (bitmap != null){
                    videoImage1.setImageBitmap(bitmap);
                }else {
                    videoImage1.setImageResource(R.mipmap.main_img_a_arm);
                }

                final VideoName videoNameData = recommendData.getVideoName();
                videoName1.setText(videoNameData.getName());
                if (recommendData.getIs_course().contentEquals("1")){
                    isCourse1.setVisibility(VISIBLE);
                }else {
                    isCourse1.setVisibility(GONE);
                }
                // This local has a different name from the first constructor's, but it holds the
                // same value, the first index on the page.
                final int finalPosition3 = position;
                videoImage1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemClick(data,recommendData.getIsCourse(), finalPosition3,videoNameData.getName());
                        }
                    }
                });
                training1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemClick(data,recommendData.getIsCourse(), finalPosition3,videoNameData.getName());
                        }
                    }
                });
                String videoTimeData = TimeUtils.duration2String(data.getVideoTime());
                videoTime1.setText(videoTimeData);
                back.setBackgroundColor(Color.TRANSPARENT);
                // Up and forward from the first image go to the header image. No left-edge
                // override is set here, even on page zero.
                if (Global.IsTOP || Global.IsOTT) {
                    videoImage1.setNextFocusUpId(headerNextId.getId());
                    videoImage1.setNextFocusForwardId(headerNextId.getId());
                    videoImage1.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(android.view.View v, boolean hasFocus) {
                            if (hasFocus) {
                                back.setBackgroundResource(R.drawable.focused_on_share_view);
                                headerNextId.setNextFocusDownId(videoImage1.getId());
                            } else {
                                back.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    });
                }else {
                    videoImage1.setFocusable(false);
                }
            }else {
                include1.setVisibility(INVISIBLE);
            }
        }else {
            include1.setVisibility(INVISIBLE);
        }

        // The second slot binds position+1 with the same rules as the first slot, minus the first
        // slot's focus specifics.
        View include2 = view.findViewById(R.id.item_2_layout);
        ImageView videoImage2 =  include2.findViewById(R.id.video_im);
        TextView videoName2 =  include2.findViewById(R.id.video_name_tv);
        ImageView isCourse2 =  include2.findViewById(R.id.video_ai_im);
        TextView training2 =  include2.findViewById(R.id.video_train_tv);
        TextView videoTime2 =  include2.findViewById(R.id.video_length_tv);
        final LinearLayout back2 = include2.findViewById(R.id.recommend_bg_ll);

        // Reads position+1; past the end of the list the slot is left invisible.
        final int finalPosition4 = position+1;
        // An index past the end gives null and an invisible slot. Example: ten items and pageNum 3
        // give position 9, so indexes 10 and 11 are both hidden.
        RecommendedCoursesData recommendData2 = finalPosition4 < recommendedVideoList.size() ? recommendedVideoList.get(finalPosition4) : null;
        if (recommendData2 != null){
            final VideoData data2 = recommendData2.getVideoData();
            if (data2 != null){
                String videoImg2 = PATH+"/"+data2.getPicturePath();
                Bitmap bitmap2 = BitmapFactory.decodeFile(videoImg2);
                if (bitmap2 != null){
                    videoImage2.setImageBitmap(bitmap2);
                }else {
                    videoImage2.setImageResource(R.mipmap.main_img_a_arm);
                }
                final VideoName videoNameData2 = recommendData2.getVideoName();
                videoName2.setText(videoNameData2.getName());
                if (recommendData2.getIs_course().contentEquals("1")){
                    isCourse2.setVisibility(VISIBLE);
                }else {
                    isCourse2.setVisibility(GONE);
                }
                // The reported index is finalPosition4, the item's absolute place in the list, not
                // its slot number.
                videoImage2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemClick(data2,recommendData2.getIsCourse(), finalPosition4,videoNameData2.getName());
                        }
                    }
                });
                training2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(data2,recommendData2.getIsCourse(), finalPosition4,videoNameData2.getName());
                    }
                });
                String videoTimeData2 = TimeUtils.duration2String(data2.getVideoTime());
                videoTime2.setText(videoTimeData2);

                back2.setBackgroundColor(Color.TRANSPARENT);
                if (Global.IsTOP || Global.IsOTT) {
                    videoImage2.setNextFocusUpId(headerNextId.getId());
                    videoImage2.setNextFocusForwardId(headerNextId.getId());
                    videoImage2.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(android.view.View v, boolean hasFocus) {
                            if (hasFocus) {
                                back2.setBackgroundResource(R.drawable.focused_on_share_view);
                                headerNextId.setNextFocusDownId(videoImage2.getId());
                            } else {
                                back2.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    });
                }else {
                    videoImage2.setFocusable(false);
                }
            }else {
                include2.setVisibility(INVISIBLE);
            }
        }else {
            include2.setVisibility(INVISIBLE);
        }

        // The third slot binds position+2, the last index this page reads.
        View include3 = view.findViewById(R.id.item_3_layout);
        ImageView videoImage3 =  include3.findViewById(R.id.video_im);
        TextView videoName3 =  include3.findViewById(R.id.video_name_tv);
        ImageView isCourse3 =  include3.findViewById(R.id.video_ai_im);
        TextView training3 =  include3.findViewById(R.id.video_train_tv);
        TextView videoTime3 =  include3.findViewById(R.id.video_length_tv);

        final LinearLayout back3 = include3.findViewById(R.id.recommend_bg_ll);

        // Reads position+2, the highest index used for this page; past the end of the list the
        // slot is left invisible.
        final int finalPosition = position+2;
        // Uses the same bounds rule as slot two, applied to position+2.
        RecommendedCoursesData recommendData3 = finalPosition < recommendedVideoList.size() ? recommendedVideoList.get(finalPosition) : null;
        if (recommendData3 != null){
            final VideoData data3 = recommendData3.getVideoData();
            if (data3 != null){
                String videoImg3 = PATH+"/"+data3.getPicturePath();
                Bitmap bitmap3 = BitmapFactory.decodeFile(videoImg3);
                if (bitmap3 != null){
                    videoImage3.setImageBitmap(bitmap3);
                }else {
                    videoImage3.setImageResource(R.mipmap.main_img_a_arm);
                }
                final VideoName videoNameData3 = recommendData3.getVideoName();
                videoName3.setText(videoNameData3.getName());
                if (recommendData3.getIs_course().contentEquals("1")){
                    isCourse3.setVisibility(VISIBLE);
                }else {
                    isCourse3.setVisibility(GONE);
                }
                videoImage3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemClick(data3,recommendData3.getIsCourse(), finalPosition,videoNameData3.getName());
                        }
                    }
                });
                training3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(data3,recommendData3.getIsCourse(), finalPosition,videoNameData3.getName());
                    }
                });

                String videoTimeData3 = TimeUtils.duration2String(data3.getVideoTime());
                videoTime3.setText(videoTimeData3);

                back3.setBackgroundColor(Color.TRANSPARENT);
                if (Global.IsTOP || Global.IsOTT) {
                    videoImage3.setNextFocusUpId(headerNextId.getId());
                    videoImage3.setNextFocusForwardId(headerNextId.getId());
                    videoImage3.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(android.view.View v, boolean hasFocus) {
                            if (hasFocus) {
                                back3.setBackgroundResource(R.drawable.focused_on_share_view);
                                headerNextId.setNextFocusDownId(videoImage3.getId());
                            } else {
                                back3.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    });
                }else {
                    videoImage3.setFocusable(false);
                }
            }else {
                include3.setVisibility(INVISIBLE);
            }
        }else {
            include3.setVisibility(INVISIBLE);
        }
        // Attached last, once all click and focus wiring is in place.
        this.addView(view);
    }

}
