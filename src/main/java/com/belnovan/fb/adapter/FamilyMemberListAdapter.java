/*
 * Binds a list of FamilyMemberItem objects to row views and drives the actions offered for each
 * member. Each row shows a name, a relation and a circular photo. Its buttons open the dialer or
 * an SMS composer, tapping the row swaps a HomeFragment into the hosting ProfileActivity, and the
 * options icon hands off to MemberOptionsClickListener, whose popup is kept in popupWindow. The
 * invite and delete flows build a parameter list, sign it with an HMAC-SHA256 keyed by the
 * session's API secret, and post it through the app's Volley queue with the key, timestamp and
 * signature as headers. Delete removes the member from the shared list only after the server
 * reports success.
 */
package com.belnovan.fb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belnovan.fb.R;
import com.belnovan.fb.activities.HomeFragment;
import com.belnovan.fb.activities.ProfileActivity;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.FamilyMemberItem;
import com.mikepenz.iconics.view.IconicsImageView;

import belnovan.database.LoginPreferences;
import app.net.CountryCodes;
import app.net.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the family member list items.
 * This class loads family members into a list.
 */
public class FamilyMemberListAdapter extends RecyclerView.Adapter<FamilyMemberListAdapter.FamilyMemberViewHolder> {

    /**
     * Login session, read once in the constructor; it supplies the sender user id, API key and API
     * secret for both signed requests, and ViewTreeClickListener reads it too.
     */
    LoginPreferences session;
    /**
     * Package-visible so the option listeners can build dialogs and start activities with it.
     */
    Context context;
    /**
     * Must be a ProfileActivity when a row is tapped, because the row click casts it to reach its
     * fragment manager; it is also used for Glide, the soft input mode and the input method
     * service.
     */
    private Activity activity;
    /**
     * Held by reference, not copied: a successful delete removes an entry from this list, so the
     * caller's list changes too.
     */
    private List<FamilyMemberItem> members;
    /**
     * Set by MemberOptionsClickListener on each options tap and dismissed by every action
     * listener; null until the first tap.
     */
    public PopupWindow popupWindow;
    /**
     * Written with the contact id of the last successful invite, just before the SMS composer is
     * launched.
     */
    private String pendingPhone;
    /**
     * When false, every row hides its options icon, so the rows offer no popup actions.
     */
    private boolean showActions;
    /**
     * Refers to this adapter; the delete response callback uses it to refresh the list.
     */
    private FamilyMemberListAdapter adapter = null;

    public FamilyMemberListAdapter(Context context, Activity activity, String pendingPhone, List<FamilyMemberItem> members, boolean showActions) {
        this.context = context;
        this.activity = activity;
        this.showActions = showActions;
        this.members = members;
        adapter = this;
        // The credentials are read from this session only when each request is built, not here.
        session = AppController.getInstance().getSessionManager();
    }

    public static class FamilyMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final LinearLayout itemLayout;
        final TextView nameView;
        final TextView relationView;
        final ImageButton callButton;
        final ImageButton smsButton;
        final ImageView profileImage;
        final IconicsImageView optionsButton;

        public FamilyMemberViewHolder(View itemView, FamilyMemberListAdapter adapter) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.layout_family_member_item);
            nameView = itemView.findViewById(R.id.fname);
            relationView = itemView.findViewById(R.id.relation);
            callButton = itemView.findViewById(R.id.call_btn);
            smsButton = itemView.findViewById(R.id.sms_btn);
            profileImage = itemView.findViewById(R.id.profile_image);
            optionsButton = itemView.findViewById(R.id.member_options);
            // The holder's own onClick does nothing; row taps are handled by the listener that
            // onBindViewHolder sets on itemLayout.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @NonNull
    @Override
    public FamilyMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // All view types (header 1, plain row 2, footer 3 from getItemViewType) inflate the same
        // layout, so the type only decides which recycling pool a holder belongs to.
        switch(viewType) {
            case 1:
                // attachToRoot is false because RecyclerView attaches the row itself, while the
                // parent still supplies the layout params.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_family_member_item, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_family_member_item, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_family_member_item, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_family_member_item, parent, false);
        }
        return new FamilyMemberViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull FamilyMemberViewHolder holder, int position) {
        // position indexes directly into members, and getItemCount returns that list's size; the
        // two stay in step only if every change to the list is followed by a notify call.
        final FamilyMemberItem item = members.get(position);
        holder.nameView.setText(item.getName());
        holder.relationView.setText(item.getRelation());

        // The icon is only ever hidden here. Because showActions is fixed for each adapter, a
        // recycled holder never needs it restored.
        if (!showActions) {
            holder.optionsButton.setVisibility(View.GONE);
        }

        // Load the image using Glide
        try {
            // Glide loads the image asynchronously; the anonymous target replaces the default
            // bitmap assignment so the photo is drawn as a circle.
            Glide.with(activity).asBitmap().load(item.getProfileImageUrl()).dontAnimate().into(new BitmapImageViewTarget(holder.profileImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    // Wraps the decoded bitmap so it is clipped to a circle when drawn.
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.profileImage.setImageDrawable(circularBitmapDrawable);
                }

            });
        } catch (Exception e)
        {
            Log.e("FamilyMemberListAdapter", Objects.requireNonNull(e.getMessage()));
        }

        // Add click listener to call button
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The member's username is used as the number to dial.
                intent.setData(Uri.parse("tel:"+item.getUsername()));
                context.startActivity(intent);
            }
        });

        // Add click listener to SMS button
        holder.smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smsto: URI addresses the message to the member's username, and sms_body
                // pre-fills an invitation text with the store link.
                Uri uri = Uri.parse("smsto:" + item.getUsername());
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                smsIntent.putExtra("sms_body", "Download belnovan from Google play store and join family tree https://play.google.com/store/apps/details?id=com.belnovan.fb");
                context.startActivity(smsIntent);
            }
        });

        // Add click listener to itemLayout
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new fragment is built for the tapped member's profile id and active flag.
                Fragment fragment = HomeFragment.newInstanceWithActive(item.getPid(), item.getIs_active());
                String title = context.getString(R.string.app_name);
                FragmentTransaction ft;
                // Throws ClassCastException if the adapter was created with an activity other than
                // ProfileActivity.
                FragmentManager manager = ((ProfileActivity) activity).getSupportFragmentManager();

                Fragment currentFrag = manager.findFragmentById(R.id.fragment_container);

                ft = manager.beginTransaction();
                // The four animations are enter and exit for this change, followed by enter and
                // exit used when the back stack is popped.
                ft.setCustomAnimations(R.anim.fragment_anim, R.anim.fragment_anim_out, R.anim.fragment_anim, R.anim.fragment_anim_out);
                ft.replace(R.id.fragment_container, fragment);
                // The back-stack entry lets the Back key restore the previous fragment in the
                // container.
                ft.addToBackStack(null);

                ft.commit();
            }
        });

        // Add click listener to optionsButton
        holder.optionsButton.setOnClickListener(new MemberOptionsClickListener(this, item));
    }


    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header is checked before footer, so an item flagged as both reports type 1.
        if (members.get(position).isHeader()) {
            return 1;
        }
        if (members.get(position).isFooter()) {
            return 3;
        }
        return 2;
    }

    private boolean isValidMobile(String phone) {
        // The whole string must match the platform's Patterns.PHONE expression.
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Returns a valid email as it is. Otherwise removes hyphens and keeps the last 10 characters.
     * For example, "+91-98765-43210" becomes "+919876543210" and then "9876543210". Anything
     * shorter than 10 sets an error on the field and returns "", which the caller treats as invalid.
     */
    private String cleanPhoneNumber(String phone, EditText phoneInput){
        // Emails skip both the hyphen stripping and the length trimming.
        if (isValidEmail(phone)) return phone;
        // Only hyphens are removed; any other characters stay and count toward the 10. For
        // example, "98765 43210" has 11 characters and becomes "8765 43210".
        phone =  phone.replaceAll("[-]", "");
        if(phone.length() >= 10) {
            return phone.substring(phone.length() - 10);
        }
        else {
            // The error is shown on the field, and the empty result tells showInviteDialog to keep
            // the dialog open.
            phoneInput.setError("Enter valid phone number...");
            phoneInput.requestFocus();
        }
        return "";
    }

    // Returns "email" for a valid email, "phone" for a valid phone, else ""
    private String checkContactType(String phone){
        // Email is tested first, so a string matching both patterns counts as email. The ten
        // characters "abcdefghij" match neither and give "".
        String type = "phone";
        if(isValidEmail(phone)) {
            type = "email";
        }else if(!isValidMobile(phone)) {
            type = "";
        }

        return type;
    }

    private static boolean isValidEmail(String phone){
        // TextUtils.isEmpty rejects null and "" before the pattern runs.
        return !TextUtils.isEmpty(phone) && android.util.Patterns.EMAIL_ADDRESS.matcher(phone).matches();
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually accepted focus.
        if (view.requestFocus()) {
           activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows a non-cancelable dialog for entering a phone number or email for the member with
     * receiverProfileId, along with a country code picker. A valid entry sends a signed invite
     * request and closes the dialog.
     */
    final void showInviteDialog(final String receiverProfileId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog supplies the window.
        final LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_invite_member, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final EditText phoneInput = dialogView.findViewById(R.id.dialog_phone_input);
        LinearLayout codesContainer = dialogView.findViewById(R.id.container_code);

        final TextView codeView = dialogView.findViewById(R.id.code_view);
        ArrayList codes = CountryCodes.getCountryCodes();
        final CountryCodes countryCodes = new CountryCodes();
        // The code shown at first comes from the entry at index 99, so the list must hold at least
        // 100 entries.
        String dialCode = countryCodes.extractDialCode((String)codes.get(99));

        codeView.setText(dialCode);
        // The picker writes the chosen dial code back into codeView, which is read when Invite is
        // pressed.
        codesContainer.setOnClickListener(new ChooseCodeClickListener(this, codes, codeView, countryCodes));

        // setCancelable(false) keeps the Back key and outside taps from closing the dialog; only
        // the buttons close it.
        builder.setCancelable(false)
                .setPositiveButton("Invite", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();


        // getButton returns the button only after show(). Setting a View listener on it replaces
        // the dialog's own handler, so the dialog no longer closes by itself and stays open on
        // invalid input.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                // Stays 0 on any invalid input, which keeps the dialog open for correction.
                int performDismiss = 0;

                // Empty when the entry has fewer than 10 characters after hyphens are removed;
                // cleanPhoneNumber has already flagged the field in that case.
                String username  = cleanPhoneNumber(phone, phoneInput);

                if(!username.isEmpty()){
                    String contactType = checkContactType(username);

                    String enteredDialCode = codeView.getText().toString().trim();
                    // The dial code text is prepended to the 10 trimmed characters of a phone.
                    // For example, "44" and "7700900123" become "447700900123". The contact type,
                    // however, is decided from the 10-character part only.
                    String fullPhone = contactType.equals("email") ? username : enteredDialCode + username;
                    // An empty type means the trimmed text is neither an email nor a phone number.
                    if(!contactType.isEmpty())
                    {
                        performDismiss = 1;
                        try {
                            // The sender is the logged-in user from the session. The request runs
                            // asynchronously, so the dialog closes before any reply arrives.
                            serverRequestForInvite(session.getLoginUserId(), receiverProfileId, contactType, fullPhone);
                        }
                        catch (UnsupportedEncodingException e) {
                            Log.d("FamilyMemberListAdapter", "" + e.getMessage());
                        }
                    } else {
                        requestFocus(dialogView);
                        Toast.makeText(context, "Supply valid phone", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    requestFocus(phoneInput);
                }

                if (performDismiss>0){

                    // Hides the keyboard before dismissing, so it does not stay on screen after
                    // the dialog closes.
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    View view = activity.getCurrentFocus();
                    if (view == null) {
                        view = new View(activity);
                    }
                    // Uses the input's own window token, which is still valid because the dialog
                    // is dismissed only on the next line.
                    inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

                    dialog.dismiss();

                }


            }
        });

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Replaced the same way as the positive button, so the keyboard is hidden before the
        // dialog closes.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view == null) {
                    view = new View(activity);
                }
                inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

                dialog.dismiss();
            }
        });

    }


    /**
     * Builds a signed POST for the invite and queues it. contactId is the email or the number with
     * its dial code prefixed, and contactType is "email" or "phone".
     */
    private void serverRequestForInvite(final String senderUserId, final String receiverProfileId, final String contactType, final String contactId ) throws UnsupportedEncodingException {

        long epoch = System.currentTimeMillis();
        // The value is in seconds, not milliseconds: 12345678 ms gives 12345. The same value goes
        // into the signed payload, the form field and the header.
        long timestamp = TimeUnit.MILLISECONDS.toSeconds(epoch);

        String apiKey = session.getLoginApiKey();
        String apiSecret = session.getLoginApiSecret();

        // Keys are added in alphabetical order, and both branches put the same value. The payload
        // signed here must carry exactly the values that getParams posts.
        List<Pair<String, String>> params = new ArrayList(7);
        params.add(new Pair("method", "POST"));
        if (contactType.equals("phone")){
            params.add(new Pair("receiver_contact_id", contactId));
        } else {
            params.add(new Pair("receiver_contact_id", contactId));
        }
        params.add(new Pair("receiver_contact_type", contactType));
        params.add(new Pair("receiver_profile_id", receiverProfileId));
        params.add(new Pair("sender_user_id", senderUserId));
        params.add(new Pair("timestamp", timestamp+""));

        // The hash is the HMAC-SHA256 of this query string, keyed with the session's API secret.
        String payLoadStr = RequestUtil.buildQueryString(params);
        String hash = "";
        try {
            // Any failure is only logged, and hash keeps its initial value.
            hash = RequestUtil.hmacSha256(apiSecret, payLoadStr);
        } catch (InvalidKeyException e) {
            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(e.getMessage()));
        } catch (SignatureException e) {
            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(e.getMessage()));
        } catch (Exception e) {
            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(e.getMessage()));
        }
        // Copied into final locals so the anonymous request class can read them.
        final String finalHash = hash;
        final long finalTimestamp = timestamp;

        StringRequest req = new StringRequest(Request.Method.POST,
                "https://api.relatives.example/api/v1/relative/invite", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The reply is first read as an error: if it has an "error" object, that object's
                // message is shown. A reply without "error" throws JSONException and falls through
                // to the success check below.
                try {
                    JSONObject jObj = new JSONObject(response);

                    /*
                     * extract errors object inside this object extract message from error
                     */
                    JSONObject errors = new JSONObject(jObj.getString("error"));
                    String errorMsg = errors.getString("message");
                        // Request failed. Show the error message
                        Toast.makeText(context, errorMsg,
                                    Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    if (response != null) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getString throws when "status" is missing; that lands in the inner
                            // catch and is only logged.
                            String status = jObj.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                // Request successful
                                String message = jObj.getString("message");

                                // Stored on the adapter and then used as the SMS recipient, so the
                                // invitee also gets the store link as a text from the user's
                                // phone.
                                pendingPhone = contactId;
                                // Start smsto activity to send sms
                                Uri uri = Uri.parse("smsto:" + pendingPhone);
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                smsIntent.putExtra("sms_body", "Download belnovan from Google play store and join family tree https://play.google.com/store/apps/details?id=com.belnovan.fb");
                                context.startActivity(smsIntent);

                            }
                            else {
                                // Log the failed status
                                Log.d("FamilyMemberListAdapter", "Response status is not success.");
                            }

                        } catch (Exception withinCatchException) {
                            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(withinCatchException.getMessage()));
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged, and the user sees nothing.
                VolleyLog.e("FamilyMemberListAdapter", "Error: " + error.getMessage());
            }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "POST");
                params.put("receiver_contact_id", contactId);
                params.put("receiver_contact_type", contactType);
                params.put("receiver_profile_id", receiverProfileId);
                params.put("sender_user_id", senderUserId);
                params.put("timestamp", ""+ finalTimestamp);

                return params;
            }

            /** Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("timestamp", ""+ finalTimestamp);
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", finalHash);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);

    }

    /**
     * Asks for confirmation before deleting; relativeId is the member's profile id, and only the
     * Delete button sends anything.
     */
    final void deleteRelativeAlertDialog(final String relativeId ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false)
                .setMessage("Are you sure you want to delete selected relative")
                .setPositiveButton("Delete Relative", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            deleteRelativeRequestToServer(relativeId);
                        } catch (UnsupportedEncodingException e) {
                            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(e.getMessage()));
                        }
                    }
                })
                .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Uses the same signing and sending scheme as the invite request, with only the relative's
     * profile id and the timestamp as data.
     */
    private void deleteRelativeRequestToServer(final String relativeProfileId) throws UnsupportedEncodingException {

        long epoch = System.currentTimeMillis();
        long timestamp = TimeUnit.MILLISECONDS.toSeconds(epoch);
        String hash = "";

        String apiKey = session.getLoginApiKey();
        String apiSecret = session.getLoginApiSecret();

        // Keys are again in alphabetical order, and they must match the fields that getParams
        // posts below.
        List<Pair<String, String>> params = new ArrayList(4);
        params.add(new Pair("method", "POST"));
        params.add(new Pair("relative_profile_id", relativeProfileId));
        params.add(new Pair("timestamp", timestamp+""));

        String payLoadStr = RequestUtil.buildQueryString(params);
        try {
            hash = RequestUtil.hmacSha256(apiSecret, payLoadStr);
        } catch (InvalidKeyException e) {
            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(e.getMessage()));
        } catch (SignatureException e) {
            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(e.getMessage()));
        } catch (Exception e) {
            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(e.getMessage()));
        }
        final String finalHash = hash;
        final long finalTimestamp = timestamp;

        StringRequest req = new StringRequest(Request.Method.POST,
                "https://api.relatives.example/api/v1/relative/delete", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // As for invites, an "error" object in the reply means failure and its message is
                // shown; a JSONException sends control to the success check.
                try {
                    JSONObject jObj = new JSONObject(response);

                    /*
                     * extract errors object inside this object extract message from error
                     */
                    JSONObject errors = new JSONObject(jObj.getString("error"));
                    String errorMsg = errors.getString("message");
                    // Request failed. Show the error message
                    Toast.makeText(context, errorMsg,
                            Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    if (response != null) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                // Request successful
                                String message = jObj.getString("message");
                                // Show success message
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();


                                // Removing relative from list
                                for (int i = 0; i <= (members.size() - 1); i++) {
                                    if (members.get(i).getPid() == relativeProfileId) {
                                        members.remove(i);
                                        break;
                                    }
                                }
                                // Redraws every row, since the positions after the removed entry
                                // have shifted down by one.
                                adapter.notifyDataSetChanged();



                            }
                            else {
                                // Log the failed status
                                Log.d("FamilyMemberListAdapter", "Response status is not success.");
                            }

                        } catch (Exception withinCatchException) {
                            Log.d("FamilyMemberListAdapter", Objects.requireNonNull(withinCatchException.getMessage()));
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged; the list is left unchanged.
                VolleyLog.e("FamilyMemberListAdapter", "Error: " + error.getMessage());
            }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "POST");
                params.put("relative_profile_id", relativeProfileId);
                params.put("timestamp", ""+ finalTimestamp);

                return params;
            }

            /** Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("timestamp", ""+ finalTimestamp);
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", finalHash);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);

    }
}
