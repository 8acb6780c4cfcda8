// A small stand-in for the ActiveAndroid ORM, written for this app: the base of every stored
// model. The id is null until the first save.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class Model {
    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    /** Inserts the row on the first call and updates it after that; returns the id. */
    public Long save() {
        // No content-change notification is sent after the write, unlike ActiveAndroid, whose save
        // notifies observers of the model's content URI.
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insert(info.getName(), null, info.values(this));
        } else {
            db.update(info.getName(), info.values(this), info.getIdName() + " = ?", new String[] {mId.toString()});
        }
        return mId;
    }

    public void delete() {
        TableInfo info = TableInfo.get(getClass());
        ActiveAndroid.getDatabase().delete(info.getName(), info.getIdName() + " = ?", new String[] {String.valueOf(mId)});
    }

    /** The rows of type whose foreignKey column holds this row's id. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        TableInfo info = TableInfo.get(type);
        return TableInfo.query(type, "SELECT * FROM " + info.getName() + " WHERE " + foreignKey + " = ?", new Object[] {mId}, this);
    }
}
