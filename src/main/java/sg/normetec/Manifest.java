/*
 * Custom permission names held as string constants for lookup in code.
 */
package sg.normetec;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="sg.normetec.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="sg.normetec.permission.MAPS_RECEIVE";
  }
}
