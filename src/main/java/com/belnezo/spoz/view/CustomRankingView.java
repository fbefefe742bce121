/*
 * A LinearLayout that inflates its item layout into itself, binds a player-count label and a
 * result container through ButterKnife, and shows the total player count. setMaxPlayer stores that
 * count, derives a page count from it, fills the label from a template string, and then calls
 * setRefreshPage, which switches on currentPage. setData only stores the list reference.
 */
package com.belnezo.spoz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.ScanBindBleData;

import java.util.ArrayList;

public class CustomRankingView extends LinearLayout {

    @BindView(R.id.allPlayer)
    TextView allPlayer;

    @BindView(R.id.result_layout)
    LinearLayout result_layout;

    /**
     * Page state; currentPage starts at 1, and no shown code changes it.
     */
    private int maxPlayer = 1;
    private int maxPage = 1;
    private int currentPage = 1;

    private String textAllPlayer = "";

    private ArrayList<ScanBindBleData> list = new ArrayList<>();

    public CustomRankingView(Context context) {
        super(context);
        Init(context);
    }

    public CustomRankingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public CustomRankingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this view,
        // and binding runs after it so the ids can be found.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_list_ble_community, this);
        ButterKnife.bind(this);

        // The label template is loaded once here and filled on every setMaxPlayer call.
        textAllPlayer = context.getString(R.string.textAllJoinPlayer);
    }

    public void setData(ArrayList<ScanBindBleData> list) {
        this.list = list;
    }

    public void setMaxPlayer(int maxPlayer) {
        this.maxPlayer = maxPlayer;
        // Worked values: 25 players gives a=2 and maxPage 3, 10 gives a=1 and maxPage 2, and 7
        // gives a=0 and maxPage 0.
        int a = this.maxPlayer / 10;

        if (a >= 1) {
            maxPage = a + 1;
        } else {
            maxPage = a;
        }

        // Replaces the literal token "%1$n" in the template instead of calling String.format.
        allPlayer.setText(textAllPlayer.replace("%1$n", String.valueOf(this.maxPlayer)));

        setRefreshPage();
    }

    /**
     * Has cases for pages 1 to 4 only; any other currentPage value matches no case.
     */
    private void setRefreshPage() {
        switch (currentPage) {
            case 1:

                break;
            case 2:

                break;
            case 3:

                break;
            case 4:

                break;
        }
    }

}
