/*
 * Declares the name string of the app's custom INTERNAL permission.
 */
package com.zalravo.wherelive;

@SuppressWarnings("ALL") public final class Manifest {
  public static final class permission {
    public static final String INTERNAL = "com.zalravo.wherelive.permission.INTERNAL";
  }
}
