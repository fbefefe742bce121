/*
 * Shows up to five group members side by side, starting at a given offset into a member list. Each
 * slot shows a found or not-found marker, the decoded name and an "SP" number. The SP number is
 * looked up in BLEGroupItemDB using the current group id and the member's encoded code. setGroupId
 * must be called before filling, because every SP lookup reads that id. setParamValue does the
 * first fill and setUpdateAllView refills while resetting slot visibility. setUpdateView refreshes
 * one marker only.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLEGroupItemDB;

import java.util.ArrayList;

public class BluetoothActivityCommunityItem extends LinearLayout {

    private Context context;
    private boolean IsExist = true;
    private BLEGroupItemDB bleGroupItemDB;
    /**
     * These four lists are filled in the same slot order in Init, so index i in each one refers to
     * slot i (0 to 4).
     */
    private ArrayList<ImageView> listImage = new ArrayList<>();
    private ArrayList<TextView> listTextId = new ArrayList<>();
    private ArrayList<TextView> listTextName = new ArrayList<>();
    private ArrayList<View> listView = new ArrayList<>();
    /**
     * Defaults to 0 until setGroupId is called, and every SP number lookup uses it.
     */
    private long groupId=0;

    private ImageView item_state1;
    private TextView item_user_Name1;
    private TextView item_Id_Name1;

    private ImageView item_state2;
    private TextView item_user_Name2;
    private TextView item_Id_Name2;

    private ImageView item_state3;
    private TextView item_user_Name3;
    private TextView item_Id_Name3;

    private ImageView item_state4;
    private TextView item_user_Name4;
    private TextView item_Id_Name4;

    private ImageView item_state5;
    private TextView item_user_Name5;
    private TextView item_Id_Name5;

    public BluetoothActivityCommunityItem(Context context) {
        super(context);
        Init(context);
    }

    public BluetoothActivityCommunityItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public BluetoothActivityCommunityItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context);
    }


    public void setGroupId(long id) {
        this.groupId=id;
    }

    private void Init(Context context) {
        this.context = context;
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so the later lookups search inside it.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_list_ble_community, this);
        bleGroupItemDB=new BLEGroupItemDB(context);

        // The five slots reuse the same child IDs, so each lookup is scoped to its own slot
        // container.
        View item1 = view.findViewById(R.id.list_1);
        item_state1 = item1.findViewById(R.id.item_state);
        item_user_Name1 = item1.findViewById(R.id.item_user_Name);
        item_Id_Name1 = item1.findViewById(R.id.item_Id_Name);
        listImage.add(item_state1);
        listTextName.add(item_user_Name1);
        listTextId.add(item_Id_Name1);
        listView.add(item1);

        View item2 = view.findViewById(R.id.list_2);
        item_state2 = item2.findViewById(R.id.item_state);
        item_user_Name2 = item2.findViewById(R.id.item_user_Name);
        item_Id_Name2 = item2.findViewById(R.id.item_Id_Name);
        listImage.add(item_state2);
        listTextName.add(item_user_Name2);
        listTextId.add(item_Id_Name2);
        listView.add(item2);

        View item3 = view.findViewById(R.id.list_3);
        item_state3 = item3.findViewById(R.id.item_state);
        item_user_Name3 = item3.findViewById(R.id.item_user_Name);
        item_Id_Name3 = item3.findViewById(R.id.item_Id_Name);
        listImage.add(item_state3);
        listTextName.add(item_user_Name3);
        listTextId.add(item_Id_Name3);
        listView.add(item3);

        View item4 = view.findViewById(R.id.list_4);
        item_state4 = item4.findViewById(R.id.item_state);
        item_user_Name4 = item4.findViewById(R.id.item_user_Name);
        item_Id_Name4 = item4.findViewById(R.id.item_Id_Name);
        listImage.add(item_state4);
        listTextName.add(item_user_Name4);
        listTextId.add(item_Id_Name4);
        listView.add(item4);

        View item5 = view.findViewById(R.id.list_5);
        item_state5 = item5.findViewById(R.id.item_state);
        item_user_Name5 = item5.findViewById(R.id.item_user_Name);
        item_Id_Name5 = item5.findViewById(R.id.item_Id_Name);
        listImage.add(item_state5);
        listTextName.add(item_user_Name5);
        listTextId.add(item_Id_Name5);
        listView.add(item5);
    }

    /**
     * mEnd is the last valid index. Slot k shows array[start + k] only when that index is at most
     * mEnd. For example, size 7 and start 5 fill slots 1 and 2 from indexes 5 and 6 and hide slots
     * 3 to 5. This method never makes a hidden slot visible again; setUpdateAllView does that.
     */
    public void setParamValue(ArrayList<MemberData> array, int start) {

        int size = array.size();
        int mStart = start;
        int mEnd = size - 1;

        Log.d("ParamValue", "s:" + start);
        // An offset at or past the end of the list hides the whole item rather than showing empty
        // slots.
        if (mEnd < mStart) {
            IsExist = false;
            setVisibility(View.INVISIBLE);
        } else {
            MemberData memberData = array.get(mStart);
            ImageView imageView = item_state1;
            ImageState(imageView, memberData.getIsFind());
            item_user_Name1.setText(memberData.getName_Decode());
            item_Id_Name1.setText(getSP_Number(memberData.getMemberCode_Encode()));

            if (mEnd >= mStart + 1) {
                memberData = array.get(mStart + 1);
                ImageView imageView2 = item_state2;
                ImageState(imageView2, memberData.getIsFind());
                item_user_Name2.setText(memberData.getName_Decode());
                item_Id_Name2.setText(getSP_Number(memberData.getMemberCode_Encode()));
            } else {
                listView.get(1).setVisibility(View.INVISIBLE);
            }

            if (mEnd >= mStart + 2) {
                memberData = array.get(mStart + 2);
                ImageView imageView3 = item_state3;
                ImageState(imageView3, memberData.getIsFind());
                item_user_Name3.setText(memberData.getName_Decode());
                item_Id_Name3.setText(getSP_Number(memberData.getMemberCode_Encode()));
            } else {
                listView.get(2).setVisibility(View.INVISIBLE);
            }

            if (mEnd >= mStart + 3) {
                memberData = array.get(mStart + 3);
                ImageView imageView4 = item_state4;
                ImageState(imageView4, memberData.getIsFind());
                item_user_Name4.setText(memberData.getName_Decode());
                item_Id_Name4.setText(getSP_Number(memberData.getMemberCode_Encode()));
            } else {
                listView.get(3).setVisibility(View.INVISIBLE);
            }
            if (mEnd >= mStart + 4) {
                memberData = array.get(mStart + 4);
                ImageView imageView5 = item_state5;
                ImageState(imageView5, memberData.getIsFind());
                item_user_Name5.setText(memberData.getName_Decode());
                item_Id_Name5.setText(getSP_Number(memberData.getMemberCode_Encode()));
            } else {
                listView.get(4).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pads to at least two digits with the default locale: 3 becomes "03", and 123 stays "123".
     */
    private String getFillIn_IntToString(int mNum) {
        return String.format("%02d", mNum);
    }

    /**
     * pos is both the list index and the slot index. It is only valid for 0 to 4 and assumes the
     * list lines up with the slots from index 0.
     */
    public void setUpdateView(ArrayList<MemberData> array, int pos) {

        MemberData memberData = array.get(pos);
        ImageView imageView = listImage.get(pos);
        if (imageView != null) {
            ImageState(imageView, memberData.getIsFind());
        }

    }

    /**
     * Copies up to five members from start onward into slots 0 to 4 and hides the slots left over.
     * For example, size 12 and start 10 fill slots 0 and 1 and hide slots 2 to 4.
     */
    public void setUpdateAllView(ArrayList<MemberData> array, int start) {
        int position = 0;
        for (int i = start; i < array.size(); i++) {

            // Slots are shown again before filling, because an earlier call may have hidden them.
            listView.get(position).setVisibility(View.VISIBLE);
            MemberData memberData = array.get(i);
            ImageView item_state = listImage.get(position);
            TextView item_Id_Name = listTextId.get(position);
            TextView item_user_Name = listTextName.get(position);
            if (item_state != null) {
                ImageState(item_state, memberData.getIsFind());
            }

            if (item_Id_Name != null) {

                String showSP = getSP_Number(memberData.getMemberCode_Encode());
                item_Id_Name.setText(showSP);
            }

            if (item_user_Name != null) {

                String UserName = memberData.getName_Decode();
                item_user_Name.setText(UserName);
            }
            position++;
            // Five is the number of slots, so the loop stops here even when more members follow.
            if (position == 5) {
                break;
            }

        }
        if (position < 5) {
            for (int x = position; x < 5; x++) {
                listView.get(x).setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Found members get the highlighted button image and others get the normal one.
     */
    private void ImageState(ImageView imageView, boolean isFind) {
        if (isFind) {
            imageView.setImageResource(R.drawable.ble_multi_btn_highligh);
        } else {
            imageView.setImageResource(R.drawable.ble_multi_btn_normal);
        }
    }

    /**
     * The DB returns an index number for this group and encoded member code, formatted to two
     * digits. For example, 7 becomes "SP07".
     */
    private String getSP_Number(String encode) {
        int indexCode = bleGroupItemDB.getGroupIdSPNumber(groupId,encode);
        String formattedDistance = getFillIn_IntToString(indexCode);
        String SP="SP"+ formattedDistance;
        return  SP;
    }


}
