/*
 * Declares an empty marker interface with no methods to implement.
 */
package reader2;

public interface ChapterMarker {
}
