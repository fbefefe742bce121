/*
 * Shows one ten-row page of a player ranking inside a LinearLayout, filled from a list of
 * BindPlayerData. Init inflates the ranking layout once and caches each row's sub-views in
 * parallel lists, so slot i of every list belongs to the same row. setData stores the list, and
 * setRanking or setUpdateRanking then post a delayed main-thread job that writes one page into the
 * ten slots, hiding slots past the end of the data. setRanking can first play an entrance
 * animation; setUpdateRanking also briefly bolds rising players and records the last row's numbers
 * for getLastItemIsZero.
 */
package com.belnezo.spoz;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class TrainingActivityCommunityView extends LinearLayout {

    private Context context;
    private AnimatorSet anim;
    private TextView allPlayer;
    private LinearLayout result_layout;

    /**
     * Resolved once in Init: white is used for fresh rows, gray for rows whose data is older than
     * scanSec.
     */
    private int COLOR_W, COLOR_G;
    /**
     * Fixes the page size: both redraw loops use a literal 10, so this array must keep exactly ten
     * ids, in on-screen order.
     */
    private final int[] viewIds = {R.id.ranking_1, R.id.ranking_2, R.id.ranking_3, R.id.ranking_4, R.id.ranking_5, R.id.ranking_6, R.id.ranking_7, R.id.ranking_8, R.id.ranking_9, R.id.ranking_10};
    public ArrayList<View> listView = new ArrayList<>();
    private ArrayList<LinearLayout> listBg = new ArrayList<>();
    private ArrayList<TextView> listRank = new ArrayList<>();
    private ArrayList<TextView> listName = new ArrayList<>();
    private ArrayList<TextView> listGrade = new ArrayList<>();
    private ArrayList<TextView> listCal = new ArrayList<>();
    private ArrayList<ImageView> listMask = new ArrayList<>();
    /**
     * Starts empty, so a redraw before setData hides every row; setData stores the caller's list
     * reference, so a caller's later changes show up on the next redraw.
     */
    private ArrayList<BindPlayerData> dataList = new ArrayList<>();

    /**
     * Once set there is no way to clear it; it changes how stale rows are drawn.
     */
    private boolean isNoBluetooth = false;
    /**
     * Threshold in the same unit as getLastUpdateSec; a row counts as stale only when its age is
     * strictly greater.
     */
    private final int scanSec = MyVariable.scanPlayPageSec;
    /**
     * Written only by setUpdateRanking, once for each visible row, so after a redraw these hold
     * the values of the last visible row on the page.
     */
    private int lastItemScore = 0;
    private float lastItemCal = 0f;

    public TrainingActivityCommunityView(Context context) {
        super(context);
        Init(context);
    }

    public TrainingActivityCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public TrainingActivityCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this view and returns the root
        // itself, which is why the cast to this class holds.
        TrainingActivityCommunityView view = (TrainingActivityCommunityView) inflater.inflate(R.layout.training_community_ranking_view, this);
        anim = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, R.anim.anim_rank);
        allPlayer = view.findViewById(R.id.allPlayer);
        result_layout = view.findViewById(R.id.result_layout);
        COLOR_W = ContextCompat.getColor(context, R.color.white);
        COLOR_G = ContextCompat.getColor(context, R.color.gray);

        for (int id : viewIds) {
            View itemView = view.findViewById(id);
            // Every row reuses the same sub-view ids, so each lookup is scoped to its own row view
            // rather than the whole layout.
            LinearLayout item_bg = itemView.findViewById(R.id.rank_bg_ll);
            TextView item_rank = itemView.findViewById(R.id.rank_tv);
            TextView item_name = itemView.findViewById(R.id.name_tv);
            TextView item_grade = itemView.findViewById(R.id.grade_tv);
            TextView item_cal = itemView.findViewById(R.id.cal_tv);
            ImageView item_mask = itemView.findViewById(R.id.mask_l);

            listBg.add(item_bg);
            listRank.add(item_rank);
            listName.add(item_name);
            listGrade.add(item_grade);
            listView.add(itemView);
            listCal.add(item_cal);
            listMask.add(item_mask);
        }

    }

    public void setPlayer(int sum) {
        String text = getResources().getString(R.string.textAllJoinPlayer);
        // Plain text substitution of the literal marker "%1$n", not String.format; for example,
        // sum 12 puts "12" wherever that marker appears.
        allPlayer.setText(text.replace("%1$n",
                String.valueOf(sum)
        ));
    }

    public void setData(ArrayList<BindPlayerData> bindPlayerDataList) {
        dataList = bindPlayerDataList;
    }

    public void setIsNoBluetooth() {
        isNoBluetooth = true;
    }

    /**
     * True only if the last row written by setUpdateRanking showed score 0 and 0.0 calories;
     * setRanking does not touch these fields.
     */
    public boolean getLastItemIsZero() {
        return lastItemScore == 0 && lastItemCal == 0f;
    }

    /**
     * Index is a 1-based page number and the redraw runs 100 ms later on the main thread. Example:
     * index 2 gives firstIndex 10, so slots 0 to 9 show entries 10 to 19 with ranks 11 to 20; with
     * 13 entries, slots 3 to 9 become invisible.
     */
    public void setUpdateRanking(int index) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Index must be 1 or more: with 0, now starts at -10, passes the now >= max test,
                // and dataList.get throws.
                int firstIndex = (index-1)*10;

                int max = dataList.size();
                for( int i=0 ; i<10 ; i++ ) {
                    int now = firstIndex + i;
                    if( now >= max ) {
                        listView.get(i).setVisibility(INVISIBLE);
                    } else {
                        listView.get(i).setVisibility(VISIBLE);

                        BindPlayerData data = dataList.get(now);

                        // The rank shown is the global position in the list, not the slot number.
                        listRank.get(i).setText(String.valueOf(now+1));
                        listName.get(i).setText(data.getMemberData().getName_Decode());

                        // Only rows flagged RankRise get the 800 ms bold highlight.
                        if(data.getNowRankingState() == BindPlayerData.RANKING_STATE.RankRise) {
                            setTextChange(listGrade.get(i), listName.get(i));
                        }

                        lastItemScore = data.getPlayerScore();
                        listGrade.get(i).setText(String.valueOf(lastItemScore));

                        lastItemCal = data.getPlayerCalories();
                        // Rounds to two decimals using the default locale, so 3.14159 becomes
                        // "3.14" or "3,14" depending on the device.
                        listCal.get(i).setText(String.format("%.2f", lastItemCal));

                        // For a stale row, the no-Bluetooth mode draws it like a fresh first-place
                        // bar with the rank number hidden and no mask. Otherwise it gets the mask
                        // and gray text but keeps the background and rank visibility set by that
                        // slot's previous draw.
                        if(data.getLastUpdateSec() > scanSec ) {
                            if(isNoBluetooth) {
                                listMask.get(i).setVisibility(GONE);

                                listRank.get(i).setTextColor(COLOR_W);
                                listName.get(i).setTextColor(COLOR_W);
                                listGrade.get(i).setTextColor(COLOR_W);
                                listCal.get(i).setTextColor(COLOR_W);

                                listRank.get(i).setVisibility(INVISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar_1);
                            } else {
                                listMask.get(i).setVisibility(VISIBLE);

                                listRank.get(i).setTextColor(COLOR_G);
                                listName.get(i).setTextColor(COLOR_G);
                                listGrade.get(i).setTextColor(COLOR_G);
                                listCal.get(i).setTextColor(COLOR_G);
                            }
                        } else {
                            listMask.get(i).setVisibility(GONE);

                            listRank.get(i).setTextColor(COLOR_W);
                            listName.get(i).setTextColor(COLOR_W);
                            listGrade.get(i).setTextColor(COLOR_W);
                            listCal.get(i).setTextColor(COLOR_W);

                            // Chosen by global position, so only page 1 gets the three podium bars
                            // with the rank number hidden; every later position shows its number
                            // on the plain bar.
                            if(now==0) {
                                listRank.get(i).setVisibility(INVISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar_1);
                            } else if(now==1) {
                                listRank.get(i).setVisibility(INVISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar_2);
                            } else if(now==2) {
                                listRank.get(i).setVisibility(INVISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar_3);
                            } else {
                                listRank.get(i).setVisibility(VISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar);
                            }
                        }
                    }
                }
            }
        }, 100);
    }

    /**
     * Bolds the score and name, then restores normal weight after 800 ms; passing a null typeface
     * keeps the default family. The plain Handler binds to the calling thread's looper, which is
     * the main thread when called from the redraw job.
     */
    private void setTextChange(final TextView grade_tv, final TextView name_tv) {
        grade_tv.setTypeface(null, Typeface.BOLD);
        name_tv.setTypeface(null, Typeface.BOLD);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                grade_tv.setTypeface(null, Typeface.NORMAL);
                name_tv.setTypeface(null, Typeface.NORMAL);
            }
        }, 800);
    }

    /**
     * Same page mapping and drawing as setUpdateRanking, but with a 400 ms delay that gives the
     * animation time to start. It does no bolding and leaves lastItemScore and lastItemCal
     * unchanged.
     */
    public void setRanking(int index, boolean hasAnim) {
        if(hasAnim) {
            // The animator is retargeted to result_layout each time before starting.
            anim.setTarget(result_layout);
            anim.start();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int firstIndex = (index-1)*10;

                int max = dataList.size();
                for( int i=0 ; i<10 ; i++ ) {
                    int now = firstIndex + i;
                    if( now >= max ) {
                        listView.get(i).setVisibility(INVISIBLE);
                    } else {
                        listView.get(i).setVisibility(VISIBLE);

                        BindPlayerData data = dataList.get(now);

                        listRank.get(i).setText(String.valueOf(now+1));
                        listName.get(i).setText(data.getMemberData().getName_Decode());
                        listGrade.get(i).setText(String.valueOf(data.getPlayerScore()));
                        listCal.get(i).setText(String.format("%.2f", data.getPlayerCalories()));
                        if(data.getLastUpdateSec() > scanSec ) {
                            if(isNoBluetooth) {
                                listMask.get(i).setVisibility(GONE);

                                listRank.get(i).setTextColor(COLOR_W);
                                listName.get(i).setTextColor(COLOR_W);
                                listGrade.get(i).setTextColor(COLOR_W);
                                listCal.get(i).setTextColor(COLOR_W);

                                listRank.get(i).setVisibility(INVISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar_1);
                            } else {
                                listMask.get(i).setVisibility(VISIBLE);

                                listRank.get(i).setTextColor(COLOR_G);
                                listName.get(i).setTextColor(COLOR_G);
                                listGrade.get(i).setTextColor(COLOR_G);
                                listCal.get(i).setTextColor(COLOR_G);
                            }
                        } else {
                            listMask.get(i).setVisibility(GONE);

                            listRank.get(i).setTextColor(COLOR_W);
                            listName.get(i).setTextColor(COLOR_W);
                            listGrade.get(i).setTextColor(COLOR_W);
                            listCal.get(i).setTextColor(COLOR_W);

                            if(now==0) {
                                listRank.get(i).setVisibility(INVISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar_1);
                            } else if(now==1) {
                                listRank.get(i).setVisibility(INVISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar_2);
                            } else if(now==2) {
                                listRank.get(i).setVisibility(INVISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar_3);
                            } else {
                                listRank.get(i).setVisibility(VISIBLE);
                                listBg.get(i).setBackgroundResource(R.drawable.training_scorebar);
                            }
                        }
                    }
                }
            }
        }, 400);
    }

    /**
     * Stops the ranking animator: listeners are dropped first, end jumps it to its final values,
     * then cancel. Redraw jobs already posted to a Handler are not removed and can still run.
     */
    public void setRelease() {
        anim.removeAllListeners();
        anim.end();
        anim.cancel();
    }
}
