// A small stand-in for the ActiveAndroid ORM, written for this app: starts an UPDATE.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    /** set is raw SQL such as "read = ?, badge = ?"; args fill its "?" in order. */
    public Set set(String set, Object... args) {
        return new Set(mType, set, args);
    }
}
