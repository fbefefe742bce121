/*
 * Holds one day of a member's weekly calorie plan, with goal and burned calories kept as numeric
 * text that is parsed on each read, plus an is_achieve_goals state that setCheckIsFinishTodayGoal
 * advances.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;
import java.util.Locale;

public class WeeklyInDayCaloriesData implements Serializable {
	private int member_id=0;
    private long timestamps=0;
    private int weeks=0;
    private String day_of_week="0";
    /**
     * New instances start with goal 120 and 110 burned unless setters overwrite them.
     */
    private String goal_cal="120";
    private String execute_cal="110";
    private int is_achieve_goals=0;
    
    public void setMember_id(int member_id){
    	this.member_id=member_id;
    }
    
    public void setTimestamps(long timestamps){
    	this.timestamps=timestamps;
    }
    
    public void setWeeks(int weeks){
    	this.weeks=weeks;
    }
    
    public void setDay_of_week(String day_of_week){
    	this.day_of_week=day_of_week;
    }
    
    public void setGoal_cal(String goal_cal){
    	this.goal_cal=goal_cal;
    }
    
    public void setExecute_cal(String execute_cal){
    	this.execute_cal=execute_cal;
    }
    
    public void setIs_achieve_goals(int is_achieve_goals){
    	this.is_achieve_goals=is_achieve_goals;
    }
    
    public int getMember_id(){
    	return this.member_id;
    }
    
    public long getTimestamps(){
    	return this.timestamps;
    }
    
    public int getWeeks(){
    	return this.weeks;
    }
    
    public String getDay_of_week(){
    	return this.day_of_week;
    }
    
    public String getGoal_cal(){
    	return this.goal_cal;
    }

    public int getGoal_calInt(){
    	return Integer.valueOf(this.goal_cal);
    }

    public String getExecute_cal(){
    	return String.format(Locale.getDefault(), "%.1f", getExecute_cal_float());
    }
    
    public float getExecute_cal_float(){
    	return Float.valueOf(this.execute_cal);
    }
    
    /**
     * Goal minus burned, to one decimal in the device locale: the defaults give 10.0, and going
     * past the goal gives a negative value, such as -30.0 for goal 100 against 130 burned.
     */
    public String getStillNeedBurnCal(){
    	float still=(Float.valueOf(this.goal_cal))-(Float.valueOf(this.execute_cal));
    	
    	return String.format(Locale.getDefault(), "%.1f", still);
    }
    
    public int getIs_achieve_goals(){
    	return this.is_achieve_goals;
    }
    
    /**
     * Moves 0 to 1 on the first check, then to 2 once burned reaches the goal; nothing lowers the
     * state, so 2 stays 2. For example, 110 of 120 gives 1, and a later 130 gives 2.
     */
    public void setCheckIsFinishTodayGoal(){
    	if(this.is_achieve_goals==0){
    		this.is_achieve_goals=1;
    	}
    	if(Float.valueOf(this.execute_cal)>=Float.valueOf(this.goal_cal)){
    		this.is_achieve_goals=2;
    	}
    }

}
