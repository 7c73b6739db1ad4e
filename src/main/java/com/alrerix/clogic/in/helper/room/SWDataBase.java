/*
 * Declares the Room database over the user and payment tables at schema version 1, exposing only
 * the payment DAO.
 */
package com.alrerix.clogic.in.helper.room;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {UserEntity.class,PayEntity.class},version = 1, exportSchema = false)
public abstract class SWDataBase extends RoomDatabase {


    public abstract PayDao payDao(); // 注意：dao定义

}
