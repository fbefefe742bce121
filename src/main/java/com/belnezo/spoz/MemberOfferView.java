/*
 * Shows a member's level progress: current and next level icons, two offer texts, a progress bar
 * and a target message. Callers pick the level with setLvIcon, which also tints the bar, and fill
 * the bar and message with setProgress. setProgressBarColor applies one fixed purple tint.
 * Construction only inflates and binds, so the views show their layout defaults until these
 * setters run.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class MemberOfferView extends LinearLayout {

    @BindView(R.id.top_title_tv)
    TextView topTitleTv;
    @BindView(R.id.offer_progress_bar)
    ProgressBar offerProgressBar;
    @BindView(R.id.bot_title_tv)
    TextView botTittleTv;
    @BindView(R.id.current_level_icon)
    ImageView currentLvIv;
    @BindView(R.id.next_level_icon)
    ImageView nextLvIv;
    @BindView(R.id.current_offer_tv)
    TextView currentOfferTv;
    @BindView(R.id.next_offer_tv)
    TextView nextOfferTv;
    @BindView(R.id.target_tv)
    TextView targetTv;

    public MemberOfferView(Context context) {
        super(context);
        init(context);
    }

    public MemberOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberOfferView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        inflate(context,R.layout.layout_member_offer,this);
        ButterKnife.bind(this);
    }

    public void setCurrentOfferTv(String s){
        // An empty string leaves the previous text in place. null is not equal to "" and so is
        // passed on to setText; setNextOfferTv below follows the same rule.
        if(!"".equals(s)){
            currentOfferTv.setText(s);
        }
    }

    public void setNextOfferTv(String s){
        if(!"".equals(s)){
            nextOfferTv.setText(s);
        }
    }

    /**
     * Both arguments must parse as integers, or parseInt throws NumberFormatException. target is
     * the amount still to go: with current 12 and target 18 the bar's max is 30 and its progress
     * 12, so it is 40% full. target also fills the message text.
     */
    public void setProgress(String current,String target){
        int starts = Integer.parseInt(current);
        int end = (Integer.parseInt(target)+ starts);
        offerProgressBar.setMax(end);
        offerProgressBar.setProgress(starts);

        String toTargetString = getContext().getString(R.string.msg_working_target_days, target);
        targetTv.setText(toTargetString);
    }
    public void setProgressBarColor() {
        // Uses the same purple as level 5 in setLvIcon. SRC_IN keeps the drawable's shape and
        // replaces its color.
        offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 149, 50, 208), PorterDuff.Mode.SRC_IN);
    }
    /**
     * Levels 1 to 10 each set a current icon, a next icon and a bar tint. Any other id changes
     * nothing and leaves the earlier icons and color.
     */
    public void setLvIcon(int id){
        if(id==1){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l1_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l1_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 85, 171, 105), PorterDuff.Mode.SRC_IN);
        }else if(id==2){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l2_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l2_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 89, 188, 163), PorterDuff.Mode.SRC_IN);
        }else if(id==3){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l3_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l3_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 65, 144, 247), PorterDuff.Mode.SRC_IN);
        }else if(id==4){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l4_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l4_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 73, 52, 232), PorterDuff.Mode.SRC_IN);
        }else if(id==5){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l5_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l5_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 149, 50, 208), PorterDuff.Mode.SRC_IN);
        }else if(id==6){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l6_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l6_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 183, 107, 247), PorterDuff.Mode.SRC_IN);
        }else if(id==7){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l7_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l7_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 210, 67, 123), PorterDuff.Mode.SRC_IN);
        }else if(id==8){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l8_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l8_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 185, 72, 73), PorterDuff.Mode.SRC_IN);
        }else if(id==9){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l9_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l9_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 242, 154, 78), PorterDuff.Mode.SRC_IN);
        }else if(id==10){
            currentLvIv.setImageResource(R.mipmap.minfo_icn_a_l10_0);
            nextLvIv.setImageResource(R.mipmap.minfo_icn_a_l10_1);
            offerProgressBar.getProgressDrawable().setColorFilter(Color.argb(255, 249, 214, 90), PorterDuff.Mode.SRC_IN);
        }
    }
}
