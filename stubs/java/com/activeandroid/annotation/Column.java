// A small stand-in for the ActiveAndroid ORM, written for this app: marks a persisted field.
// A field whose type is a Model is stored as that row's id, with the given ON DELETE action.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ForeignKeyAction {
        SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION
    }

    /**
     * name has no default here, unlike ActiveAndroid, where an empty name means the field's name.
     */
    String name();

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
