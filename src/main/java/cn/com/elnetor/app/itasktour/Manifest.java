/*
 * Holds the app's custom permission names as string constants, nested under a permission class.
 */
package cn.com.elnetor.app.itasktour;

public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive push messages
     */
    public static final String C2D_MESSAGE="cn.com.elnetor.app.itasktour.permission.C2D_MESSAGE";
    /**
     * Uses the application ID as prefix, like C2D_MESSAGE above.
     */
    public static final String MIPUSH_RECEIVE="cn.com.elnetor.app.itasktour.permission.MIPUSH_RECEIVE";
  }
}
