package com.belnovan.fb.utils;

import android.content.Context;

import com.belnovan.fb.R;
import com.belnovan.fb.model.FBRelativeJson;
import com.belnovan.fb.model.FamilyTreeNode;
import com.belnovan.fb.org.abego.treelayout.TreeForTreeLayout;
import com.belnovan.fb.org.abego.treelayout.util.DefaultTreeForTreeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import dimens.DrawDimens;

/**
 * Builds the family tree to lay out from the data of {@code tree/get/{id}}: an object with
 * "profile_id" and "members", each member with its profile fields, "relation_name", "gender",
 * "parent_pid" and the ids in "parent_ids", "child_ids" and "spouse_ids".
 * <p>
 * The root is the eldest ancestor reached from the profile through "parent_pid" (first parents).
 * Each node holds one person and one spouse beside them; its children are the children of either.
 * Every person appears once; those reached by no such line of descent (for instance the other
 * parent's own parents) are not in the tree.
 */
public class FamilyTreeFactory {

    private Map<String, JSONObject> members;
    private Set<String> placed;
    private int nodeWidth;
    private int nodeHeight;

    public TreeForTreeLayout<FamilyTreeNode> createTree(Context context, String data) throws JSONException {
        JSONObject tree = new JSONObject(data);
        JSONArray list = tree.getJSONArray("members");
        members = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject member = list.getJSONObject(i);
            members.put(member.getString("profile_id"), member);
        }
        placed = new HashSet<>();
        nodeWidth = context.getResources().getDimensionPixelSize(R.dimen.tree_node_width);
        nodeHeight = context.getResources().getDimensionPixelSize(R.dimen.tree_node_height);

        String rootId = tree.getString("profile_id");
        Set<String> line = new HashSet<>();
        while (line.add(rootId) && members.containsKey(members.get(rootId).optString("parent_pid"))) {
            rootId = members.get(rootId).optString("parent_pid");
        }

        FamilyTreeNode root = newNode(rootId);
        DefaultTreeForTreeLayout<FamilyTreeNode> familyTree = new DefaultTreeForTreeLayout<>(root);
        addChildren(familyTree, root);
        return familyTree;
    }

    /** A node for the person, with the first spouse not yet in the tree beside them. */
    private FamilyTreeNode newNode(String id) throws JSONException {
        placed.add(id);
        ArrayList<FBRelativeJson> spouses = new ArrayList<>();
        JSONArray spouseIds = members.get(id).getJSONArray("spouse_ids");
        for (int i = 0; i < spouseIds.length() && spouses.isEmpty(); i++) {
            String spouseId = spouseIds.getString(i);
            if (members.containsKey(spouseId) && placed.add(spouseId)) {
                spouses.add(relative(members.get(spouseId)));
            }
        }
        int width = spouses.isEmpty() ? nodeWidth : 2 * nodeWidth + DrawDimens.spouseGap;
        return new FamilyTreeNode(relative(members.get(id)), spouses, width, nodeHeight);
    }

    /** The children of the node's person and spouse, in the order of the members. */
    private void addChildren(DefaultTreeForTreeLayout<FamilyTreeNode> familyTree, FamilyTreeNode node) throws JSONException {
        Set<String> childIds = new HashSet<>();
        collect(members.get(node.getSelf().getProfileId()).getJSONArray("child_ids"), childIds);
        for (FBRelativeJson spouse : node.getSpouses()) {
            collect(members.get(spouse.getProfileId()).getJSONArray("child_ids"), childIds);
        }
        for (String id : members.keySet()) {
            if (childIds.contains(id) && !placed.contains(id)) {
                FamilyTreeNode child = newNode(id);
                child.setParent(node);
                familyTree.addChild(node, child);
                addChildren(familyTree, child);
            }
        }
    }

    private static void collect(JSONArray ids, Set<String> into) throws JSONException {
        for (int i = 0; i < ids.length(); i++) into.add(ids.getString(i));
    }

    private static FBRelativeJson relative(JSONObject member) {
        FBRelativeJson relative = new FBRelativeJson();
        relative.setProfileId(member.optString("profile_id"));
        relative.setFullName(member.optString("full_name"));
        relative.setRelationName(member.optString("relation_name"));
        relative.setBirthDate(member.optString("birth_date"));
        relative.setCountry(member.optString("country"));
        relative.setGender(member.optString("gender"));
        relative.setUsername(member.optString("username"));
        relative.setIsActive(member.optString("is_active"));
        relative.setProfileThumbnailUrl(member.optString("profile_thumbnail_url"));
        return relative;
    }
}
