/*
 * Stand-in for the account SDK's user record (com.elmetia.open, a sign-in and community service
 * that no registry serves): the fields the game shell reads.
 */
package com.elmetia.open;

public class KTUser {
    public String userId;
    public String headerUrl;
    public String nickname;
    public int gender;
    public String city;
    public int score;
    public String birthday;
    public int rank;
    public String scoreTag;
    public int originScore;
    public String snsUserId;
    public int loginType;
    public String gameUserId;
    public boolean needPresentNickname;
    public int vipLevel;
}
