/*
 * Holds one user's profile as a Gson-mapped, Java-serializable object. The account and member code
 * are kept in encrypted form. Their setters encrypt only input that MyVariable.getDataHaveEncode
 * does not already judge encoded, and the _Decode getters pass stored values through
 * ApiEncrypt.decryptData. Body data, units, birthday and sync time sit beside local flags for add,
 * upload, delete, pairing, finding and choosing. setMember_status parses a status JSON into the
 * haveSubject and IsFinish flags and also raises the shared Global.HaveSubject, which
 * getHaveSubject checks first. writeObject and readObject carry that status as text after the
 * default fields.
 */
package com.belnezo.spoz.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用戶資料
 */
public class MemberData implements Serializable {

    /**
     * Default profile values for callers to apply; no field below is initialised from them, so
     * height and weight read 0 and birthday null until set.
     */
    public static final int DEFAULT_BIRTHDAY_DAY = 1;
    public static final int DEFAULT_BIRTHDAY_MONTH = 1;
    public static final int DEFAULT_BIRTHDAY_YEAR = 1942;
    public static final int DEFAULT_HEIGHT = 160;
    public static final int DEFAULT_HEIGHT_UNIT = 0;
    public static final boolean DEFAULT_IMPERIAL_UNIT = false;
    public static final int DEFAULT_WEIGHT = 60;
    public static final int DEFAULT_WEIGHT_UNIT = 0;
    public static final String GUEST_ACCOUNT = "spoz_guest";
    public static final String GUEST_NAME = "Guest";
    public static final int GUEST_ID = 1;

    private static final SimpleDateFormat BIRTHDAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat SYNC_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public void setIs_Able(int is_Able) {
		Is_Able = is_Able;
	}

	public int getIs_Able() {
		return Is_Able;
	}

    private int Is_Able = 1;

    public void setArea_Member_Id(String area_Member_Id) {
        Area_Member_Id = area_Member_Id;
    }

    public String getArea_Member_Id() {
        // A null reference or the literal text "null" becomes "1" and is written back to the
        // field, so this getter never returns null and may change state on first read.
        if(Area_Member_Id == null){Area_Member_Id = "1";}
        else if(Area_Member_Id.contentEquals("null")){ Area_Member_Id = "1";}
        return Area_Member_Id;
    }

    public boolean getIsPaired() {
        return isPaired;
    }

    public void setIsPaired(boolean isPaired) {
        this.isPaired = isPaired;
    }

    @SerializedName("member_id")
    private String memberId;

    @SerializedName("area_member_id")
    private String Area_Member_Id = "1";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Local numeric id, separate from the string memberId; 0 until setId is called.
     */
    private int id = 0;

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    private String communityId;

    public String getMemberId() {
        return memberId;
    }

    public String getMemberId_Base64() {
        // Base64-encodes memberId's UTF-8 bytes and strips the newlines Base64.DEFAULT adds, e.g.
        // "12" gives "MTI="; memberId must be set, because a null value throws
        // NullPointerException at getBytes and the catch does not cover it.
        String Base64 ="";
        try {
            Base64 = android.util.Base64.encodeToString(memberId.getBytes("UTF-8"),
                    android.util.Base64.DEFAULT).replace("\n","");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64;
    }

    public String getZero_Base64(){
        // Same encoding applied to the fixed text "0", so the result is always "MA==".
        String Base64 ="";
        try {
            Base64 = android.util.Base64.encodeToString("0".getBytes("UTF-8"),
                    android.util.Base64.DEFAULT).replace("\n","");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;

    }

    /**
     * 會員帳號
     */
    @SerializedName("account")
    private String account = "";

    public String getAccount_Decode() {
    	return ApiEncrypt.decryptData(account);
    }
    public String getAccount_Encode() {
        return account;
    }

    /**
     * 修改，加密
     */
    public void setAccount(String account) {
    	// Input already judged encoded is stored as is and anything else is encrypted, so passing
    	// getAccount_Encode's result back in does not encrypt it twice.
    	if(!MyVariable.getDataHaveEncode(account)){
    		this.account = ApiEncrypt.encryptData(account);
    	}else{
            this.account = account;
        }
    }

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 姓名
     */
    @SerializedName("name")
    private String name;

    public String getName_Ecode() {
        return name;
    }

    public String getName_Decode() {
        // A null name gives an empty string instead of reaching decryptData.
        if(this.name!=null){
            return ApiEncrypt.decryptData(this.name);
        }
    	return "";
    }
    
    /**
     * Unlike setAccount, the value is stored without any check or encryption, so the caller
     * decides whether it is encoded.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 性別
     */
    @SerializedName("sex")
    private int gender = 1;

    public boolean getGender() {
        // Only 1 maps to true; 0 or any other number maps to false, and the default of 1 makes a
        // new object report true.
        return this.gender == 1 ? true : false;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * 身高
     */
    @SerializedName("height")
    private int height;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 體重
     */
    @SerializedName("weight")
    private int weight;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * 身高單位
     */
    private int heightUnit;

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    /**
     * 體重單位
     */
    private int weightUnit;

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    /**
     * 生日
     */
    @SerializedName("birthday")
    private String birthday;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthday(Date date) {
        this.birthday = BIRTHDAY_FORMAT.format(date);
    }

    /**
     * 串流影片
     */
    private boolean liveVideo;

    public boolean isLiveVideo() {
        return liveVideo;
    }

    public void setLiveVideo(boolean liveVideo) {
        this.liveVideo = liveVideo;
    }

    /**
     * 運動強度
     */
    private int level;

    public float getLevelCalc() {
        // Multiplier from the exercise level: 1 gives 1.2, 2 gives 1.4, and 0 or any other value
        // gives 1.0.
        return level == 1 ? 1.2f : level == 2 ? 1.4f : 1.0f;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 累積港幣
     */
    @SerializedName("fraction")
    private float totalIncome;

    public float getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(float totalIncome) {
        this.totalIncome = totalIncome;
    }

    /**
     * 照片路徑
     */
    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * 同步時間
     */
    private String syncTime;

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public void setSyncTime(Date date) {
        this.syncTime = SYNC_TIME_FORMAT.format(date);
    }

    /**
     * 本機新增
     */
    private boolean isAdd;

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    /**
     * 資料上傳
     */
    private boolean isUpload;

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    /**
     * 本機刪除
     */
    private boolean isDelete;

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * 會員紀錄查上傳
     */
    private int insUpload = 1;

    public int getInsUpload() {
        return insUpload;
    }

    public void setInsUpload(String insUpload) {
        // Null or the text "null" becomes 1; any other non-numeric text makes Integer.valueOf
        // throw NumberFormatException to the caller.
        if(insUpload==null||insUpload.contentEquals("null")) insUpload = "1";
        this.insUpload = Integer.valueOf(insUpload);
    }

    //編號Code
    @SerializedName("member_code")
    private String memberCode;

    public String getMemberCode_Encode(){
        return memberCode;
    }

    public String getMemberCode_Decode() {
        return ApiEncrypt.decryptData(this.memberCode);
    }

    /**
     * 修改，加密
     */
    public void setMemberCode(String member_code) {
    	// Same already-encoded check as setAccount: encoded text is kept and plain text is
    	// encrypted.
    	if(!MyVariable.getDataHaveEncode(member_code)) {
            this.memberCode =  ApiEncrypt.encryptData(member_code);
        } else {
            this.memberCode = member_code;
        }
    }

    //社區名稱
    @SerializedName("area_name")
    private String areaName;

    public String getAreaName_Encode() {
        return areaName;
    }

    public String getAreaName_Decode() {
        // A null area name is replaced by "" in the field before decryption.
        if(areaName == null) areaName = "";
        return ApiEncrypt.decryptData(this.areaName);
    }

    public void setAreaName(String area_name) {
    	this.areaName = area_name;
    }

    //是否在使用中
    private Boolean isCurrent = false;

    /**
     * Boxed Boolean: after setCurrent(null) this returns null, which throws if a caller unboxes
     * it.
     */
    public Boolean getCurrent() {
        return isCurrent;
    }

    public void setCurrent(Boolean current) {
        isCurrent = current;
    }

    //離線模式
    private boolean offline;

    public void setOffline(boolean tag) {
        this.offline = tag;
    }

    public boolean isOffline() {
        return offline;
    }

    //是否為英制Imperial  預設公制Metric (0/1= kg+cm/ff+ pond)
    private boolean imperialUnit;

    public void setImperialUnit(boolean tag) {
        this.imperialUnit = tag;
    }

    private String blePair;
    public void setBlePair(String blepair){ this.blePair = blepair;}
    public String getBlePair(){
        // Null is replaced by "" and kept, so callers always get a string.
        if(blePair == null) blePair = "";
        return blePair;
    }

    //是否為英制Imperial  預設公制Metric (0/1= kg+cm/ff+ pond)
    public boolean isImperialUnit() {
        return imperialUnit;
    }

    @SerializedName("isPaired")
    private boolean isPaired = false;

    //會員狀態,使用哪種運動遊戲
    private JSONObject member_status;
    public void setMember_status(String member_status){
        // Null or empty input returns at once, keeping the previous status and flags.
        if(member_status == null){return;}
        else if(member_status.contentEquals("")){return;}
        try {
            //{"subject":[{"app_name":"spoz","is_finish":"1"},{"app_name":"emotion","is_finish":"1"},{"app_name":"smita","is_finish":"0"}]}
            this.member_status = new JSONObject(member_status);
            JSONArray member_status_array = this.member_status.getJSONArray("subject");
            // IsFinish starts true, and only a spoz or spoz_community entry whose is_finish is "0"
            // clears it. With the sample above, spoz has "1", so IsFinish stays true and the
            // emotion and smita entries are ignored.
            IsFinish = true;
            for(int i = 0;i<member_status_array.length();i++){
                JSONObject member_status_item = member_status_array.getJSONObject(i);
                String app_name = member_status_item.getString("app_name");
                if(app_name.contentEquals("spoz")||app_name.contentEquals("spoz_community")){
                	// Raises the shared static flag as well as this object's; neither is reset
                	// here, so while Global.HaveSubject stays true, getHaveSubject returns true
                	// for every instance.
                	Global.HaveSubject = true;
                    haveSubject = true;
                    if(member_status_item.getString("is_finish").contentEquals("0")){
                       IsFinish = false;
                    }
                }
            }
        }catch (Exception e){
            // Parse errors are swallowed and only logged when MyVariable.deBugMode is on.
            if (MyVariable.deBugMode) {
                Log.e("Error", e.getMessage().toString());
            }
        }
    }

    public void setMember_status_HaveSubject(){
        // Builds {"subject":[{"app_name":"spoz","is_finish":"0"}]} and sets only this object's
        // haveSubject; unlike setMember_status, it leaves IsFinish and Global.HaveSubject
        // unchanged.
        haveSubject = true;
        JSONObject object = new JSONObject();
        try {

            JSONObject object2 = new JSONObject();
            object2.put("app_name","spoz");
            object2.put("is_finish","0");

            JSONArray array = new JSONArray();
            array.put(object2);
            object.put("subject",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        member_status = object;
    }

    public JSONObject getMember_status(){ return member_status;}

    // JSONObject 不能序列化,以字串形式寫出
    private void writeObject(ObjectOutputStream out) throws IOException {
        JSONObject status = member_status;
        // Clearing the field lets defaultWriteObject write a null reference instead of failing on
        // the JSONObject; the finally block restores it even when writing throws.
        member_status = null;
        try {
            out.defaultWriteObject();
        } finally {
            member_status = status;
        }
        // The status text follows the default fields, in the order readObject reads it back; a
        // null status is written as a null object.
        out.writeObject(status == null ? null : status.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            // haveSubject and IsFinish are plain fields restored by defaultReadObject, so the
            // status is not re-parsed, and Global.HaveSubject is not touched.
            Object status = in.readObject();
            if (status instanceof String) {
                member_status = new JSONObject((String) status);
            }
        } catch (OptionalDataException e) {
            // 舊資料沒有會員狀態
        } catch (JSONException e) {
            // A stored string that no longer parses leaves the status null instead of failing the
            // whole read.
            member_status = null;
        }
    }
    private boolean haveSubject = false;
    public boolean getHaveSubject(){
    	if(Global.HaveSubject) {
    		return true;
    	} else {
    		return haveSubject;
    	}
    }
    private boolean IsFinish = false;
    public boolean IsFinish(){ return IsFinish;}

    //是否有找到此使用者
    public boolean getIsFind() {
        return IsFind;
    }
    public void serIsFind(boolean find_private) {
        IsFind = find_private;
    }
    private boolean IsFind = false;

    //使用者尋找後,再找一次的編號
    private long findAgainCount = 0;
    public void setFindAgain(long count){
        findAgainCount = count;
    }
    public long getFindAgain(){
        return findAgainCount;
    }

    //是否已被選到
    private boolean IsChoose = false;
    public void setIsChoose(boolean choose){
        IsChoose = choose;
    }
    public boolean getIsChoose() {
        return IsChoose;
    }
}
