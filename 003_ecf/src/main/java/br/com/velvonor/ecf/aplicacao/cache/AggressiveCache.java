package br.com.velvonor.ecf.aplicacao.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that specifies extra cache properties for an Entity
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface AggressiveCache {
  
  /**
   * The number of volatileInstances to allow in the cache.
   */
  abstract int size() default 3000;

  // The value is passed as time-to-live in seconds. 60000 seconds is about 16.7 hours.
  abstract int expiryInSeconds() default 60000;
  
  // When true, entries that overflow the heap are swapped to a local temporary store.
  abstract boolean overflowToDisk() default true;
  
  abstract boolean eternal() default false;
}
