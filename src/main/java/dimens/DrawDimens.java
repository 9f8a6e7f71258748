package dimens;

/**
 * Gaps of the drawn family tree, in pixels: between a person and the spouse drawn beside them, and
 * between the levels of the tree. The two names of each gap are the same value.
 */
public final class DrawDimens {
    public static final int SPOUSE_GAP = 40;
    public static final int LEVEL_GAP = 80;

    public static final int spouseGap = SPOUSE_GAP;
    public static final int levelGap = LEVEL_GAP;

    private DrawDimens() {
    }
}
