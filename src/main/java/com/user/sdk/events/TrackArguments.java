package com.user.sdk.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation on your custom event to select what arguments
 * you want to track by default.<br />
 * <br />
 * Valid usage:
 * <pre>
 * <code>
 *     {@literal @}Event(name = "event")
 *     {@literal @}TrackArguments(arguments = {"arg1", "arg2", "arg3"})
 *     public class Whatever implements UserComEvent {
 *          // ...
 *     }
 * </code>
 * </pre>
 *
 * <p>You can also use the built-in <code>TrackArguments.ALL</code> constant:
 * <pre>
 * <code>
 *     {@literal @}Event(name = "event")
 *     {@literal @}TrackArguments(arguments = TrackArguments.ALL)
 *     public class Whatever implements UserComEvent {
 *          // ...
 *     }
 * </code>
 * </pre></p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackArguments {

    /**
     * Special constant that represents all arguments,
     * defined for use to avoid passing arbitrary {@link String}s.
     */
    String ALL = "USER.COM_TRACK_ALL_ARGUMENTS";

    /**
     * Use this property to define the arguments you want to track by default.
     *
     * @see TrackArguments
     */
    String[] arguments() default {ALL};

}
