/*
 * Models a family-tree node: one person, that person's spouses and child nodes, plus a parent id.
 * Size is measured by recursion over the children. getWidth adds every descendant's stored width,
 * and getHeight adds the stored heights along the tallest branch, so both walk the whole subtree
 * on each call and store nothing. Each node starts at width 1 and height 1, so with default values
 * the width equals the number of nodes in the subtree.
 */
package com.belnovan.fb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import util.IntArrayUtil;

public class TreeNode {
    private FBRelativeJson self;
    private ArrayList<FBRelativeJson> spouses;
    private ArrayList<TreeNode> children;

    /**
     * Per-node contribution to getWidth; setWidth changes only this node's share, not the subtree
     * sum.
     */
    private int width=1;
    private int height=1;
    private int parentPid;


    public ArrayList<TreeNode> getChildren() {
        return children;
    }

    /**
     * Returns this node's height plus its tallest child's height; the stored field is left as it
     * is, so a parent with one leaf child returns 2 on every call.
     */
    public int getHeight() {
        if (children.size() > 0) {
            int heightArray[] = new int[children.size()];
            for (int i = 0; i < children.size(); i++) {
                // Recursing gives each child's full subtree height; a chain of three default nodes
                // returns 1+1+1=3 at the top.
                heightArray[i] = (children.get(i).getHeight());
            }
            int max = Collections.max(Arrays.asList(IntArrayUtil.boxed(heightArray)));
            return height + max;
        }

        return height;
    }

    public int getParentPid() {
        return parentPid;
    }

    public FBRelativeJson getSelf() {
        return self;
    }

    public ArrayList<FBRelativeJson> getSpouses() {
        return spouses;
    }

    /**
     * Returns this node's width plus its children's widths; no stored width changes, so a parent
     * with two leaf children returns 1+1+1=3 on every call.
     */
    public int getWidth() {
        int total = width;
        if (children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                total += children.get(i).getWidth();
            }

        }
        return total;
    }

    public void setChildren(ArrayList<TreeNode> children) {
        this.children = children;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setParentPid(int parentPid) {
        this.parentPid = parentPid;
    }

    public void setSelf(FBRelativeJson self) {
        this.self = self;
    }

    public void setSpouses(ArrayList<FBRelativeJson> spouses) {
        this.spouses = spouses;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "TreeNode{" +
                "self=" + self +
                ", spouses=" + spouses +
                ", children=" + children +
                ", width=" + width +
                ", height=" + height +
                ", parentPid=" + parentPid +
                '}';
    }

    /**
     * self, spouses and children start non-null and empty, and parentPid starts at 0.
     */
    public TreeNode() {
        self = new FBRelativeJson();
        spouses = new ArrayList<>();
        children = new ArrayList<>();
    }

    /**
     * Width and height stay at 1 here; children is taken as given, and getWidth and getHeight call
     * size() on it, so it must not be null.
     */
    public TreeNode(FBRelativeJson self, ArrayList<FBRelativeJson> spouses, ArrayList<TreeNode> children, int parentPid) {
        this.self = self;
        this.spouses = spouses;
        this.children = children;
        this.parentPid = parentPid;
    }


}
