package com.belnezo.spoz.library;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.belnezo.spoz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Arguments are URL, content disposition and MIME type. The result is the guessed file name.
 */
public class DownloaderFile extends AsyncTask<String, String, String> {
    private static final String TAG = "DownloaderFile";
    private static final int MEGABYTE = 1024 * 1024;

    @Override

    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(String... info) {
        String url = info[0];
        // Android's URLUtil derives a name from the disposition, the URL path and the MIME type.
        String fileName = URLUtil.guessFileName(url, info[1], info[2]);

        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File pdfFile = new File(downloadsDirectory, fileName);
        Log.v(TAG, "doInBackground() pdfFile invoked " + pdfFile.getAbsolutePath());
        Log.v(TAG, "doInBackground() pdfFile invoked " + pdfFile.getAbsoluteFile());

        try {
            // Failure here is only logged, and the download is still attempted. An existing file
            // of the same name is overwritten by the stream below.
            pdfFile.createNewFile();
            Log.v(TAG, "doInBackground() file created" + pdfFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "doInBackground() error" + e.getMessage());
            Log.e(TAG, "doInBackground() error" + e.getStackTrace());
        }


        try {
            Log.v(TAG, "downloadFile() invoked ");

            URL downloadURL = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) downloadURL.openConnection();
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();

            FileOutputStream fos = new FileOutputStream(pdfFile);
            urlConnection.getContentLength();

            // The read buffer is 1024 * 1024 = 1048576 bytes.
            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0; // used to store a temporary size of the buffer

            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();
            Log.v(TAG, "downloadFile() completed ");

        } catch (final MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());

        } catch (final IOException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());
        }

        // The name is returned even after a caught exception, so onPostExecute shows its toast on
        // every path.
        return fileName;
    }

    @Override
    protected void onPostExecute(String result) {
        Toast.makeText(MyVariable.NowActivity, MyVariable.NowActivity.getString(R.string.downloadSucess) + result, Toast.LENGTH_SHORT).show();

    }


}
