/*
 * Stand-in: the app's own small tree-layout API (levels, node extents, bounds), written for this
 * project in place of a desktop tree-layout library that needs java.awt, which Android lacks.
 * Only what the app calls.
 */
package com.belnovan.fb.org.abego.treelayout;

/** The size of each node of the tree. */
public interface NodeExtentProvider<TreeNode> {

    double getWidth(TreeNode treeNode);

    double getHeight(TreeNode treeNode);
}
