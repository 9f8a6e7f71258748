/*
 * Holds one relative record with its spouse records, a link to a parent node, and a width and
 * height that each start at 100.
 */
package com.belnovan.fb.model;

import java.util.ArrayList;

/**
 *
 * family tree node class
 *
 */

public class FamilyTreeNode {

    /**
     * Set only through setParent; neither constructor assigns it, and toString leaves it out.
     */
    private FamilyTreeNode parent;

    private int width = 100;

    private int height = 100;

    private FBRelativeJson self;

    /**
     * Stores the caller's list reference, so later changes to that list show through getSpouses.
     */
    private ArrayList<FBRelativeJson> spouses;

    public FamilyTreeNode() {
    }

    public int getHeight() {
        return height;
    }

    public FamilyTreeNode getParent() {
        return parent;
    }

    public FBRelativeJson getSelf() {
        return self;
    }

    public ArrayList<FBRelativeJson> getSpouses() {
        return spouses;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setParent(FamilyTreeNode parent) {
        this.parent = parent;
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
        return "FamilyTreeNode{" +
                "self=" + self +
                ", spouses=" + spouses +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * Replaces the 100 defaults with the given width and height; parent stays null.
     */
    public FamilyTreeNode(final FBRelativeJson self, ArrayList<FBRelativeJson> spouses, int width, int height) {
        this.self = self;
        this.spouses = spouses;
        this.width = width;
        this.height = height;
    }

}
