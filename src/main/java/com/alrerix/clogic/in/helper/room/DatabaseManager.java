/*
 * Keeps one process-wide Room database for the payment table and hands out its DAO; callers fetch
 * the singleton, call init with a Context, then use getPayDao.
 */
package com.alrerix.clogic.in.helper.room;

import android.arch.persistence.room.Room;
import android.content.Context;

public class DatabaseManager {
    private static DatabaseManager instance = null;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private SWDataBase database;
    
    /**
     * Must run before getPayDao, which otherwise dereferences a null database.
     */
    public void init(Context context) {
        database = Room.databaseBuilder(context
                , SWDataBase.class
                , "bok_sdk_data_base")
                .allowMainThreadQueries()
                .build();
    }

    public PayDao getPayDao(){
        return database.payDao();
    }
}
