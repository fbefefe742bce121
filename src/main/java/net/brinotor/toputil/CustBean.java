package net.brinotor.toputil;

/**
 * The customer status the status server returns for this device, parsed by Gson in CustStatus:
 * {"userId":"...","userName":"...","tel":"...","code":"5","sdate":"...","edate":"..."}.
 * code is 5 (not purchased), 6 (expired) or 7 (bought); sdate/edate bound the contract.
 */
public class CustBean {

    private String userId;
    private String userName;
    private String tel;
    /**
     * Kept as the server's text, so compare it with "5", "6" or "7", not as a number.
     */
    private String code;
    private String sdate;
    /**
     * sdate and edate are the server's text as is; nothing here parses them.
     */
    private String edate;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTel() {
        return tel;
    }

    public String getCode() {
        return code;
    }

    public String getSdate() {
        return sdate;
    }

    public String getEdate() {
        return edate;
    }
}
