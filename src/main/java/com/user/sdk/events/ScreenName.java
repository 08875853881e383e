package com.user.sdk.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to name an Activity or Fragment.
 *
 * If set, the name of the element in events will be the value of {@link ScreenName#name()},
 * instead of the default name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ScreenName {

    String name();

}
