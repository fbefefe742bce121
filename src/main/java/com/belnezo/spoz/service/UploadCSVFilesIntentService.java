/*
 * Uploads locally built CSV training-data files to an FTP server and then reports the uploaded
 * records to the API in batches, or deletes the local CSV folder instead. onHandleIntent either
 * wipes the folder at SavePath (the "DELETE" extra or exhibition mode) or clears the shared
 * pending list and tests the API connection. Only on a successful test does setStartUpload fill
 * rawDataList from the database's un-uploaded rows, writing one CSV per row, and run an AsyncTask
 * that connects, logs in and calls uploadFTP. uploadFTP stores every file, logs out and then calls
 * callAPI, which sends the records in chunks of UpperLimit. SavePath and mContext are set in
 * onHandleIntent and must be set before any of the other steps run.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class UploadCSVFilesIntentService extends IntentService {

    private String TAG = UploadCSVFilesIntentService.class.getSimpleName();
    private Context mContext;
    private final String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final String appPageName = "com.dalrito.spoz";
    /**
     * Assigned on every onHandleIntent; setDeleteFile and uploadFTP build their paths from it.
     */
    private String SavePath;
    /**
     * Remote directory the FTP client changes into before storing, so files land there under their
     * bare names.
     */
    private final String serverRoad = "/trainingRawData";
    /**
     * Batch being uploaded; replaced by setStartUpload and read both by uploadFTP (as a parameter)
     * and directly by callAPI.
     */
    private ArrayList<ThirtyAI_RawData> rawDataList = new ArrayList<>();
    /**
     * Maximum number of records sent in one API call by callAPI.
     */
    private int UpperLimit = 10;
    /**
     * Static, so the list handed over by putWaitUploadCSF is seen by whichever service instance
     * handles the next intent.
     */
    private static ArrayList<ThirtyAI_RawData> waitUpload_csv_List = new ArrayList<>();

    public UploadCSVFilesIntentService() {
        super("UploadCSVFilesIntent");
        if (MyVariable.deBugMode) Log.d(TAG, "UploadCSVFiles");
    }

    /**
     * Stores the caller's list reference, not a copy; onHandleIntent later clears this same
     * object, so the caller's list is emptied too.
     */
    public static void putWaitUploadCSF(ArrayList<ThirtyAI_RawData> waitUpload_csv_List) {
        UploadCSVFilesIntentService.waitUpload_csv_List = waitUpload_csv_List;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode) Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (MyVariable.deBugMode) Log.d(TAG, "onHandleIntent");

        mContext = UploadCSVFilesIntentService.this;
        SavePath = mContext.getFilesDir().getAbsolutePath() + "/trainingRawData";

        // The extra defaults to false when absent.
        boolean isEXHBIMode = intent.getBooleanExtra("DELETE", false);

        // Delete mode returns before any connection test or upload is started.
        if (isEXHBIMode || Global.ExhibitionMode) {
            setDeleteFile();
            return;
        }

        // rawDataList now aliases the static list, and clear() empties both names at once.
        rawDataList = waitUpload_csv_List;
        rawDataList.clear();

        // The upload is started only from the success callback; the two failure callbacks just
        // log, so nothing is uploaded in those cases.
        ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
            @Override
            public void onRequestSuccess(String response) {
                setStartUpload();
            }

            @Override
            public void onRequestFail(String response) {
                if (MyVariable.deBugMode) Log.e("202110", "UploadCSVFilesIntentService test connect fail： " + response);
            }

            @Override
            public void onNetworkOrServerFailed(String localizedMessage) {
                if (MyVariable.deBugMode)
                    Log.e("202110", "UploadCSVFilesIntentService test connect network fail： " + localizedMessage);
            }
        });
    }

    /**
     * Deletes each entry in the folder first, because File.delete on a directory succeeds only
     * when it is empty, then deletes the folder itself.
     */
    public void setDeleteFile() {
        File file = new File(SavePath);
        if (file.exists()) {
            for (File csv : file.listFiles()) csv.delete();
            if (file.delete()) {
                System.out.println("file Deleted :" + SavePath);
            } else {
                System.out.println("file not Deleted :" + SavePath);
            }
        }
    }

    private void setStartUpload() {
        // With an empty list the batch is rebuilt from the database; otherwise the existing list
        // is uploaded as it is.
        if (rawDataList.size() <= 0) {
            ThirtyAI_RawDataDB mRawDataDB = new ThirtyAI_RawDataDB(UploadCSVFilesIntentService.this);
            ArrayList<ThirtyAI_RawData> unUploadData = mRawDataDB.getUnUploadData();

            ArrayList<ThirtyAI_RawData> rawData = new ArrayList<>();

            for (ThirtyAI_RawData ai_rawData : unUploadData) {
                // Skips records whose feature text is empty or the literal string "null".
                if (!ai_rawData.getFeatureRecords().equals("") && !ai_rawData.getFeatureRecords().equals("null")) {
                    // A record is kept only if its CSV file was built, so uploadFTP can expect a
                    // local file for every record it gets.
                    if (ai_rawData.setBuildCSVFile(UploadCSVFilesIntentService.this, ai_rawData.getFile_name(), ai_rawData.getFeatureRecords())) {
                        rawData.add(ai_rawData);
                    }
                }
            }
            // Replaces the field so callAPI later batches exactly the records that were uploaded.
            rawDataList = rawData;
            mRawDataDB.close();

            if (MyVariable.deBugMode) Log.d(TAG, "sql rawDataList size:" + rawDataList.size());
            new ftpUploadCsv().execute(rawDataList);
        } else {
            if (MyVariable.deBugMode) Log.d(TAG, "rawDataList size:" + rawDataList.size());
            new ftpUploadCsv().execute(rawDataList);
        }
    }

    /**
     * Writes lines separated by newlines with none after the last, e.g. {"a","b","c"} gives
     * "a\nb\nc"; the writer is flushed and closed on success, and any IOException makes it return
     * false.
     */
    private boolean writeToCSV(BufferedWriter bufferedWriter, String[] sFile_content) {
        boolean bCheck = true;
        int rowNum = 0;
        int lineSize = sFile_content.length;
        try {
            for (String line : sFile_content) {
                bufferedWriter.write(line);
                rowNum++;
                if (rowNum != lineSize) {
                    bufferedWriter.newLine();
                }
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            bCheck = false;
            if (MyVariable.deBugMode) Log.e(TAG, "writeToCSV error:" + e.getMessage().toString());
        }
        return bCheck;
    }

    /**
     * Runs the FTP session in doInBackground, which AsyncTask executes on a background thread.
     */
    private class ftpUploadCsv extends AsyncTask<ArrayList<ThirtyAI_RawData>, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(ArrayList<ThirtyAI_RawData>... arrays) {
            boolean result = true;
            FTPClient ftpClient = new FTPClient();
            try {
                ArrayList<ThirtyAI_RawData> rawDataList = arrays[0];
                // Port 21 is the standard FTP control port; the host and login values come from
                // string resources.
                ftpClient.connect(mContext.getString(R.string.api_hostname), 21);
                ftpClient.login(mContext.getString(R.string.passUser), mContext.getString(R.string.passWord));
                ftpClient.changeWorkingDirectory(serverRoad);
                // Binary mode transfers the CSV bytes without line-ending conversion.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                uploadFTP(rawDataList, ftpClient);
            } catch (IOException e) {
                if (MyVariable.deBugMode) Log.e(TAG, "doInBackground error:" + e.getMessage().toString());
                result = false;
                e.printStackTrace();
            }
            // False only when connect, login, directory change or setting the file type throws,
            // since uploadFTP catches its own IOExceptions.
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (MyVariable.deBugMode) Log.i(TAG, "Termina proceso de lectura de archivos.");
        }
    }

    /**
     * Runs the same connect, login and upload sequence as the AsyncTask, but on the calling thread
     * and without returning a result.
     */
    private void ftpUploadCsv(ArrayList<ThirtyAI_RawData> rawDataList) {
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.connect(mContext.getString(R.string.api_hostname), 21);
            ftpClient.login(mContext.getString(R.string.passUser), mContext.getString(R.string.passWord));
            ftpClient.changeWorkingDirectory(serverRoad);
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            uploadFTP(rawDataList, ftpClient);
        } catch (IOException e) {
            if (MyVariable.deBugMode) Log.e(TAG, "doInBackground error:" + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    private void uploadFTP(ArrayList<ThirtyAI_RawData> rawDataList, FTPClient ftpClient){
        try {
            if (MyVariable.deBugMode) Log.d(TAG, "Is ready upload csv.");
            for (ThirtyAI_RawData rawData : rawDataList) {
                String fileName = rawData.getFile_name();
                String sPath = SavePath + "/" + fileName;
                if (MyVariable.deBugMode) Log.d(TAG, "upload csv file name:" + fileName);
                File file = new File(sPath);
                BufferedInputStream bs = new BufferedInputStream(new FileInputStream(file));
                // Passive mode is set before each transfer, so the client opens the data
                // connection to the server.
                ftpClient.enterLocalPassiveMode();
                boolean stored = ftpClient.storeFile(fileName, bs);
                bs.close();
                // A refused store throws, so the remaining files are skipped, logout and callAPI
                // are not reached, and the catch stops the service.
                if (!stored) throw new IOException("storeFile failed: " + ftpClient.getReplyString());
            }
            // The session is closed only after every file has been stored, and the API is told
            // about the records only after that.
            ftpClient.logout();
            ftpClient.disconnect();

            callAPI();
        } catch (IOException e) {
            if (MyVariable.deBugMode) Log.e(TAG, "uploadFTP: " + e.getMessage());
            e.printStackTrace();
            stopSelf();
        }

    }

    private void callAPI() {
        // Ceiling division: 23 records with UpperLimit 10 gives 2 plus 1 for the remainder 3, so
        // count is 3 and the batches are [0,10), [10,20) and [20,23). With 0 records count is 0
        // and no request is sent.
        int count = rawDataList.size() / UpperLimit;
        if (rawDataList.size() % UpperLimit > 0) {
            count++;
        }
        for (int i = 0; i < count; i++) {
            int begin = i * UpperLimit;
            int end = (i + 1) * UpperLimit;
            if (end > rawDataList.size()) {
                end = rawDataList.size();
            }
            ArrayList<ThirtyAI_RawData> list = new ArrayList<>();
            for (int j = begin; j < end; j++) {
                list.add(rawDataList.get(j));
            }
            // Each batch is its own request, and every outcome of every request calls stopSelf.
            ApiConnection.setSpozRawDataList(mContext, list, new ApiConnection.OnSpozRawDataListListener() {
                @Override
                public void onRequestSuccess() {
                    if (MyVariable.deBugMode) Log.i(TAG, "API 3.15 Success");
                    stopSelf();
                }
                @Override
                public void onRequestFail(String msg) {
                    if (MyVariable.deBugMode) Log.i(TAG, "API 3.15 Fail: "+msg);
                    stopSelf();
                }
                @Override
                public void onNetworkOrServerFailed(String msg) {
                    if (MyVariable.deBugMode) Log.i(TAG, "API 3.15 Network Failed: "+msg);
                    stopSelf();
                }
            });
        }
    }
}
