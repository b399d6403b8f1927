package com.prirerix.dict.compose.dataset;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Version 2: version 1 had only the compose table, ComposeManager's migration adds memo.
 */
@Database(
        entities = {ComposeEntity.class, MemoEntity.class},
        version = 2)
public abstract class ComposeDatabase extends RoomDatabase {

    public abstract ComposeDao composeDao();

    public abstract MemoDao memoDao();


}
