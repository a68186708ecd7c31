/*
 * Wraps CounterDao: reads come back as a Flowable straight from the DAO, while inserts and deletes
 * run on the io scheduler without blocking the caller.
 */
package ru.quavinia.android.repository;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.quavinia.android.database.CounterDao;
import ru.quavinia.android.vo.Counter;

public class CounterRepository {
    private CounterDao dao;

    public CounterRepository(CounterDao counterDao) {
        dao = counterDao;
    }

    public Flowable<List<Counter>> getCounters() {
        return dao.getCounters();
    }

    public void insertCounter(Counter counter) {

        // Fire-and-forget: the method returns before the insert runs, and no result or error is
        // returned to the caller.
        Single.just(counter)
                .subscribeOn(Schedulers.io())
                .subscribe((cnt) -> dao.insert(cnt));
    }

    public void clear() {
        clearCounters();
    }

    public void clearCounters() {
        // Single.just(0) only carries the deleteAll call onto Schedulers.io(); the value itself is
        // unused.
        Single.just(0)
                .subscribeOn(Schedulers.io())
                .subscribe((ignored) -> dao.deleteAll());
    }
}
