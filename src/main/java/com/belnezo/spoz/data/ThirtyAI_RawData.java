/*
 * Holds one training session's sensor metadata and turns a list of AI_RawData samples into a CSV
 * file in the app's private files directory. getJsonString renders one text line per sample.
 * setBuildCSVFile then splits that text back into lines, ensures the trainingRawData folder
 * exists, and writes a newly created file through writeToCSV. Writing happens only when the file
 * did not exist before; an existing file is left untouched and reported as success.
 */
package com.belnezo.spoz.data;

import android.content.Context;
import android.util.Log;

import com.belnezo.spoz.protocol.Global;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;

public class ThirtyAI_RawData implements Serializable {


    private String account = "";
    private String MemberCode = "";
    private String file_name = "";
    private int VideoCode = 0;
    private String FeatureRecords = "";
    private String body_parts = "";
    private long TrainingCode = 0;
    private boolean IsUpload = false;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMemberCode(String MemberCode) {
        this.MemberCode = MemberCode;
    }

    public void setFile_name(String file_name) {
        // Replaces '/' and the full-width backslash with underscores, so "a/b" becomes "a_b"; the
        // ASCII backslash is left as it is.
        this.file_name = file_name.replace("/", "_").replace("＼", "_");
    }

    public void setVideoCode(int VideoCode) {
        this.VideoCode = VideoCode;
    }

    public String getJsonString(ArrayList<AI_RawData> aiRawDataArrayList) {
        StringBuilder result = new StringBuilder();

        for (AI_RawData rawData : aiRawDataArrayList) {
            // Each line is time, gyro and acc joined by commas, with time converted to float and
            // formatted by Global.get2DecimalPlaces; every line, the last included, ends with
            // "\n", and an empty list gives an empty string.
            result.append(Global.get2DecimalPlaces(rawData.getTIME().floatValue()) + "," + rawData.getGYRO() + "," + rawData.getACC());
            result.append("\n");
        }
        return result.toString();
    }

    public void setBody_parts(String body_parts) {
        this.body_parts = body_parts;
    }

    public void setFeatureRecords(String FeatureRecords) {
        this.FeatureRecords = FeatureRecords;
    }

    public void setTrainingCode(long TrainingCode) {
        this.TrainingCode = TrainingCode;
    }

    public void setIsUpload(boolean IsUpload) {
        this.IsUpload = IsUpload;
    }

    public String getAccount() {
        return account;
    }

    public String getMemberCode() {
        return MemberCode;
    }

    public String getFile_name() {
        return file_name;
    }

    public int getVideoCode() {
        return VideoCode;
    }

    public String getBody_parts() {
        return body_parts;
    }

    public String getFeatureRecords() {
        return FeatureRecords;
    }

    public long getTrainingCode() {
        return TrainingCode;
    }

    public boolean getIsUpload() {
        return IsUpload;
    }

    /**
     * Creates the CSV file and writes the lines into it.
     * If the file could not be newly created, returns whether it already existed.
     */
    public boolean setBuildCSVFile(Context context, String fileName, String jsonString) {
        try {
            String targetPath = context.getFilesDir().getAbsolutePath() + "/trainingRawData";
            Log.d("UploadCSVFilesIntent", "file name:" + fileName);
            isExistDir(targetPath);
            File myFile = new File(targetPath + "/" + fileName);
            boolean isFileExist;
            boolean isFileCreated;
            try {
                isFileExist = myFile.exists();
                // createNewFile returns false when the name is already taken, so the earlier
                // exists() result lets the method return true for an existing file without
                // rewriting it.
                isFileCreated = myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if (!isFileCreated) {
                return isFileExist;
            }

            // split drops trailing empty strings, so the newline after the last sample adds no
            // blank line: three samples give three values, while empty input still gives one empty
            // value and the file holds only the byte order mark.
            String[] values = jsonString.split("\n");

            // Append mode has no effect on a file created empty just before; the writer is closed
            // inside writeToCSV.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFile, true), "UTF-8"));
            bw.write('\ufeff');//Unicode FEFF： UTF-8編碼

            if (writeToCSV(bw, values)) {
                return true;
            }
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean writeToCSV(BufferedWriter bw, String[] values) {
        //定義新行的變數，x為當前行,y為總行數
        int y = values.length, x = 0;
        try {
            for (String value : values) {
                bw.write(value);
                //印完總行數後若不等之代表還沒印完所以還要再新增一行
                if (++x != y) {
                    // newLine writes the platform line separator rather than a fixed "\n".
                    bw.newLine();
                }
            }
            //寫出緩衝區然後關閉寫入器
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private String isExistDir(String dirPath) throws IOException {
        File storageFile = new File(dirPath);
        // mkdirs returns false when the folder already exists; createNewFile then finds the name
        // taken and does nothing, so repeat calls change nothing.
        if (!storageFile.mkdirs()) {
            storageFile.createNewFile();
        }
        return storageFile.getAbsolutePath();
    }
}
