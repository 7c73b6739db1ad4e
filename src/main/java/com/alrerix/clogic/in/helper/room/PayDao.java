/*
 * Declares the Room operations on the payment table: upsert, delete, list all rows, and look up
 * one row by order id.
 */
package com.alrerix.clogic.in.helper.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface PayDao {

    /**
     * REPLACE means a row with a clashing primary key is overwritten instead of raising an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PayEntity payEntity);

    @Delete
    void delete(PayEntity payEntity);

    @Query("select * from SWPayTable")
    List<PayEntity> findAll();

    @Query("select * from SWPayTable where orderId = :orderId")
    PayEntity findByOrderId(String orderId);
}
