/*
 * Marks a Retrofit method whose responses may be cached and gives the lifetime
 * CacheControlInterceptor writes; runtime retention lets it be read by reflection.
 */
package app.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

@Retention(RetentionPolicy.RUNTIME)
public @interface CacheMaxAge {

    int maxAge() default 10;
    int maxStale() default 7;

    TimeUnit maxAgeType() default TimeUnit.SECONDS;
    TimeUnit maxStaleType() default TimeUnit.DAYS;
}
