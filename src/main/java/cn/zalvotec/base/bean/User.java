package cn.zalvotec.base.bean;

/** The logged-in user as the server answers it; ExtraData holds the account's details on login. */
public class User {
    public String Account;
    public String password;
    public String UserId;
    public String AgentID;
    public String Role;
    public String ApiUrl;
    public boolean IsSuccess;
    public String Msg;
    public User ExtraData;

    public User() {
    }

    public User(String account, String password) {
        Account = account;
        this.password = password;
    }
}
