/*
 * Pairs two rectangle sides in public fields that callers can reassign.
 */
package app.snap;

public class EdgePair {

    public RectSide first, second;

    public EdgePair(RectSide firstSide, RectSide secondSide) {
        first = firstSide;
        second = secondSide;
    }
}
