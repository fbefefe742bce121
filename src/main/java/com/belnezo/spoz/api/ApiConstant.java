/*
 * Holds the server endpoint strings: full health URLs chosen by a private Real/Test switch, a base
 * host, and many path suffixes. Only getHealthPostURL reads the switch; every other constant is a
 * fixed string. Public constants can be read from any package. Those with no modifier are visible
 * only inside the api package.
 */
package com.belnezo.spoz.api;

public class ApiConstant {

    private enum URLAPI {
        Real,
        Test
    }

    /**
     * Fixed at Real here; changing it to Test makes getHealthPostURL return the test host. It is
     * private and has no setter, so only this class can change it.
     */
    private static URLAPI nowURL = URLAPI.Real;

    /***
     * @return 回報URL
     */
    public static String getHealthPostURL() {
        // Any value other than Test, including Real, falls to the default branch and yields the
        // main health URL.
        switch (nowURL) {
            case Test:
                return API_URL_HEALTH_Test;
            default:
                return API_URL_HEALTH;
        }
    }


    /**
     * Shared suffix appended to both health hosts, so the two URLs differ only in scheme and host.
     */
    public static final String Health_Passport = "/spoz/login/member_profile/";
    public static final String API_URL_HEALTH = "https://health.example" + Health_Passport;
    public static final String API_URL_HEALTH_Test = "http://health-test.example" + Health_Passport;


    /**
     * Contains the literal segments web, start_date and end_date; nothing in this class
     * substitutes them.
     */
    public static final String API_URL_Daily_Report = "/spoz/login/member_daily_report/web/start_date/end_date/";
    public static final String WEB_LOGIN = "/spoz/app/index/spoz/0/";
    public static final String WEB_LOGIN_COMMUNITY = "/spoz/app/area_index/spoz/0/";

    public static final String WEB_RANKINGS = "/spoz/login/member_training_video/";

    /**
     * Unlike the path constants, this is a complete base address ending in a slash.
     */
    public static final String INSTRUCTIONS_HOST = "https://www.instructions.example/";


    // get_latest_news
    public static final String WEB_NEWS = "/spoz/api/get_latest_news/spoz/";

    public static final String AREA_CHECK = "/spoz/api/area_login";


    public static final String DailyLogin = "/spoz/login";

    /*
     * API 列表
     * */
    public static final String USER_ADD = "/spoz/api/add_user";
    public static final String USER_CHECK = "/spoz/api/login";
    /**
     * Ends in a query string with a trailing ampersand, so further parameters can be appended
     * directly.
     */
    public static final String WEB_EXCHANGE = "/shop/index.php?route=api/login&";
    static final String SET_MEMBER_INFO = "/spoz/api/edit_member";
    static final String SET_UPLOAD_VIDEO_MADE = "/spoz/api/set_upload_video_made";
    static final String SET_GROUP_BIND = "/spoz/api/set_group_bind";
    static final String GET_GROUP_BIND = "/spoz/api/get_group_bind";
    static final String SET_BIND_AND_UNBIND = "/spoz/api/set_bind_and_unbind";
    static final String GET_BIND_AND_UNBIND = "/spoz/api/get_bind_and_unbind";
    /**
     * Same path as GET_VIDEO below, so both names refer to one endpoint.
     */
    static final String GET_DOWNLODA_VIDEO = "/spoz/api/get_download_video";
    static final String SET_SCORE = "/spoz/api/set_action_score";
    static final String GET_SCORE = "/spoz/api/get_action_score";
    static final String GET_SCORE_TYPE = "/spoz/api/get_score_type";
    static final String GET_SYSTEM_TIME = "/spoz/api/get_systime";
    static final String GET_REPLY_TIME = "/spoz/api/reply_timestamps";
    static final String GetMemberService = "/spoz/api/get_member_service";

    static final String GetAITrainingRecords = "/spoz/api/get_ai_training_day";
    static final String GET_WORKOUTS_RECORDS = "/spoz/api/get_workouts_records";
    static final String SET_WORKOUTS_RECORDS = "/spoz/api/set_workouts_records";
    static final String GET_APP_VERSION = "/spoz/api/get_app_version";
    static final String GET_API_VERSION = "/spoz/api/get_api_version";

    static final String SET_FAVOURITE = "/spoz/api/set_video_favourite";
    static final String GET_FAVOURITE = "/spoz/api/get_video_favourite";
    static final String SET_SPOZ_TRAINING_RECORDS = "/spoz/api/set_spoz_training_records";
    static final String GET_VIDEO = "/spoz/api/get_download_video";
    static final String GET_LEVEL_DISCOUNT = "/spoz/api/get_level_discount";
    static final String GET_MEMBER_ISBUY = "/spoz/api/get_member_isbuy";
    static final String SET_MEMBER_ISBUY = "/spoz/api/set_member_isbuy";
    static final String GET_SONG_TOPIC = "/spoz/api/get_song_topic";
    static final String GET_SONG_TEAM = "/spoz/api/get_song_team";
    static final String GET_AI_OFFLINE_COURSE = "/spoz/api/get_ai_offline_course";
    static final String SET_AI_OFFLINE_COURSE = "/spoz/api/set_ai_offline_course";
    static final String GET_ALL_VIDEO = "/spoz/api/get_all_video";
    static final String SET_SPOZ_ROWDATA_LIST = "/spoz/api/set_spoz_rawdata_list";
    static final String SetAITrainingRecords = "/spoz/api/set_ai_training_day";
    static final String GET_AREA_FAVOURITE = "/spoz/api/get_area_video_favourite";
    static final String SET_AREA_FAVOURITE = "/spoz/api/set_area_video_favourite";
    static final String GET_TOPIC_AREA = "/spoz/api/get_topic_area";
    static final String GET_RECOMMENDED_COURSES = "/spoz/api/get_recommended_courses";

    // 購買合約資訊
    public static final String SET_BILLING_CONTRACT = "/spoz/api/set_contract";
    // 還原訂單
    public static final String GET_BILLING_CONTRACT = "/spoz/api/get_iap_processed_order";
    // 確認gmail是否有被綁定
    public static final String GET_GMAIL_CAN_BUY = "/spoz/api/get_isBindOtherEmail";

}
