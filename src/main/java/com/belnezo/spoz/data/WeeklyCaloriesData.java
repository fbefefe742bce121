/*
 * Holds one member's weekly calorie goal and progress, with calorie amounts kept as text and week
 * bounds as Unix seconds. setBuildEveryDayCalData expands the week into seven daily rows and saves
 * them, and setAskWriteEveryDayBurnCalories passes one day's burned calories on. Each of these
 * opens its own EveryDayCaloriesDB and closes it before returning.
 */
package com.belnezo.spoz.data;

import android.content.Context;

import com.belnezo.spoz.db.EveryDayCaloriesDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeeklyCaloriesData implements Serializable {

	private int member_id = 0;
	private long start_timestamps= 0;
	private long end_timestamps = 0;
	private int weeks= 0;
	private String goal_cal= "0";
	private String execute_cal= "0";
	
	public void setMember_id(int member_id){
		this.member_id=member_id;
	}
	
	public void setStart_timestamps(long start_timestamps){
		this.start_timestamps=start_timestamps;
	}
	
	public void setEnd_timestamps(long end_timestamps){
		this.end_timestamps=end_timestamps;
	}
	
	public void setWeeks(int weeks){
		this.weeks=weeks;
	}
	
	public void setGoal_cal(String goal_cal){
		this.goal_cal=goal_cal;
	}
	
	public void setExecute_cal(String execute_cal){
		this.execute_cal=execute_cal;
	}
	
	public int getMember_id(){
		return this.member_id;
	}
	
	public long getStart_timestamps(){
		return this.start_timestamps;
	}
	
	public long getEnd_timestamps(){
		return this.end_timestamps;
	}
	
	public int getWeeks(){
		return this.weeks;
	}
	
	public String getGoal_cal(){
		return this.goal_cal;
	}

	public String getExecute_cal(){
		// Formats in the device locale, so 12.345 gives 12.3 or 12,3 depending on the decimal
		// mark.
		return String.format(Locale.getDefault(), "%.1f", getExecute_cal_float());
	}
	
	public float getExecute_cal_float(){
		return Float.valueOf(this.execute_cal);
	}

	/**
	 * Both strings are parsed as floats, so 500 and 500.0 compare equal and count as finished;
	 * non-numeric text throws NumberFormatException.
	 */
	public boolean getIsFinishGoal(){
		float f_goal = Float.valueOf(this.goal_cal);
		float e_goal = Float.valueOf(this.execute_cal);

		if(e_goal >= f_goal)return true;
		else return false;
	}

	//建立7天
	public boolean setBuildEveryDayCalData(int aWeek,int weeks,Context context){
		//first build week data
		Calendar cal=Calendar.getInstance();
		// start_timestamps holds seconds, hence the factor 1000 for Date's milliseconds; each
		// row's timestamp is divided back into seconds.
		cal.setTime(new Date(this.start_timestamps*1000));
		
		ArrayList<WeeklyInDayCaloriesData> data_list=new ArrayList<WeeklyInDayCaloriesData>();
		// Integer division: goal 1000 with aWeek 7 gives 142 per day and drops the remainder;
		// goal_cal must be integer text and aWeek must be nonzero.
		int everyDayNeedWillBurnCalories=Integer.valueOf(this.goal_cal)/aWeek;
		for(int i=0;i<7;i++){
			WeeklyInDayCaloriesData data=new WeeklyInDayCaloriesData();
			data.setMember_id(this.member_id);
			data.setTimestamps((int) (cal.getTimeInMillis()/1000));
			data.setWeeks(weeks);
			// The first day gets the label 7 and the next six get 1 through 6.
			if(i==0){
				data.setDay_of_week(String.valueOf(7));
			}else{
				data.setDay_of_week(String.valueOf(i));
			}
			data.setGoal_cal(String.valueOf(everyDayNeedWillBurnCalories));
			data.setExecute_cal(this.execute_cal);
			data.setIs_achieve_goals(0);
			data_list.add(data);
			// Moves one calendar day in the default time zone, so the rows keep the same local
			// time across daylight-saving shifts.
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		EveryDayCaloriesDB db =new EveryDayCaloriesDB(context);
		db.insertMultipleData(data_list);
		db.close();
		return true;
	}
	
	public WeeklyInDayCaloriesData setAskWriteEveryDayBurnCalories(float burnCalories,int day_of_week,Context context){
		WeeklyInDayCaloriesData w_data=null;
		EveryDayCaloriesDB db =new EveryDayCaloriesDB(context);

		w_data=db.setUpdateTodayBurnCalories(burnCalories,day_of_week);
		db.close();

		return w_data;
	}
}
