/*
 * Keeps one CSV report per member on external storage, in a folder per area, and keeps its summary
 * rows up to date as sessions are added. buildFile writes a new report from the member data and
 * the member's full history from the database. writeNewestRecord later inserts one session under
 * the session title row, and setCalculation folds that session into the stored averages, counts
 * and radar values. updateBaseInformation rewrites the member row. All three rely on one row
 * layout: titles (row 0), member (row 1), blank (row 2), column titles (row 3), averages, counts
 * and radar (rows 4 to 6), blank (row 7), session titles (row 8) and sessions from row 9.
 * setContext or setActivity must be called first, because resource strings and the databases are
 * reached through them.
 */
package com.belnezo.spoz.library;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.VideoNameDB;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CSVFile {
    private final String TAG = "CSVFile";

    /**
     * Read once, when the object is built; every path below joins this root with SavePath, then an
     * area folder, then "<member code> <name>.csv".
     */
    String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final String appPageName = "com.dalrito.spoz";
    private final String SavePath = "/Android/data/"+appPageName+"/files/CSV/";

    /**
     * Resource ids of the seven titles written as row 0, above the member's own row.
     */
    private final int[] OFFLINE_ROW1 = {
            R.string.OfflineRaw1_1,
            R.string.OfflineRaw1_2,
            R.string.OfflineRaw1_3,
            R.string.OfflineRaw1_4,
            R.string.OfflineRaw1_5,
            R.string.OfflineRaw1_6,
            R.string.OfflineRaw1_7};

    /**
     * Resource ids of the seven column titles in row 3, above the three summary rows.
     */
    private final int[] OFFLINE_ROW2 = {
            R.string.OfflineRaw2_1,
            R.string.OfflineRaw2_2,
            R.string.OfflineRaw2_3,
            R.string.OfflineRaw2_4,
            R.string.OfflineRaw2_5,
            R.string.OfflineRaw2_6,
            R.string.OfflineRaw2_7};

    /**
     * Labels of the three summary rows, in the order average, count, radar; buildFile picks the
     * content of each row by its position in this array.
     */
    private final int[] OFFLINE_ROW3 = {
            R.string.OfflineRaw3_1,
            R.string.OfflineRaw4_1,
            R.string.OfflineRaw5_1};

    /**
     * Titles of row 8, above the session rows; its first id is the same string as the first column
     * title of row 3.
     */
    private final int[] OFFLINE_ROW4 = {
            R.string.OfflineRaw2_1,
            R.string.OfflineRaw6_2,
            R.string.OfflineRaw6_3,
            R.string.OfflineRaw6_4,
            R.string.OfflineRaw6_5,
            R.string.OfflineRaw6_6,
            R.string.OfflineRaw6_7};

    /**
     * Resolved lazily: buildFile and writeNewestRecord fall back to the activity's application
     * context when this is still null, so one of the two setters must have been called.
     */
    private Context context = null;
    private Activity activity;

    /*
    Radar設定
     */
    private final int MAX_MUSCLE = 25000;
    /**
     * Each limit is the average that earns the full radar value of 20 in getRadarNumber.
     */
    private final int MAX_ENDURANCE = 3500;
    private final int MAX_SOFTNESS = 22000;
    private final int MAX_AGILE = 3500;

    public void setContext(Context c)
    {
        this.context = c;
    }

    public void setActivity(Activity a)
    {
        this.activity = a;
    }

    /*
    刪除檔案
    return true => 表示成功
           false => 表示失敗
     */
    public boolean deleteItem(String MemberCode, String Name, String AreaName)
    {
        //設定資料夾及檔案名稱
        String baseFileDirectory = MemberCode + " " +Name+".csv";
        // Builds the same path that buildFile and lookForFile use, so all three must agree on the
        // name format.
        File file = new File (SDCardRoot+ SavePath + AreaName + "/" + baseFileDirectory );
        if(file.exists())
        {
            // A file that is already missing is also reported as success, so false means only that
            // an existing file could not be removed.
            if(file.delete())
                return true;
            else
                return false;
        }

        //找不到資料夾，回傳成功
        return true;
    }
    /*
    小工具:尋找檔是否存在，若不存在必須加配新的路徑
     */
    public boolean lookForFile(String MemberCode, String Name, String AreaName)
    {
        //設定資料夾及檔案名稱
        String baseFileDirectory = MemberCode + " " +Name+".csv";

        File file = new File (SDCardRoot+ SavePath + AreaName + "/" + baseFileDirectory );
        // Only when the file is missing is the folder chain from the app folder down to the area
        // folder created, outer folders first; the caller then sees false and can call buildFile.
        if(file.exists())
            return true;
        else
        {
            //初始化檔案環境
            buildPageNameFile();
            buildFilesPath();
            buildCSVPath();
            buildCommunityPath(AreaName);
        }

        return false;
    }

    /*
    傳入會員資料
     */
    public void buildFile(String MemberCode, String Name, MemberData _memberData)
    {
        // Without a context set, activity must be non-null here or this line throws.
        if(context == null)
            context = activity.getApplicationContext();
        //異常檢查
        if(MemberCode == null)
            return;
        // An empty or null member code writes nothing, since it would form a file name with no
        // code.
        if(MemberCode.contentEquals(""))
            return;
        //設定資料夾及檔案名稱
        String baseFileDirectory = MemberCode + " " + Name + ".csv";
        // The area folder must already exist (lookForFile creates it); otherwise createNewFile
        // throws IOException.
        File file = new File (SDCardRoot+ SavePath + _memberData.getAreaName_Decode() + "/" + baseFileDirectory );
        try {
            // createNewFile returns false when the file already exists, so an existing report is
            // never overwritten here; later changes go through writeNewestRecord or
            // updateBaseInformation.
            if (!file.createNewFile())
                return;
        } catch(IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return;
        }

        try {
            //第一行內容=>ID、名稱、班級、性別、年齡、身高體重
            String[] Row0 = new String[ 7 ];
            Row0[0] = String.valueOf( _memberData.getMemberId() );
            Row0[1] = _memberData.getName_Decode();
            Row0[2] = _memberData.getAreaName_Decode();//取得班級
            Row0[3] = getSex( _memberData.getGender() );
            Row0[4] = String.valueOf( getNowAge(_memberData.getBirthday()) );
            Row0[5] = String.valueOf( _memberData.getHeight() );
            Row0[6] = String.valueOf( _memberData.getWeight() );

            BufferedWriter BW = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file, true), "UTF-8"));
            // Writes U+FEFF as a byte order mark so spreadsheet programs read the file as UTF-8.
            BW.write(0xFEFF);
            {
                int Data = 0;
                // Every header loop here writes the first cell bare and puts a comma before each
                // later cell, so a row never starts or ends with a comma.
                for( int Raw1 : OFFLINE_ROW1)
                {
                    if( Data == 0)
                        BW.write(getResIntToString( Raw1 ));
                    else
                        BW.write("," + getResIntToString( Raw1 ));
                    Data++;
                }
            }
            BW.newLine();
            {
                int Data = 0;
                for( String raw0 : Row0)
                {
                    if( Data == 0)
                        BW.write( raw0 );
                    else
                        BW.write("," + raw0);
                    Data++;
                }
            }

            BW.newLine();
            // The second newline leaves row 2 blank; the row indices used in writeNewestRecord and
            // setCalculation count this blank row.
            BW.newLine();
            {
                int Data = 0;
                for( int Raw2 : OFFLINE_ROW2)
                {
                    if( Data == 0)
                        BW.write(getResIntToString( Raw2 ));
                    else
                        BW.write("," + getResIntToString( Raw2 ));
                    Data++;
                }
            }
            BW.newLine();
            /*
            以下操作就在沒有檔案下去新建的檔案
            -----------------------------------------
             */
            //計算 最大陽性成績、最小陰性成績、陽性次數、陰性次數
            HistoryDataDB dbHistory = new HistoryDataDB(activity);
            // The member code must be a number; otherwise NumberFormatException ends the write
            // here and is caught below.
            java.util.ArrayList<HistoryData> historyDatas = dbHistory.getMemberIdHistory(Integer.valueOf(MemberCode));
            long totalScore_MaxMotion=0,totalScore_AvgMotion=0,
                    totalScore_maxGyro=0, totalScore_avgGyro=0;
            int count_MaxMotion=0,count_AvgMotion=0,
                    count_maxGyro=0, count_avgGyro=0;

            // Each session adds the largest of the first x/y/z triple of each of its four sensor
            // lists; the four counters always rise together, so they stay equal.
            for(HistoryData historyData : historyDatas){
                totalScore_maxGyro += StringJSON_MaxLong( historyData.getMaxGyroscope() );
                totalScore_MaxMotion += StringJSON_MaxLong( historyData.getMaxGsensor() );

                totalScore_AvgMotion += StringJSON_MaxLong( historyData.getAvgGsensor() );
                totalScore_avgGyro += StringJSON_MaxLong( historyData.getAvgGyroscope() );

                count_avgGyro++;
                count_AvgMotion++;
                count_maxGyro++;
                count_MaxMotion++;
            }
            //最大陽性成績次數
            int radar_MaxMotion = getRadarNumber(count_MaxMotion,totalScore_MaxMotion, MAX_MUSCLE);
            //最小陽性成績次數
            int radar_AvgMotion = getRadarNumber(count_AvgMotion,totalScore_AvgMotion, MAX_ENDURANCE);
            //最大陰性成績次數
            int radar_maxGyro = getRadarNumber(count_maxGyro, totalScore_maxGyro, MAX_SOFTNESS);
            //最小陰性成績次數
            int radar_avgGyro = getRadarNumber(count_avgGyro, totalScore_avgGyro, MAX_AGILE);

            ArrayList<Score> scores = new ArrayList<Score>();
            scores.add(getObjectScore(count_MaxMotion, totalScore_MaxMotion, radar_MaxMotion));
            scores.add(getObjectScore(count_AvgMotion, totalScore_AvgMotion, radar_AvgMotion));
            scores.add(getObjectScore(count_maxGyro, totalScore_maxGyro, radar_maxGyro));
            scores.add(getObjectScore(count_avgGyro, totalScore_avgGyro, radar_avgGyro));

            //第三行=>成績、次數、評分
            int index = 0;
            for( int area: OFFLINE_ROW3 )
            {
                // Each summary row has the label, then the four values in columns 1, 2, 3 and 6
                // with zeros in columns 4 and 5, and a trailing comma; split drops that empty
                // tail, so setCalculation reads seven cells.
                switch (index)
                {
                    case 0:
                            BW.write(getResIntToString(area) + ","
                                    + getDivideIntToString(totalScore_MaxMotion, count_MaxMotion )+ ","
                                    + getDivideIntToString(totalScore_AvgMotion, count_AvgMotion )+ ","
                                    + getDivideIntToString(totalScore_maxGyro, count_maxGyro )+ ",0,0,"
                                    + getDivideIntToString(totalScore_avgGyro, count_avgGyro )+ ","
                            );
                        break;
                    case 1:
                            BW.write(getResIntToString(area) + ","
                                    + Int32ToString( count_MaxMotion ) + ","
                                    + Int32ToString( count_AvgMotion ) + ","
                                    + Int32ToString(count_maxGyro)	+ ",0,0,"
                                    + Int32ToString(count_avgGyro)	+ ","
                            );
                        break;
                    case 2:
                            BW.write(getResIntToString(area) + ","
                                    + Int32ToString( radar_MaxMotion ) 	+ ","
                                    + Int32ToString( radar_AvgMotion )	+ ","
                                    + Int32ToString( radar_maxGyro )	+ ",0,0,"
                                    + Int32ToString( radar_avgGyro )	+ ","
                            );
                        break;
                }
                BW.newLine();
                index++;
            }
            // This newline ends the radar row and a second blank row follows, so the session
            // titles land on row 8.
            BW.newLine();
            //Row 4 =>資料標題
            {
                int Data = 0;
                for( int Raw4 : OFFLINE_ROW4)
                {
                    if( Data == 0)
                        BW.write( getResIntToString( Raw4 ) );
                    else
                        BW.write("," + getResIntToString( Raw4 ) );
                    Data++;
                }
            }
            //Row 5 => 資料
            for(HistoryData historyData : historyDatas)
            {
                BW.newLine();
                BW.write(
                        getVideoName(context, historyData.getVideoCode()) + ","
                        + historyData.getStartTime() + ","
                        + historyData.getDuration() + ","
                        + historyData.getRating()	+ ","
                        + historyData.getCorrect() + ","
                        + historyData.getCalories() + ","
                        + historyData.getScore()
                );
            }

            Log.d("ShowText", BW.toString());
            BW.flush();
            BW.close();
            dbHistory.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ShowText","error:"+e.getMessage().toString());
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

    }

    /*
    取得剛剛新增的紀錄
    1.先讀取整個檔案
    2.寫入換好的資料
     */
    public void writeNewestRecord(String MemberCode, String Name, String AreaName, HistoryData historyData)
    {
        if(context == null)
            context = activity.getApplicationContext();

        // The file must already exist with the buildFile layout; a missing file ends the method in
        // the FileNotFoundException catch.
        String baseFileDirectory = MemberCode + " " + Name + ".csv";
        File file = new File (SDCardRoot + SavePath + AreaName + "/" + baseFileDirectory );
        StringBuilder text = new StringBuilder();

        try{
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null)
            {
                text.append(line);
                text.append('\n');
            }
            br.close();
            // Rows are rebuilt from the lines read in, and the byte order mark read back stays at
            // the start of row 0.
            String[] lines = text.toString().split("\n");

            //===========================================================================
            //組合新的最後資料進去
            String[] newLines = new String[ lines.length + 1];
            int lineCount = 0;

            for (String newLine : lines)
            {
                if(MyVariable.deBugMode)
                    Log.d("DebugLog", newLine);
                newLines[lineCount] = newLine;
                // Row 8 holds the session titles, so the new session goes to row 9, above all
                // older sessions, and each later row moves down one slot; with nine or more rows
                // read, every slot is filled.
                if(lineCount == 8)
                {
                    // 新紀錄插在標題列之後，其餘資料往後移一列
                    lineCount++;
                    newLines[lineCount] = (getVideoName(context, historyData.getVideoCode()) + ","
                                                + historyData.getStartTime() + ","
                                                + historyData.getDuration() + ","
                                                + historyData.getRating()	+ ","
                                                + historyData.getCorrect() + ","
                                                + historyData.getCalories() + ","
                                                + historyData.getScore());
                }
                lineCount++;
            }

            // 重新計算
            newLines = setCalculation( newLines, historyData );

            // Opening with append false truncates the file, so the whole row array, not just the
            // new row, is written back.
            BufferedWriter BW = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file, false), "UTF-8"));
            BW.write(0xFEFF);

            writeToCSV(BW, newLines);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites only the member row of an existing report; the id and the area cell keep the values
     * written when the report was made.
     */
    public void updateBaseInformation(MemberData memberData)
    {
        String baseFileDirectory = memberData.getMemberId() + " " + memberData.getName_Decode() + ".csv";
        File file = new File (SDCardRoot + SavePath + memberData.getAreaName_Decode() + "/" + baseFileDirectory );
        // After a change of name or area the file still stands under the old one; it is found by
        // the member id and moved to the new name first.
        File[] areas = file.exists() ? null : new File(SDCardRoot + SavePath).listFiles();
        for (int i = 0; areas != null && i < areas.length; i++) {
            // Matches any file whose name starts with the member id and a space, so the name part
            // may differ; the first area folder that holds such a file wins.
            File[] old = areas[i].listFiles((dir, name) -> name.startsWith(memberData.getMemberId() + " "));
            if (old != null && old.length > 0) {
                file.getParentFile().mkdirs();
                old[0].renameTo(file);
                break;
            }
        }
        StringBuilder text = new StringBuilder();

        try{
            // If neither the new path nor any old file exists, FileReader throws
            // FileNotFoundException, which the IOException catch below takes.
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null)
            {
                text.append(line);
                text.append('\n');
            }
            br.close();
            String[] lines = text.toString().split("\n");

            //開始修改資料
            String NewValue[] = lines[1].split(","); //舊資料

            // Columns follow the member row of buildFile: 0 id, 1 name, 2 area, 3 sex, 4 age, 5
            // height, 6 weight.
            NewValue[1] = memberData.getName_Decode();
            NewValue[3] = getSex(memberData.getGender());
            NewValue[4] = String.valueOf( getNowAge(memberData.getBirthday()) );
            NewValue[5] = String.valueOf( memberData.getHeight() );
            NewValue[6] = String.valueOf( memberData.getWeight() );

            lines[1] = ArrayToString(NewValue);
            BufferedWriter BW = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream( file, false ), "UTF-8"));
            BW.write(0xFEFF);

            writeToCSV(BW, lines);
        } catch (IOException e) {
            e.printStackTrace();

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

    }


    /*建立App資料夾*/
    private boolean buildPageNameFile(){
        // The four build methods each make one level of the path; mkdirs also makes any missing
        // parents, and each returns true whether or not a folder was created.
        File file = new File(SDCardRoot+"/Android/data/" + appPageName);
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    /*建立App Files資料夾*/
    private boolean buildFilesPath(){
        File file = new File(SDCardRoot+"/Android/data/" + appPageName + "/files");
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    /*建立CSV資料夾*/
    private boolean buildCSVPath(){
        File file = new File(SDCardRoot+"/Android/data/" + appPageName + "/files/CSV");
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    /*建立社區名資料夾*/
    private boolean buildCommunityPath(String communityName){
        File file = new File(SDCardRoot+"/Android/data/" + appPageName + "/files/CSV/" + communityName);
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    private String getResIntToString(int area)
    {
        // The int is a string resource id, not an area; an unknown id makes getString throw.
        return context.getResources().getString(area);
    }

    // 取得現在的年齡
    private int getNowAge( String lBirthDay )
    {
        int Age = 0;
        // Only strings longer than eight characters are read, and their first four characters are
        // taken as the year; for "1980-05-06" the age is the current year minus 1980, while
        // "19800506" gives 0.
        if( lBirthDay.length() > "19501010".length() )
        {
            int lBirthYear = StringToInt32( lBirthDay.substring(0,"1950".length()) );
            Age = Calendar.getInstance().get( Calendar.YEAR ) - lBirthYear;
        }
        return Age;
    }

    private int StringToInt32(String Data)
    {
        int a = 0;
        try
        {
            // A string that is not an integer is logged and counts as 0, so a damaged cell in the
            // CSV is read as 0 instead of stopping the update.
            a = Integer.valueOf(Data);
        }
        catch (Exception e)
        {
            Log.e("CSVError", e.getMessage().toString());
        }
        return a;
    }

    private String getDivideIntToString(long add_, int Count_)
    {
        // Integer division with a zero guard: a total of 7 over a count of 2 gives "3", a count of
        // 0 gives "0".
        if( Count_ == 0 )
            return "0";
        return Int32ToString((int) (add_ / Count_));
    }

    private String Int32ToString(int Data)
    {
        String a = "";
        try
        {
            a = String.valueOf(Data);
        }
        catch (Exception e)
        {
            a = "";
        }
        return a;
    }

    private String getVideoName(Context context, int videoCode)
    {
        String VideoString = "";
        VideoNameDB db = new VideoNameDB(context);
        // A video code with no stored name is written as the code itself, so each session row
        // always has a first cell.
        VideoName a = db.getVideoName(videoCode);
        db.close();
        if(a != null )
            VideoString = a.getName();
        else
            VideoString = String.valueOf(videoCode);
        return VideoString;
    }

    //取得性別
    private String getSex(boolean _sex)
    {
        String sex;
        // true maps to the man string and false to the woman string.
        if(_sex)
            sex = getResIntToString(R.string.member_man);
        else
            sex = getResIntToString(R.string.member_woman);
        return sex;
    }


    private Long StringJSON_MaxLong( ArrayList<XyzData> VaryString )
    {
        // Reads only the first x/y/z triple; an empty list throws IndexOutOfBoundsException.
        // Example: x "3.9", y "-12", z "7" become 3, -12 and 7, and the largest, 7, is returned.
        XyzData original = VaryString.get( 0 );
        List<Long> aLong = new ArrayList<>();
        aLong.add(StringToLong( original.getX() ) );
        aLong.add(StringToLong( original.getY() ) );
        aLong.add(StringToLong( original.getZ() ) );
        Collections.sort(aLong);
        return aLong.get(2);
    }

    private long StringToLong(String Data)
    {
        long a = 0;
        // Parses as a double and truncates toward zero, so decimal text such as "3.9" is accepted
        // as 3; text that is not a number throws NumberFormatException.
        a = (long) Double.parseDouble(Data);
        return a;
    }

    /**
     * Holds one summary column: the integer average, the number of sessions and the radar value.
     */
    private class Score
    {
        public long Score_;
        public int Count_;
        public int Radar_;

        public Score(){}
    }

    private Score getObjectScore(int Count_, long add_, int Radar_)
    {
        Score cObject = new Score();
        cObject.Count_ = Count_;
        // A count of 0 stores an average of 0, matching getDivideIntToString.
        if( Count_ == 0 )
            cObject.Score_ = 0;
        else
            cObject.Score_ = add_ / Count_;
        cObject.Radar_ = Radar_;
        return cObject;
    }

    private String getNewStringArray( String OldStringArray, String NewName, String NewAge, String NewWeight, String NewHeight )
    {
        String[] A = OldStringArray.split(",");
        A[1] = NewName;
        A[2] = NewAge;
        A[3] = NewWeight;
        A[6] = NewHeight;
        return ArrayToString(A);
    }

    private String ArrayToString( String[] array )
    {
        // Joins the cells with commas and no comma at either end; an empty array gives "".
        String StringArray = "";
        {
            int index = 0;
            for( String s : array )
            {
                if( index == 0 )
                    StringArray = s;
                else
                    StringArray +="," + s;
                index ++;
            }
        }
        return StringArray;
    }

    private int getRadarNumber(int Count, long addTotal, int Radar)
    {
        int radar = 0;
        if(Count != 0)
        {
            // The radar value is the average scaled onto 0 to 20 against the limit, with averages
            // above the limit capped at 20. Example: a total of 7000 over 4 sessions averages
            // 1750; against MAX_ENDURANCE 3500 that is 1750*20/3500 = 10. A count of 0 gives 0.
            long count = addTotal / Count;
            if( count >  (long)Radar)
                radar = 20;
            else
            {
                radar = (int) (count * 20 / (long)Radar);
                if( radar > 20 )
                    radar = 20;
            }
        }

        return radar;
    }

    /*重新計算CSV*/
    private String[] setCalculation( String[] csvData, HistoryData _historyData )
    {
        //最大陽性成績、最大陰性成績、陽性次數、陰性次數
        String[] Score = csvData[4].split(",");
        // Cells 1, 2, 3 and 6 of rows 4, 5 and 6 hold the motion maximum, motion average,
        // gyroscope maximum and gyroscope average, as buildFile writes them.
        String[] Count = csvData[5].split(",");
        String[] Radar = csvData[6].split(",");
        try {
            //取得原始陽性成績
            long maxGyro	   =  StringJSON_MaxLong( _historyData.getMaxGyroscope() );
            long maxMotion =  StringJSON_MaxLong( _historyData.getMaxGsensor()  );
            long avgMotion = 	StringJSON_MaxLong( _historyData.getAvgGsensor());
            long avgGyro   =  StringJSON_MaxLong( _historyData.getAvgGyroscope() );

            //取得原始陰性成績
            long total_maxGyro =  getMaxScore( StringToLong(Score[3]),  maxGyro, StringToInt32(Count[3]) );//total_maxGyro
            long total_MaxMotion = getMaxScore( StringToLong(Score[1]),  maxMotion, StringToInt32(Count[1]));//total_MaxMotion
            long total_AvgMotion = getMaxScore( StringToLong(Score[2]), avgMotion, StringToInt32(Count[2]) );//total_AvgMotion
            long total_avgGyro = getMaxScore( StringToLong(Score[6]),	avgGyro, StringToInt32(Count[6]) );//total_avgGyro

            //取得原始次數
            int total_count_maxGyro = StringToInt32(Count[3]) + 1;
            int total_count_MaxMotion = StringToInt32(Count[1]) + 1;
            int total_count_AvgMotion = StringToInt32(Count[2]) + 1;
            int total_count_avgGyro   = StringToInt32(Count[6]) + 1;

            //取得原始陽性雷達圖數值
            int radar_MaxMotion = getRadarNumber(total_count_MaxMotion, total_MaxMotion, MAX_MUSCLE);
            int radar_AvgMotion = getRadarNumber(total_count_AvgMotion, total_AvgMotion, MAX_ENDURANCE);
            int radar_Gyro = getRadarNumber(total_count_maxGyro, total_maxGyro, MAX_SOFTNESS);
            int radar_avgGyro = getRadarNumber(total_count_avgGyro, total_avgGyro, MAX_AGILE);

            // The averages row divides all four totals by the gyroscope-maximum count; buildFile
            // writes the four counts equal and every count here rises by one, so one divisor
            // serves all four columns.
            csvData[4] = RewriteScoreText( Score, total_MaxMotion, total_AvgMotion, total_maxGyro, total_avgGyro, total_count_maxGyro);
            csvData[5] = RewriteText( Count, total_count_MaxMotion, total_count_AvgMotion, total_count_avgGyro, total_count_maxGyro);
            csvData[6] = RewriteText( Radar, radar_MaxMotion, radar_AvgMotion, radar_Gyro, radar_avgGyro);

        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // A summary row with fewer than seven cells ends the update here, and the rows are
            // returned unchanged except for any already replaced.
            if(MyVariable.deBugMode)
                Log.e("CSVFile", e.getMessage());
        }

        return csvData;
    }

    /**
     * Count is at least 1 when called from setCalculation, since it is a stored count plus one, so
     * these divisions cannot divide by zero.
     */
    private String RewriteScoreText(String[] ChangeData, long maxMotion, long avgMotion,  long maxGyro, long avgGyro, int Count )
    {
        //最大陽性成績、最大陰性成績、陽性次數、陰性次數
        //Score = 原始成績陣列
        long maxMotion_base = maxMotion / (long)Count;
        long avgMotion_base = avgMotion / (long)Count;
        long maxGyro_base = maxGyro / (long)Count;
        long avgGyro_base = avgGyro / (long)Count;

        ChangeData[1] = Int32ToString((int)maxMotion_base);
        ChangeData[2] = Int32ToString((int)avgMotion_base);
        ChangeData[3] = Int32ToString((int)maxGyro_base);
        ChangeData[6] = Int32ToString((int) avgGyro_base);

        String text = "";
        int Array_Size = ChangeData.length;

        // Counting down from the array length puts a comma after every cell but the last.
        for(String obj: ChangeData)
        {
            Array_Size--;
            if(Array_Size == 0)
                text += obj;
            else
                text += obj + ",";
        }
        return text;
    }

    /**
     * Writes d1, d2, d3 and d6 into cells 1, 2, 3 and 6 and joins the row the same way as
     * RewriteScoreText.
     */
    private String RewriteText( String[] ChangeData, int d1, int d2, int d3, int d6 )
    {
        ChangeData[1] = Int32ToString(d1);
        ChangeData[2] = Int32ToString(d2);
        ChangeData[3] = Int32ToString(d3);
        ChangeData[6] = Int32ToString(d6);

        String text = "";
        int Array_Size = ChangeData.length;

        for(String obj: ChangeData)
        {
            Array_Size--;
            if(Array_Size == 0)
                text += obj;
            else
                text += obj + ",";
        }
        return text;
    }

    private boolean writeToCSV(BufferedWriter BW, String[] RewriteData)
    {
        try {

            // Rows are separated by newlines with none after the last, the same shape buildFile
            // writes.
            int Player_Size = RewriteData.length;
            int array_size = 0;
            for(String temp : RewriteData) {
                BW.write(temp);
                array_size++;
                if(array_size != Player_Size)
                    BW.newLine();
            }

            BW.flush();
            // Closes the writer it is given, so callers must not write to it afterwards; the
            // result is true even when writing failed.
            BW.close();
        } catch (IOException e) {
            e.printStackTrace();
            if(MyVariable.deBugMode)
                Log.e("DebugLog", "writeToCSV error:" + e.getMessage().toString());
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Example: a stored average of 1000 over 4 sessions and a new value of 2000 give 1000*4+2000 =
     * 6000; with a count of 5 the new average is 1200.
     */
    private long getMaxScore(long _csv, long _jsonHistory, int _csvCount)
    {
        //csv平均成績 * csv次數 + 新成績
        return _csv  * (long)_csvCount + _jsonHistory;
    }
}
