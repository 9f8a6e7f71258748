/*
 * Shows the family members of one profile in a list, filled from a signed POST request that starts
 * when the view is created. The profile id and the long-press flag come from the arguments written
 * by newInstance; when no id was passed, the logged-in profile from the session is used.
 * onCreateView builds the adapter over the members list and starts the request. The response
 * listener either shows a toast with the server's error message or hands the body to
 * parseFamilyMembers, which appends to that same list and notifies the adapter. A back press first
 * closes the adapter's popup, then defers to a family wall that is already shown, and otherwise
 * replaces the container with a new family wall.
 */
package com.belnovan.fb.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.FamilyMemberListAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.model.FamilyMemberItem;

import config.ApiConstants;

import belnovan.database.LoginPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import app.net.RequestUtil;
import app.net.SpacesUploader;

import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMemberFragment extends BackHandledFragment {

    private EmptyRecyclerView recyclerView;
    private FamilyMemberListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreateView and passed to the adapter; parseFamilyMembers appends to this same
     * list and then calls notifyDataSetChanged, so the list must not be replaced once the adapter
     * is built.
     */
    private List<FamilyMemberItem> members;
    private View rootView;
    private LoginPreferences session;
    /**
     * Null until it is set from the arguments or, failing that, from the session's login profile
     * in onCreateView.
     */
    private String profileId;
    /**
     * onCreate overwrites this default whenever arguments exist, and Bundle.getBoolean gives false
     * when the key is absent.
     */
    private boolean isLongPressEnabled = true;

    /**
     * Stores both values under the keys that onCreate reads back, so they survive when the
     * framework recreates the fragment.
     */
    public static FamilyMemberFragment newInstance(String profileId, boolean isLongPressEnabled) {
        FamilyMemberFragment fragment = new FamilyMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("profile_id", profileId);
        bundle.putBoolean("is_long_press_enabled", isLongPressEnabled);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.profileId = getArguments().getString("profile_id");
            this.isLongPressEnabled = getArguments().getBoolean("is_long_press_enabled");
        }
        AppController.getInstance().trackScreen("FamilyMember Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_family_member,
                container, false);
        // Kept in the field so that parseFamilyMembers can look up the empty view later, when the
        // response arrives.
        this.rootView = rootView;

        recyclerView = rootView.findViewById(R.id.family_member_list);
        members = new ArrayList<>();
        adapter = new FamilyMemberListAdapter(getActivity(), getActivity(),
                profileId, members, isLongPressEnabled);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        session = AppController.getInstance().getSessionManager();

        // The fallback runs only when the arguments carried no profile id, and it must come before
        // the request below, which signs the id.
        if (profileId == null) {
            profileId = session.getLoginProfileId();
        }
        String apiKey = session.getLoginApiKey();
        String apiSecret = session.getLoginApiSecret();

        // Each onCreateView creates a fresh list and adapter before this request, so a recreated
        // view starts empty and is filled once by its own response.
        try {
            fetchFamilyMembers(profileId, apiKey, apiSecret);
        } catch (UnsupportedEncodingException e) {
            Log.d("FamilyMemberFragment", e.getMessage() + "");
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FB", "FamilyMember Fragment onReume called");
    }

    /**
     * Fetches family list by making http request
     */
    private void fetchFamilyMembers(final String profileId,
                                    final String apiKey, final String apiSecret)
            throws UnsupportedEncodingException {

        // The time in whole seconds. The same value goes into the signed string, the timestamp
        // header and the POST params, so all three match.
        long timeStamp = System.currentTimeMillis();
        final long authnTimeStamp = TimeUnit.MILLISECONDS.toSeconds(timeStamp);

        String signature = "";
        // The signed query string is built from these four pairs in this order, and getParams
        // sends the same four key-value pairs in the body.
        List<Pair<String, String>> urlParams = new ArrayList<>(4);
        urlParams.add(new Pair<>("active", "0"));
        urlParams.add(new Pair<>("method", "POST"));
        urlParams.add(new Pair<>("profile_id", profileId));
        urlParams.add(new Pair<>("timestamp", authnTimeStamp + ""));
        String urlString = RequestUtil.buildQueryString(urlParams);
        try {
            // If hashing throws, the exception is logged, signature keeps its initial value and
            // the request is still sent.
            signature = RequestUtil.hmacSha256(apiSecret, urlString);
        } catch (InvalidKeyException e) {
            Log.d("FamilyMemberFragment", e.getMessage());
        } catch (SignatureException e) {
            Log.d("FamilyMemberFragment", e.getMessage());
        } catch (Exception e) {
            Log.d("FamilyMemberFragment", e.getMessage());
        }

        // Copied into a final local so that the anonymous request class can read it in getHeaders.
        final String value = signature;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiConstants.FAMILY_MEMBERS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                VolleyLog.d("FamilyMemberFragment", "Response: " + response.toString());
                try {
                    // A body whose "error" value parses as an object with a "message" counts as a
                    // failure, and the message is shown in a toast. Any JSONException here, such
                    // as a missing "error" key, counts as success and sends the body to
                    // parseFamilyMembers.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject proObj = new JSONObject(jObj.getString("error"));
                    String auth = proObj.getString("message");
                    Toast.makeText(getActivity(), auth,
                            Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    parseFamilyMembers(response);
                } catch (Exception e) {
                    Log.d("FamilyMemberFragment", " " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged: the list is left as it was and no empty view is
                // attached.
                hideProgressDialog();
                VolleyLog.d("FamilyMemberFragment", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // api-auth-id carries the key, and api-auth-signature carries the HMAC computed
                // above over the same timestamp.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("timestamp", authnTimeStamp + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", value);
                return headers;
            }

            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("active", "0");
                params.put("method", "POST");
                params.put("profile_id", profileId);
                params.put("timestamp", authnTimeStamp + "");
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Parses family member json
     */
    private void parseFamilyMembers(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // A missing or non-array "data" throws a JSONException, which is caught below; that
            // handler still notifies the adapter.
            JSONArray relativesArray = jsonObj.getJSONArray("data");

            // Each entry needs "relation" and a "profile" string that itself holds JSON. The
            // profile needs profile_thumbnail_url, first_name, last_name, birth_date, profile_id,
            // is_active and username, while city is optional. A missing required key stops the
            // loop; entries already appended stay in the list and are shown.
            for (int i = 0; i < relativesArray.length(); i++) {
                JSONObject member = (JSONObject) relativesArray.get(i);

                JSONObject profileObj = (new JSONObject(member.getString("profile")));
                String relation = member.getString("relation");
                // A new uploader for each entry turns the stored thumbnail value into a presigned
                // URL for the item.
                SpacesUploader su = new SpacesUploader();
                String profileImagePresignedURLString = su.getPresignedUrl(profileObj.getString("profile_thumbnail_url")).toString();

                FamilyMemberItem familyMemberItem = new FamilyMemberItem();
                // The id is the position in the response array, so the third entry gets 2; the
                // server's profile id goes into setPid instead.
                familyMemberItem.setId(i);
                // The name is first and last name joined by one space, so "Ann" and "Lee" give
                // "Ann Lee".
                familyMemberItem.setName(profileObj.getString("first_name") + " " + profileObj.getString("last_name"));
                familyMemberItem.setRelation(relation);
                // The raw birth_date string is stored as it is; no age is computed here.
                familyMemberItem.setAgeString(profileObj.getString("birth_date"));
                familyMemberItem.setProfileImageUrl(profileImagePresignedURLString);
                if (profileObj.has("city")) {
                    familyMemberItem.setPlaceString(profileObj.getString("city"));
                }
                familyMemberItem.setPid(profileObj.getString("profile_id"));
                familyMemberItem.setIs_active(profileObj.getString("is_active"));
                familyMemberItem.setUsername(profileObj.getString("username"));
                members.add(familyMemberItem);
            }

            // notify data changes to list adapter
            adapter.notifyDataSetChanged();
            // The empty view is attached only when the whole array parsed, so it appears for an
            // empty "data" array.
            recyclerView.setEmptyView(rootView.findViewById(R.id.empty_recycler_view));

        } catch (JSONException e) {
            // A JSON failure keeps the entries parsed so far and shows them without a toast. The
            // general handler below does the same but also shows the message in a toast.
            adapter.notifyDataSetChanged();
            Log.d("FamilyMemberFragment", e.getMessage());
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
            Log.d("FamilyMemberFragment", e.getMessage());
            Toast.makeText(getActivity(), " Error Parsing family member list json response: -"+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both response listeners call this; it dismisses only when the dialog is showing.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean handleBackPressed() {
        try {
            if (this.adapter != null && this.adapter.popupWindow != null) {
                if (this.adapter.popupWindow.isShowing()) {
                    this.adapter.popupWindow.dismiss();
                    return true;
                }
            }
            // Created before the check, but committed only when the container holds something
            // other than a family wall.
            FamilyWallFragment familyWallFragment = new FamilyWallFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment1=fm.findFragmentById(R.id.fragment_container);
            if(fragment1!=null && fragment1 instanceof FamilyWallFragment) {
                if(((FamilyWallFragment) fragment1).handleBackPressed()) {
                    return true;
                }
                return false;
            }
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.exit_to_right, R.anim.enter_from_right);
            transaction.replace(R.id.fragment_container, familyWallFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
            return true;
        }
        catch(Exception exp) {
            try {
                // fall back to showing the family wall without animation
                FamilyWallFragment familyWallFragment = new FamilyWallFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragment_container, familyWallFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
                return true;
            }catch(Exception exp2 ) {
                // When even the fallback fails, the exception is logged and the press is still
                // reported as handled.
                Log.v("FamilyMemberFragment", "Exception "+exp2.getMessage());
            }
        }
        return true;
    }

}
