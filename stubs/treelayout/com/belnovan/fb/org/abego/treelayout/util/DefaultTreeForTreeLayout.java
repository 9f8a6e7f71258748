/*
 * Stand-in: the app's own small tree-layout API (levels, node extents, bounds), written for this
 * project in place of a desktop tree-layout library that needs java.awt, which Android lacks.
 * Only what the app calls.
 */
package com.belnovan.fb.org.abego.treelayout.util;

import com.belnovan.fb.org.abego.treelayout.TreeForTreeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A tree built by adding children to nodes already in it, starting from the root. */
public class DefaultTreeForTreeLayout<TreeNode> implements TreeForTreeLayout<TreeNode> {
    private final TreeNode root;
    private final Map<TreeNode, List<TreeNode>> children = new HashMap<>();

    public DefaultTreeForTreeLayout(TreeNode root) {
        this.root = root;
    }

    /** Adds child as the last child of parent. */
    public void addChild(TreeNode parent, TreeNode child) {
        List<TreeNode> list = children.get(parent);
        if (list == null) {
            list = new ArrayList<>();
            children.put(parent, list);
        }
        list.add(child);
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public boolean isLeaf(TreeNode node) {
        List<TreeNode> list = children.get(node);
        return list == null || list.isEmpty();
    }

    @Override
    public Iterable<TreeNode> getChildren(TreeNode parentNode) {
        List<TreeNode> list = children.get(parentNode);
        return list == null ? Collections.<TreeNode>emptyList() : list;
    }
}
