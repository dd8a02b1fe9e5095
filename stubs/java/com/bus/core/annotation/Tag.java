package com.bus.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the event bus library the app names (not served by any registry): the name of an
 * event a subscriber method listens to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Tag {
    String value() default "";
}
