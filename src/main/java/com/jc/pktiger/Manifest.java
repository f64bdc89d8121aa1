/*
 * Holds the package's custom permission names as string constants in a nested permission class, so
 * code can refer to them by field.
 */
package com.jc.pktiger;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.jc.pktiger.permission.C2D_MESSAGE";
    public static final java.lang.String JPUSH_MESSAGE="com.jc.pktiger.permission.JPUSH_MESSAGE";
    public static final java.lang.String MESSAGE="com.jc.pktiger.push.permission.MESSAGE";
    public static final java.lang.String MIPUSH_RECEIVE="com.jc.pktiger.permission.MIPUSH_RECEIVE";
  }
}
