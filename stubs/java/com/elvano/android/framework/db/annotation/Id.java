/*
 * Stand-in for the maker's framework (com.elvano.android.framework): marks the field that is a
 * table's primary key. Without it, the field named "id" is the key.
 */
package com.elvano.android.framework.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
