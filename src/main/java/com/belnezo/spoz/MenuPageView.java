/*
 * Builds one page of a topic menu with up to four topic cards, read from a list padded with nulls
 * to a multiple of four. For each slot the constructor loads the card picture from the app's files
 * directory, or schedules its download and shows a default image. It fills in the title and
 * introduction and wires the card and its "more" button. A card click tells the listener the topic
 * and whether it needs a download. Both click paths store the slot index in
 * MyVariable.music_menu_page_focus_item[1], which picks the focused card on TOP or OTT builds when
 * a page is built again.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

/**
 * A LinearLayout whose only child is the inflated include_menu layout holding the four card slots.
 */
public class MenuPageView extends LinearLayout{

    /**
     * Absolute path of the app's internal files directory; each card's picture path from
     * GroupListData is appended to it after a slash.
     */
    private String PATH;
    private VideoDataDB videoDataDB;
    private OnItemClickListener onItemClickListener;
    /**
     * The same list object the constructor received, after padding; null entries mark empty slots.
     */
    ArrayList<GroupListData> groupListDatas;

    Context mContext;

    /**
     * pageIndex selects slots pageIndex*4 to pageIndex*4+3 of the padded list. It must be below
     * the padded size divided by four, or get throws IndexOutOfBoundsException. On TOP and OTT
     * builds, the focus links point at searchIV.
     */
    public MenuPageView(Context context, ArrayList<GroupListData> groupListData_orignal, int pageIndex, ImageView searchIV) {
        super(context);
        mContext = context;
        PATH = String.valueOf(mContext.getFilesDir().getAbsolutePath());
        // addBlank appends to the caller's list in place, so groupListData_orignal grows too. The
        // emptiness check below still works because an empty list needs no padding and stays at
        // size zero.
        groupListDatas = addBlank(groupListData_orignal);
        videoDataDB = new VideoDataDB(context);

        View view = LayoutInflater.from(context).inflate(R.layout.include_menu, null);


        // First slot of this page. For example, pageIndex 2 reads entries 8 to 11; with 9 topics
        // the list is padded to 12, so page 2 shows one card and hides three.
        int index = pageIndex*4;
        if(groupListData_orignal.size()!=0){

            // Shared by all four slots to read the stored video timestamp for each topic's video
            // type.
            final GroupVideoTimestampDataDB videoTimestampDataManager = new GroupVideoTimestampDataDB(mContext);

        final GroupListData groupListData1 = groupListDatas.get(index);
        final GroupListDataDB groupListDataDB = new GroupListDataDB(context);
        View item_1_layout = view.findViewById(R.id.item_1_layout);
        // A null entry, such as padding, hides its slot with INVISIBLE, which keeps the slot's
        // space in the layout so the other cards stay in place.
        if(groupListData1 ==null){
            item_1_layout.setVisibility(INVISIBLE);
        }else {
            ImageView itemBackgroundIv = (ImageView) item_1_layout.findViewById(R.id.item_background_iv);

            // Picture paths are stored relative to the files directory.
            String pathName = PATH +"/"+groupListData1.getPicturePath();
            if(MyVariable.deBugMode) Log.d("janet","1106 pathName="+pathName);
            // decodeFile returns null when the file is missing or cannot be decoded, which sends
            // this slot to the download branch.
            Bitmap bitmap = BitmapFactory.decodeFile(pathName);
            if (bitmap != null) {
                itemBackgroundIv.setImageBitmap(bitmap);
            } else {
                // The picture download is posted to run 500 ms later on the current thread's
                // looper, while the default menu image is shown at once. Nothing in this class
                // replaces that image afterwards, so the downloaded picture appears on a later
                // page build that can decode it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        groupListDataDB.downloadSpecifyPic(groupListData1);
                    }
                }, 500);
                itemBackgroundIv.setImageResource(R.mipmap.mainmenu_btn_a_spoz);
            }

            TextView titleTv = (TextView) item_1_layout.findViewById(R.id.title_tv);
            titleTv.setText(groupListData1.getTopicName());
            TextView introTv = (TextView) item_1_layout.findViewById(R.id.intro_tv);
            introTv.setText(groupListData1.getTopicIntroduction());
            TextView moreTv = (TextView) item_1_layout.findViewById(R.id.more_tv);
            // The "more" button skips the item listener and opens TeamActivity with the topic as
            // the "data" extra. It first stores slot 0 as the focus slot to restore.
            moreTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyVariable.music_menu_page_focus_item[1] = 0;
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(mContext,TeamActivity.class);
                    intent.putExtra("data",groupListData1);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent.putExtras(bundle));
                }
            });

            final TextView newTv = (TextView) view.findViewById(R.id.new_tv);

            // On TOP or OTT builds this is always false. Otherwise it is true when getNoVideoData
            // returns a non-empty list for the topic's video type, which forces the "new" badge
            // and a download request.
            final Boolean DownloadFinish = Global.IsTOP || Global.IsOTT ? false : videoDataDB.getNoVideoData(groupListData1.getVideoType()).size()>0;
            // On TOP and OTT builds cards are reached by focus. The card matching the saved slot
            // takes focus. From card 1, up and forward go to the search button and down goes to
            // its "more" button; from the search button, down and left lead back to card 1.
            if (Global.IsTOP || Global.IsOTT) {
                if (MyVariable.music_menu_page_focus_item[1] == 0)
                    item_1_layout.requestFocus();
                item_1_layout.setNextFocusUpId(searchIV.getId());
                item_1_layout.setNextFocusForwardId(searchIV.getId());
                item_1_layout.setNextFocusDownId(moreTv.getId());
                moreTv.setNextFocusUpId(item_1_layout.getId());

                searchIV.setNextFocusDownId(item_1_layout.getId());
                searchIV.setNextFocusLeftId(item_1_layout.getId());

            }else {
                // On other builds the card and its button are made unfocusable, so touch is the
                // only way to use them.
                item_1_layout.setFocusable(false);
                moreTv.setFocusable(false);
            }
            // True when this topic's video type equals the type MenuActivity has flagged for
            // re-download.
            final Boolean needReDownload = groupListData1.getVideoType().equals(MenuActivity.needReDownloadVideoType);
            int videoTimestamp = Integer.valueOf(videoTimestampDataManager.getTimesTamp(groupListData1.getVideoType()));
            // The video timestamp is looked up by video type; the list timestamp by video type and
            // song language.
            final int ListTimeStamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(groupListData1.getVideoType(), groupListData1.getSongLanguage()));
            if(MyVariable.deBugMode)
                Log.d("MenuPage_",groupListData1.getVideoType()  +"  DownloadFinish:"+ DownloadFinish+" , needReDownload:" + needReDownload+" , VideoTimestamp:"+videoTimestamp+" , ListTimeStamp:"+ListTimeStamp);
            // The badge is hidden and the click reports no download only when all four hold: the
            // list timestamp is not 0, it is not newer than the video timestamp, DownloadFinish is
            // false, and no re-download is flagged. For example, list 5 and video 7 hide the badge
            // and pass false; list 8 with video 7, or list 0, show it and pass true.
            if (ListTimeStamp != 0 && ListTimeStamp <= videoTimestamp && !DownloadFinish && !needReDownload) {
                newTv.setVisibility(INVISIBLE);
                item_1_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so a listener set after
                        // construction still gets clicks; clicks before any listener is set are
                        // ignored.
                        if (onItemClickListener != null) {
                            MyVariable.music_menu_page_focus_item[1] = 0;
                            onItemClickListener.onItemClick(groupListData1, false);
                        }
                    }
                });
            } else {
                newTv.setVisibility(View.VISIBLE);
                item_1_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            MyVariable.music_menu_page_focus_item[1] = 0;
                            onItemClickListener.onItemClick(groupListData1, true);
                        }
                    }
                });
            }
        }

        // Slot 2 follows slot 1's steps, with its own focus index 1.
        final GroupListData groupListData2 = groupListDatas.get(index+1);
        View item_2_layout = view.findViewById(R.id.item_2_layout);
        if(groupListData2 ==null){
            item_2_layout.setVisibility(INVISIBLE);
        }else {
            ImageView itemBackgroundIv = (ImageView) item_2_layout.findViewById(R.id.item_background_iv);

            Bitmap bitmap = BitmapFactory.decodeFile(PATH +"/"+groupListData2.getPicturePath());
            if (bitmap != null) {
                itemBackgroundIv.setImageBitmap(bitmap);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        groupListDataDB.downloadSpecifyPic(groupListData2);
                    }
                }, 500);
                itemBackgroundIv.setImageResource(R.mipmap.mainmenu_btn_a_spoz);
            }

            TextView titleTv = (TextView) item_2_layout.findViewById(R.id.title_tv);
            titleTv.setText(groupListData2.getTopicName());
            TextView introTv = (TextView) item_2_layout.findViewById(R.id.intro_tv);
            introTv.setText(groupListData2.getTopicIntroduction());
            TextView moreTv = (TextView) item_2_layout.findViewById(R.id.more_tv);
            moreTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyVariable.music_menu_page_focus_item[1] = 1;
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(mContext,TeamActivity.class);
                    intent.putExtra("data",groupListData2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent.putExtras(bundle));
                }
            });

            final TextView newTv = (TextView) item_2_layout.findViewById(R.id.new_tv);
            final Boolean DownloadFinish = Global.IsTOP || Global.IsOTT ? false :videoDataDB.getNoVideoData(groupListData2.getVideoType()).size()>0;
            if (Global.IsTOP || Global.IsOTT) {
                if (MyVariable.music_menu_page_focus_item[1] == 1)
                    item_2_layout.requestFocus();
                item_2_layout.setNextFocusUpId(searchIV.getId());
                item_2_layout.setNextFocusDownId(moreTv.getId());
                moreTv.setNextFocusUpId(item_2_layout.getId());
                // Left from card 2's "more" button leads to card 1.
                moreTv.setNextFocusLeftId(item_1_layout.getId());
            }else {
                item_2_layout.setFocusable(false);
                moreTv.setFocusable(false);
            }
            final Boolean needReDownload = groupListData2.getVideoType().equals(MenuActivity.needReDownloadVideoType);
            final int videoTimestamp = Integer.valueOf(videoTimestampDataManager.getTimesTamp(groupListData2.getVideoType()));
            final int ListTimeStamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(groupListData2.getVideoType(), groupListData2.getSongLanguage()));
            if(MyVariable.deBugMode)
                Log.d("MenuPage_",groupListData2.getVideoType()  +"  DownloadFinish:"+ DownloadFinish+" , needReDownload:" + needReDownload+" , VideoTimestamp:"+videoTimestamp+" , ListTimeStamp:"+ListTimeStamp);
            if (ListTimeStamp != 0 && ListTimeStamp <= videoTimestamp && !DownloadFinish && ! needReDownload) {
                newTv.setVisibility(View.INVISIBLE);
                item_2_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(onItemClickListener != null) {
                            MyVariable.music_menu_page_focus_item[1] = 1;
                            onItemClickListener.onItemClick(groupListData2,false);
                        }
                    }
                });
            }else{
                newTv.setVisibility(View.VISIBLE);
                item_2_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null) {
                            MyVariable.music_menu_page_focus_item[1] = 1;
                            onItemClickListener.onItemClick(groupListData2,true);
                        }
                    }
                });
            }
        }


        // Slot 3 follows the same steps with focus index 2.
        final GroupListData groupListData3 = groupListDatas.get(index+2);
        View item_3_layout = view.findViewById(R.id.item_3_layout);
        if(groupListData3 ==null){
            item_3_layout.setVisibility(INVISIBLE);
        }else {


            ImageView itemBackgroundIv = (ImageView) item_3_layout.findViewById(R.id.item_background_iv);
            Bitmap bitmap = BitmapFactory.decodeFile(PATH +"/"+groupListData3.getPicturePath());
            if (bitmap != null) {
                itemBackgroundIv.setImageBitmap(bitmap);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        groupListDataDB.downloadSpecifyPic(groupListData3);
                    }
                }, 500);
                itemBackgroundIv.setImageResource(R.mipmap.mainmenu_btn_a_spoz);
            }

            TextView titleTv = (TextView) item_3_layout.findViewById(R.id.title_tv);
            titleTv.setText(groupListData3.getTopicName());
            TextView introTv = (TextView) item_3_layout.findViewById(R.id.intro_tv);
            introTv.setText(groupListData3.getTopicIntroduction());
            TextView moreTv = (TextView) item_3_layout.findViewById(R.id.more_tv);
            moreTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyVariable.music_menu_page_focus_item[1] = 2;
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(mContext,TeamActivity.class);
                    intent.putExtra("data",groupListData3);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent.putExtras(bundle));
                }
            });

            final TextView newTv = (TextView) item_3_layout.findViewById(R.id.new_tv);
            final Boolean DownloadFinish = Global.IsTOP || Global.IsOTT ? false :videoDataDB.getNoVideoData(groupListData3.getVideoType()).size()>0;
            if (Global.IsTOP || Global.IsOTT) {
                if (MyVariable.music_menu_page_focus_item[1] == 2)
                    item_3_layout.requestFocus();
                // Up and forward from card 3 go to card 1, and up from card 4 goes to card 2, so
                // focus treats 1 as above 3 and 2 as above 4. Left from card 3's "more" button
                // leads to card 2.
                item_3_layout.setNextFocusUpId(item_1_layout.getId());
                item_3_layout.setNextFocusForwardId(item_1_layout.getId());
                item_3_layout.setNextFocusDownId(moreTv.getId());
                moreTv.setNextFocusUpId(item_3_layout.getId());
                moreTv.setNextFocusLeftId(item_2_layout.getId());
            }else {
                item_3_layout.setFocusable(false);
                moreTv.setFocusable(false);
            }
            final Boolean needReDownload = groupListData3.getVideoType().equals(MenuActivity.needReDownloadVideoType);
            final int videoTimestamp = Integer.valueOf(videoTimestampDataManager.getTimesTamp(groupListData3.getVideoType()));
            final int ListTimeStamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(groupListData3.getVideoType(), groupListData3.getSongLanguage()));
            if(MyVariable.deBugMode)
                Log.d("MenuPage_",groupListData3.getVideoType()  +"  DownloadFinish:"+ DownloadFinish+" , needReDownload:" + needReDownload+" , VideoTimestamp:"+videoTimestamp+" , ListTimeStamp:"+ListTimeStamp);
            if (ListTimeStamp != 0 && ListTimeStamp <= videoTimestamp && !DownloadFinish && !needReDownload) {
                newTv.setVisibility(View.INVISIBLE);
                item_3_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            MyVariable.music_menu_page_focus_item[1] = 2;
                            onItemClickListener.onItemClick(groupListData3, false);
                        }
                    }
                });
            }else{
                newTv.setVisibility(View.VISIBLE);
                item_3_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null) {
                            MyVariable.music_menu_page_focus_item[1] = 2;
                            onItemClickListener.onItemClick(groupListData3,true);
                        }
                    }
                });
            }
        }

        // Slot 4, the last of the page, follows the same steps with focus index 3.
        final GroupListData groupListData4 = groupListDatas.get(index+3);
        View item_4_layout = view.findViewById(R.id.item_4_layout);
        if(groupListData4 ==null){
            item_4_layout.setVisibility(INVISIBLE);
        }else {
            ImageView itemBackgroundIv = (ImageView) item_4_layout.findViewById(R.id.item_background_iv);
            Bitmap bitmap = BitmapFactory.decodeFile(PATH +"/"+groupListData4.getPicturePath());
            if (bitmap != null) {
                itemBackgroundIv.setImageBitmap(bitmap);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        groupListDataDB.downloadSpecifyPic(groupListData4);
                    }
                }, 500);
                itemBackgroundIv.setImageResource(R.mipmap.mainmenu_btn_a_spoz);
            }

            TextView titleTv = (TextView) item_4_layout.findViewById(R.id.title_tv);
            titleTv.setText(groupListData4.getTopicName());
            TextView introTv = (TextView) item_4_layout.findViewById(R.id.intro_tv);
            introTv.setText(groupListData4.getTopicIntroduction());
            TextView moreTv = (TextView) item_4_layout.findViewById(R.id.more_tv);
            moreTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyVariable.music_menu_page_focus_item[1] = 3;
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(mContext,TeamActivity.class);
                    intent.putExtra("data",groupListData4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent.putExtras(bundle));
                }
            });

            final TextView newTv = (TextView) item_4_layout.findViewById(R.id.new_tv);
            final Boolean DownloadFinish = Global.IsTOP || Global.IsOTT ? false : videoDataDB.getNoVideoData(groupListData4.getVideoType()).size()>0;
            if (Global.IsTOP || Global.IsOTT) {
                if (MyVariable.music_menu_page_focus_item[1] == 3)
                    item_4_layout.requestFocus();
                // Up from card 4 goes to card 2, and left from its "more" button to card 3.
                item_4_layout.setNextFocusUpId(item_2_layout.getId());
                item_4_layout.setNextFocusDownId(moreTv.getId());
                moreTv.setNextFocusUpId(item_4_layout.getId());
                moreTv.setNextFocusLeftId(item_3_layout.getId());
            }else {
                item_4_layout.setFocusable(false);
                moreTv.setFocusable(false);
            }
            final Boolean needReDownload = groupListData4.getVideoType().equals(MenuActivity.needReDownloadVideoType);
            final int videoTimestamp = Integer.valueOf(videoTimestampDataManager.getTimesTamp(groupListData4.getVideoType()));
            final int ListTimeStamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(groupListData4.getVideoType(), groupListData4.getSongLanguage()));
            if(MyVariable.deBugMode)
                Log.d("MenuPage_",groupListData4.getVideoType()  +"  DownloadFinish:"+ DownloadFinish+" , needReDownload:" + needReDownload+" , VideoTimestamp:"+videoTimestamp+" , ListTimeStamp:"+ListTimeStamp);
            if (ListTimeStamp != 0 && ListTimeStamp <= videoTimestamp && !DownloadFinish && !needReDownload) {
                newTv.setVisibility(View.INVISIBLE);
                item_4_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            MyVariable.music_menu_page_focus_item[1] = 3;
                            onItemClickListener.onItemClick(groupListData4, false);
                        }
                    }
                });
            }else{
                newTv.setVisibility(View.VISIBLE);
                item_4_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            MyVariable.music_menu_page_focus_item[1] = 3;
                            onItemClickListener.onItemClick(groupListData4, true);
                        }
                    }
                });
            }

        }

            // The inflated page is attached only when the list passed in was not empty; for an
            // empty list this view has no children.
            addView(view);
        }
    }

    // Pads the list with nulls up to a multiple of four so every page has four slots
    private ArrayList<GroupListData> addBlank(ArrayList<GroupListData> groupListData_orignal){
        while(groupListData_orignal.size() % 4!=0) groupListData_orignal.add(null);
        // Returns the same list object it was given, now with a size divisible by four; an empty
        // list comes back unchanged.
        return groupListData_orignal;
    }

    /**
     * Called after construction; the click handlers read this field when a click happens, not when
     * they are created.
     */
    void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Gets the clicked topic and needDownload, which is true exactly when that card shows the
     * "new" badge.
     */
    interface OnItemClickListener{
        void onItemClick(GroupListData groupListData, Boolean needDownload);
    }

}
