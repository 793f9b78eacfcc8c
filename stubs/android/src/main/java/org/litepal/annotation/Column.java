// Stand-in for LitePal (org.litepal): the column annotation on model fields.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column settings of a model field; FIELD only, so Kotlin puts it on the backing field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** The column rejects a value already stored. */
    boolean unique() default false;
}
