/*
 * Supplies fixed, hard-coded display content for five team codes: two static lookups turn a code
 * into a header map and into a list of member maps, both built fresh on each call. Both lookups
 * switch on string literals that must match the values of the constants below. Any other code
 * yields an empty map or list rather than null. A null code throws NullPointerException, because a
 * switch on a String dereferences it. The class keeps no state, so callers can change results
 * without affecting later calls.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamDataOld implements Serializable {

    /**
     * These are the team codes passed to getHeaderData and getDetailData; the case labels repeat
     * the values as literals, so changing a value here needs the same edit in both switches.
     */
    public static final String SPOZ = "video400";

    public static final String SUPER = "video200";

    public static final String ELDER = "video100";

    public static final String HIPHOP = "video300";

    public static final String DEMO = "video900";

    /**
     * pictureName:圖片 | name:名稱 | detail:簡介
     */
    public static Map<String, String> getHeaderData(String teamCode) {
        // Each call fills a fresh map, so editing the returned map never alters what later calls
        // return.
        Map<String, String> map = new HashMap<>();

        switch (teamCode) {
            // Each case returns directly, so there is no fall-through; getHeaderData(SPOZ) yields
            // three entries, while an unknown code reaches default with the map still empty.
            case "video400":
                //精選社群
                map.put("pictureName", "team_pic_a_spoz");
                map.put("name", "SPOZ 精選");
                map.put("detail", "［SPOZ精選專區］提供免費的基礎訓練課程，適合初學者與日常基本訓練使用，可做為每日訓練以維持肌耐力與心肺能力。");
                return map;

            case "video200":
                //超能體適200
                map.put("pictureName", "team_pic_a_super");
                map.put("name", "超能體適");
                map.put("detail", "［超能體適專區］網羅由專業教練所編排的體適課程，編列出多支高強度．短時間的燃燒脂肪、心跳率飆升的有氧心肺訓練影片，影片適合初學者，更適用於進階挑戰者的平日加強訓練。");
                return map;
            case "video100":
                //銀風來炫100
                map.put("pictureName", "team_pic_a_ncu");
                map.put("name", "銀風來炫");
                map.put("detail", "［銀風來炫專區］由中正大學體育系教授群聯手，推出適合中年與長輩族群的訓練，集活力動感為一體的課程能讓有效增加體力與肌耐力，跟著教授一起回春運動，美魔女俊熟男模樣指日可待。");
                return map;
            case "video300":
                // 300街舞狂潮
                map.put("pictureName", "team_pic_a_shion");
                map.put("name", "街舞狂潮");
                map.put("detail", "［街舞狂潮專區］專為熱愛舞蹈與運動的人們所設計的有氧訓練，運動時還能學習舞步，所有課程由專業的街舞教練設計，在一首歌曲的時間內利用街舞進行全身各部位的訓練，想要練舞強身嗎？快隨著音樂動次動次起來吧！");
                return map;
            case "video900":
                //900 隱藏版
                map.put("pictureName", "team_pic_a_spoz");
                map.put("name", "SPOZ 隱藏版");
                map.put("detail", "專為租用方案使用");
                return map;

            default:
                return map;
        }
    }

    /**
     * photo:照片 | appellation:稱謂 | introduction:簡介 | message:廣告詞
     */
    public static List<Map<String, String>> getDetailData(String teamCode) {
        // Entries are added in display order; the list length is 1 for video400, 2 for video200, 4
        // for video100 and 0 for video300, video900 and unknown codes.
        List<Map<String, String>> list = new ArrayList<>();

        switch (teamCode) {
            case "video400":
                //精選社群
                Map<String, String> spozTeam = new HashMap<>();
                spozTeam.put("photo", "team_pic_a_spoz_1");
                spozTeam.put("appellation", "");
                spozTeam.put("introduction", "");
                // Here the multi-line text goes under message, while appellation and introduction
                // stay empty; lines are joined with "\r\n", so a reader splitting on "\n" keeps a
                // trailing "\r" on every line but the last.
                spozTeam.put("message", "https://www.youtube.com/watch?v=LxLzptHm3gk\r\n"
                        + "https://www.youtube.com/watch?v=zn0V4B_92Go\r\n"
                        + "https://www.youtube.com/watch?v=_rh2gw18TC4\r\n"
                        + "https://www.youtube.com/watch?v=pEmznz1JB0o&t=52s\r\n"
                        + "https://www.youtube.com/watch?v=vzD4hr3FvRk");

                list.add(spozTeam);
                return list;
            case "video200":
                //超能體適200
                Map<String, String> team1 = new HashMap<>();
                team1.put("photo", "team_pic_a_super_team1");
                team1.put("appellation", "Body Project");
                // For this team the "\r\n"-separated lines sit in introduction and message is
                // empty, the reverse of the video400 entry, so code displaying them has to look at
                // both keys.
                team1.put("introduction", "https://www.youtube.com/watch?v=zrvVnelLlA8&t=264s\r\n"
                        + "https://www.youtube.com/watch?v=3yKM_TQs9XE");
                team1.put("message", "");
                list.add(team1);
                Map<String, String> team2 = new HashMap<>();
                team2.put("photo", "team_pic_a_super_team2");
                team2.put("appellation", "Dr. Lukas Brenner");
                team2.put("introduction", "https://www.youtube.com/watch?v=fCY6SzJTZPk&t=1621s");
                team2.put("message", "");
                list.add(team2);
                return list;
            case "video100":
                //銀風來炫100
                Map<String, String> teacher1 = new HashMap<>();
                teacher1.put("photo", "team_pic_a_ncu_teacher1");
                teacher1.put("appellation", "周雅婷 教授");
                // These introductions use a single "\n" between the role line and the credentials,
                // unlike the "\r\n" used in the video400 and video200 text.
                teacher1.put("introduction", "減重及身材雕塑專家，現職於國立中正大學。\n美國麻州春田大學體育博士，並持有美國運動醫學學會(ACSM)體適能教練證照。學術專業為身材雕塑、高齡及特殊族群的運動處方、中高齡功能性體適能、肌力訓練。");
                teacher1.put("message", "");
                list.add(teacher1);

                Map<String, String> teacher2 = new HashMap<>();
                teacher2.put("photo", "team_pic_a_ncu_teacher2");
                teacher2.put("appellation", "許玉琴 副教授");
                teacher2.put("introduction", "現職於國立中正大學。\n國立體育大學博士，並持有多張證照如YMCA PT 證照、美國有氧體適能協(AFAA)銀髮族體適能指導員證照研習學分等等。學術專業為體適能與運動處方、身體活動與健康促進、運動營養學、人體運動解剖生理學。");
                teacher2.put("message", "");
                list.add(teacher2);

                Map<String, String> teacher3 = new HashMap<>();
                teacher3.put("photo", "team_pic_a_ncu_teacher3");
                teacher3.put("appellation", "劉靜宜 講師");
                teacher3.put("introduction", "現職國立中正大學體育中心兼任講師。\n持有美國體適能有氧協會AFAA AEROBICS-P.I.C 國際基本有氧教練、AFAA Step 階梯有氧教練、AFAA FITNESS TRAINER 體適能訓練員等多項認證，學術專業為高齡體適能、老人運動規劃、有氧舞蹈、田徑、休閒管理、休閒活動遊憩規劃。");
                teacher3.put("message", "");
                list.add(teacher3);

                Map<String, String> teacher4 = new HashMap<>();
                teacher4.put("photo", "team_pic_a_ncu_teacher4");
                teacher4.put("appellation", "蔡美惠 運動保健師");
                teacher4.put("introduction", "衛生福利部國民健康署運動保健師。\n持有多項國家級證照及國際活躍老化平衡防跌指導員合格證照、國際活躍老化體適能指導員合格證照等等；並且當任AALC樂齡講師、樂齡運動指導員、社區體適能推廣大使。更獲選為雲嘉南傑出女性。");
                teacher4.put("message", "");
                list.add(teacher4);
                return list;

            // This is a known code with no member entries; it returns the same empty list an
            // unknown code gets, so the two cannot be told apart by the result.
            case "video300":
                //300街舞狂潮
                return list;
            case "video900":
                return list;

            default:
                return list;
        }
    }

}
