package com.prirerix.dict.compose.dataset;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Version 1 with no migrations declared; a schema change to either entity needs a version bump and
 * a migration.
 */
@Database(
        entities = {ComposeEntity.class, MemoEntity.class},
        version = 1)
public abstract class ComposeDatabase extends RoomDatabase {

    public abstract ComposeDao composeDao();

    public abstract MemoDao memoDao();


}
