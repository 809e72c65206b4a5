// Stands in for the lib.frame framework: the signed-in user's base bean.
package lib.frame.bean;

public abstract class UserBaseInfo {
    public abstract String getNickName();

    public abstract void setNickName(String nickName);

    public abstract String getHeader();

    public abstract void setHeader(String header);

    public abstract long getUid();

    public abstract String getUserId();

    public abstract void setUid(long uid);

    public abstract void setUserId(String userId);

    public abstract String getToken();

    public abstract void setToken(String token);
}
