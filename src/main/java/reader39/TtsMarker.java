/*
 * Declares an empty interface in this package with no members.
 */
package reader39;

public interface TtsMarker {
}
