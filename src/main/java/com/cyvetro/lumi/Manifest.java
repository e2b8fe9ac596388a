/*
 * Holds the app's custom ADM receive permission as a string constant.
 */
package com.cyvetro.lumi;

public final class Manifest {
  public static final class permission {
    public final static java.lang.String RECEIVE_ADM_MESSAGE="com.cyvetro.lumi.permission.RECEIVE_ADM_MESSAGE";
  }
}
