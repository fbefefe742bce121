/*
 * Plays one video full screen. The file name comes from the launching intent's "VideoName" extra,
 * and the file is read from the public Downloads directory. Playback starts as soon as the
 * activity is created.
 */
package com.belnezo.spoz;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

public class FullVideoViewActivity extends Activity {
  @BindView(R.id.full_video_view)
  FullVideoView fullVideoView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_full_video_view);
    ButterKnife.bind(this);

    initVideoView();
  }

  private void initVideoView() {
    Bundle extras = getIntent().getExtras();
    // The launching intent must carry extras. Otherwise getExtras returns null and this line
    // throws.
    String mVideoName = extras.getString("VideoName");
    File sd_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    String m_path = sd_path + "";
    // For example, a "VideoName" of a.mp4 resolves to a.mp4 inside the public Downloads directory.
    Uri video = Uri.fromFile(new File(m_path, mVideoName));
    fullVideoView.setVideoURI(video);
    fullVideoView.start();
  }
}
