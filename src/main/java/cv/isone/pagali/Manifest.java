/*
 * Holds a single permission name as a string constant inside a nested class.
 */
package cv.isone.pagali;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "cv.itech.pagali.permission.C2D_MESSAGE";
    }
}
