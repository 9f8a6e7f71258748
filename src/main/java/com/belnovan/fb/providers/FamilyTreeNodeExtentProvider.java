/*
 * Supplies the tree layout with each node's size by returning the width and height stored on the
 * FamilyTreeNode itself, unchanged.
 */
package com.belnovan.fb.providers;

import com.belnovan.fb.model.FamilyTreeNode;
import com.belnovan.fb.org.abego.treelayout.NodeExtentProvider;

public class FamilyTreeNodeExtentProvider implements NodeExtentProvider<FamilyTreeNode> {
    @Override
    public double getHeight(FamilyTreeNode treeNode) {
        return treeNode.getHeight();
    }

    @Override
    public double getWidth(FamilyTreeNode treeNode) {
        return treeNode.getWidth();
    }
}
