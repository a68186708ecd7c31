/*
 * Room access to the counters table: a live read, an upsert and a full delete.
 */
package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.Counter;

public interface CounterDao {
    Flowable<List<Counter>> getCounters();

    void insert(Counter counter);

    void deleteAll();
}
