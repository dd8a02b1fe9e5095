package com.bus.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the event bus library the app names: marks a method of a registered object that
 * produces the current value of the events named by its tags (the stand-in bus delivers posted
 * events only; a producer is called by its owner directly).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Produce {
    Tag[] tags() default {};
}
