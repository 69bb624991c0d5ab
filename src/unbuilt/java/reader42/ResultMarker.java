/*
 * Empty generic interface with no members, so implementing it adds no behaviour.
 */
package reader42;

public interface ResultMarker<R> {
}
