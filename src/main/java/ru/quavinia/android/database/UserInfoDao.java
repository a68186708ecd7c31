package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.UserInfo;

/**
 * Rows are keyed by type; inserting an existing type replaces that row.
 */
public interface UserInfoDao {
    Flowable<List<UserInfo>> getUserInfos();

    void insert(UserInfo userInfo);

    void deleteAll();
}
