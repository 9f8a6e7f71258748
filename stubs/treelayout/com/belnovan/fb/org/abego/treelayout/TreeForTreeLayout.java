/*
 * Stand-in: the app's own small tree-layout API (levels, node extents, bounds), written for this
 * project in place of a desktop tree-layout library that needs java.awt, which Android lacks.
 * Only what the app calls.
 */
package com.belnovan.fb.org.abego.treelayout;

/** The tree to lay out: a root and, for each node, its children in order. */
public interface TreeForTreeLayout<TreeNode> {

    TreeNode getRoot();

    boolean isLeaf(TreeNode node);

    Iterable<TreeNode> getChildren(TreeNode parentNode);
}
