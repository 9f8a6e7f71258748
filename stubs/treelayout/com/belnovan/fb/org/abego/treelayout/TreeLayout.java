/*
 * Stand-in: the app's own small tree-layout API (levels, node extents, bounds), written for this
 * project in place of a desktop tree-layout library that needs java.awt, which Android lacks.
 * Only what the app calls.
 */
package com.belnovan.fb.org.abego.treelayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import treeconfig.SpacingConfiguration;

/**
 * Places the nodes of a tree: each level one under the other, the gap between levels apart, every
 * node of a level at the same top; the subtrees of siblings side by side, at least the gap between
 * nodes apart on every level they share; each parent centred over its first and last child. The
 * bounds start at 0,0.
 */
public class TreeLayout<TreeNode> {
    private final TreeForTreeLayout<TreeNode> tree;
    private final NodeExtentProvider<? super TreeNode> extents;
    private final double gapBetweenNodes;
    /** Centre of a node relative to the centre of its parent, during the layout. */
    private final Map<TreeNode, java.lang.Double> offsets = new HashMap<>();
    private final List<java.lang.Double> levelTops = new ArrayList<>();
    private final List<java.lang.Double> levelHeights = new ArrayList<>();
    private final Map<TreeNode, Rectangle2D.Double> nodeBounds = new LinkedHashMap<>();
    private Rectangle2D.Double bounds;

    public TreeLayout(TreeForTreeLayout<TreeNode> tree, NodeExtentProvider<? super TreeNode> nodeExtentProvider,
                      SpacingConfiguration<TreeNode> configuration) {
        this.tree = tree;
        this.extents = nodeExtentProvider;
        this.gapBetweenNodes = configuration.getGapBetweenNodes();

        TreeNode root = tree.getRoot();
        measureLevels(root, 0);
        double top = 0;
        for (int level = 0; level < levelHeights.size(); level++) {
            levelTops.add(top);
            top += levelHeights.get(level) + configuration.getGapBetweenLevels();
        }
        placeSubtree(root);
        offsets.put(root, 0.0);
        place(root, 0, 0);

        double minX = java.lang.Double.MAX_VALUE, maxX = 0, maxY = 0;
        for (Rectangle2D.Double r : nodeBounds.values()) minX = Math.min(minX, r.x);
        for (Rectangle2D.Double r : nodeBounds.values()) {
            r.x -= minX;
            maxX = Math.max(maxX, r.x + r.width);
            maxY = Math.max(maxY, r.y + r.height);
        }
        bounds = new Rectangle2D.Double(0, 0, maxX, maxY);
    }

    private void measureLevels(TreeNode node, int level) {
        if (levelHeights.size() == level) levelHeights.add(0.0);
        levelHeights.set(level, Math.max(levelHeights.get(level), extents.getHeight(node)));
        for (TreeNode child : tree.getChildren(node)) measureLevels(child, level + 1);
    }

    /**
     * Lays out the subtree of node relative to node's centre and returns its outline: for each
     * level from node's own down, the leftmost and rightmost x it takes.
     */
    private List<double[]> placeSubtree(TreeNode node) {
        List<TreeNode> children = new ArrayList<>();
        List<java.lang.Double> shifts = new ArrayList<>();
        List<double[]> below = null; // the outline of the children placed so far, first child's centre at 0
        for (TreeNode child : tree.getChildren(node)) {
            List<double[]> outline = placeSubtree(child);
            double shift = 0;
            if (below == null) {
                below = outline;
            } else {
                shift = -java.lang.Double.MAX_VALUE;
                for (int k = 0; k < Math.min(below.size(), outline.size()); k++) {
                    shift = Math.max(shift, below.get(k)[1] - outline.get(k)[0] + gapBetweenNodes);
                }
                for (int k = 0; k < outline.size(); k++) {
                    double left = outline.get(k)[0] + shift, right = outline.get(k)[1] + shift;
                    if (k < below.size()) {
                        below.get(k)[0] = Math.min(below.get(k)[0], left);
                        below.get(k)[1] = Math.max(below.get(k)[1], right);
                    } else {
                        below.add(new double[]{left, right});
                    }
                }
            }
            children.add(child);
            shifts.add(shift);
        }
        double half = extents.getWidth(node) / 2;
        List<double[]> outline = new ArrayList<>();
        outline.add(new double[]{-half, half});
        if (!children.isEmpty()) {
            double middle = (shifts.get(0) + shifts.get(shifts.size() - 1)) / 2;
            for (int i = 0; i < children.size(); i++) offsets.put(children.get(i), shifts.get(i) - middle);
            for (double[] row : below) outline.add(new double[]{row[0] - middle, row[1] - middle});
        }
        return outline;
    }

    private void place(TreeNode node, int level, double parentCentre) {
        double centre = parentCentre + offsets.get(node);
        double width = extents.getWidth(node);
        nodeBounds.put(node, new Rectangle2D.Double(centre - width / 2, levelTops.get(level), width,
                extents.getHeight(node)));
        for (TreeNode child : tree.getChildren(node)) place(child, level + 1, centre);
    }

    public TreeForTreeLayout<TreeNode> getTree() {
        return tree;
    }

    /** The number of levels of the tree, the root's being one. */
    public int getLevelCount() {
        return levelHeights.size();
    }

    /** The rectangle that holds every node. */
    public Rectangle2D getBounds() {
        return bounds;
    }

    /** Each node's rectangle, in the order of a walk from the root, parents before children. */
    public Map<TreeNode, Rectangle2D.Double> getNodeBounds() {
        return nodeBounds;
    }
}
