// A small stand-in for the ActiveAndroid ORM, written for this app: the SET and WHERE parts of
// an UPDATE, run with bound arguments.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private final Object[] mSetArgs;
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];

    Set(Class<? extends Model> type, String set, Object[] args) {
        mType = type;
        mSet = set;
        mSetArgs = args;
    }

    public Set where(String where, Object... args) {
        mWhere = where;
        mWhereArgs = args;
        return this;
    }

    public void execute() {
        List<Object> args = new ArrayList<>(Arrays.asList(mSetArgs));
        args.addAll(Arrays.asList(mWhereArgs));
        TableInfo.execute("UPDATE " + TableInfo.get(mType).getName() + " SET " + mSet
                + (mWhere != null ? " WHERE " + mWhere : ""), args.toArray());
    }
}
