package com.belnezo.spoz;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.adapter.BluetoothDynamicGroupAdapter;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.MemberDataDB;

import java.util.ArrayList;

/**
 * The temporary (dynamic) glove group, opened from the TopicMenu "temporary group" button when
 * Settings allow the dynamic group and a camera exists. It lists the BLEGroupItem rows with
 * group_id 0 (the dynamic temporary entries of BLEGroupItemDB): glove "SPnn" and the member bound
 * to it, through adapter/BluetoothDynamicGroupAdapter.
 */
public class BluetoothDynamicGroupActivity extends BaseActivity {

    /** group_id of the dynamic temporary rows in BLEGroupItemDB. */
    private static final long DYNAMIC_GROUP_ID = 0;

    /**
     * Kept open for the whole page because the adapter is handed it to look up members; it is
     * closed only in onDestroy.
     */
    private MemberDataDB memberDataDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_group_screen);
        setPageName(pageName.BluetoothDynamicGroupActivity);

        initParam();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initParam never got as far as opening it.
        if (memberDataDB != null)
            memberDataDB.close();
    }

    @Override
    protected void initParam() {
        CanGoBackPage = true;
        findViewById(R.id.dynamic_group_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackPageClick();
            }
        });

        BLEGroupItemDB bleGroupItemDB = new BLEGroupItemDB(this);
        ArrayList<BLEGroupItemData> items = bleGroupItemDB.getItemList(DYNAMIC_GROUP_ID);
        // Closed at once because the rows are already copied into the list; only the member
        // database stays open.
        bleGroupItemDB.close();
        memberDataDB = new MemberDataDB(this);

        RecyclerView recycler = findViewById(R.id.dynamic_group_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        BluetoothDynamicGroupAdapter adapter = new BluetoothDynamicGroupAdapter(this);
        recycler.setAdapter(adapter);
        adapter.setDatas(items, memberDataDB);

        TextView emptyTv = findViewById(R.id.dynamic_group_empty_tv);
        // Reflects the list read at opening; nothing here updates it later.
        emptyTv.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBackPageClick() {
        finish();
    }
}
