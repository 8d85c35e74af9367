/*
 * Declares one custom permission name as a string constant.
 */
package nz.co.brivator;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="nz.co.selvifen.permission.MAPS_RECEIVE";
    }
}
