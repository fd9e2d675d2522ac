/*
 * Public-field parameter holder; each constructor fills one group of fields and leaves the others
 * null.
 */
package cn.renletro.flutter.im.model;

public class ParamInfo {

    /**
     * No constructor sets uniAppId or uniAppData; they are assigned directly.
     */
    public String uniAppId;
    public String uniAppData;

    public String agent;
    public String phone;
    public String clubId;
    public String clubName;
    public String debugStr;
    public String gameName;
    public String peer;
    public String token;
    public String download;

    public String prepayId;
    public String appId;

    /**
     * Only download is set.
     */
    public ParamInfo(String download) {
        this.download = download;
    }

    /**
     * Only the payment pair prepayId and appId is set.
     */
    public ParamInfo(String prepayId, String appId) {
        this.prepayId = prepayId;
        this.appId = appId;
    }

    /**
     * Sets the eight account and club fields, leaving download and payment fields null.
     */
    public ParamInfo(String agent, String phone, String clubId, String clubName, String debugStr, String gameName, String peer, String token) {
        this.agent = agent;
        this.phone = phone;
        this.clubId = clubId;
        this.clubName = clubName;
        this.debugStr = debugStr;
        this.gameName = gameName;
        this.peer = peer;
        this.token = token;
    }

    public ParamInfo() {
    }
}
