/*
 * Holds permission and permission-group name constants as string fields in nested static classes.
 */
package com.solvarix;

public final class Manifest {
  public final static class permission {
    public final static String C2D_MESSAGE = "com.solvarix.argens.permission.C2D_MESSAGE";
  }
  public final static class permission_group {
    public final static String LOCATION = "android.permission-group.LOCATION";
  }
}
