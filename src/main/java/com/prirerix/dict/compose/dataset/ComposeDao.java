/*
 * Declares Room access for the compose table: single-entity insert, delete and update, a cursor
 * over all ids, id and timestamp rows ordered newest-modified first, and one full row by id.
 */
package com.prirerix.dict.compose.dataset;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ComposeDao {

    @Insert
    void insert(ComposeEntity entity);

    @Delete
    void delete(ComposeEntity entity);

    @Update
    void update(ComposeEntity entity);

    @Query("SELECT id FROM compose")
    Cursor queryAll();

    @Query("SELECT id, created, modified FROM compose ORDER BY modified DESC")
    List<ComposeTuple> getList();

    @Query("SELECT * FROM compose WHERE id = (?)")
    ComposeEntity query(int id);

}
