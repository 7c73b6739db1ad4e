/*
 * Implements the payment DAO by binding PayEntity fields to SQL statements and reading cursor rows
 * back into PayEntity objects. The constructor prepares one insertion and one deletion adapter on
 * the shared database; insert and delete wrap them in a transaction, while the two queries take a
 * pooled RoomSQLiteQuery, map columns by name, and release cursor and statement in finally.
 */
package com.alrerix.clogic.in.helper.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PayDaoImpl implements PayDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPayEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPayEntity;

  public PayDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binding positions must follow the column order in createQuery: id, userId, orderId, price,
    // payType.
    this.__insertionAdapterOfPayEntity = new EntityInsertionAdapter<PayEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh autoincrement key; a
        // nonzero id targets that row and REPLACE overwrites it. Example: id 0 adds a new row, id
        // 7 replaces row 7.
        return "INSERT OR REPLACE INTO `SWPayTable`(`id`,`userId`,`orderId`,`price`,`payType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayEntity value) {
        stmt.bindLong(1, value.getId());
        // Each absent text field is bound as SQL NULL, leaving that column NULL in the stored row.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getOrderId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrderId());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrice());
        }
        if (value.getPayType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPayType());
        }
      }
    };
    this.__deletionAdapterOfPayEntity = new EntityDeletionOrUpdateAdapter<PayEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches only the primary key, so the entity's other fields are ignored; an id not in the
        // table deletes nothing.
        return "DELETE FROM `SWPayTable` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(PayEntity payEntity) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPayEntity.insert(payEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PayEntity payEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPayEntity.handle(payEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PayEntity> findAll() {
    final String _sql = "select * from SWPayTable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfPayType = _cursor.getColumnIndexOrThrow("payType");
      // An empty table yields an empty list, never null.
      final List<PayEntity> _result = new ArrayList<PayEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PayEntity _item;
        _item = new PayEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        _item.setOrderId(_tmpOrderId);
        final String _tmpPrice;
        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        _item.setPrice(_tmpPrice);
        final String _tmpPayType;
        _tmpPayType = _cursor.getString(_cursorIndexOfPayType);
        _item.setPayType(_tmpPayType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so neither the cursor nor the pooled statement is left
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PayEntity findByOrderId(String orderId) {
    final String _sql = "select * from SWPayTable where orderId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null orderId binds NULL, and since NULL never compares equal under '=', no row matches and
    // the method returns null.
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfPayType = _cursor.getColumnIndexOrThrow("payType");
      final PayEntity _result;
      // Only the first matching row is mapped; further rows with the same orderId are ignored.
      if(_cursor.moveToFirst()) {
        _result = new PayEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        _result.setOrderId(_tmpOrderId);
        final String _tmpPrice;
        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        _result.setPrice(_tmpPrice);
        final String _tmpPayType;
        _tmpPayType = _cursor.getString(_cursorIndexOfPayType);
        _result.setPayType(_tmpPayType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

}
