/*
 * Declares a field annotation kept at runtime, so reflection can read its list of classes and its
 * flag.
 */
package org.belledor.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoPersistenceCopy {
    /**
     * Defaults to a one-element array holding Object.class.
     */
    Class<?>[] forClasses() default Object.class;
    boolean setNull() default false;
}
