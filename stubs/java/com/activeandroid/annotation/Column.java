// Stand-in for the ActiveAndroid ORM (not served by any registry): marks a Model field as a table
// column, with its name, an optional UNIQUE constraint and, for Model-typed fields, the foreign key
// actions.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    /** Adds "UNIQUE ON CONFLICT <onUniqueConflict>" to the column. */
    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.ABORT;

    /** Used only when the field's type is a Model subclass (a foreign key). */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;

    enum ConflictAction {
        ABORT, REPLACE
    }

    enum ForeignKeyAction {
        CASCADE, NO_ACTION
    }
}
