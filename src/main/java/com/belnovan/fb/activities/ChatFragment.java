/*
 * Shows the members of the signed-in user's active tree as a list and opens a one-to-one chat when
 * one is tapped. onCreate reads the profile id and any pending image share from the arguments, and
 * onCreateView builds the list and calls fetchActiveTree. That method sends a signed GET whose
 * body loadMembers parses into memberList for the adapter. A tap hands the member, plus the
 * pending image if any, to MessageDetailActivity and sets a flag, so the next onResume detaches
 * and reattaches the fragment, which rebuilds the view and fetches the list again. Back presses
 * arrive through handleBackPressed and lead to FamilyWallFragment.
 */
package com.belnovan.fb.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.MessageMemberListAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.MessageMemberItem;

import app.net.RequestUtil;
import app.net.SpacesUploader;

import belnovan.database.LoginPreferences;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BackHandledFragment {

  private View rootView;
  private ListView listView;
  private MessageMemberListAdapter memberAdapter;
  private List<MessageMemberItem> memberList;
  private LoginPreferences userSession;
  private ProgressDialog progressDialog;
  private String profileId;
  /**
   * Pending image share handed in through newInstanceWithImage; at most one of this and
   * isUploadedImageShared is forwarded on a tap.
   */
  private boolean isImageSharedFromGallery = false;
  private boolean isUploadedImageShared = false;
  /**
   * Holds a local gallery image URL or an uploaded photo's remote path, depending on which share
   * flag is set.
   */
  private String selectedImageUrl;
  private boolean isFromNotification = false;
  /**
   * Set by a list tap and consumed by the next onResume.
   */
  private boolean shouldRefreshOnResume = false;

  /**
   * Opens the plain list for the given profile; a null profileId falls back to the logged-in
   * profile in onCreateView.
   */
  public static ChatFragment newInstance(String profileId) {
    Bundle args = new Bundle();
    args.putString("profile_id", profileId);

    ChatFragment fragment = new ChatFragment();
    fragment.setArguments(args);
    return fragment;
  }
  /**
   * Opens the list with an image waiting to be sent to whichever member is tapped first.
   */
  public static ChatFragment newInstanceWithImage(String profileId, String selectedImageUrl,
                                                  boolean isImageSharedFromGallery,
                                                  boolean isUploadedImageShared) {
    Bundle args = new Bundle();
    args.putString("profile_id", profileId);
    // This key must match the one read back in onCreate exactly.
    args.putBoolean("IsImageSharedFromGallary", isImageSharedFromGallery);
    args.putBoolean("UploadedImageShared", isUploadedImageShared);
    args.putString("selected_image_url", selectedImageUrl);
    ChatFragment fragment = new ChatFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Appends one MessageMemberItem per entry in the response's data array, skipping the entry whose
   * profile_id equals this fragment's own profileId, then refreshes the adapter.
   */
  private void loadMembers(String response) {
    try {
      JSONObject obj = new JSONObject(response);

      // parsing json
      JSONArray dataArray = obj.getJSONArray("data");
      // Any failure on an item stops the loop. Items already added stay in memberList and are
      // shown, but the empty-view step is skipped. Only city, username and birth_date are optional;
      // any other missing field throws.
      for (int i = 0; i < dataArray.length(); i++) {
        JSONObject itemObj = (JSONObject) dataArray.get(i);
        JSONObject profileObj = new JSONObject(itemObj.getString("profile"));
        if (profileObj.getString("profile_id").equals(profileId)) {
          continue;
        }
        MessageMemberItem memberItem = new MessageMemberItem();
        // The list shows a presigned URL for the thumbnail, while the raw thumbnail path is kept
        // separately and later passed to the chat screen as memberProfileImagePath.
        String profileImg = new SpacesUploader().getPresignedUrl(profileObj.getString("profile_thumbnail_url")).toString();
        memberItem.setMemberProfilePath(profileObj.getString("profile_thumbnail_url"));
        // The id is the position in the data array, counting skipped entries: if entry 0 is the
        // user's own profile, the first member shown gets id 1.
        memberItem.setId(i);
        memberItem.setName(profileObj.getString("first_name") + " " + profileObj.getString("last_name"));
        memberItem.setRelation("");
        // optString yields an empty string when birth_date is absent, so this field never throws.
        memberItem.setAgeString(profileObj.optString("birth_date"));
        memberItem.setProfileImageUrl(profileImg);
        if (profileObj.has("city")) {
          memberItem.setPlaceString(profileObj.getString("city"));
        }
        if (profileObj.has("username")) {
          memberItem.setUsername(profileObj.getString("username"));
        }
        memberItem.setPid(profileObj.getString("profile_id"));
        memberList.add(memberItem);
      }

      memberAdapter.notifyDataSetChanged();
      // The empty view is attached after a full parse, so an empty data array displays it.
      listView.setEmptyView(rootView.findViewById(R.id.empty));
    } catch (JSONException e) {
      memberAdapter.notifyDataSetChanged();
      Log.d("ChatFragment", "" + e.getMessage());
    } catch (Exception e) {
      memberAdapter.notifyDataSetChanged();
      Log.d("ChatFragment", "" + e.getMessage());
    }
  }

  /**
   * Both helpers check isShowing first, so repeated show or hide calls have no effect; they rely
   * on progressDialog having been built in onCreateView.
   */
  private void showProgressDialog() {
    if (!progressDialog.isShowing())
      progressDialog.show();
  }

  private void hideProgressDialog() {
    if (progressDialog.isShowing())
      progressDialog.dismiss();
  }
  
  /**
   * Requests the active tree of mProfileId and hands the body to loadMembers. Authentication
   * travels in headers: the key id, a timestamp in whole seconds, and an HMAC-SHA256 signature of
   * the query string built from method, profile_id and timestamp, keyed with the secret.
   */
  private void fetchActiveTree(final String apiAuthId, final String apiAuthSecret, final String mProfileId)
      throws UnsupportedEncodingException {
    String apiAuthSignature = "";
    final long epochTimeMs = System.currentTimeMillis();
    // Truncates to whole seconds, e.g. 5,999 ms gives 5; this one value goes into both the signed
    // string and the timestamp header, so the two match.
    final long timeStamp = TimeUnit.MILLISECONDS.toSeconds(epochTimeMs);

    showProgressDialog();

    List<Pair<String, String>> qParams = new ArrayList<Pair<String, String>>(5);
    qParams.add(new Pair<String, String>("method", "GET"));
    qParams.add(new Pair<String, String>("profile_id", mProfileId));
    qParams.add(new Pair<String, String>("timestamp", "" + timeStamp));

    String queryString = RequestUtil.buildQueryString(qParams);
    try { 
      // If signing throws, the failure is only logged and the request still goes out with the
      // signature left at its initial value.
      apiAuthSignature = RequestUtil.hmacSha256(apiAuthSecret, queryString);
    } catch (InvalidKeyException e) {
      Log.d("ChatFragment", "" + e.getMessage());
    } catch (SignatureException e) {
      Log.d("ChatFragment", "" + e.getMessage());
    } catch (Exception e) {
      Log.d("ChatFragment", "" + e.getMessage());
    }

    // Copied to a final local so the anonymous request subclass below can read it.
    final String finalApiAuthSignature = apiAuthSignature;
    StringRequest activeTreeReq = new StringRequest(Request.Method.GET, "https://api.service.example/api/v1/activetree/get/" + mProfileId,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            hideProgressDialog();
            try {
              // A body whose error field parses as a JSON object is treated as a server error and
              // only logged; if that parse fails, for example because there is no error field, the
              // body is treated as member data.
              JSONObject respObj = new JSONObject(response);
              JSONObject errorObject = new JSONObject(respObj.getString("error"));
              Log.d("ChatFragment", errorObject.getString("message"));
            } catch (Exception e) {
              if (response != null) {
                loadMembers(response);
              }
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // The dialog is hidden on both outcomes; since it is not cancelable, these listeners
            // are the only way it closes.
            hideProgressDialog();
            Log.d("ChatFragment", "Error: " + error.getMessage());
          }
        }) {

      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("profile_id", mProfileId);
        params.put("method", "POST");
        params.put("timestamp", "" + timeStamp);

        return params;
      }

      @Override
      public Map<String, String> getHeaders() {
        // The timestamp and signature are captured when the request is built, so any retry by the
        // queue resends the same values.
        Map<String, String> headers = new HashMap<>();
        headers.put("timestamp", "" + timeStamp);
        headers.put("Accept", "application/json");
        headers.put("api-auth-id", apiAuthId);
        headers.put("api-auth-signature", finalApiAuthSignature);
        return headers;
      }
    };

    // Queued on the app-wide Volley queue, whose listeners run on the main thread, where the
    // dialog and adapter may be touched.
    AppController.getInstance().addToRequestQueue(activeTreeReq);
  }
  
  /**
   * Starts MessageDetailActivity for a member only when isFromRegisteredUser is true, with every
   * image-share extra cleared; a new argument-less fragment is returned in both cases.
   */
  public static ChatFragment startMessageDetail(Context context, String mProfileId,
                                                String memberProfileId,
                                                boolean isFromRegisteredUser, String memberName,
                                                String memberProfilePath) {
    ChatFragment fragment = new ChatFragment();
    if (isFromRegisteredUser) {
      Intent messageDetailActivity = new Intent(context, MessageDetailActivity.class);
      messageDetailActivity.putExtra("mProfileId", mProfileId);
      messageDetailActivity.putExtra("memberProfileId", memberProfileId);
      // Integer.parseInt throws NumberFormatException for a non-numeric member id; the boxed value
      // makes indexOf compare by value, and remove(int) then drops that first match by position.
      int index = AppController.idList.indexOf(Integer.parseInt(memberProfileId));
      if ((index != -1) && (index < AppController.idList.size())){
          AppController.idList.remove(index);
      }
      messageDetailActivity.putExtra("memberProfileImagePath", memberProfilePath);
      messageDetailActivity.putExtra("memberFullName", memberName);
      messageDetailActivity.putExtra("isImageSharedFromGallery", false);
      messageDetailActivity.putExtra("isUploadedImageShared",false);
      messageDetailActivity.putExtra("selectedImageUrlFromGallery","");
      messageDetailActivity.putExtra("photoRemotePath", "");
      context.startActivity(messageDetailActivity);
    }

    return fragment;
  }

  /**
   * Chooses between two argument layouts by the if_from_notification flag; a missing flag reads as
   * false, which takes the share branch.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments, profileId stays null and onCreateView fills it from the session.
    if (getArguments() != null) {
      isFromNotification = getArguments().getBoolean("if_from_notification");
      if (isFromNotification) {
        // Only profileId is stored to a field in this branch.
        profileId = getArguments().getString("profile_id");
        String memberProfileId = getArguments().getString("member_profile_id");
        String senderName = getArguments().getString("sender_name");
        String profileImagePath = getArguments().getString("member_profile_image_path");
      } else {
        profileId = getArguments().getString("profile_id");
        selectedImageUrl = getArguments().getString("selected_image_url");
        isImageSharedFromGallery = getArguments().getBoolean("IsImageSharedFromGallary");
        isUploadedImageShared = getArguments().getBoolean("UploadedImageShared");
        isFromNotification = false;
      }
    }

    AppController.getInstance()
      .trackScreen("Chat Fragmnet");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_chat, container, false);
    listView = rootView.findViewById(R.id.list);
    memberList = new ArrayList<MessageMemberItem>();
    memberAdapter = new MessageMemberListAdapter(getActivity(), memberList);
    listView.setAdapter(memberAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String memberProfileId = memberList.get(position).getPid();
        String memberProfileImagePath = memberList.get(position).getProfileImageUrl();
        String memberName = memberList.get(position).getName();

        // The tapped member's numeric id is removed from AppController.idList once, as in
        // startMessageDetail; a non-numeric pid throws here.
        final int index = AppController.idList.indexOf(Integer.parseInt(memberProfileId));
        if ((index != -1) && (index < AppController.idList.size())) {
            AppController.idList.remove(index);
        }
          
        // Set before the activity starts, so the next onResume takes the refresh branch.
        shouldRefreshOnResume = true;
        Intent messageDetailActivity = new Intent(getActivity(), MessageDetailActivity.class);
        messageDetailActivity.putExtra("mProfileId", profileId);
        messageDetailActivity.putExtra("memberProfileId", memberProfileId);
        // memberProfileImage carries the presigned display URL, while memberProfileImagePath below
        // carries the stored thumbnail path.
        messageDetailActivity.putExtra("memberProfileImage", memberProfileImagePath);
        messageDetailActivity.putExtra("memberFullName", memberName);
        messageDetailActivity.putExtra("memberProfileImagePath", memberList.get(position).getMemberProfilePath());

        // A gallery share wins if both flags are set; the image goes as a local URL with an empty
        // remote path.
        if (isImageSharedFromGallery) {
          messageDetailActivity.putExtra("isImageSharedFromGallery", true);
          messageDetailActivity.putExtra("selectedImageUrlFromGallery", selectedImageUrl);
          messageDetailActivity.putExtra("photoRemotePath", "");

          // Both flags are cleared so only the first tapped member receives the image; later taps
          // take the plain branch.
          isImageSharedFromGallery = false;
          isUploadedImageShared = false;
        } else if (isUploadedImageShared) {
          messageDetailActivity.putExtra("isImageSharedFromGallery", false);
          messageDetailActivity.putExtra("isUploadedImageShared", true);
          messageDetailActivity.putExtra("photoRemotePath", selectedImageUrl);
          messageDetailActivity.putExtra("selectedImageUrlFromGallery","");

          isUploadedImageShared = false;
          isImageSharedFromGallery = false;
        } else {
           messageDetailActivity.putExtra("isImageSharedFromGallery", false);
           messageDetailActivity.putExtra("isUploadedImageShared",false);
           messageDetailActivity.putExtra("selectedImageUrlFromGallery","");
           messageDetailActivity.putExtra("photoRemotePath", "");
        }

        startActivity(messageDetailActivity);

      }
    });

    // Must be built before fetchActiveTree below, which shows it; setCancelable(false) leaves
    // closing to the request listeners.
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setCancelable(false);

    userSession = AppController.getInstance().getSessionManager();

    // Arguments take precedence; without a profile_id argument the logged-in profile is used.
    if (profileId == null) {
      profileId = userSession.getLoginProfileId();
    }

    final String apiAuthId = userSession.getLoginApiKey();
    final String apiAuthSecret = userSession.getLoginApiSecret();
    try {
      fetchActiveTree(apiAuthId, apiAuthSecret, profileId);
    } catch (UnsupportedEncodingException e) {
      Log.d("ChatFragment", "" + e.getMessage());
    }

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    
    // Only after a list tap: detach followed by attach destroys and recreates this fragment's
    // view, running onCreateView again, so the list is reloaded from the server;
    // commitAllowingStateLoss does not throw if state was already saved.
    if (shouldRefreshOnResume) {
      shouldRefreshOnResume = false;
      FragmentTransaction fragTransaction = (getActivity()).getSupportFragmentManager().beginTransaction();
      fragTransaction.setReorderingAllowed(false);
      fragTransaction.detach(this).attach(this).commitAllowingStateLoss();
      memberAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public boolean handleBackPressed() {
    try {
      FamilyWallFragment familyWallFragment = new FamilyWallFragment();
      FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
      Fragment fragment = supportFragmentManager.findFragmentById(R.id.fragment_container);
      if (fragment != null && fragment instanceof FamilyWallFragment) {
        FamilyWallFragment f = (FamilyWallFragment)fragment;
        if (f.handleBackPressed()) {
          return true;
        }
        return false;
      }
      FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
      fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
      fragmentTransaction.replace(R.id.fragment_container, familyWallFragment);
      fragmentTransaction.commit();

      return true;
    } catch (Exception e) {
      try {
          FamilyWallFragment familyWallFragment = new FamilyWallFragment();
          FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
          fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
          fragmentTransaction.replace(R.id.fragment_container, familyWallFragment);
          fragmentTransaction.commit();
          return true;
      } catch(Exception ee) {
          Log.v("ChatFragment", "Exception " +  ee.getMessage());
          return true;
      }
    }
  }
}
