package com.belnezo.spoz.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;
    private int videoTime;
    private String fileName;
    private MediaRecorder mediaRecorder;
    private CameraPreviewListener listener;

    public interface CameraPreviewListener {
        void exec();
    }

    public CameraPreview(Context context, String _filename, int _time, Camera _camera, CameraPreviewListener _listener) {
        super(context);
        fileName = _filename;
        camera = _camera;
        videoTime = _time;
        holder = getHolder();
        holder.addCallback(this);

        mediaRecorder = new MediaRecorder();

        listener = _listener;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();

            if(MyVariable.deBugMode) Log.d("測試1126", "Surface created");
        } catch (IOException ex){
            if(MyVariable.deBugMode) Log.d("測試1126", "Error setting camera preview: " + ex.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if(holder.getSurface() != null)
            camera.release();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if(holder.getSurface() == null)
            return;

        try{
            camera.stopPreview();
        }catch (Exception ex){
            if(MyVariable.deBugMode) Log.e("測試1126", "Erro ao alterar o surface.", ex);
        }
        try{
            camera.setPreviewDisplay(holder);
            camera.startPreview();

            listener.exec();
        }catch (Exception ex){
            if(MyVariable.deBugMode) Log.e("測試1126", "Error starting camera preview. ", ex);
        }
    }

    public void gravarVideo(final CameraPreviewListener cameraPreviewListener){
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        camera.unlock();


        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        //save to Downloads
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName + ".mp4");

        mediaRecorder.setOutputFile(file.getAbsolutePath());

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);

        mediaRecorder.setPreviewDisplay(getHolder().getSurface());

        mediaRecorder.setMaxDuration(videoTime * 1000);

        try{
            mediaRecorder.prepare();
        }catch (IOException e){
            if(MyVariable.deBugMode) Log.e("測試1126", "Erro na camera", e);
        }

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;

                    cameraPreviewListener.exec();
                }
            }
        });
        mediaRecorder.start();
    }
}
