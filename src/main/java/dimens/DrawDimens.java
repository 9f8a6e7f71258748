package dimens;

/**
 * Gaps of the drawn family tree, in pixels: between a person and the spouse drawn beside them, and
 * between the levels of the tree.
 */
public final class DrawDimens {
    public static final int spouseGap = 40;
    public static final int levelGap = 80;

    private DrawDimens() {
    }
}
