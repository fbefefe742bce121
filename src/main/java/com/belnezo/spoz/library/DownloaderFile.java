/*
 * Downloads a URL into the public Downloads directory on a background thread and shows a toast
 * with the file name when done. doInBackground guesses the name with URLUtil, creates the file and
 * copies the HTTP response body into it. It returns the name, or deletes the file and returns null
 * on failure. onPostExecute then runs on the main thread and shows the toast only for a non-null
 * name.
 */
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
        // info must hold the URL, the Content-Disposition value and the MIME type, in that order,
        // which URLUtil combines to build the file name.
        String fileName = URLUtil.guessFileName(url, info[1], info[2]);

        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File pdfFile = new File(downloadsDirectory, fileName);
        Log.v(TAG, "doInBackground() pdfFile invoked " + pdfFile.getAbsolutePath());
        Log.v(TAG, "doInBackground() pdfFile invoked " + pdfFile.getAbsoluteFile());

        boolean created = false;
        try {
            // createNewFile returns false when the file already exists, so the flag records
            // whether this task made it; an IOException here is only logged, and the download is
            // still tried.
            created = pdfFile.createNewFile();
            Log.v(TAG, "doInBackground() file created" + pdfFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "doInBackground() error" + e.getMessage());
            Log.e(TAG, "doInBackground() error" + e.getStackTrace());
        }


        FileOutputStream fos = null;
        try {
            Log.v(TAG, "downloadFile() invoked ");

            URL downloadURL = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) downloadURL.openConnection();
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();

            fos = new FileOutputStream(pdfFile);
            urlConnection.getContentLength();

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0; // used to store a temporary size of the buffer

            // Each read fills at most 1,048,576 bytes and returns -1 at end of stream, which ends
            // the loop; only the bytes actually read are written.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();
            Log.v(TAG, "downloadFile() completed ");

        } catch (final MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());
            // A file that existed before is kept unless the stream began to overwrite it.
            if (created || fos != null) pdfFile.delete();
            return null;

        } catch (final IOException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());
            if (created || fos != null) pdfFile.delete();
            return null;
        }

        // The name is returned only after a completed download; a caught exception returns null,
        // so onPostExecute shows its toast only on success.
        return fileName;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            return;
        }
        // MyVariable.NowActivity supplies both the context and the prefix string, so it must be
        // set when the task finishes.
        Toast.makeText(MyVariable.NowActivity, MyVariable.NowActivity.getString(R.string.downloadSucess) + result, Toast.LENGTH_SHORT).show();

    }


}
