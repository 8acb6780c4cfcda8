// A small stand-in for the ActiveAndroid ORM, written for this app: the body of a SELECT or a
// DELETE. Clauses are raw SQL; "?" in the where clause takes the given arguments.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<>();
    private String mOrderBy;
    private Integer mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause) {
        mWhere = clause;
        mArgs.clear();
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    /** The matching rows (never null); a Delete deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        String table = TableInfo.get(mType).getName();
        String where = mWhere != null ? " WHERE " + mWhere : "";
        if (mDelete) {
            TableInfo.execute("DELETE FROM " + table + where, mArgs.toArray());
            // A Delete gives an empty list here, where ActiveAndroid's execute returns null.
            return new ArrayList<>();
        }
        String sql = "SELECT * FROM " + table + where
                + (mOrderBy != null ? " ORDER BY " + mOrderBy : "")
                + (mLimit != null ? " LIMIT " + mLimit : "");
        return TableInfo.query(mType, sql, mArgs.toArray(), null);
    }

    /** The first matching row or null; a Delete deletes and returns null. */
    public <T extends Model> T executeSingle() {
        if (mDelete) {
            execute();
            return null;
        }
        mLimit = 1;
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
