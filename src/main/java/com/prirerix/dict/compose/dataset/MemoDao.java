/*
 * Room DAO for the memo table: it inserts, deletes and updates single entities and looks one up by
 * its id.
 */
package com.prirerix.dict.compose.dataset;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

/**
 * @see MemoEntity
 */

@Dao
public interface MemoDao {

    @Insert
    void insert(MemoEntity e);

    @Delete
    void delete(MemoEntity e);

    @Update
    void update(MemoEntity e);

    /**
     *
     * @param id {@link MemoEntity#getId()}
     */
    @Query("SELECT * FROM memo WHERE id = (?)")
    MemoEntity query(int id);

}
