/*
 * Binds family-tree nodes to row views colored by gender, and on a tap opens a full-screen popup
 * of actions for that relative. onBindViewHolder fills each row from the node's relative data and
 * attaches a RelativePopupListener. The popup's buttons open a profile, reload the tree around the
 * relative, or start the invite and delete flows. Invite and delete each show a dialog, sign their
 * POST parameters with HMAC-SHA256 under the session's API secret, and queue a Volley request
 * whose reply decides what the user sees next. All these handlers share the adapter's context,
 * activity, session manager and single popupWindow field.
 */
package com.belnovan.fb.adapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.activities.FamilyTreeActivity;
import com.belnovan.fb.activities.ProfileActivity;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.TreeRecyclerView;
import com.belnovan.fb.model.FBRelativeJson;
import com.belnovan.fb.model.TreeNodeRect;
import com.makeramen.roundedimageview.RoundedImageView;

import belnovan.database.LoginPreferences;
import app.net.CountryCodes;
import app.net.RequestUtil;
import app.net.SpacesUploader;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's node list by reference, so a caller that changes the list must notify the
 * adapter itself; the item count is the list's size.
 */
public class TreeAdapter extends RecyclerView.Adapter<TreeAdapter.RelativeViewHolder> {
    /**
     * Package-visible so MobileCodePickerListener can build its dialog on the same context.
     */
    Context context;
    private AppCompatActivity mainActivity;
    private List<TreeNodeRect> treeNodeItems;
    /**
     * Profile id of the signed-in user; the popup hides the invite and delete buttons for a
     * relative with this id.
     */
    private String loggedinProfileId;
    /**
     * Set by the popup's View Tree button to the tapped relative's id before the tree is reloaded
     * around it.
     */
    private String mProfileId;
    private ItemClickCallback mCallback;
    private LoginPreferences sessionManager;
    private TreeRecyclerView treeRootRecyclerView;
    /**
     * Holds the popup opened most recently; every button handler inside a popup dismisses this
     * field, so a newer popup replaces the one they act on.
     */
    public PopupWindow popupWindow;

    /**
     * Item and image taps report the holder's adapter position.
     */
    public interface ItemClickCallback {
        void onItemClick(int p);
        void onImageClick(int p);
    }

    public void setCallback(ItemClickCallback callback) {
        this.mCallback = callback;
    }

    public static class RelativeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        final View itemView;
        final TextView nameText;
        final TextView birthDateText;
        final TextView profileIdText;
        final TextView countryText;
        final TextView genderText;
        final TextView thumbnailUrlText;
        final TextView relationText;
        final ImageView profileImage;
        final TreeAdapter adapter;

        public RelativeViewHolder(View view, TreeAdapter adapter){
            super(view);
            itemView = view;
            nameText = view.findViewById(R.id.name);
            birthDateText = view.findViewById(R.id.birthdate);
            profileIdText = view.findViewById(R.id.relative_profile_id);
            countryText = view.findViewById(R.id.country);
            genderText = view.findViewById(R.id.gender);
            thumbnailUrlText = view.findViewById(R.id.thumbnail_url);
            relationText = view.findViewById(R.id.relation_name);
            profileImage = view.findViewById(R.id.image);
            this.adapter = adapter;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            // With no callback set, taps are ignored.
            if (adapter.mCallback == null) return;
            // v is the view that was clicked; an ImageView goes to onImageClick, and any other
            // view goes to onItemClick.
            if (v instanceof ImageView) {
                adapter.mCallback.onImageClick(getAdapterPosition());
            } else {
                adapter.mCallback.onItemClick(getAdapterPosition());
            }
        }
    }

    public TreeAdapter(Context context, AppCompatActivity appCompatActivity, ArrayList<TreeNodeRect> treeNodeItems,
                       TreeRecyclerView treeRootRecyclerView, String loggedinProfileId){
        this.context = context;
        this.mainActivity = appCompatActivity;
        this.treeNodeItems = treeNodeItems;
        this.treeRootRecyclerView = treeRootRecyclerView;
        this.loggedinProfileId = loggedinProfileId;
        // Session data comes from the app-wide controller; invite and delete read the user id, API
        // key and API secret from it at request time.
        this.sessionManager = AppController.getInstance().getSessionManager();
    }

    @Override
    public TreeAdapter.RelativeViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view;
        // viewType is the code from getItemViewType: 1 inflates the empty layout, while 2 or any
        // other value inflates the relative layout.
        switch (viewType){
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.relative_empty_list_item, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.relative_list_item, parent, false);
                break;
            default:
                   view = LayoutInflater.from(parent.getContext()).inflate(R.layout.relative_list_item, parent, false);
        }
        return new RelativeViewHolder(view, this);
    }

    @Override
    public int getItemViewType(int position){
        // A node whose view type is "empty" maps to 1 and every other node to 2; getViewType must
        // not return null here.
        if (treeNodeItems.get(position).getViewType().equals("empty")) return 1;
        return 2;
    }

    @Override
    public void onBindViewHolder(RelativeViewHolder viewHolder, int position){
        TreeNodeRect treeNodeRect = treeNodeItems.get(position);

        // The tag is set for every node, including those without relative data, before the
        // relative check.
        viewHolder.itemView.setTag(treeNodeRect);
        // Nodes without relative data get no text, image, color or popup listener.
        if (treeNodeRect.getFbRelativeJson() != null) {

            FBRelativeJson fbRelativeJson = treeNodeRect.getFbRelativeJson();
            String profileThumbnailUrl = fbRelativeJson.getProfileThumbnailUrl();
            // The stored thumbnail path becomes a presigned URL, and that URL string is what the
            // image loader, the thumbnail text view and the popup all use.
            SpacesUploader uploader = new SpacesUploader();
            URL url = uploader.getPresignedUrl(profileThumbnailUrl);
            String thumbnailUrl = url.toString();

            // The name gets a short suffix for foster, adoptive and step relations; for example, a
            // relation of Step-Mother appends " (SM)".
            viewHolder.nameText.setText(fbRelativeJson.getFullName() + relType(fbRelativeJson.getRelationName()));
            viewHolder.birthDateText.setText(fbRelativeJson.getBirthDate());
            viewHolder.profileIdText.setText(fbRelativeJson.getProfileId());
            viewHolder.countryText.setText(fbRelativeJson.getCountry());
            viewHolder.genderText.setText(fbRelativeJson.getGender());
            viewHolder.thumbnailUrlText.setText(thumbnailUrl);
            viewHolder.relationText.setText(fbRelativeJson.getRelationName());

            try {
                // Glide loads asynchronously, so the catch covers only errors thrown while setting
                // the request up; these are logged and leave the image as it was.
                Glide.with(mainActivity)
                        .asBitmap()
                        .load(thumbnailUrl)
                        .into(viewHolder.profileImage);
            } catch (Exception e) {
                if (e.getMessage() != null) Log.d("TreeAdapter", "Exception:-" + e.getMessage());
            }

            // Tints the circle layer of the row background by gender.
            setLayerColor(viewHolder.itemView, fbRelativeJson.getGender());

            final RelativePopupListener bigImagePopupListener = new RelativePopupListener(
                    mainActivity,
                    fbRelativeJson.getProfileId(),
                    thumbnailUrl,
                    fbRelativeJson.getUsername(),
                    fbRelativeJson.getIsActive()
            );

            // This replaces the click listener the holder set on itself in its constructor, so a
            // tap on a bound relative opens the popup instead of reaching ItemClickCallback.
            viewHolder.itemView.setOnClickListener(bigImagePopupListener);
        }
    }

    @Override
    public int getItemCount(){
        return treeNodeItems.size();
    }

    /**
     * Shows the per-relative action popup; as an inner class it uses the adapter's activity,
     * session, tree view and dialogs.
     */
    public class RelativePopupListener implements View.OnClickListener {

        Context context;
        /**
         * activeStatus, together with profileId, decides whether invite and delete are offered.
         */
        String profileId, imageUrl, activeStatus;

        public RelativePopupListener(Context context, String profileId, String imageUrl, String username, String activeStatus) {
            this.context = context;
            this.imageUrl = imageUrl;
            this.profileId = profileId;
            this.activeStatus = activeStatus;
        }

        @Override
        public void onClick(View v) {
            // The layout is inflated without a parent because the popup window hosts it.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.lightbox_popup,
                    null);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // The popup is sized to the full display in pixels and stored in the adapter field, so
            // the button handlers below dismiss this popup.
            popupWindow = new PopupWindow(layout, width, height);
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            popupWindow.showAsDropDown(layout);
            TextView titleText = layout.findViewById(R.id.popupTextView);
            // The title copies the tapped row's name text, relation suffix included.
            titleText.setText(((TextView)v.findViewById(R.id.name)).getText());
            Button viewTreeButton = layout.findViewById(R.id.view_tree_btn);
            viewTreeButton.setText("View Tree");

            Button viewProfileButton = layout.findViewById(R.id.view_profile_btn);
            viewProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Opens ProfileActivity for this relative with the add_relative fragment,
                    // bringing an existing instance to the front, then finishes the current
                    // activity.
                    Intent intent = new Intent(mainActivity, ProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("mProfileId", profileId);
                    intent.putExtra("which_fragment", "add_relative");
                    mainActivity.startActivity(intent);
                    mainActivity.finish();
                }
            });

            viewTreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    String apiKey = sessionManager.getLoginApiKey();
                    String apiSecret = sessionManager.getLoginApiSecret();

                    // Stored on the adapter because the activity call below reads mProfileId.
                    getOuterAdapter().mProfileId = profileId;

                    // The tree is rebuilt in place: the recycler view's children, layout and
                    // cached state are cleared first, then the activity gets the new id and
                    // fetches relatives. mainActivity must be a FamilyTreeActivity for those casts
                    // to work.
                    treeRootRecyclerView.removeAllViews();
                    treeRootRecyclerView.setTreeLayout(null);
                    treeRootRecyclerView.invalidate();
                    treeRootRecyclerView.resetInstanceVariables();
                    ((FamilyTreeActivity)mainActivity).setCurrentProfileId(mProfileId);
                    ((FamilyTreeActivity)mainActivity).getRelatives();

                }
            });

            Button editProfileButton = layout.findViewById(R.id.edit_profile_btn);
            editProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Works like View Profile, but opens the home fragment.
                    Intent intent = new Intent(mainActivity, ProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("mProfileId", profileId);
                    intent.putExtra("which_fragment", "home");

                    mainActivity.startActivity(intent);
                    mainActivity.finish();
                }
            });

            Button inviteRelativeButton = layout.findViewById(R.id.invite_relative_btn);
            // Invite is offered only for another relative whose status is not "active"; the
            // signed-in user's own node and active relatives have the button hidden. activeStatus
            // must be non-null here.
            if (profileId.equals(loggedinProfileId)) {
                inviteRelativeButton.setVisibility(View.GONE);
            } else {
                if (activeStatus.equals("active")) {
                    inviteRelativeButton.setVisibility(View.GONE);
                } else {
                    inviteRelativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // Opens the phone-or-email invite dialog for this profile.
                            getOuterAdapter().showInviteRelativeAlertDialog(profileId);
                        }
                    });
                }
            }

            Button deleteRelativeButton = layout.findViewById(R.id.delete_relative_btn);
            // Delete follows the same rule as invite: it is shown only for an inactive relative
            // who is not the signed-in user.
            if (profileId.equals(loggedinProfileId)) {
                deleteRelativeButton.setVisibility(View.GONE);
            } else {
                if (activeStatus.equals("active")) {
                    deleteRelativeButton.setVisibility(View.GONE);
                } else {
                    deleteRelativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // Asks for confirmation before any request is sent.
                            getOuterAdapter().deleteRelativeAlertDialog(profileId);

                        }
                    });
                }
            }

            RoundedImageView imageView = layout.findViewById(R.id.imageView);
            try {
                // Loads the same presigned URL the row used into the popup's rounded image; setup
                // errors are only logged.
                Glide.with(context)
                        .asBitmap()
                        .load(imageUrl)
                        .into(imageView);
            } catch (Exception e) {
                if (e.getMessage() != null) Log.d("TreeAdapter", "Exception" + e.getMessage());
            }

            Button popupCloseBT = layout.findViewById(R.id.popupCloseBT);
            popupCloseBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        /**
         * Gives the anonymous listeners inside onClick a handle on the enclosing adapter, since
         * this would refer to the listener there.
         */
        final TreeAdapter getOuterAdapter() { return TreeAdapter.this; }

    }

    /**
     * Maps a foster, adoptive or step relation name to a short suffix with a leading space.
     * Matching is exact and case-sensitive, so null and any other name, such as plain Father, give
     * an empty string.
     */
    public String relType (String relationName) {
        if (relationName == null) return "";
        switch (relationName) {
            case "Foster Father":
                return " (FF)";
            case "Adoptive Father":
                return " (AF)";
            case "Step-Father":
                return " (SF)";
            case "Foster Mother":
                return " (FM)";
            case "Adoptive Mother":
                return " (AM)";
            case "Step-Mother":
                return  " (SM)";
            case "Foster Brother":
                return  " (FB)";
            case "Foster Sister":
                return  " (FS)";
            case "Step Son":
                return " (SS)";
            case "Adopted Son":
                return  " (AS)";
            case "Step Daughter":
                return " (SD)";
            case "Adopted Daughter":
                return " (AD)";
            default:
                return "";
        }
    }

    /**
     * The row background must be a LayerDrawable with a GradientDrawable under R.id.circle_itself,
     * or the casts fail. Male gives blue, Female pink and self green; any other value leaves the
     * circle's color unchanged, and gender must be non-null.
     */
    public void setLayerColor(View view, String gender) {
        LayerDrawable background = (LayerDrawable) view.getBackground();
        GradientDrawable circle = (GradientDrawable) background.findDrawableByLayerId(R.id.circle_itself);
        if (gender.equals("Male")) {
            int centerColor = Color.rgb(0,0,255);
            circle.setColor(centerColor);
        } else if (gender.equals("Female")) {
            int centerColor = Color.rgb(229,127,169);
            circle.setColor(centerColor);
        } else if (gender.equals("self")) {
            int centerColor = Color.rgb(0,145,0);
            circle.setColor(centerColor);
        }
    }

    /**
     * The soft keyboard is forced visible for the activity window only when the view actually
     * takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            mainActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the invite dialog, which has a phone-or-email field and a dial-code picker, and wires
     * its buttons so that bad input keeps it open.
     */
    private void showInviteRelativeAlertDialog(final String profileId) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout alertLayout = (LinearLayout)inflater.inflate(R.layout.invite_relative_dialoge, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(alertLayout);

        final EditText phoneEditText = (EditText) alertLayout.findViewById(R.id.phone_no);

        final LinearLayout mobileCodePicker = (LinearLayout) alertLayout.findViewById(R.id.country_layout);
        final TextView codeText = (TextView) alertLayout.findViewById(R.id.country_code);

        // The entry at index 99 supplies the default dial code, so the list must have at least 100
        // entries.
        final ArrayList<String> codeList = CountryCodes.getCountryCodes();
        final CountryCodes countryCodes = new CountryCodes();
        String india = codeList.get(99);
        String dialCode = countryCodes.extractDialCode(india);
        codeText.setText(dialCode);

        // Tapping the code row opens a list dialog, and the choice made there rewrites codeText.
        mobileCodePicker.setOnClickListener(new MobileCodePickerListener(this, codeList, codeText, countryCodes));

        // disallow cancel of AlertDialog on click of back button and outside touch
        builder.setCancelable(false);
        // The empty listener only makes the button exist. Its real handler is attached after
        // show(), so a tap with bad input does not close the dialog automatically.
        builder.setPositiveButton("Invite", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });


        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the button only once the dialog is shown, which is why this step
        // follows show().
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean wantToCloseDialog = false;

                String phoneMobile = phoneEditText.getText().toString();

                // This keeps an email whole, else the last 10 characters after removing hyphens.
                // Anything shorter comes back as "" with an error already set on the field.
                phoneMobile = cleanPhoneNumber(phoneMobile, phoneEditText);

                // An empty result means cleanPhoneNumber rejected the input; focus goes back to
                // the field and the dialog stays open.
                if (phoneMobile.isEmpty()) {
                    requestFocus(phoneEditText);
                } else {
                    // Email is checked before phone, so a valid email never gets the dial code
                    // prefixed.
                    String contactType = checkContactType(phoneMobile);
                    // The contact id of a phone is the trimmed dial-code text followed by the 10
                    // kept characters. For example, "+1" and "5551234567" give "+15551234567".
                    String contactId = contactType.equals("email") ? phoneMobile : codeText.getText().toString().trim() + phoneMobile;

                    // The dialog closes as soon as the request is queued; the server's reply
                    // arrives later in serverRequestForInvite's listener.
                    if (!contactType.isEmpty()) {
                        try {
                            serverRequestForInvite(sessionManager.getLoginUserId(), profileId, contactType, contactId);
                        } catch (UnsupportedEncodingException unsupported_encoding) {
                            String error_msg = unsupported_encoding.getMessage();
                            Log.d("TreeAdapter", "" + error_msg);
                        }
                        wantToCloseDialog = true;
                    } else {
                        // Text that is neither an email nor a phone keeps the dialog open and
                        // shows two toasts, one from checkContactType and this one.
                        requestFocus(alertLayout);
                        Toast.makeText(context, "Supply valid phone", Toast.LENGTH_SHORT).show();
                    }
                }
                if(wantToCloseDialog) {
                    // hide the soft keyboard when the dialog closes
                    InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // check if no view has focus:
                    View view1 = mainActivity.getCurrentFocus();
                    if (view1 == null) {
                        view1 = new View(mainActivity);
                    }
                    // The token comes from the phone field, which belongs to the dialog's window,
                    // so the keyboard opened for that field is the one hidden.
                    imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                    dialog.dismiss();
                }
            }
        });

        // Replaces the builder's cancel listener so the keyboard is hidden before the dialog goes
        // away.
        Button negativeButton = dialog.getButton( DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // hide the soft keyboard when the dialog is cancelled
                    InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // check if no view has focus:
                    View view1 = mainActivity.getCurrentFocus();
                    if (view1 == null) {
                        view1 = new View(mainActivity);
                    }
                    imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                    dialog.dismiss();
            }
        });

    }

    /**
     * Signs and queues the invite POST. RequestUtil.buildQueryString joins the six pairs in the
     * order they are added, and the result is signed with HMAC-SHA256 under the API secret.
     * getParams sends the same six keys and values.
     */
    private void serverRequestForInvite(String senderUserId, String receiverProfileId, String contactType, final String contactId)
            throws UnsupportedEncodingException {

        long timestamp = System.currentTimeMillis();
        // Whole seconds, rounded down: 1234567 ms becomes 1234. The same value goes into the
        // signed pairs, the body and the timestamp header.
        final long timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        final String apiKey = sessionManager.getLoginApiKey();
        final String apiSecret = sessionManager.getLoginApiSecret();

        final List<Pair<String, String>> urlParams = new ArrayList<Pair<String, String>>(7);
        urlParams.add(new Pair<String, String>("method", "POST"));
        urlParams.add(new Pair<String, String>("receiver_contact_id", contactId));
        urlParams.add(new Pair<String, String>("receiver_contact_type", contactType));
        urlParams.add(new Pair<String, String>("receiver_profile_id", receiverProfileId));
        urlParams.add(new Pair<String, String>("sender_user_id", senderUserId));
        urlParams.add(new Pair<String, String>("timestamp", timestampSeconds + ""));

        String message = RequestUtil.buildQueryString(urlParams);
        String postSignatureString = "";

        // If signing throws, the error is logged, the signature stays empty, and the request is
        // still sent with that empty value.
        try {
            postSignatureString = RequestUtil.hmacSha256(apiSecret, message);
        } catch (InvalidKeyException invalid_key_error) {
            String error_msg = invalid_key_error.getMessage();
            Log.d("TreeAdapter", error_msg);
        } catch (SignatureException signature_exception) {
            String error_msg = signature_exception.getMessage();
            Log.d("TreeAdapter", error_msg);
        } catch (Exception exception) {
            String error_msg = exception.getMessage();
            Log.d("TreeAdapter", error_msg);
        }

        final String signatureString = postSignatureString;
        String url = "https://api.service.example/api/v1/relative/invite";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // A reply with an "error" entry shows that entry's message. getString throws
                // JSONException when the key is missing, which routes a normal reply to the catch,
                // where status is read instead. For example, {"status":"success","message":"ok"}
                // has no error key and reaches the success path.
                try {
                    JSONObject responseJson = new JSONObject(response);

                    JSONObject error = new JSONObject(responseJson.getString("error"));
                    String msg = error.getString("message");
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                } catch (JSONException e) {

                    try {

                        // Text that is not JSON throws again here and is only logged by the inner
                        // catch.
                        if (response != null) {

                            JSONObject output = new JSONObject(response);
                            String status = output.getString("status");
                            // status is compared without regard to case, so SUCCESS also passes.
                            if (status.equalsIgnoreCase("success")) {

                                String msg = output.getString("message");
                                String appUrl = "https://play.google.com/store/apps/details?id=com.belnovan.fb";
                                String smsMessage = "Download belnovan from Google play store and join family tree "+appUrl;
                                // On success an SMS composer opens, addressed to
                                // contactId and prefilled with the download text.
                                Uri uri = Uri.parse("smsto:"+contactId);
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                smsIntent.putExtra("sms_body", smsMessage);
                                context.startActivity(smsIntent);

                            } else {
                                Log.d("TreeAdapter", "Response status is not success.");
                            }
                        }

                    } catch (Exception exception) {
                        String error_msg = exception.getMessage();
                        Log.d("TreeAdapter", error_msg);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the user sees nothing, since the dialog
                // has already closed.
                VolleyLog.d("TreeAdapter",  "Error: " + error.getMessage());

            }
        }) {

            // Volley sends this map as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the invite url
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("method", "POST");
                params.put("receiver_contact_id", contactId);
                params.put("receiver_contact_type", contactType);
                params.put("receiver_profile_id", receiverProfileId);
                params.put("sender_user_id", senderUserId);
                params.put("timestamp", timestampSeconds + "");
                return params;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // The API key, the signature and the same timestamp travel as headers alongside
                // the body.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("timestamp", timestampSeconds + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", signatureString);
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Returns "email", "phone" or "", and shows a toast for the last. The input has already passed
     * cleanPhoneNumber, so a phone here is the last 10 kept characters.
     */
    private String checkContactType( String phoneMobile) {

        String contactType = "";

        if (isValidEmail(phoneMobile)) {
            contactType = "email";

        } else if (isValidMobile(phoneMobile)) {
            contactType = "phone";
        } else { // contactType is ""
            Toast.makeText(context, "Supply valid email or phone", Toast.LENGTH_SHORT).show();
        }
        return contactType;
    }

    private static boolean isValidEmail(String email) {
        // Matches against the platform email pattern; empty or null input is rejected first.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isValidMobile(String phone) {
        // The whole string must match the platform phone pattern.
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * A valid email is returned as it is. Otherwise only hyphens are removed, and spaces and other
     * characters stay. For example,
     * "+1-555-123-4567" becomes "+15551234567" (12 chars), and the last 10 give "5551234567".
     * Input shorter than 10 after cleaning returns "" and marks the field.
     */
    private String cleanPhoneNumber(String phoneMobile, EditText phoneEditText) {

        String cleanedPhone = "";
        if (isValidEmail(phoneMobile)) return phoneMobile;
        cleanedPhone = phoneMobile.replaceAll("[-]", "");
        if (cleanedPhone.length() >= 10) {
            // Only the last 10 characters are kept, so any longer prefix typed by the user is
            // dropped; the dial code is added back later from the picker text.
            cleanedPhone = cleanedPhone.substring(cleanedPhone.length() - 10);
        } else {
            phoneEditText.setError("Enter valid phone number...");
            // The error and focus are set here, so the caller only needs to bring up the keyboard.
            phoneEditText.requestFocus();
            cleanedPhone = "";
        }

        return cleanedPhone;
    }

    /**
     * This is the confirmation step; only the Delete Relative button sends the request.
     */
    private void deleteRelativeAlertDialog(final String relativeProfileId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // disallow cancel of AlertDialog on click of back button and outside touch
        builder.setCancelable(false);
        //Setting message manually and performing action on button click
        builder.setMessage("Are you sure you want to delete selected relative")
                .setPositiveButton("Delete Relative", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            deleteRelativeRequestToServer(relativeProfileId);
                        } catch (UnsupportedEncodingException unsupported_encoding) {
                            String error_msg = unsupported_encoding.getMessage();
                            Log.d("TreeAdapter", "" + error_msg);
                        }
                    }
                })
                .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'Cancel' Button
                        dialog.cancel();
                    }
                });

        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Shown for an error reply, a non-success status, an unparseable reply or a network error from
     * the delete request.
     */
    private void deleteRelativeErrorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        //Setting message manually and performing action on button click
        builder.setMessage("This Relative have child profile so you can not delete.")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Uses the same signing scheme as the invite, over three pairs: method, relative_profile_id
     * and timestamp.
     */
    private void deleteRelativeRequestToServer(final String relativeProfileId) throws UnsupportedEncodingException {

        long timestamp = System.currentTimeMillis();
        final long timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        final String apiKey = sessionManager.getLoginApiKey();
        final String apiSecret = sessionManager.getLoginApiSecret();

        final List<Pair<String, String>> urlParams = new ArrayList<Pair<String, String>>(4);
        urlParams.add(new Pair<String, String>("method", "POST"));
        urlParams.add(new Pair<String, String>("relative_profile_id", relativeProfileId));
        urlParams.add(new Pair<String, String>("timestamp", timestampSeconds + ""));

        String message = RequestUtil.buildQueryString(urlParams);
        String postSignatureString = "";

        try {
            postSignatureString = RequestUtil.hmacSha256(apiSecret, message);
        } catch (InvalidKeyException invalid_key_error) {
            Log.d("TreeAdapter", "Invalid key exception " + invalid_key_error.getMessage());
        } catch (SignatureException signature_exception) {
            Log.d("TreeAdapter", "Signature exception" + signature_exception.getMessage());
        } catch (Exception exception) {
            Log.d("TreeAdapter", "Exception" + exception.getMessage());
        }

        final String signatureString = postSignatureString;
        String url = "https://api.service.example/api/v1/relative/delete";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // As with invite, an "error" entry means failure, shown here with the fixed error
                // dialog; a missing key throws and sends a normal reply to the status check.
                try {
                    JSONObject responseJson = new JSONObject(response);

                    JSONObject error = new JSONObject(responseJson.getString("error"));
                    String msg = error.getString("message");
                    deleteRelativeErrorDialog();

                } catch (JSONException e) {

                    try {

                        if (response != null) {

                            JSONObject output = new JSONObject(response);
                            String status = output.getString("status");
                            if (status.equalsIgnoreCase("success")) {

                                String msg = output.getString("message");
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                // On success a toast shows the server's message, and the current
                                // activity finishes and is replaced by a new FamilyTreeActivity
                                // instance.
                                Intent mIntent = new Intent(mainActivity, FamilyTreeActivity.class);
                                mainActivity.finish();
                                mainActivity.startActivity(mIntent);

                            } else {
                                deleteRelativeErrorDialog();
                                Log.d("TreeAdapter", "Response status is not success.");
                            }
                        }

                    } catch (Exception ex) {
                        String error_msg = ex.getMessage();
                        deleteRelativeErrorDialog();
                        Log.d("TreeAdapter", error_msg);

                    }


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors show the same error dialog as a refused delete.
                deleteRelativeErrorDialog();
                Log.d("TreeAdapter", "Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the delete url
                Map<String, String> params = new HashMap<String, String>();
                // Sends the same three keys and values that were signed.
                params.put("method", "POST");
                params.put("relative_profile_id", relativeProfileId);
                params.put("timestamp", timestampSeconds + "");
                return params;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("timestamp", timestampSeconds + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", signatureString);
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

}
