/*
 * A ten-row ranking table that pages through a list of player results. Init inflates the row
 * layout into this LinearLayout and caches each row's text views in parallel lists, where index i
 * of every list belongs to row i. setData supplies the results, and each setUpdateView call fills
 * the ten rows for one page and hides the rows that have no data.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.data.BindPlayerData;

import java.util.ArrayList;

public class TrainingResultActivityCommunityView extends LinearLayout {

    private Context context;
    /**
     * Parallel lists filled once in Init, one entry per id in resultRank; setUpdateView indexes
     * them all with the same slot number, so they must stay as long as resultRank.
     */
    private ArrayList<View> rankList = new ArrayList<>();
    private ArrayList<TextView> tvRankList = new ArrayList<>();
    private ArrayList<TextView> tvUserList = new ArrayList<>();
    private ArrayList<TextView> tvPointList = new ArrayList<>();
    private ArrayList<TextView> tvCalList = new ArrayList<>();

    private ArrayList<TextView> tvDebugMsg = new ArrayList<>();
    /**
     * Row ids in display order; setUpdateView loops over exactly ten slots, so this array must
     * keep ten entries.
     */
    private int[] resultRank = {R.id.result_ranking_1,R.id.result_ranking_2,R.id.result_ranking_3
            ,R.id.result_ranking_4,R.id.result_ranking_5,R.id.result_ranking_6
            ,R.id.result_ranking_7,R.id.result_ranking_8,R.id.result_ranking_9,R.id.result_ranking_10};

    private ArrayList<BindPlayerData> bindPlayerData = new ArrayList<>();

    public TrainingResultActivityCommunityView(Context context) {
        super(context);
        Init(context);
    }

    public TrainingResultActivityCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public TrainingResultActivityCommunityView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        Init(context);
    }

    private void Init(Context _context){
        this.context=_context;
        // 例如透過 LayoutInflater 載入表格配置檔 table_layout 佈局
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout to this view, so the row lookups below
        // search inside this view.
        View table_layout = inflater.inflate(R.layout.include_training_result_community, this);

        for(int i : resultRank ){
            // Every row id and each of the five child ids must exist in the layout, or a null
            // comes back and a NullPointerException follows here or in setUpdateView.
            View v = table_layout.findViewById(i);
            TextView tvRank = v.findViewById(R.id.textRanking);
            TextView tvUser = v.findViewById(R.id.textUser);
            TextView tvPoint = v.findViewById(R.id.textPoint);
            TextView tvCal = v.findViewById(R.id.textCal);
            TextView tvDebugMsg = v.findViewById(R.id.textDebugMsg);
            tvCalList.add(tvCal);
            tvPointList.add(tvPoint);
            tvUserList.add(tvUser);
            tvRankList.add(tvRank);
            this.tvDebugMsg.add(tvDebugMsg);
            rankList.add(v);
        }
    }

    public void setData(ArrayList<BindPlayerData> bpd){
        // Keeps the caller's list itself, so later changes to it appear on the next setUpdateView;
        // before any call the list is empty and setUpdateView hides every row.
        bindPlayerData = bpd;
    }

    public void setUpdateView(int page){
        // page is zero-based, and a negative page gives negative positions that make get throw.
        // For page 1 with 13 results, positions run 10 to 19: slots 0 to 2 show ranks 11, 12 and
        // 13, and slots 3 to 9 are hidden.
        int index = page*10; //取得要秀出的資料位置
        int resultRsize =bindPlayerData.size(); //資料多大

        for(int i = 0 ; i < 10 ; i++){
            int Position=index+i;
            if(Position>=resultRsize){//沒有那麼多資料時候關起來
                // INVISIBLE rather than GONE keeps each row's space, so the table height stays the
                // same on a short last page.
                rankList.get(i).setVisibility(INVISIBLE);
                continue;
            }
            rankList.get(i).setVisibility(VISIBLE);
            //有資料的放上去
            BindPlayerData bd = bindPlayerData.get(Position);
            // Uses the default locale, so the decimal separator follows device settings; 3.14159
            // is shown as 3.14.
            tvCalList.get(i).setText(String.format("%.2f", bd.getPlayerCalories()));// 總熱量小數點後2位
            tvPointList.get(i).setText(String.valueOf(bd.getPlayerScore())); //點數
            tvUserList.get(i).setText(bd.getMemberData().getName_Decode()); //使用者名子
            tvDebugMsg.get(i).setText("ID:"+bd.getMemberData().getId()+
                    "  scan:"+bd.getScanCount()+"  rssi:"+bd.getAvgRSSI()); //除錯用訊訊

            //這邊是顯示排名的
            switch (Position){
                case 0:
                    tvRankList.get(i).setText("");
                    tvRankList.get(i).setBackgroundResource(R.mipmap.pkresult_img_a_no1);
                    break;
                case 1:
                    tvRankList.get(i).setText("");
                    tvRankList.get(i).setBackgroundResource(R.mipmap.pkresult_img_a_no2);
                    break;
                case 2:
                    tvRankList.get(i).setText("");
                    tvRankList.get(i).setBackgroundResource(R.mipmap.pkresult_img_a_no3);
                    break;
                default:
                    tvRankList.get(i).setText(String.valueOf(Position+1));
                    tvRankList.get(i).setBackgroundResource(R.mipmap.ble_icon_a_1p_0);
                    break;
            }
        }
    }

    /**
     * The cast truncates toward zero: 3.9f gives 3 and -3.9f gives -3, NaN gives 0, and values
     * beyond the int range clamp to its limits.
     */
    private int getFloatToInt32(float f){
        float c=f;
        return (int) c;
    }
}
