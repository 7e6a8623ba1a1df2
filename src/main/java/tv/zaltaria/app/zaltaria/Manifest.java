/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package tv.zaltaria.app.zaltaria;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "tv.zaltaria.app.zaltaria.permission.C2D_MESSAGE";
    }
}
