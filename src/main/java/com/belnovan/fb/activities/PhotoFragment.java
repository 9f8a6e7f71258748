/*
 * Shows one album's photos in a three-column grid, lets the user add a photo from the device
 * picker, and deletes selected photos. Loading sends a signed POST whose parsed response fills
 * photoItems, the list the adapter also holds. Adding runs onImageSelected, then addPendingPhoto
 * for an immediate placeholder, then ThumbnailTask, which uploads the thumbnail and then the full
 * image to storage. The full upload's callback then calls uploadPhotoToServer to record both
 * storage keys. The fields currentImagePath, uploadedThumbPath and uploadedFullPath carry values
 * between these steps, so a later pick overwrites what an earlier, unfinished upload still reads.
 */
package com.belnovan.fb.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import config.ApiConstants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.PhotoGridAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.model.PhotoItem;
import com.github.clans.fab.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import app.net.FilePathResolver;
import app.net.PermissionStore;
import app.net.RequestUtil;
import app.net.SpacesUploader;

import belnovan.database.LoginPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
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

/**
 * Photo Fragment: It loads photo form the server corresponding to profile_id and Album_id
 * It also has relevant code to upload images to storage and to the server
 */
public class PhotoFragment extends BackHandledFragment {
    private static final String TAG = PhotoFragment.class.getSimpleName();
    /**
     * Name of the most recent full-size upload, "IMG_" plus timestamp, random text and extension,
     * set in uploadImageFile.
     */
    private String uploadFileName;
    /**
     * Name of the most recent thumbnail upload, set in uploadImageFile; its extension is always
     * ".jpg".
     */
    private String thumbFileName;
    /**
     * Storage key of the most recent full-size upload. The upload callback reads this field when
     * it fires, not the value at the moment the upload started.
     */
    private String uploadedFullPath;
    /**
     * Storage key of the most recent thumbnail, signed and sent by uploadPhotoToServer. When
     * thumbnail creation fails, it keeps the previous upload's key, or null if there was none.
     */
    private String uploadedThumbPath;
    /**
     * Path of the image picked last. ThumbnailTask.onPostExecute reads it to upload the full
     * image, and uploadImageFile reads it for the extension.
     */
    private String currentImagePath;
    private EmptyRecyclerView photoGrid;
    /**
     * Backing list shared with photoAdapter. It holds server photos and local pending ones, and
     * every change here must be followed by an adapter notify call.
     */
    private List<PhotoItem> photoItems;
    private PhotoGridAdapter photoAdapter;
    private FloatingActionButton uploadButton;
    private FloatingActionButton deleteButton;
    /**
     * Both are found in onCreateOptionsMenu and start hidden; the long-press listeners show or
     * hide them.
     */
    private MenuItem deleteMenuItem, shareMenuItem;
    private View rootView;
    /**
     * Created in onCreateView, before the album load whose response calls hideProgress;
     * showProgress and hideProgress need it to exist.
     */
    private ProgressDialog progressDialog;
    private LoginPreferences userSession;
    /**
     * Comes from the arguments, or from the logged-in profile when the arguments give none (see
     * onCreateView).
     */
    private String profileId;
    /**
     * Comes from the arguments. addPendingPhoto parses it with Integer.parseInt, so it must be
     * decimal digits, or a NumberFormatException is thrown.
     */
    private String albumId;

    /**
     * Items chosen by long press, in press order. Removal uses equals, and both delete paths build
     * their request body from this list.
     */
    private ArrayList<PhotoItem> selectedItems;
    /**
     * Registered in onCreate, because the Activity Result API needs registration before the
     * fragment starts.
     */
    ActivityResultLauncher<Intent> pickImageLauncher;
    /**
     * Its Boolean result goes straight into openImagePicker.
     */
    ActivityResultLauncher<String> permissionLauncher;


    /**
     * The framework recreates fragments through this no-argument constructor, so ids must travel
     * in the arguments Bundle set by newInstance.
     */
    public PhotoFragment(){

    }

    /**
     * Adds a local placeholder for the picked image at the end of the grid, so it shows before any
     * upload finishes.
     */
    private void addPendingPhoto(String path, String fileName){
        PhotoItem item = new PhotoItem();
        item.setAlbumId(Integer.parseInt(albumId));
        // Zero stands for "no server id yet"; uploadPhotoToServer also passes 0 to the adapter on
        // failure.
        item.setPhotoId(0); // temporary
        item.setIsLocalImage(true);
        item.setPersonId(profileId);
        item.setLocalPath(path);
        item.setTitle(fileName);
        item.setIsUploaded(false);
        photoItems.add(item);
        photoAdapter.currentProgress = null;
        // The new item is the last one, so its position is size - 1. For example, 5 items become
        // 6, and position 5 is inserted.
        photoAdapter.notifyItemInserted(photoItems.size() - 1);
    }

    /**
     * Sends an HMAC-SHA256-signed POST for the album's photos. On a success status it hands the
     * parsed JSON to populatePhotos; a server error message is shown as a toast.
     */
    private void loadAlbumPhotos(final String albumId, String apiKey, String apiSecret) throws UnsupportedEncodingException {
        String method = "POST";
        String signature = "";
        long currentTime = System.currentTimeMillis();
        // Converts milliseconds to whole seconds, dropping the remainder, so 12,345,678 ms becomes
        // 12,345. The same value is signed, sent as a param and sent as a header.
        final long timeStamp = TimeUnit.MILLISECONDS.toSeconds(currentTime);
        // The signature covers method, photo_album_id, profile_id and timestamp, in this order.
        // The map in getParams() below repeats the same four values, and getHeaders() repeats the timestamp, so all
        // three must stay in step.
        List<Pair<String, String>> params = new ArrayList<>(5);
        params.add(new Pair<>("method", method));
        params.add(new Pair<>("photo_album_id", albumId));
        params.add(new Pair<>("profile_id", this.profileId));
        params.add(new Pair<>("timestamp", timeStamp + ""));
        String signatureData = RequestUtil.buildQueryString(params);

        // Now calculate signature
        try {
            // If signing throws, signature stays the empty string and the request is still sent
            // with it.
            signature = RequestUtil.hmacSha256(apiSecret, signatureData);
        } catch (InvalidKeyException e) {
            Log.d(TAG, e.getMessage() + "");
        } catch (SignatureException e) {
            Log.d(TAG, e.getMessage() + "");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() + "");
        }

        final String finalSignature = signature;
        // Final locals, so the anonymous request subclass below can read them.
        final String METHOD = "POST", accept = "application/json";

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/v1/album/photos",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs on every response. loadAlbumPhotos never shows the dialog itself;
                        // hideProgress only dismisses it if another step showed it.
                        hideProgress();
                        Log.d(TAG, "Response: " + response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A success response has no "error" key, so getString throws here, and
                            // the catch below is the normal success path. An "error" value that is
                            // not JSON object text, or lacks "message", takes the same path.
                            String err = jObj.getString("error");

                            JSONObject errObj = new JSONObject(err);

                            String msg = errObj.getString("message");

                            Toast.makeText(getActivity(),
                                    msg, Toast.LENGTH_LONG)
                                    .show();

                        } catch (JSONException err) {
                            try {
                                // Check the status field of the response
                                JSONObject jObj = new JSONObject(response);
                                String status = jObj.getString("status");
                                // Any status other than "success", in any letter case, is only
                                // logged; the grid stays empty.
                                if (status.equalsIgnoreCase("success")) {
                                    populatePhotos(jObj);
                                } else {
                                    Log.d(TAG, "Response status is not success.");
                                }

                            } catch (Exception err1) {
                                Log.d(TAG, err1.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure only logs and hides the dialog; the upload
                        // button stays in its layout state and no toast appears.
                        hideProgress();

                        VolleyLog.d(TAG, "Error: " + error.getMessage());}}) {

            // Volley sends these as a form-encoded body. The keys and values must match the signed
            // list above.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("profile_id", profileId);
                params.put("photo_album_id", albumId);
                params.put("method", METHOD);
                params.put("timestamp", timeStamp + "");
                return params;
            }

            // The server checks api-auth-signature against the signed text. The timestamp header
            // repeats the signed timestamp, so it must be the same captured value.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", timeStamp + "");
                headers.put("Accept", accept);
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", finalSignature);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Needs progressDialog, so it must not run before onCreateView creates it.
     */
    private void hideProgress(){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();}
    }

    /**
     * Result handler for permissionLauncher. When permission is granted it opens the picker. When
     * refused and the stored flag is true, it clears the flag and asks again through
     * ActivityCompat with request code 300. That result goes to the activity's
     * onRequestPermissionsResult, not back here. Once the flag is false, a refusal shows a dialog
     * that leads to the app's settings page.
     */
    private void openImagePicker(Boolean isPermissionGranted) {
        if (isPermissionGranted) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            pickImageLauncher.launch(Intent.createChooser(intent, "Select Picture"));
        } else {
            if (PermissionStore.getPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )) {
                // Clears the flag before asking, so the next refusal takes the settings-dialog
                // branch and not another request.
                PermissionStore.putPermission(
                        requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        false
                );
                ActivityCompat.requestPermissions(
                        this.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        300
                );
            } else {
                new AlertDialog.Builder(this.getActivity()).setTitle("Permission Required")
                        .setMessage("This permission is disabled permanently. Go to app settings and manually provide required permission to send or receive photos")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                /**
                                 * Open app settings from where you can enable this permission.
                                 */
                                Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", ProfileActivity.packageName, null));
                                // Needed because the settings screen is started as its own task.
                                appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(appSettingsIntent);

                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the picker stays closed.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    /**
     * Stores both ids in the arguments Bundle, which onCreate reads back and which survives
     * fragment recreation.
     */
    public static PhotoFragment newInstance(String profileId, String albumId){
        PhotoFragment photoFragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("profile_id", profileId);
        bundle.putString("album_id", albumId);
        photoFragment.setArguments(bundle);
        return photoFragment;
    }

    /**
     * Appends to photoItems without clearing it. onCreateView recreates the list before each load,
     * so a reload does not duplicate items. If any entry fails to parse, the loop stops; items
     * added before it stay and are shown, but the upload button and empty view below are skipped.
     */
    private void populatePhotos(JSONObject jObj){
        try {
            JSONArray dataArray = jObj.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject photoObj = (JSONObject) dataArray.get(i);

                // A new uploader per entry, used here only to turn the stored thumb_path and
                // full_path keys into presigned URLs.
                SpacesUploader uploader = new SpacesUploader();
                String thumbUrl = uploader.getPresignedUrl(photoObj.getString("thumb_path")).toString();
                String fullImageUrl = uploader.getPresignedUrl(photoObj.getString("full_path")).toString();

                PhotoItem item = new PhotoItem();
                item.setAlbumId(photoObj.getInt("photo_album_id"));
                item.setTitle(photoObj.getString("title"));
                item.setPersonId(profileId);
                // Raw keys are kept next to the URLs because buildItemDetailJson sends the keys
                // back when deleting.
                item.setThumbKey(photoObj.getString("thumb_path"));
                item.setFullImageKey(photoObj.getString("full_path"));
                item.setThumbUrl(thumbUrl);
                item.setFullImageUrl(fullImageUrl);
                item.setPhotoId(photoObj.getInt("photo_id"));
                photoItems.add(item);
            }
            this.uploadButton.setVisibility(View.VISIBLE);
            photoAdapter.notifyDataSetChanged();
            // The empty view is attached only after a full parse, so an empty "data" array shows
            // it.
            photoGrid.setEmptyView(rootView.findViewById(R.id.empty));

        } catch (JSONException e) {
            photoAdapter.notifyDataSetChanged();
            Log.d(TAG, e.getMessage());
        } catch (Exception e){
            photoAdapter.notifyDataSetChanged();
            Log.d(TAG, e.getMessage());
            Toast.makeText(this.getActivity(),
                    " Error Parsing photos list json response: -" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showProgress(){
        if(!progressDialog.isShowing()){
            progressDialog.show();}
    }



    /**
     * Creates the thumbnail off the main thread, then starts both storage uploads on the main
     * thread in onPostExecute.
     */
    private class ThumbnailTask extends AsyncTask<String, String, File> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(String... strings) {
            File thumbFile = null;
            try {
                // Any exception, or a null return from createThumbnail, leaves thumbFile null.
                thumbFile = createThumbnail(strings[0]);
            } catch (Exception er) {
                Log.d(TAG, "" + er.getMessage());
            }
            return thumbFile;
        }

        @Override
        protected void onPostExecute(File thumbFile) {
            super.onPostExecute(thumbFile);

            // The thumbnail goes first because uploadImageFile sets uploadedThumbPath
            // synchronously. The full upload's callback, which signs that key, runs later. Without
            // a thumbnail, the full image is still uploaded.
            if (thumbFile != null)
                uploadImageFile(thumbFile, true);

            // Uses the field, not the task's argument, so a pick made after this task started
            // uploads the newer file here.
            uploadImageFile(new File(currentImagePath), false);
        }
    }

    /**
     * Decodes bounds first, to read the size without allocating pixels. Each side is then capped
     * at 200, so 1024x768 gives 200x200 and 150x900 gives 150 wide by 200 high. extractThumbnail
     * scales and center-crops to that size.
     */
    public File createThumbnail(String realPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        int pHeight, pWidth;
        pHeight = 200 > imageHeight ? imageHeight : 200;
        pWidth = 200 > imageWidth ? imageWidth : 200;
        // For a file that cannot be decoded, b is null, the compress call inside the try fails,
        // and the method returns null.
        Bitmap b = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(realPath), pWidth, pHeight);

        File directory = this.requireActivity().getFilesDir();
        // Uses one fixed file name, so each new thumbnail overwrites the last one in the app's
        // files directory.
        File file = new File(directory, "tempThumbImage" + ".jpg");

        try (OutputStream fOut = new FileOutputStream(file)) {

            // JPEG at quality 100, which matches the ".jpg" name uploadImageFile gives thumbnails.
            b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            return file;

        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
            return null;
        }
    }

    /**
     * Posts the JSON body from buildItemDetailJson and, on a success status, removes the selected
     * items from the grid. Whatever the status, the delete button is hidden and the upload button
     * shown again; a network error only hides the dialog.
     */
    public void deletePhotos(JSONObject jObj) {
        progressDialog.setMessage("Deleting...");
        showProgress();
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                ApiConstants.URL_DELETE_PHOTOS, jObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jObj) {
                        deleteButton.setVisibility(View.GONE);
                        if (jObj != null) {

                            try {
                                String status = jObj.getString("status");
                                if (status.equalsIgnoreCase("success")) {
                                    // The delete menu action clears selectedItems before this
                                    // response arrives, so on that path the loop finds nothing
                                    // left to remove.
                                    for (int i = 0; i < selectedItems.size(); i++) {
                                        PhotoItem item = selectedItems.get(i);

                                        photoItems.remove(item);
                                    }

                                    selectedItems.clear();
                                    // Detaches the current row views; notifyDataSetChanged then
                                    // rebinds the grid from the shorter list.
                                    photoGrid.removeAllViews();
                                    photoAdapter.notifyDataSetChanged();

                                    hideProgress();
                                }
                            } catch (JSONException err) {
                                if (err.getMessage() != null)
                                    Log.d(TAG, err.getMessage());

                                hideProgress();
                            }
                        }

                        uploadButton.setVisibility(View.VISIBLE);
                        hideProgress();
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null)
                    Log.d(TAG, " " + error.getMessage());

                hideProgress();
            }

        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Returns the DATA column of the first row, or null when there is no cursor, no such column or
     * no row. managedQuery ties the cursor to the activity's lifecycle.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        } else
            return null;
    }

    /**
     * Reads the ids and registers both result launchers. Registration has to happen here, before
     * the fragment starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.profileId = getArguments().getString("profile_id");
            this.albumId = getArguments().getString("album_id");
        }
        AppController.getInstance().trackScreen("Phto Fragment");

        // Without this, onCreateOptionsMenu would not be called and the delete and share items
        // would stay null.
        setHasOptionsMenu(true);                                                 // For setting Contextual Action Bar

        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                    // Any result other than RESULT_OK, such as backing out of the picker, adds
                    // nothing.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Get the URI of the selected file
                        Uri pickedImage = result.getData().getData();
                        String path = FilePathResolver.getFilePath(requireActivity(), pickedImage);
                        // A picked item that cannot be read gives no path and adds nothing.
                        if (path != null) {
                            onImageSelected(path);
                        }
                    }
            }
        });

        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isAllowed -> {
            openImagePicker(isAllowed);
        });

    }

    /**
     * Both actions stay hidden until a long press selects a photo.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);
        deleteMenuItem = menu.findItem(R.id.action_delete);
        shareMenuItem = menu.findItem(R.id.action_share);
        deleteMenuItem.setVisible(false);
        shareMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds {"itemDetail":[...]}, with one object of five keys per item in list order. An empty
     * list gives an empty array. An item whose put fails is left out of the array, because arr.put
     * comes after all its puts inside the same try.
     */
    public JSONObject buildItemDetailJson(ArrayList<PhotoItem> itemList){
        JSONObject postData = new JSONObject();

        JSONArray arr = new JSONArray();
        for (int i = 0; i < itemList.size(); i++){
            JSONObject item = new JSONObject();
            try {
                item.put("full_path", itemList.get(i).getFullImageKey());
                item.put("photo_album_id", itemList.get(i).getAlbumId());
                item.put("photo_id", itemList.get(i).getPhotoId());
                item.put("profile_id", itemList.get(i).getPersonId());
                item.put("thumb_path", itemList.get(i).getThumbKey());
                arr.put(item).toString();
            } catch (JSONException err){
                if (err.getMessage() != null)
                    Log.d(TAG, err.getMessage());
            }
        }

        try {
            postData.put("itemDetail", arr);
        } catch (JSONException err) {
            if (err.getMessage() != null)
                Log.d(TAG, err.getMessage());
        }

        return postData;
    }

    /**
     * Builds the grid, adapter and listeners, then starts the album load. The lists are recreated
     * on every call, so the adapter always points at the new photoItems.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        photoGrid = rootView.findViewById(R.id.photo_list);

        photoGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        uploadButton = rootView.findViewById(R.id.fab);

        deleteButton = rootView.findViewById(R.id.btn_delete);
        IconicsDrawable uploadIcon = new IconicsDrawable(this.getActivity()).icon(CommunityMaterial.Icon.cmd_upload)
                .color(Color.WHITE)
                .sizeDp(20);
        uploadButton.setImageDrawable(uploadIcon);

        photoItems = new ArrayList<>();
        selectedItems = new ArrayList<>();

        photoAdapter = new PhotoGridAdapter(this.getActivity(), photoItems);
        photoAdapter.setClickListener(new PhotoGridAdapter.PhotoClickListener(){
            @Override
            public void onItemClicked(int position) {
                // Passes the tapped position and the whole list to ImageDetailActivity. The
                // Serializable cast works because photoItems is an ArrayList.
                Intent photoDetail = new Intent(requireActivity(), ImageDetailActivity.class);
                photoDetail.putExtra("current_item", position);
                photoDetail.putExtra("isFromGallery", false);
                Bundle bundle = new Bundle();
                bundle.putSerializable("image_list", (Serializable)photoItems);

                photoDetail.putExtra("BUNDLE", bundle);
                requireActivity().startActivity(photoDetail);
            }

            @Override
            public void onImageClicked(int position) {

            }
        });
        photoAdapter.setActionListener(new PhotoGridAdapter.PhotoActionListener() {
            @Override
            public void onImageLongPressed(int position) {
                return;
            }

            @Override
            public void onItemLongPressed(int position) {

                uploadButton.setVisibility(View.INVISIBLE);
                deleteMenuItem.setVisible(true);
                shareMenuItem.setVisible(false);

                    selectedItems.add(photoItems.get(position));
            }

            @Override
            public void onItemDeselected(int position) {
                // Equality-based removal. Once no selection remains, the upload button comes back
                // and both actions hide.
                selectedItems.remove(photoItems.get(position));

                if (selectedItems.size() < 1){
                    deleteMenuItem.setVisible(false);
                    shareMenuItem.setVisible(false);
                    uploadButton.setVisibility(View.VISIBLE);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Acts only while the button is visible, using the current selection.
                if ((deleteButton.getVisibility() == View.VISIBLE)) {
                    JSONObject jObj = buildItemDetailJson(selectedItems);
                    deletePhotos(jObj);
                }
            }

        });
        photoGrid.setAdapter(photoAdapter);

        // Not cancelable, so the user cannot dismiss it while a delete request is pending.
        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setCancelable(false);

        userSession = AppController.getInstance().getSessionManager();
        // A profileId from the arguments takes precedence; the login profile is used only when
        // none was given.
        if (profileId == null) this.profileId = userSession.getLoginProfileId();
        // Read once for the load; uploadPhotoToServer reads them again at upload time.
        String apiKey = userSession.getLoginApiKey();
        String apiSecret = userSession.getLoginApiSecret();

        uploadButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // With permission already granted the picker opens here directly; otherwise the
                // request goes through permissionLauncher. From API 33 the permission is never
                // granted, and the picker needs none.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                ) {
                    requestStoragePermission();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    pickImageLauncher.launch(Intent.createChooser(intent, "Select Picture"));

                }
            }
        });
        // Load Album Photos
        try {
            // Runs after progressDialog and the adapter exist, because the response handlers use
            // both.
            loadAlbumPhotos(albumId, apiKey, apiSecret);
        } catch (UnsupportedEncodingException err) {
            Log.d(TAG, "" + err.getMessage());
        }
        return rootView;
    }

    /**
     * The permission result arrives in the permissionLauncher callback, which calls
     * openImagePicker.
     */
    public void requestStoragePermission() {
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Uploads photo file to server after it has successfully been uploaded to storage
     * @param photoPath:   key path that is saved on server after upload is complete
     */
    public void uploadPhotoToServer(final String photoPath){

        String apiKey = userSession.getLoginApiKey();
        String apiSecret = userSession.getLoginApiSecret();

        final String METHOD = "POST";
        long currentTime = System.currentTimeMillis();

        final long timeStamp = TimeUnit.MILLISECONDS.toSeconds(currentTime);
        // Signed params are listed in alphabetical key order: album_id, full_path, method,
        // profile_id, thumb_path, timestamp. The map in getParams() below must hold the same keys and
        // values, or the signature will not match them.
        List<Pair<String, String>> params = new ArrayList<>(6);
        params.add(new Pair<>("album_id", albumId));
        params.add(new Pair<>("full_path", photoPath));
        params.add(new Pair<>("method", METHOD));
        params.add(new Pair<>("profile_id", this.profileId));
        // uploadedThumbPath is read here for the signature and again when getParams() builds its map, so
        // it must not change in between.
        params.add(new Pair<>("thumb_path", this.uploadedThumbPath));
        params.add(new Pair<>("timestamp", timeStamp + ""));
        String signatureData = RequestUtil.buildQueryString(params);
        String signature = "";
        // Now calculate signature
        try {
            signature = RequestUtil.hmacSha256(apiSecret, signatureData);
        } catch (InvalidKeyException e) {
            Log.d(TAG, e.getMessage() + "");
        } catch (SignatureException e) {
            Log.d(TAG, e.getMessage() + "");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() + "");
        }
        final String finalSignature = signature;
        final String accept = "application/json";

        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiConstants.ADD_PHOTO_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // As in loadAlbumPhotos, a missing "error" key throws here, and the
                            // catch holds the normal success handling.
                            String err = jObj.getString("error");

                            JSONObject errObj = new JSONObject(err);

                            String msg = errObj.getString("message");

                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            photoAdapter.onUploadFinished(photoPath, 0);


                        } catch (JSONException err) {

                            if (response != null) {
                                try {

                                    // Check the status field of the response

                                    JSONObject jObj = new JSONObject(response);
                                    String status = jObj.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        // A success status without data.photo_id throws into the
                                        // catch below and is treated as a failed upload.
                                        JSONObject msgObj = jObj.getJSONObject("data");
                                        int photoId = msgObj.getInt("photo_id");
                                        Toast.makeText(requireActivity(),
                                                "Photo Uploaded Successfully", Toast.LENGTH_SHORT)
                                                .show();
                                        photoAdapter.onUploadFinished(photoPath, photoId);
                                    }
                                    else {
                                        Toast.makeText(requireActivity(), "Photo Not Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                        photoAdapter.onUploadFinished(photoPath, 0);
                                    }

                                } catch (Exception err1) {
                                    if (err1.getMessage() != null)
                                        Log.d(TAG, err1.getMessage());
                                    Toast.makeText(requireActivity(), "Photo Not Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                    photoAdapter.onUploadFinished(photoPath, 0);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the network-error path hides the dialog here; the response paths leave it
                // as it is.
                hideProgress();

                VolleyLog.d(TAG, "Error: " + error.getMessage());
                photoAdapter.onUploadFinished(photoPath, 0);
            }

        })
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("album_id", albumId);
                params.put("full_path", photoPath);
                // The literal matches METHOD, which was signed, so it must stay "POST".
                params.put("method", "POST");
                params.put("profile_id", profileId);
                params.put("thumb_path", uploadedThumbPath);
                params.put("timestamp", timeStamp + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", timeStamp + "");
                headers.put("Accept", accept);
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", finalSignature);
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * Uploading an image in two parts, thumbnail file, full size file both will call this method but with different params.
     * @param imageFile: File could either be thumbnail or full size Image
     * @param isThumbnail: flag to write isThumbnail or full size image to server
     */
    public void uploadImageFile (File imageFile, Boolean isThumbnail){

        // The extension keeps its dot, so "/x/pic.png" gives ".png". A file name with no dot
        // gives no extension.
        String extension = FilePathResolver.extensionOf(this.currentImagePath);

        String timeStamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        String randomString =  RequestUtil.randomString(10);

        if (isThumbnail){
            SpacesUploader spacesUploader = new SpacesUploader();
            this.thumbFileName = "tn100_" + timeStamp + randomString + ".jpg";
            String path = "photos/" + profileId + "/" +  this.thumbFileName;
            // Set before the upload starts, so the later full-image callback signs this key even
            // while the thumbnail upload is still running.
            this.uploadedThumbPath = path;
            spacesUploader.uploadFile(imageFile, path, requireActivity());
        } else {

            this.uploadFileName = "IMG_" + timeStamp + randomString + extension;
            String path = "photos/" + profileId + "/" + uploadFileName;
            this.uploadedFullPath = path;
            // Only the full-image uploader gets the adapter and a callback. The thumbnail upload
            // triggers no server call.
            SpacesUploader spacesUploader = new SpacesUploader(photoAdapter, true, new PhotoFragment.UploadCallback() {
                public void onSuccess() {
                    // Reads the field when the upload finishes, so a full upload started later in
                    // between changes which key is sent.
                    uploadPhotoToServer(uploadedFullPath);
                }
            });
            spacesUploader.uploadFile(imageFile, path, requireActivity());
        }
    }

    /**
     * The name is the text after the last "/", so "/storage/pics/cat.jpg" gives "cat.jpg". With no
     * slash, lastIndexOf gives -1 and the whole path is used.
     */
    public void onImageSelected(String path){

        // Must be set before the task runs, because onPostExecute uploads the file named by this
        // field.
        currentImagePath = path;
        String imageName = path.substring(path.lastIndexOf("/") + 1);

        addPendingPhoto(path, imageName);

        new ThumbnailTask().execute(path);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            // Sends the delete request, then removes the items from the grid at once without
            // waiting for the response. A failed request therefore still removes them from view.
            case R.id.action_delete:
                JSONObject jObj = buildItemDetailJson(selectedItems);
                deletePhotos(jObj);
                for (int i = 0; i < selectedItems.size(); i++) {
                    PhotoItem item1 = selectedItems.get(i);

                    int itemPos = selectedItems.indexOf(item1);


                    photoItems.remove(item1);
                }
                selectedItems.clear();
                photoGrid.removeAllViews();
                photoAdapter.notifyDataSetChanged();

                shareMenuItem.setVisible(false);
                deleteMenuItem.setVisible(false);
                Toast.makeText(getActivity(), "Delete Button Pressed", Toast.LENGTH_SHORT).show();

                return true;
            // Share only shows a toast.
            case R.id.action_share:
                Toast.makeText(getActivity(), "Share Button Pressed", Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns false only when the container holds a HomeFragment whose own handleBackPressed
     * returns false. Otherwise the album list for this profile replaces the container and true is
     * returned. If that throws, a new HomeFragment replaces the container instead, and true is
     * still returned.
     */
    @Override
    public boolean handleBackPressed() {
        PhotoAlbumFragment mPhotoAlbumFragment;

        try {
            mPhotoAlbumFragment = PhotoAlbumFragment.newInstance(this.profileId);
            FragmentManager manager = getActivity().getSupportFragmentManager();
            Fragment fragment = manager.findFragmentById(R.id.fragment_container);
            if (fragment != null && fragment instanceof HomeFragment) {
                if (((HomeFragment) fragment).handleBackPressed()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                FragmentTransaction transaction = manager.beginTransaction();
                // Set before replace, so the transaction uses these animations.
                transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);

                transaction.replace(R.id.fragment_container, mPhotoAlbumFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();

                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Photo Albums");
                } catch (Exception err) {
                    Log.d(TAG, err.getMessage());
                }

                return true;

            }

        } catch (Exception err) {

            try {
                HomeFragment homeFragment = new HomeFragment();

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, homeFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
                return true;
            } catch (Exception e) {
                Log.v(TAG, "Exception starting home fragment in familymember fragment" + e.getMessage());
                return true;
            }
        }
    }


    /**
     * Listener type passed to the full-image SpacesUploader; its onSuccess starts
     * uploadPhotoToServer.
     */
    public interface UploadCallback extends SpacesUploader.UploadListener {
        /**
         * Callback so that listener can know when the image is uploaded
         */
        void onSuccess();
    }

}
