/*
 * Holds a family tree as eighteen JSONArrays, one per relation group around a focus person, from
 * grandparents through children's children. The constructor starts every group as an empty array
 * and resets AppController's shared tabIndex and scrollOffset to 0, so constructing a tree also
 * resets that shared state. Getters return the stored arrays themselves, so a caller that puts
 * into one changes this object. childrenCount and spousesCount count the non-empty inner arrays of
 * a nested array.
 */
package com.belnovan.fb.model;

import android.util.Log;

import com.belnovan.fb.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public  class FBViewTreeJsonClass {

    /**
     * A group can hold nested arrays, one inner array per entry, as addSiblingsSpouses builds for
     * siblingsSpouses; that nested shape is what the two count methods expect.
     */
    private JSONArray grandparents;
    private JSONArray grandparentSiblings;
    private JSONArray grandparentSiblingSpouses;
    private JSONArray grandparentSiblingChildren;
    private JSONArray grandparentChildren;
    private JSONArray parents;
    private JSONArray parentssblings;
    private JSONArray parentssblingSpouses;
    private JSONArray parentssblingChildren;
    private JSONArray parentChildren;
    private JSONArray spouses;
    private JSONArray siblings;
    private JSONArray siblingsSpouses;
    private JSONArray siblingsChildren;
    private JSONArray childrens;
    private JSONArray childrensSpouses;
    private JSONArray childrenChildren;
    private JSONArray siblingsChildrenSpouse;
    private static final String TAG = "FBViewTreeJsonClass";
    public FBViewTreeJsonClass(){
        // The JSONArray string constructor declares JSONException, which is why this block is
        // wrapped; the literal "[]" parses to an empty array.
        try {
            setGrandparents(new JSONArray("[]"));
            setGrandparentSiblings(new JSONArray("[]"));
            setGrandparentSiblingSpouses(new JSONArray("[]"));
            setGrandparentSiblingChildren(new JSONArray("[]"));
            setGrandparentChildren(new JSONArray("[]"));
            setParents(new JSONArray("[]"));
            setParentssblings(new JSONArray("[]"));
            setParentssblingSpouses(new JSONArray("[]"));
            setParentssblingChildren(new JSONArray("[]"));
            setParentChildren(new JSONArray("[]"));
            setSpouses(new JSONArray("[]"));
            setSiblings(new JSONArray("[]"));
            setSiblingsSpouses(new JSONArray("[]"));
            setSiblingsChildren(new JSONArray("[]"));
            setChildrens(new JSONArray("[]"));
            setChildrensSpouses(new JSONArray("[]"));
            setChildrenChildren(new JSONArray("[]"));
            setSiblingsChildrenSpouse(new JSONArray("[]"));
            // Any code that reads these AppController fields sees 0 once a new tree has been
            // built.
            AppController.getInstance().tabIndex = 0;
            AppController.getInstance().scrollOffset = 0;
        }catch (Exception e){
            Log.d(TAG,"Constructor issue"+e);
        }
    }

    public JSONArray getGrandparents() {
        return grandparents;
    }

    public JSONArray getGrandparentSiblings() {
        return grandparentSiblings;
    }

    public JSONArray getGrandparentSiblingSpouses() {
        return grandparentSiblingSpouses;
    }

    public JSONArray getGrandparentSiblingChildren() {
        return grandparentSiblingChildren;
    }

    public JSONArray getGrandparentChildren() {
        return grandparentChildren;
    }

    public JSONArray getParents() {
        return parents;
    }

    public JSONArray getParentssblings() {
        return parentssblings;
    }

    public JSONArray getParentssblingSpouses() {
        return parentssblingSpouses;
    }

    public JSONArray getParentssblingChildren() {
        return parentssblingChildren;
    }

    public JSONArray getParentChildren() {
        return parentChildren;
    }

    public JSONArray getSpouses() {
        return spouses;
    }

    public JSONArray getSiblings() {
        return siblings;
    }

    public JSONArray getSiblingsSpouses() {
        return siblingsSpouses;
    }

    public JSONArray getSiblingsChildren() {
        return siblingsChildren;
    }

    public JSONArray getChildrens() {
        return childrens;
    }

    public JSONArray getChildrensSpouses() {
        return childrensSpouses;
    }

    public JSONArray getChildrenChildren() {
        return childrenChildren;
    }

    public JSONArray getSiblingsChildrenSpouse() {
        return siblingsChildrenSpouse;
    }

    public void setGrandparents(JSONArray grandparents) {
        this.grandparents = grandparents;
    }

    public void setGrandparentSiblings(JSONArray grandparentSiblings) {
        this.grandparentSiblings = grandparentSiblings;
    }

    public void setGrandparentSiblingSpouses(JSONArray grandparentSiblingSpouses) {
        this.grandparentSiblingSpouses = grandparentSiblingSpouses;
    }

    public void setGrandparentSiblingChildren(JSONArray grandparentSiblingChildren) {
        this.grandparentSiblingChildren = grandparentSiblingChildren;
    }

    public void setGrandparentChildren(JSONArray grandparentChildren) {
        this.grandparentChildren = grandparentChildren;
    }

    public void setParents(JSONArray parents) {
        this.parents = parents;
    }

    public void setParentssblings(JSONArray parentssblings) {
        this.parentssblings = parentssblings;
    }

    public void setParentssblingSpouses(JSONArray parentssblingSpouses) {
        this.parentssblingSpouses = parentssblingSpouses;
    }

    public void setParentssblingChildren(JSONArray parentssblingChildren) {
        this.parentssblingChildren = parentssblingChildren;
    }

    public void setParentChildren(JSONArray parentChildren) {
        this.parentChildren = parentChildren;
    }

    public void setSpouses(JSONArray spouses) {
        this.spouses = spouses;
    }

    public void setSiblings(JSONArray siblings) {
        this.siblings = siblings;
    }

    public void setSiblingsSpouses(JSONArray siblingsSpouses) {
        this.siblingsSpouses = siblingsSpouses;
    }

    public void setSiblingsChildren(JSONArray siblingsChildren) {
        this.siblingsChildren = siblingsChildren;
    }

    public void setChildrens(JSONArray childrens) {
        this.childrens = childrens;
    }

    public void setChildrensSpouses(JSONArray childrensSpouses) {
        this.childrensSpouses = childrensSpouses;
    }

    public void setChildrenChildren(JSONArray childrenChildren) {
        this.childrenChildren = childrenChildren;
    }

    public void setSiblingsChildrenSpouse(JSONArray siblingsChildrenSpouse) {
        this.siblingsChildrenSpouse = siblingsChildrenSpouse;
    }

    /**
     * Appends the whole argument as one element, nesting it: an empty siblingsSpouses plus [x,y]
     * becomes [[x,y]], with length 1.
     */
    public void addSiblingsSpouses(JSONArray siblingSpouses){
        siblingsSpouses.put(siblingSpouses);
    }

    // Counts the non-empty arrays in node
    public int childrenCount(JSONArray node){
        // Counts elements that are non-empty arrays: [[a],[],[b,c]] gives 2. An element that is
        // not an array throws JSONException, which is logged and skipped, so ["x",[a]] gives 1. A
        // null node throws NullPointerException.
        int count = 0;
        for (int i = 0; i < node.length(); i++) {
            try{
                if (node.getJSONArray(i).length() != 0) {
                    count++;
                }
            }catch(JSONException e){
                Log.d(TAG,"Exception in children count"+e);
            }
        }
        return count;
    }

    // Counts the non-empty arrays in node
    public int spousesCount(JSONArray node){
        // Same logic as childrenCount, differing only in the log message, so both return equal
        // counts for the same node.
        int count = 0;
        for(int i = 0; i < node.length(); i++){
            try{
                if(node.getJSONArray(i).length() != 0){
                    count++;
                }
            }catch(JSONException e){
                Log.d(TAG,"Exception in spouses count"+e);
            }
        }
        return count;
    }

}
