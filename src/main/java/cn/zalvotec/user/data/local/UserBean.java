/*
 * Room entity for a remembered login: account is the primary key, so saving the same account again
 * replaces its row instead of adding another.
 */
package cn.zalvotec.user.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/** 登录过的账号，每个账号一行 */
@Entity
public class UserBean {
    @PrimaryKey
    @NonNull
    public String account;
    public String password;
    public String userId;
    public String role;

    public UserBean(@NonNull String account, String password, String userId, String role) {
        this.account = account;
        this.password = password;
        this.userId = userId;
        this.role = role;
    }
}
