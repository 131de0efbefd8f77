// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (SQLCipher's native library cannot
// load on this JVM; the stand-in SQLiteDatabase hands on to android.database.sqlite). No encryption
// takes place: passwords are accepted and not used.
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String error) {
        super(error);
    }
}
