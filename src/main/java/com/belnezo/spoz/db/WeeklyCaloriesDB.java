/*
 * Keeps one weeklyCalories row per member per week, each holding the week's start and end in epoch
 * seconds, a calorie goal and the calories burned so far, both stored as text. Reads for the
 * current week select the row whose range covers now. When no such row exists, a new
 * Sunday-to-Saturday row is inserted with the configured goal and zero burned, then reloaded to
 * learn its weeks id. Burn writes and goal updates target the row whose weeks equals
 * Global.memberWeeksID, which writeThisWeekBurnCalories sets first. The member key is the area
 * member id in community builds and the member id otherwise, and the one database handle opened in
 * the constructor serves every call until close.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.WeeklyCaloriesData;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.Calendar;

public class WeeklyCaloriesDB {
    /**
     * Table and column names: weeks is the key the update methods select by, and the two
     * timestamps bound a week in epoch seconds.
     */
    static final String TABLE_NAME = "weeklyCalories";
    static final String WEEKS = "weeks";
    static final String MEMBER_ID = "member_id";
    static final String START_TIMESTAMPS = "start_timestamps";
    static final String END_TIMESTAMPS = "end_timestamps";
    /**
     * Visible outside the package, so it can be passed from outside as the column argument of
     * setUpdateWeekGoal.
     */
    public static final String GOAL_CAL = "goal_cal";
    static final String EXECUTE_CAL = "execute_cal";

    private BaseDB dbHelper;
    private SQLiteDatabase db;
    private Context mContext;
    private Config config;

    /**
     * Opens the database once; inserts and updates below use this same handle, which works because
     * getReadableDatabase returns a writable database unless it can only be opened read-only.
     */
    public WeeklyCaloriesDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
        config = Config.getInstance(mContext);
    }

    /**
     * Closes the handle and then the helper; no other method can use the database afterwards.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }

    public Config getConfig() {
        return config;
    }

    public WeeklyCaloriesData getThisWeeklyGoalStatus(MemberData memberData) {
        WeeklyCaloriesData data = new WeeklyCaloriesData();

        String columnName;
        // The chosen id is spliced into the SQL as a bare number literal.
        if (Global.IsCommunity) {
            columnName = memberData.getArea_Member_Id();
        } else {
            columnName = memberData.getMemberId();
        }

        // Now in epoch seconds; a row matches when start <= now <= end, e.g. start Sunday 00:00:00
        // and end Saturday 23:59:59.
        long today = GetDate_Today();
        Cursor c = db.query(
                TABLE_NAME,
                null,
                MEMBER_ID + "=" + columnName + " and " + START_TIMESTAMPS + " <= " + today + " and " + END_TIMESTAMPS + " >= " + today,
                null,
                null,
                null,
                null
        );

        if (c.getCount() > 0) {
            // If several rows cover now, only the first one returned is used.
            c.moveToFirst();
            data = getData(c);
        } else {
            data = insertData(columnName);

            // A freshly built object has weeks 0 because the insert's row id is not read back, so
            // the member's rows are reloaded ordered by weeks descending and the first, highest week is taken.
            if (data.getWeeks() == 0) {
                c = db.query(
                        TABLE_NAME,
                        null,
                        MEMBER_ID + "=" + columnName,
                        null,
                        null,
                        null,
                        WEEKS + " DESC"
                );
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    data = getData(c);
                }
            }
            // Only a newly created week gets setBuildEveryDayCalData, called with the configured
            // time-of-week value and the new weeks id.
            data.setBuildEveryDayCalData(config.getParamTimeOfWeek(), data.getWeeks(), mContext);
        }

        c.close();

        return data;
    }

    /**
     * Adds newBurnCalories to the current week's execute_cal, then hands the same amount and
     * today's 1 to 7 day number to setAskWriteEveryDayBurnCalories and returns its result.
     */
    public WeeklyInDayCaloriesData writeThisWeekBurnCalories(float newBurnCalories, MemberData memberData) {
        WeeklyCaloriesData data;

        String columnName;
        if (Global.IsCommunity) {
            columnName = memberData.getArea_Member_Id();
        } else {
            columnName = memberData.getMemberId();
        }

        // Selects by the week id held in Global.memberWeeksID, not by member or date, so that id
        // is first pointed at the current week's row, as MemberMineSportView.setData does.
        Global.memberWeeksID = getThisWeeklyGoalStatus(memberData).getWeeks();
        Cursor c = db.query(
                TABLE_NAME,
                null,
                WEEKS + "=" + Global.memberWeeksID,
                null,
                null,
                null,
                null
        );
        if (c.getCount() > 0) {
            c.moveToFirst();
            data = getData(c);

            // execute_cal is text, so it is parsed, summed and written back as text: stored
            // "120.0" plus 30 gives "150.0".
            float burnCal = newBurnCalories + Float.valueOf(data.getExecute_cal());


            ContentValues contentValues = new ContentValues();
            contentValues.put(EXECUTE_CAL, String.valueOf(burnCal));

            // Constraint and state errors are caught and logged only in debug mode, so a failed
            // update leaves execute_cal unchanged without telling the caller.
            try {
                db.update(
                        TABLE_NAME,
                        contentValues,
                        WEEKS + "=" + Global.memberWeeksID,
                        null
                );
            } catch (SQLiteConstraintException exception) {
                if (MyVariable.deBugMode)
                    Log.e("weeklyCalories", exception.getMessage());
            } catch (IllegalStateException exception) {
                if (MyVariable.deBugMode)
                    Log.e("weeklyCalories", exception.getMessage());
            }

        } else {
            // Same create-then-reload path as in getThisWeeklyGoalStatus.
            data = insertData(columnName);

            if (data.getWeeks() == 0) {
                c = db.query(
                        TABLE_NAME,
                        null,
                        MEMBER_ID + "=" + columnName,
                        null,
                        null,
                        null,
                        WEEKS + " DESC"
                );
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    data = getData(c);
                }
            }
            data.setBuildEveryDayCalData(config.getParamTimeOfWeek(), data.getWeeks(), mContext);
        }
        // data still holds the values read before the update, so its execute_cal does not include
        // newBurnCalories.
        WeeklyInDayCaloriesData weeklyInDayCaloriesData = data.setAskWriteEveryDayBurnCalories(newBurnCalories, GetDate_DayOfWeekInMonth(), mContext);
        c.close();
        return weeklyInDayCaloriesData;
    }

    /**
     * Looks up a week by its weeks id; when none matches, an empty WeeklyCaloriesData is returned
     * rather than null.
     */
    public WeeklyCaloriesData getThisWeekGoal(int weeks) {
        WeeklyCaloriesData data = new WeeklyCaloriesData();

        Cursor c = db.query(
                TABLE_NAME,
                null,
                WEEKS + "=" + weeks,
                null,
                null,
                null,
                null
        );

        if (c.getCount() > 0) {
            c.moveToFirst();
            data = getData(c);
        }

        c.close();
        return data;
    }

    /**
     * Writes cal into the column named by _id, such as GOAL_CAL, on the row Global.memberWeeksID
     * points to, so that id must be set first; errors are logged in debug mode only, as in the
     * burn update.
     */
    public void setUpdateWeekGoal(String _id, String cal) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(_id, cal);

        try {
            db.update(
                    TABLE_NAME,
                    contentValues,
                    WEEKS + "=" + Global.memberWeeksID,
                    null
            );
        } catch (SQLiteConstraintException exception) {
            if (MyVariable.deBugMode)
                Log.e("weeklyCalories", exception.getMessage());
        } catch (IllegalStateException exception) {
            if (MyVariable.deBugMode)
                Log.e("weeklyCalories", exception.getMessage());
        }
    }

    /**
     * Stores a row for the current week with the configured goal and zero burned; weeks stays
     * unset, so callers reload the row to learn it. member_id must parse as an integer or
     * Integer.valueOf throws NumberFormatException.
     */
    private WeeklyCaloriesData insertData(String member_id) {
        Boolean result = true;
        int monthOfWeek = GetDate_DayOfWeekInMonth();
        WeeklyCaloriesData data = new WeeklyCaloriesData();
        data.setMember_id(Integer.valueOf(member_id));
        data.setStart_timestamps(getThisWeekFirstDay(monthOfWeek));
        data.setEnd_timestamps(getThisWeekLastDay(monthOfWeek));
        data.setGoal_cal(String.valueOf(config.getParamWeekGoalCal()));
        data.setExecute_cal(String.valueOf(0));

        ContentValues contentValues = toContentValues(data);
        if (db.insert(TABLE_NAME, null, contentValues) == -1) {
            result = false;
        }
        contentValues.clear();
        return data;
    }

    /**
     * Copies one cursor row into an object; the cursor must already be positioned on a row.
     */
    private WeeklyCaloriesData getData(Cursor cursor) {
        WeeklyCaloriesData data = new WeeklyCaloriesData();

        data.setMember_id(cursor.getInt(cursor.getColumnIndex(MEMBER_ID)));
        data.setStart_timestamps(cursor.getLong(cursor.getColumnIndex(START_TIMESTAMPS)));
        data.setEnd_timestamps(cursor.getLong(cursor.getColumnIndex(END_TIMESTAMPS)));
        data.setWeeks(cursor.getInt(cursor.getColumnIndex(WEEKS)));
        data.setGoal_cal(cursor.getString(cursor.getColumnIndex(GOAL_CAL)));
        data.setExecute_cal(cursor.getString(cursor.getColumnIndex(EXECUTE_CAL)));

        return data;
    }

    public ContentValues toContentValues(WeeklyCaloriesData data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MEMBER_ID, data.getMember_id());
        contentValues.put(START_TIMESTAMPS, data.getStart_timestamps());
        contentValues.put(END_TIMESTAMPS, data.getEnd_timestamps());
        contentValues.put(GOAL_CAL, data.getGoal_cal());
        contentValues.put(EXECUTE_CAL, data.getExecute_cal());

        return contentValues;
    }

    /**
     * Current time in whole epoch seconds, the same unit as the timestamp columns.
     */
    public long GetDate_Today() {
        Calendar cal = Calendar.getInstance();
        int realTime = (int) (cal.getTimeInMillis() / 1000);
        return realTime;
    }

    /**
     * Maps Calendar's Sunday-first numbering to Monday 1 through Sunday 7; the week-boundary
     * methods below depend on Sunday being 7.
     */
    public int GetDate_DayOfWeekInMonth() {
        Calendar calendar = Calendar.getInstance();
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
            default:
                return 6;
        }
    }

    /**
     * Sunday becomes 0 so the day itself is the start; otherwise it steps back day days, e.g.
     * Wednesday 3 goes back three days to Sunday, and Calendar.add carries across month and year
     * ends.
     */
    public long getThisWeekFirstDay(int day) {
        if (day == 7)
            day = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, (day * -1));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    public long getThisWeekLastDay(int day) {
        // Sunday is the first day of the week, so the week ends six days later
        if (day == 7)
            day = 6;
        else
            day = 6 - day;

        // E.g. Wednesday 3 moves forward three days to Saturday and Sunday 7 forward six, then the
        // time is set to 23:59:59.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /**
     * Passes the open database to four BaseDB build routines in turn.
     */
    public void setFixBuild() {
        dbHelper.setBuildEveryDayCal(db);
        dbHelper.setBuildWeeklyCal(db);
        dbHelper.setBuildWeightChange(db);
        dbHelper.setBuildHeightChange(db);
    }
}
