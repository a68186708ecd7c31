/*
 * Wraps UserInfoDao: getUserInfos exposes the DAO's Flowable directly, and writes are moved onto
 * the io scheduler so callers are never blocked by the database.
 */
package ru.quavinia.android.repository;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.quavinia.android.database.UserInfoDao;
import ru.quavinia.android.vo.UserInfo;

public class UserInfoRepository {
    private UserInfoDao dao;

    public UserInfoRepository(UserInfoDao userInfoDao) {
        dao = userInfoDao;
    }

    public Flowable<List<UserInfo>> getUserInfos() {
        return dao.getUserInfos();
    }

    public void insertUserInfo(UserInfo userInfo) {

        // Asynchronous with no completion signal; a read made right after this call may not see
        // the new row yet.
        Single.just(userInfo)
                .subscribeOn(Schedulers.io())
                .subscribe((ui) -> dao.insert(ui));
    }

    /**
     * Alias kept beside clearUserInfos; both trigger the same background delete.
     */
    public void clear() {
        clearUserInfos();
    }

    public void clearUserInfos() {
        // The dummy 0 only starts a Single so deleteAll runs on Schedulers.io().
        Single.just(0)
                .subscribeOn(Schedulers.io())
                .subscribe((ignored) -> dao.deleteAll());
    }
}
