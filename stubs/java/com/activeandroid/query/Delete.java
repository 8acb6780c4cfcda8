// A small stand-in for the ActiveAndroid ORM, written for this app: starts a DELETE.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
