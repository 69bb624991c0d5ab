/*
 * A static table of three fixed integer ids, shared as one array.
 */
package reader4;

public final class ResourceIds {

    public static final int[] ids = new int[]{
            2097217540,
            2097217552,
            2097217554};
}
