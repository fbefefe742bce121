/*
 * Checks the one-time local database migration that SQLUpdateFormat runs on an install whose
 * recorded SQL version is 0. The setup forces a phone host in the non-community spoz_type 1 build
 * and resets that version. The test then seeds a login row, a member row and a favourite with
 * plain account fields, launches SQLUpdateFormat, and reads every table back. The login fields
 * must come back in ApiEncrypt form with the timestamp unchanged. The member code, already
 * encoded, must come through unchanged, and the favourite must be keyed by the same encoded
 * account as the login row.
 */
package com.belnezo.spoz.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.LogoActivity;
import com.belnezo.spoz.SQLUpdateFormat;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.protocol.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.Host;

/** Local data migration: SQLUpdateFormat encrypts plain account fields (favourites too) once, records version 16, back to Logo. */
@RunWith(RobolectricTestRunner.class)
public class DataMigrationTest {

    @Before
    public void oldInstall() {
        Host.phone();
        Global.spoz_type = 1;
        Global.IsCommunity = false;
        Global.IsCommunity30 = false;
        // Setting the recorded SQL version to 0 places the install before the migration, so the 16
        // asserted at the end can only have been written by SQLUpdateFormat during this test.
        Config.getInstance(RuntimeEnvironment.getApplication()).setUpdateSQLVersion(0);
    }

    @Test
    public void plainFieldsGetEncryptedOnceAndLogoRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        LoginDataDB login = new LoginDataDB(app);
        // Account, password and name are stored plain; the fifth argument is the timestamp that
        // the migration must leave exactly as it is.
        login.insertData(new LoginData("old@mail.example", "secret", "Old", "", "1600000000"));
        login.close();
        // The member code is seeded already in encoded form, and a later assertion requires it
        // unchanged, which guards against encrypting it a second time.
        String encodedCode = ApiEncrypt.encryptData("old@mail.example");
        MemberData member = new MemberData();
        member.setAccount("old@mail.example");
        member.setMemberCode(encodedCode);
        member.setMemberId("7");
        member.setName("Old");
        member.setBirthday("1990-1-1");
        member.setHeight(170);
        member.setWeight(60);
        member.setCurrent(true);
        MemberDataDB members = new MemberDataDB(app);
        members.insertData(member);
        members.close();
        FavouriteData favourite = new FavouriteData();
        favourite.setFavouriteCode(1L);
        favourite.setAccount("old@mail.example");
        favourite.setVideoCode(5);
        favourite.setAddOrDel("add");
        favourite.setAddTime("2020-01-01 10:00:00");
        FavoriteDataDB favourites = new FavoriteDataDB(app);
        favourites.insertData(favourite);
        favourites.close();

        // setup() runs create, start and resume, and the database is read straight afterwards, so
        // the migration has to finish within that lifecycle for the checks to pass.
        Robolectric.buildActivity(SQLUpdateFormat.class, new Intent(app, SQLUpdateFormat.class)).setup();

        LoginData row = new LoginDataDB(app).getData();
        assertEquals(ApiEncrypt.encryptData("old@mail.example"), row.getAccount_Encode());
        assertEquals(ApiEncrypt.encryptData("secret"), row.getPassword_Encode());
        assertEquals(ApiEncrypt.encryptData("Old"), row.getName_Encode());
        assertEquals("1600000000", row.getTimeStamp());
        ArrayList<MemberData> after = new MemberDataDB(app).getDatas("");
        assertEquals(1, after.size());
        assertEquals(ApiEncrypt.encryptData("old@mail.example"), after.get(0).getAccount_Encode());
        assertEquals(encodedCode, after.get(0).getMemberCode_Encode());
        // Decoding the stored name gives back "Old", so the member's name is held in the encoded
        // form of the plain value.
        assertEquals("Old", after.get(0).getName_Decode());
        ArrayList<FavouriteData> favs = new FavoriteDataDB(app).getAllFavouriteItem();
        assertEquals(1, favs.size());
        // Comparing with the login row ties the favourites table and the login table to one
        // encoded account.
        assertEquals(row.getAccount_Encode(), favs.get(0).getAccount_Encode());
        assertEquals("old@mail.example", favs.get(0).getAccount_Decode());
        assertEquals(16, Config.getInstance(app).getUpdateSQLVersion());
        // The next started activity in the shadow application's queue shows that control is handed
        // back to the logo screen after migrating.
        assertEquals(LogoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
