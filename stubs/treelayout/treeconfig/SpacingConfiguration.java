/*
 * Stand-in: the spacing settings of the app's own small tree-layout API
 * (com.belnovan.fb.org.abego.treelayout), written for this project. Only what the app calls.
 */
package treeconfig;

/** The gaps the tree layout keeps: between levels (vertical) and between nodes of a level. */
public class SpacingConfiguration<TreeNode> {
    private final double gapBetweenLevels;
    private final double gapBetweenNodes;

    public SpacingConfiguration(double gapBetweenLevels, double gapBetweenNodes) {
        this.gapBetweenLevels = gapBetweenLevels;
        this.gapBetweenNodes = gapBetweenNodes;
    }

    public double getGapBetweenLevels() {
        return gapBetweenLevels;
    }

    public double getGapBetweenNodes() {
        return gapBetweenNodes;
    }
}
