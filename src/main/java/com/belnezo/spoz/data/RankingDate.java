/*
 * Holds one ranking entry mapped by Gson from email, video_code, rank and in_ranking, all as
 * strings, with the email kept encoded and decoded on read.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;

public class RankingDate implements Serializable{
//{"email":"...","video_code":"0","rank":"6","in_ranking":"true"}
	@SerializedName("email")
    private String email;
		
    @SerializedName("video_code")
    private String video_code;
    
    @SerializedName("rank")
    private String rank;
    
    @SerializedName("in_ranking")
    private String in_ranking;

    /**
     * 修改，加密
     */
	public void setEmail(String email) {
		// Encrypts only input not already judged encoded, so encoded text is not encrypted twice.
		if(!MyVariable.getDataHaveEncode(email)) {
            this.email = ApiEncrypt.encryptData(email);
        } else {
            this.email = email;
        }
	}

	public void setVideo_code(String video_code) {
		this.video_code = video_code;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setIn_ranking(String in_ranking) {
		this.in_ranking = in_ranking;
	}

	public String getEmail() {
        // Gson fills the field directly without setEmail's check; when decryptData returns "", the
        // stored text itself is returned.
        String RealData = ApiEncrypt.decryptData(email);
        if (RealData.equals("")) {
            RealData = email;
        }
        return RealData;
    }

	public String getVideo_code() {
		return video_code;
	}

	public String getRank() {
		return rank;
	}

	public String getIn_ranking() {
		return in_ranking;
	}
    
    
    
}
