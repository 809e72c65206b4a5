/*
 * Holds the logged-in user's account and profile, implements the frame library's UserBaseInfo
 * accessors, and is stored as an ObjectBox entity through LoginModel_ and LoginModelCursor.
 */
package com.health.remode.modle;

import com.health.remode.base.App;

import lib.frame.bean.UserBaseInfo;

public class LoginModel extends UserBaseInfo {
    /**
     * LoginModelCursor.put sets this to the id the store assigned.
     */
    public long id;
    public String host = "";
    public String authorization = "";//authorization值
    public String token = "";
    public String phone = "";
    public String userName = "";
    public String nickname = "";
    public String header = "";
    public String value = "";
    public String name = "";
    public String idc = "";
    public String ill = "";
    public String doc = "";
    public String height = "";
    public String weight = "";
    public int side = -1;
    public int hand = -1;
    public String state = "";
    /**
     * Not among the properties in LoginModel_, so it is not saved with the entity.
     */
    public Info info = new Info();

    /**
     * The nickname accessors map to userName, not to the nickname field.
     */
    @Override
    public String getNickName() {
        return userName;
    }

    @Override
    public void setNickName(String str) {
        userName = str;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public void setHeader(String str) {
        header = str;
    }

    @Override
    public long getUid() {
        return 0;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public void setUid(long uid) {

    }

    @Override
    public void setUserId(String userId) {

    }

    /**
     * The token accessors read and write authorization; the token field is left untouched.
     */
    @Override
    public String getToken() {
        return authorization;
    }

    @Override
    public void setToken(String token) {
        authorization = token;
    }

    /**
     * Returns App.HOST, not the host field that setHost writes.
     */
    public String getHost() {
        return App.HOST;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public static class Info {
        public String accountId = "";
        public String name = "";
        public String username = "";
        public String hospId = "";
        public String mobile = "";
    }
}
