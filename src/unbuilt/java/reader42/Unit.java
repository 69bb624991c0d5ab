/*
 * Single shared instance whose text is "kotlin.Unit"; the private constructor allows no others.
 */
package reader42;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    public String toString() {
        return "kotlin.Unit";
    }
}
