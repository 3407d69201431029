/*
 * Immutable account and password pair for one row of the legacy account table, as built by
 * AccountDao.
 */
package cn.zalvotec.user.data.local.olddb;

/** 旧版数据库中的账号 */
public class User {
    private final String mAccount;
    private final String mPassword;

    public User(String account, String password) {
        mAccount = account;
        mPassword = password;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getPassword() {
        return mPassword;
    }
}
