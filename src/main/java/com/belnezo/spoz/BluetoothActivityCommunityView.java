/*
 * Shows one page of up to 20 MemberData entries as four stacked blocks of five, inside a
 * LinearLayout that inflates include_ble_community into itself. Each constructor runs Init, which
 * looks up the four block views that every other method uses, so Init must finish first. setValue
 * and setUpdateAllView split page p into blocks that start at p*20, p*20+5, p*20+10 and p*20+15,
 * and they hide any block whose start lies past the end of the list. setUpdateView turns an
 * absolute list index into a block and a position inside that block, and refreshes only that
 * block.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.belnezo.spoz.data.MemberData;

import java.util.ArrayList;

public class BluetoothActivityCommunityView extends LinearLayout{
    /**
     * Block views for positions base, base+5, base+10 and base+15 of the current page; the four
     * item*layout fields used below are assigned in Init.
     */
    private BluetoothActivityCommunityItem item1layout;
    private BluetoothActivityCommunityItem item2layout;
    private BluetoothActivityCommunityItem item3layout;
    private BluetoothActivityCommunityItem item4layout;
    private BluetoothActivityCommunityItem item5layout;
    private BluetoothActivityCommunityItem item6layout;
    /**
     * Kept from the constructor and used in Init to obtain the layout inflater.
     */
    private Context mContext;

    public BluetoothActivityCommunityView(Context context) {
        super(context);
        Init(context);
    }

    public BluetoothActivityCommunityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public BluetoothActivityCommunityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }
    private void Init(Context context){
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this view and returns this
        // view, so the cast holds and the ids below are searched inside it.
        BluetoothActivityCommunityView view =(BluetoothActivityCommunityView) inflater.inflate(R.layout.include_ble_community, this);
        item1layout = view.findViewById(R.id.item_1_layout);
        item2layout = view.findViewById(R.id.item_2_layout);
        item3layout = view.findViewById(R.id.item_3_layout);
        item4layout = view.findViewById(R.id.item_4_layout);
    }

    /**
     * Passes the same millisecond time base to each of the four blocks through setGroupId.
     */
    public void setGroupTime(long timeBase_ms){
        item1layout.setGroupId(timeBase_ms);
        item2layout.setGroupId(timeBase_ms);
        item3layout.setGroupId(timeBase_ms);
        item4layout.setGroupId(timeBase_ms);
    }
    /**
     * index is a page number; with 20 entries per page, block k starts at index*20 + 5k. Example:
     * with 27 entries, index 1 gives base 20, so blocks starting at 20 and 25 are filled and
     * blocks at 30 and 35 are hidden. This method hides blocks but never sets a filled block back
     * to VISIBLE.
     */
    public void setValue(ArrayList<MemberData> data, int index){
        int totalSize = data.size();
        int indexBase = index*20;
        // A block is filled when at least one entry exists at or after its start, and it receives
        // that start position rather than a slice of the list.
        if (totalSize > indexBase) {
            item1layout.setParamValue(data, indexBase);
        } else {
            item1layout.setVisibility(INVISIBLE);
        }
        if (totalSize > (indexBase + 5)) {
            item2layout.setParamValue(data, indexBase + 5);
        } else {
            item2layout.setVisibility(INVISIBLE);
        }
        if (totalSize > (indexBase + 10)){
            item3layout.setParamValue(data, indexBase + 10);
        } else {
            item3layout.setVisibility(INVISIBLE);
        }
        if (totalSize > (indexBase + 15)){
            item4layout.setParamValue(data, indexBase + 15);
        } else {
            item4layout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Uses the same block split as setValue, but each filled block is also made VISIBLE, so this
     * call restores blocks that an earlier, shorter page hid.
     */
    public void setUpdateAllView(ArrayList<MemberData> data, int pageCur){
        int totalSize = data.size();
        int indexBase = pageCur*20;
        // Block 1 is refreshed and shown without checking totalSize, unlike the three blocks
        // below.
        item1layout.setUpdateAllView(data, indexBase);
        item1layout.setVisibility(VISIBLE);
        if (totalSize > (indexBase + 5)){
            item2layout.setUpdateAllView(data, indexBase + 5);
            item2layout.setVisibility(VISIBLE);
        } else {
            item2layout.setVisibility(INVISIBLE);
        }
        if (totalSize > (indexBase + 10)){
            item3layout.setUpdateAllView(data, indexBase + 10);
            item3layout.setVisibility(VISIBLE);
        } else {
            item3layout.setVisibility(INVISIBLE);
        }
        if (totalSize > (indexBase + 15)){
            item4layout.setUpdateAllView(data, indexBase + 15);
            item4layout.setVisibility(VISIBLE);
        } else {
            item4layout.setVisibility(INVISIBLE);
        }

    }

    /**
     * index is an absolute list position, and its offset from the page start picks the block
     * (offset / 5) and the position inside it (offset % 5). Example: pageCur 1 and index 27 give
     * base 20 and offset 7, which selects block 1 (item2layout) at position 2.
     */
    public void setUpdateView(ArrayList<MemberData> data, int pageCur, int index){
        int totalSize = data.size();
        int indexBase = pageCur*20;
        int indexUpdate = index - indexBase;
        int page = 0, pageIndex = 0;
        // Indices past the page end return early. An index equal to base+20 still passes, gives
        // block 4 and matches no case below, so nothing is refreshed.
        if (index > (indexBase + 20)) return;
        // An index before the page start yields a negative offset; Java division truncates toward
        // zero, so offset -3 gives block 0 and position -3.
        if (indexUpdate != 0){
            page = indexUpdate / 5;
            pageIndex = indexUpdate % 5;
        }
        // Blocks 0 to 3 map to item1layout through item4layout. Unlike setParamValue,
        // setUpdateView receives the position within the block, not the absolute position.
        switch (page){
            case 0:
                item1layout.setUpdateView(data, pageIndex);
                break;
            case 1:
                item2layout.setUpdateView(data, pageIndex);
                break;
            case 2:
                item3layout.setUpdateView(data, pageIndex);
                break;
            case 3:
                item4layout.setUpdateView(data, pageIndex);
                break;
        }

    }
}
