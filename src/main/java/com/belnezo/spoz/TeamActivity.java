/*
 * Shows a group's title, introduction and picture above its team list, and the start button leads
 * on to MainActivity for training. The group arrives as a serialized GroupListData in the "data"
 * extra and must be present, since initParam reads from it straight away. goTraining first checks
 * free storage, then either goes straight on or downloads the group's videos. While that download
 * runs, the back key and start button are locked, and they are unlocked again on failure. One
 * GroupTeamDataDB stays open for the page's whole life because the team adapter uses it to fetch
 * missing pictures, and onDestroy closes it.
 */
package com.belnezo.spoz;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.DownloadCommonAPI;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.db.GroupTeamDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

/**
 * The team list of one group, opened by the "more" text of a MenuPageView tile with the group in
 * the "data" extra. The teams come from the groupTeam table (video type and song language of the
 * group). "Start" goes on to training the same way a tile click does in MusicMenuActivity: the
 * 500 MB check, the group's videos downloaded when new, then MainActivity.
 */
public class TeamActivity extends BaseActivity {

    /**
     * The group from the "data" extra supplies the title, picture paths, video type, song language
     * and timestamp.
     */
    private GroupListData groupListData;
    /**
     * It stays open after the team query because TeamAdapter calls downloadSpecifyPic on it while
     * rows are being bound.
     */
    private GroupTeamDataDB groupTeamDataDB;
    private TextView downloadTv;
    private TextView startTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_screen);
        setPageName(pageName.TeamActivity);
        MyVariable.NowActivity = this;

        initParam();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupTeamDataDB != null)
            groupTeamDataDB.close();
        // Any alert still showing from this page is dismissed along with the page.
        MyAlert.closeAlertDialog();
    }

    @Override
    protected void initParam() {
        CanGoBackPage = true;
        groupListData = (GroupListData) getIntent().getSerializableExtra("data");

        TextView titleTv = findViewById(R.id.team_title_tv);
        TextView introTv = findViewById(R.id.team_intro_tv);
        ImageView pictureIv = findViewById(R.id.team_picture_iv);
        downloadTv = findViewById(R.id.team_download_tv);
        startTv = findViewById(R.id.team_start_tv);
        RecyclerView recycler = findViewById(R.id.team_recycler);

        findViewById(R.id.team_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackPageClick();
            }
        });

        titleTv.setText(groupListData.getTopicName());
        introTv.setText(groupListData.getTopicIntroduction());
        // Pictures are files under the app's private files directory, named by relative paths
        // taken from the group record.
        String path = getFilesDir().getAbsolutePath();
        // The detail picture is tried first; if it cannot be decoded, the ordinary picture is
        // tried next, and if neither can be decoded the bundled placeholder image is shown.
        Bitmap bitmap = BitmapFactory.decodeFile(path + "/" + groupListData.getPicDetailPath());
        if (bitmap == null)
            bitmap = BitmapFactory.decodeFile(path + "/" + groupListData.getPicturePath());
        if (bitmap != null)
            pictureIv.setImageBitmap(bitmap);
        else
            pictureIv.setImageResource(R.mipmap.mainmenu_btn_a_spoz);

        groupTeamDataDB = new GroupTeamDataDB(this);
        // Teams are matched on the group's video type together with its song language.
        ArrayList<GroupTeamData> teams = groupTeamDataDB.getGroupTeamByVideoType(groupListData.getVideoType(), groupListData.getSongLanguage());
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recycler.setAdapter(new TeamAdapter(teams));

        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTraining();
            }
        });
    }

    private void goTraining() {
        String videoType = groupListData.getVideoType();
        String titleName = groupListData.getTopicName();
        // When free storage is below the limit, the 500 MB message is shown and nothing else
        // happens; the dialog's only button just closes it.
        if (!DownloadCommonAPI.isEnoughSystemMemory()) {
            MyAlert.showCommonOneOptionsAlert(TeamActivity.this
                    , getString(R.string.errorMessage)
                    , getString(R.string.memory_size_not_enough_500MB)
                    , getString(R.string.yes)
                    , Gravity.CENTER
                    , new MyAlert.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(View v, boolean isCheckHint) {
                        }
                    });
            return;
        }
        // If the videos are already present, training starts at once with the group's own
        // timestamp.
        if (!DownloadCommonAPI.isNewNeedDownload(videoType, TeamActivity.this)) {
            goMainActivity(titleName, videoType, groupListData.getTimeTamps());
            return;
        }
        // During the download, back is ignored and Start is disabled so a second download cannot
        // begin, and the download text is shown.
        CanGoBackPage = false;
        startTv.setEnabled(false);
        downloadTv.setVisibility(View.VISIBLE);
        DownloadCommonAPI.DownloadVideosArea(videoType, TeamActivity.this, new DownloadCommonAPI.SynchronizeDownloadCallback() {
            @Override
            public void loadComplete() {
                // After a fresh download, an empty timestamp is passed instead of the group's
                // timestamp.
                CanGoBackPage = true;
                goMainActivity(titleName, videoType, "");
            }

            @Override
            public void onDownloadFail() {
                // Both failure callbacks share one path that restores the page; only the message
                // shown differs.
                showDownloadStopped(getString(R.string.download_failed_Please_try_again));
            }

            @Override
            public void onNetworkOrServerFailed(String btPressed) {
                showDownloadStopped(getString(R.string.network_unstable_unable_to_download));
            }
        });
    }

    private void showDownloadStopped(final String message) {
        // The work is posted with runOnUiThread, so the view changes and the alert run on the UI
        // thread whichever thread the download callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This undoes the locks set in goTraining, so the user can leave the page or press
                // Start again.
                CanGoBackPage = true;
                downloadTv.setVisibility(View.GONE);
                startTv.setEnabled(true);
                MyAlert.showCommonOneOptionsAlert(TeamActivity.this
                        , getString(R.string.errorMessage)
                        , message
                        , getString(R.string.yes)
                        , Gravity.CENTER
                        , new MyAlert.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(View v, boolean isCheckHint) {
                            }
                        });
            }
        });
    }

    /**
     * Same extras as MusicMenuActivity.goMainActivity; the topic is the one last opened in
     * TopicMenuActivity, and MainActivity reads is_free again for it.
     */
    private void goMainActivity(String titleName, String videoType, String timesTamp) {
        // The topic code comes from MyVariable, and its is_free value is read from a TopicAreaDB
        // that is opened and closed just for this one lookup.
        String topic_code = MyVariable.TopicCode;
        TopicAreaDB topicAreaDB = new TopicAreaDB(this);
        int is_free = topicAreaDB.getIsFree(topic_code);
        topicAreaDB.close();

        Intent itt = new Intent(getApplicationContext(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleName);
        bundle.putString("videoType", videoType);
        bundle.putString("timesTamp", timesTamp);
        bundle.putInt("is_free", is_free);
        bundle.putString("topic_code", topic_code);
        itt.putExtras(bundle);
        startActivity(itt);
        // This page finishes here, so backing out of MainActivity does not return to the team
        // list.
        finish();
    }

    @Override
    public void setBackPageClick() {
        finish();
    }

    private class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamHolder> {
        private final ArrayList<GroupTeamData> teams;
        /**
         * The files directory is read once when the adapter is built and is then joined with each
         * team's relative picture path.
         */
        private final String path = getFilesDir().getAbsolutePath();

        TeamAdapter(ArrayList<GroupTeamData> teams) {
            this.teams = teams;
        }

        @Override
        public TeamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_screen, parent, false);
            return new TeamHolder(view);
        }

        @Override
        public void onBindViewHolder(TeamHolder holder, int position) {
            GroupTeamData team = teams.get(position);
            holder.titleTv.setText(team.getTeamTitle());
            holder.contentTv.setText(team.getTeamContent());
            // Every bind decodes the picture file again, since nothing is cached per row; a file
            // that appears later is only picked up when the row is bound again.
            Bitmap bitmap = BitmapFactory.decodeFile(path + "/" + team.getPicturePath());
            if (bitmap != null) {
                holder.pictureIv.setImageBitmap(bitmap);
            } else {
                // As the menu tiles do: a placeholder now, the picture fetched for next time.
                holder.pictureIv.setImageResource(R.mipmap.mainmenu_btn_a_spoz);
                groupTeamDataDB.downloadSpecifyPic(team);
            }
        }

        @Override
        public int getItemCount() {
            // A null team list shows an empty list rather than failing.
            return teams == null ? 0 : teams.size();
        }

        class TeamHolder extends RecyclerView.ViewHolder {
            final ImageView pictureIv;
            final TextView titleTv;
            final TextView contentTv;

            TeamHolder(View itemView) {
                super(itemView);
                pictureIv = itemView.findViewById(R.id.item_team_picture_iv);
                titleTv = itemView.findViewById(R.id.item_team_title_tv);
                contentTv = itemView.findViewById(R.id.item_team_content_tv);
            }
        }
    }
}
