/*
 * Runtime retention lets Logger read it through getAnnotations.
 */
package com.quanorix.emswbe.logging;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LogLevel {
  int value();
}
