/*
 * Immutable pair of two nullable values, with value equality, a combined hash and "(first,
 * second)" text.
 */
package reader42;

import java.io.Serializable;

import reader52.Intrinsics;

public final class ValuePair<A, B> implements Serializable {
    private final A first;
    private final B second;

    public ValuePair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    /**
     * Compares each part through Intrinsics.areEqual. Any object that is not a ValuePair, null
     * included, is unequal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ValuePair)) {
            return false;
        }
        ValuePair valuePair = (ValuePair) obj;
        return Intrinsics.areEqual(this.first, valuePair.first) && Intrinsics.areEqual(this.second, valuePair.second);
    }

    /**
     * The hash is 31 times the first part's hash plus the second part's hash, with null counting
     * as 0. For example, part hashes 2 and 5 give 2*31+5 = 67, and a pair of two nulls gives 0.
     */
    public int hashCode() {
        int result;
        A firstValue = this.first;
        int secondHash = 0;
        if (firstValue == null) {
            result = 0;
        } else {
            result = firstValue.hashCode();
        }
        int scaled = result * 31;
        B secondValue = this.second;
        if (secondValue != null) {
            secondHash = secondValue.hashCode();
        }
        return scaled + secondHash;
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
