/*
 * Maps the user table name to an entity class that declares no fields.
 */
package com.alrerix.clogic.in.helper.room;

import android.arch.persistence.room.Entity;

@Entity(tableName = "SWUserTable")
public class UserEntity {
}
