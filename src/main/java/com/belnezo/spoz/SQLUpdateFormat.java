/*
 * Rewrites the app's local tables so that account and other personal fields are stored encrypted,
 * then records SQL update version 16 and opens LogoActivity. Starting from initParam, the steps
 * run as a synchronous chain inside onCreate, and each step calls the next when it is done: login,
 * favorites, member profile, contract and, only when Global.IsCommunity30 is set, the BLE
 * community device, group name and group item tables. Each step reads all rows into memory,
 * empties or resets the table, then reinserts every row. Each field first goes through
 * getDataHaveEncode: a value that decrypts to something different is kept, and any other is
 * encrypted. The shared bg_msg view shows which step is running.
 */
package com.belnezo.spoz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

/**
 * Hosts the rewrite on the logo layout; it takes no user input and leaves itself once the chain
 * ends.
 */
public class SQLUpdateFormat extends BaseActivity {
    /**
     * Status line bound by SQLUpdateFormat_ViewBinding; it holds the title alone, then the title
     * and the step name joined by a hyphen.
     */
    @BindView(R.id.bg_msg)
    TextView bg_msg;

    /**
     * Prefix for every step message; initParam replaces this literal default with the textFixTable
     * string before any step writes to bg_msg.
     */
    private String titleMsg = "Database repair";
    /**
     * Receives the login row's account value in loginUpdate and stays empty when nobody is logged
     * in.
     */
    private String NowAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because the binding looks up bg_msg in
        // the content view and throws if it is absent.
        setContentView(R.layout.activity_logo);
        ButterKnife.bind(this);
        // initParam is called here directly, so the whole rewrite runs before onCreate returns.
        initParam();
    }

    @Override
    protected void initParam() {
        bg_msg.setVisibility(View.VISIBLE);

        String msg = getString(R.string.textFixTable);
        titleMsg = msg;
        bg_msg.setText(msg);
        // Entry to the chain; every later step is reached only through the call at the end of the
        // step before it.
        loginUpdate();//登入資料表更新
    }//initParam

    //登入資料表更新
    private void loginUpdate() {
        LoginDataDB loginDataDB = new LoginDataDB(SQLUpdateFormat.this);
        // With no logged-in row, nothing is rewritten here and the chain goes straight on to
        // favorites.
        if (loginDataDB.isLogin()) {
            LoginData loginData = loginDataDB.getData();

            // All values are read before deleteAll, since after the table is cleared this
            // in-memory object is the only copy left to reinsert.
            String account_Encode = loginData.getAccount_Encode();
            String name_Encode = loginData.getName_Encode();
            String password_Encode = loginData.getPassword_Encode();
            String _timeStamp = loginData.getTimeStamp();
            String communityId_Encode = loginData.getCommunityId_Decode();

            loginDataDB.deleteAll();

            loginData.setAccount(getDataHaveEncode(account_Encode) ? account_Encode : ApiEncrypt.encryptData(account_Encode));
            loginData.setPassword(getDataHaveEncode(password_Encode) ? password_Encode : ApiEncrypt.encryptData(password_Encode));
            // The community id is written back as read from getCommunityId_Decode, without the
            // encoding check the other fields get.
            loginData.setCommunityId(communityId_Encode);
            loginData.setName(getDataHaveEncode(name_Encode) ? name_Encode : ApiEncrypt.encryptData(name_Encode));
            loginData.setTimeStamp(_timeStamp);

            loginDataDB.insertData(loginData);

            NowAccount = account_Encode;
        }

        // Closed on both branches, before the next step opens its own table helper.
        loginDataDB.close();

        favoriteUpdate();
    }//loginUpdate

    //我的最愛
    private void favoriteUpdate() {
        String msg = getString(R.string.my_favorite);
        bg_msg.setText(titleMsg + "-" + msg);

        FavoriteDataDB favoriteDataDB = new FavoriteDataDB(SQLUpdateFormat.this);

        // The full list is held in memory before deleteAll; in the other order there would be
        // nothing left to reinsert.
        ArrayList<FavouriteData> favouriteDataArrayList = favoriteDataDB.getAllFavouriteItem();

        favoriteDataDB.deleteAll();

        for (FavouriteData data : favouriteDataArrayList) {
            // As in the other tables, the account is encrypted only if it is not encoded yet
            // (FavouriteData.setAccount has already encrypted a plain one on reading).
            data.setAccount(getDataHaveEncode(data.getAccount_Encode()) ? data.getAccount_Encode() : ApiEncrypt.encryptData(data.getAccount_Encode()));
            favoriteDataDB.insertData(data);
        }

        favoriteDataDB.close();

        memberUpdate();
    }//favoriteUpdate

    //個人基本資料
    private void memberUpdate() {
        String msg = getString(R.string.profile);
        bg_msg.setText(titleMsg + "-" + msg);

        MemberDataDB memberDataDB = new MemberDataDB(SQLUpdateFormat.this);
        ArrayList<MemberData> memberDataArrayList = memberDataDB.getDatas("");
        // Called between the read and the reinserts, where the other steps call deleteAll.
        memberDataDB.setPrimaryKeyReturnZero();

        for (MemberData data : memberDataArrayList) {
            String account_temp = data.getAccount_Encode();
            String areaName_temp = data.getAreaName_Encode();
            String memberCode_temp = data.getMemberCode_Encode();
            String name_temp = data.getName_Ecode();

            // Each of the four fields is checked on its own, so a row with some fields already
            // encoded keeps those and only the rest are encrypted.
            account_temp = getDataHaveEncode(account_temp) ? account_temp : ApiEncrypt.encryptData(account_temp);
            areaName_temp = getDataHaveEncode(areaName_temp) ? areaName_temp : ApiEncrypt.encryptData(areaName_temp);
            memberCode_temp = getDataHaveEncode(memberCode_temp) ? memberCode_temp : ApiEncrypt.encryptData(memberCode_temp);
            name_temp = getDataHaveEncode(name_temp) ? name_temp : ApiEncrypt.encryptData(name_temp);

            data.setAccount(account_temp);
            data.setAreaName(areaName_temp);
            data.setMemberCode(memberCode_temp);
            data.setName(name_temp);

            memberDataDB.insertData(data);
        }
        memberDataDB.close();

        spozContractUpdate();
    }//memberUpdate

    private void spozContractUpdate() {
        SpozContractDB spozContractDB = new SpozContractDB(SQLUpdateFormat.this);
        ArrayList<ExerciseServiceData> exerciseServiceDataArrayList = spozContractDB.getAllContractItem();

        // buildCheck takes the place of deleteAll for this table and is called after the rows are
        // read.
        spozContractDB.buildCheck();

        for (ExerciseServiceData data : exerciseServiceDataArrayList) {
            String account_Encode = data.getAccount_Encode();
            account_Encode = getDataHaveEncode(account_Encode) ? account_Encode : ApiEncrypt.encryptData(account_Encode);
            data.setAccount(account_Encode);

            spozContractDB.insertData(data);
        }

        spozContractDB.close();

        // The three BLE tables are rewritten only in this mode; otherwise the chain ends straight
        // after the contract table.
        if (Global.IsCommunity30) {
            bleCommunityDeviceUpdate();
        } else {
            setUpdateFinish();
        }
    }//spozContractUpdate

    private void bleCommunityDeviceUpdate() {
        BLECommunityDeviceDB bleCommunityDeviceDB = new BLECommunityDeviceDB(SQLUpdateFormat.this);
        ArrayList<BLECommunityDeviceData> bleCommunityDeviceDataArrayList = bleCommunityDeviceDB.getAllDeviceData();

        bleCommunityDeviceDB.deleteAll();

        for (BLECommunityDeviceData data : bleCommunityDeviceDataArrayList) {
            String account_Encode = data.getAccount_Encode();
            account_Encode = getDataHaveEncode(account_Encode) ? account_Encode : ApiEncrypt.encryptData(account_Encode);
            data.setAccount(account_Encode);

            bleCommunityDeviceDB.insertData(data);
        }

        bleCommunityDeviceDB.close();

        bleGroupNameUpdate();
    }//bleCommunityDeviceUpdate

    private void bleGroupNameUpdate() {
        BLEGroupNameDB bleGroupNameDB = new BLEGroupNameDB(SQLUpdateFormat.this);
        ArrayList<BLEGroupNameData> bleGroupNameDataArrayList = bleGroupNameDB.getAllBLEGroupItem();

        bleGroupNameDB.deleteAll();

        for (BLEGroupNameData data : bleGroupNameDataArrayList) {
            String account_Encode = data.getAccount_Encode();
            account_Encode = getDataHaveEncode(account_Encode) ? account_Encode : ApiEncrypt.encryptData(account_Encode);
            data.setAccount(account_Encode);

            bleGroupNameDB.insertData(data);
        }

        bleGroupNameDB.close();

        bleGroupItemUpdate();
    }//bleGroupNameUpdate

    private void bleGroupItemUpdate() {
        BLEGroupItemDB bleGroupItemDB = new BLEGroupItemDB(SQLUpdateFormat.this);
        ArrayList<BLEGroupItemData> bleGroupItemDataArrayList = bleGroupItemDB.getAllBLEGroupItem();

        bleGroupItemDB.deleteAll();

        for (BLEGroupItemData data : bleGroupItemDataArrayList) {
            String account_Encode = data.getAccount_Encode();
            account_Encode = getDataHaveEncode(account_Encode) ? account_Encode : ApiEncrypt.encryptData(account_Encode);
            data.setAccount(account_Encode);

            // Group items also carry a member code, which is checked separately from the account.
            String memberCode_Encode = data.getMemberCode_Encode();
            memberCode_Encode = getDataHaveEncode(memberCode_Encode) ? memberCode_Encode : ApiEncrypt.encryptData(memberCode_Encode);
            data.setMemberCode(memberCode_Encode);

            bleGroupItemDB.insertData(data);
        }

        bleGroupItemDB.close();

        setUpdateFinish();
    }//bleGroupItemUpdate

    private void setUpdateFinish() {
        // Runs only once every step in the chain has returned, and then records version 16 in
        // Config.
        Config.getInstance(SQLUpdateFormat.this).setUpdateSQLVersion(16);
        Intent i = new Intent(SQLUpdateFormat.this, LogoActivity.class);
        startActivity(i);
        // finish removes this activity, so going back from LogoActivity does not return to it.
        finish();
    }

    // A value counts as encoded when decrypting it changes it; null is left as is
    private boolean getDataHaveEncode(String checkData) {
        // Returning true for null makes callers keep null as it is instead of passing it to
        // encryptData.
        if (checkData == null) {
            return true;
        } else {
            // Example: if decryptData gives back the same text, this returns false and the caller
            // encrypts the value; if it gives back different text, this returns true and the value
            // is stored unchanged.
            String test = ApiEncrypt.decryptData(checkData);
            return !test.contentEquals(checkData);
        }
    }//getDataHaveEncode
}//SQLUpdateFormat
