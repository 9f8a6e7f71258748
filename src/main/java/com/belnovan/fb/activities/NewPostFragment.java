/*
 * Lets a user write a post with at most one image or video, uploads the media to storage, then
 * sends a signed request that creates the post and returns to a wall fragment. The pick button,
 * after a storage permission check below API 33, opens the picker. Its callback checks type and
 * size, reads a video's duration, and passes the choice to setSelectedMedia, which shows a preview
 * and saves a video thumbnail. The post button calls submitPost, which either creates a text post
 * at once or calls uploadMedia. uploadMedia's listener calls createPost with the stored object
 * paths. Fields set while picking (mediaPath, isVideo, fileSizeKb, mediaDuration, thumbnailFile)
 * are read later by the upload.
 */
package com.belnovan.fb.activities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.app.AppController;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.textfield.TextInputLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import androidx.activity.result.contract.ActivityResultContracts;

import app.net.FilePathResolver;
import app.net.ImageResizer;
import app.net.PermissionStore;
import app.net.RequestUtil;
import app.net.SpacesUploader;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPostFragment extends BackHandledFragment {

    /**
     * The listener given to the main media upload. uploadMedia puts the createPost call in
     * onSuccess, so the post is only created after that upload reports success.
     */
    public interface UploadSuccessListener extends SpacesUploader.UploadListener {
        void onSuccess();
    }
    /**
     * JPEG thumbnail written by setSelectedMedia for a picked video and uploaded by uploadMedia's
     * video branch. It is null if writing failed.
     */
    private java.io.File thumbnailFile;
    private String requestTag = "req_post_create";
    private ProgressDialog progressDialog;
    /**
     * Set together with mediaPath, by setSelectedMedia or by the gallery-shared path in
     * onCreateView. uploadMedia unboxes it, and createPost reads it only when a media URL is
     * present.
     */
    private Boolean isVideo;
    /**
     * Holds "minutes:seconds" for a picked video and stays empty for images and text posts. It is
     * sent as media_duration.
     */
    private String mediaDuration = "";

    private Boolean isImageSharedFromGallery;
    /**
     * Set only when an image is picked, by integer division of the byte size. uploadMedia resizes
     * the image when this is over 300. It stays 0 for an image shared from the gallery, so that
     * image is never resized.
     */
    private long fileSizeKb;

    /**
     * Receives the result of storagePermissionLauncher. If the permission is granted, the picker
     * opens. If not, and the stored flag for the permission is true, the flag is cleared and the
     * permission is asked for once more. Any later denial, with the flag now false, shows a dialog
     * that leads to the app's settings page.
     */
    private void openGallery(Boolean isGranted) {

        if (isGranted) {
            Intent intent = new Intent(Intent.ACTION_PICK);

            //we are filtering to get only videos and photos using the types
            intent.setType("image/*,video/*");

            pickMediaLauncher.launch(Intent.createChooser(intent, "Select Picture"));
        } else {

            if (PermissionStore.getPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                PermissionStore.putPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Permission Required")
                        .setMessage("This permission is disabled permanently. Go to app settings and manually provide required permission to send or receive photos")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Opens the details settings page of the package named by
                                // ProfileActivity.packageName.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ProfileActivity.packageName, null));

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);


                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }


        }
    }

    /**
     * The gallery flag is not put in the bundle, so getBoolean in onCreate returns false and the
     * user picks media through the button.
     */
    public static NewPostFragment newInstance(String param1) {
        NewPostFragment fragment = new NewPostFragment();
        Bundle args = new Bundle();
        args.putString("profile_id", param1);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These keys must match the ones onCreate reads, character for character, or the values come
     * back as null or false.
     */
    public static NewPostFragment newInstanceFromGallery(String param1, String imageUrl, Boolean isSharedFromGallery) {
        NewPostFragment fragment = new NewPostFragment();
        Bundle args = new Bundle();
        args.putString("profile_id", param1);
        args.putBoolean("IsImageSharedFromGallary", isSharedFromGallery);
        args.putString("selected_image_url", imageUrl);

        fragment.setArguments(args);
        return fragment;
    }

    private String selectedImageUrl;

    /**
     * Turns a stored object path into a presigned URL. It is used here only to load the avatar.
     */
    private String encodeUrl(String path) {

        SpacesUploader uploader = new SpacesUploader();
        return uploader.getPresignedUrl(path).toString();
    }

    private RoundedImageView avatarImage;

    private TextView nameView;

    private EditText textInput;

    private Button postButton, pickButton;

    private LoginPreferences userSession;

    private ImageView previewImage;

    private DonutProgress progressView;

    /**
     * Registered in onCreate. Its result goes to openGallery.
     */
    ActivityResultLauncher<String> storagePermissionLauncher;

    /**
     * Registered in onCreate. Its callback validates the picked item and passes it to
     * setSelectedMedia.
     */
    ActivityResultLauncher<Intent> pickMediaLauncher;

    private String mediaPath;

    private FrameLayout previewContainer;

    private FamilyDatabaseHelper profileCache;
    /**
     * Profile id from the arguments. If it is null, onCreateView falls back to the logged-in
     * profile id. It is used in object paths, post parameters and the wall fragment shown
     * afterwards.
     */
    private String postedBy;

    private Uri selectedUri;


    /**
     * Sends the create request. mediaUrl and thumbnailUrl are object paths from uploadMedia, or ""
     * for a text post. The type is "text" unless mediaUrl is non-empty, and only then is isVideo
     * read. For example, "photos/7/IMG_1.jpg" with isVideo false gives "image".
     */
    private void createPost(String mediaUrl, String thumbnailUrl) {

        String apiKey = userSession.getLoginApiKey();
        String apiSecret = userSession.getLoginApiSecret();
        String albumId = userSession.getProfilePostsAlbumId();
        String libraryId = userSession.getProfilePostsLibraryId();
        String duration = mediaDuration;
        final long mytimestamp = System.currentTimeMillis();
        // Whole seconds, for example 12345678 ms gives 12345. The same value is signed, sent in
        // the form and sent as a header.
        final long timestamp = TimeUnit.MILLISECONDS.toSeconds(mytimestamp);
        String text = textInput.getText().toString().trim();

        String postType = "text";

        if (mediaUrl != null && !mediaUrl.equals("")) {
            if (isVideo) {
                postType = "video";
            } else {
                postType = "image";
            }
        }


        // The signed query string is built from this list in this key order. The form map in getParams()
        // carries the same values.
        List<Pair<String, String>> params = new ArrayList<>(7);
        params.add(new Pair<String, String>("album_id", albumId));
        params.add(new Pair<String, String>("library_id", libraryId));
        params.add(new Pair<String, String>("media_duration", duration));
        params.add(new Pair<String, String>("media_url", mediaUrl));
        params.add(new Pair<String, String>("method", "POST"));
        params.add(new Pair<String, String>("post_type", postType));
        params.add(new Pair<String, String>("posted_by", postedBy));
        params.add(new Pair<String, String>("text", text));
        params.add(new Pair<String, String>("thumbnail_url", thumbnailUrl));
        params.add(new Pair<String, String>("timestamp", timestamp + ""));

        // The HMAC covers exactly this string. Any change to the keys, their order or their values
        // must also be made in getParams, so the form carries the values that were signed.
        String body = RequestUtil.buildQueryString(params);

        String signature = "";

        // If signing throws, signature stays "" and the request is still sent, with that empty
        // value in the signature header.
        try {
            signature = RequestUtil.hmacSha256(apiSecret, body);
        } catch (InvalidKeyException e) {
            Log.d("NewPostFragment", e.getMessage() + "");
        } catch (SignatureException e) {
            Log.d("NewPostFragment", e.getMessage() + "");
        } catch (Exception e) {
            Log.d("NewPostFragment", e.getMessage() + "");
        }

        // The anonymous request class can only capture effectively final locals. postType is
        // reassigned above, so copies are taken here.
        String typeValue = postType;
        String signatureValue = signature;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.service.example/api/v1/posts/add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {

                    hideKeyboard();

                    if (response != null) {


                        try {
                            // A body with an "error" member whose value parses as a JSON object
                            // shows that object's message. Otherwise getString or the parse throws
                            // JSONException, and the catch reads "status" instead.
                            JSONObject jObject = new JSONObject(response);


                            JSONObject error = new JSONObject(jObject.getString("error"));

                            String errorMessage = error.getString("message");
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            try {

                                JSONObject result = new JSONObject(response);

                                String status = result.getString("status");

                                // For an image post two toasts appear, the photo one and then the
                                // general one.
                                if (status.equalsIgnoreCase("success")) {

                                        if (typeValue.equals("image")) {
                                            Toast.makeText(getContext(), "Photo post created Successfully", Toast.LENGTH_SHORT).show();
                                        }
                                        Toast.makeText(getActivity(), "Post created successfully!", Toast.LENGTH_LONG).show();

                                } else {
                                    // The post button is shown again only on a non-success status.
                                    // After success it stays hidden while the fragment is replaced
                                    // below.
                                    postButton.setVisibility(View.VISIBLE);

                                    Toast.makeText(getActivity(), "Post creation failed!", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception ex) {
                                Log.d("NewPostFragment", ex.getMessage() + "");
                            }
                        }

                        // Runs for any non-null response, whichever branch ran above. The current
                        // container fragment is removed, and executePendingTransactions finishes
                        // that removal before a wall fragment for postedBy is added.
                        try {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                            Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);

                            if (currentFragment != null) {

                                FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
                                removeTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                removeTransaction.remove(currentFragment);
                                removeTransaction.commit();
                                fragmentManager.executePendingTransactions();
                            }


                            FamilyWallFragment fragment = FamilyWallFragment.newInstance(postedBy);

                            FragmentTransaction transaction = fragmentManager.beginTransaction();

                            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                            transaction.replace(R.id.fragment_container, fragment);

                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                            transaction.commit();

                            // The cast assumes the host is an AppCompatActivity with an action
                            // bar. If the title cannot be set, the error is only logged.
                            try {
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Posts");


                            } catch (Exception xx) {
                                Log.d("NewPostFragment", xx.getMessage() + "");
                            }
                        } catch (Exception ee) {
                            Log.d("NewPostFragment", ee.getMessage() + "");
                        }
                    }
                } catch (Exception e) {
                    // Catches any other failure here, such as getActivity() returning null after
                    // the fragment is detached, and only logs it.
                    String message = e.getMessage();

                    Log.d("NewPostFragment", message + "");
                }
                // Hidden after the response is handled, whatever the outcome.
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();

                Log.d("NewPostFragment", "Error: " + error.getMessage());
                // submitPost hid the button before uploading, so showing it here lets the user try
                // again after a network error.
                postButton.setVisibility(View.VISIBLE);

                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("album_id", albumId);
                params.put("library_id", libraryId);
                params.put("media_duration", duration);
                params.put("media_url", mediaUrl);
                params.put("method", "POST");
                params.put("post_type", typeValue);
                params.put("posted_by", postedBy);
                params.put("text", text);
                params.put("thumbnail_url", thumbnailUrl);
                params.put("timestamp", timestamp + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("timestamp", timestamp + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", signatureValue);

                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().
                addToRequestQueue(strReq);


    }

    /**
     * Both launchers are registered here because AndroidX requires registerForActivityResult
     * before the fragment is started. They exist only when arguments are present, as they are for
     * both factories.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.getInstance().trackScreen("New Post Fragment");


        if (getArguments() != null) {
            postedBy = getArguments().getString("profile_id");

            selectedImageUrl = getArguments().getString("selected_image_url");

            isImageSharedFromGallery = getArguments().getBoolean("IsImageSharedFromGallary");

            pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {


                            // Only RESULT_OK is handled, so a cancelled pick leaves the earlier
                            // selection as it was.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent resultIntent = result.getData();

                                //the selected media URI
                                Uri pickedUri = resultIntent.getData();

                                selectedUri = pickedUri;

                                // Resolves a filesystem path from the content URI. uploadMedia
                                // later reads the file at this path.
                                String selectedImagePath = FilePathResolver.getFilePath(getActivity(), pickedUri);

                                // The MIME type chooses the branch. A type containing neither
                                // "video" nor "image" selects nothing.
                                String type = getActivity().getContentResolver().getType(pickedUri);

                                long fileSizeInBytes = getFileSize(pickedUri);

                                // The MB size uses integer division, so it rounds down. For
                                // example, 21915238 bytes gives 20 and is accepted, while 22020096
                                // bytes gives 21 and is rejected.
                                if (type.contains("video")) {
                                    //file size in MB

                                    long fileSizeInMB = fileSizeInBytes / (1024 * 1024);


                                    if (fileSizeInMB > 20) {
                                        Toast.makeText(getContext(), "Can't upload video is too big", Toast.LENGTH_LONG).show();

                                        pickButton.setVisibility(View.VISIBLE);

                                    } else {

                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        retriever.setDataSource(getContext(), pickedUri);
                                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        // The duration comes in milliseconds. For example, 125400
                                        // ms gives 125 s, then 2 minutes and 5 seconds, then
                                        // "2:5". Seconds are not zero-padded.
                                        long videoDuration = Long.parseLong(time);

                                        videoDuration = videoDuration / 1000;

                                        long minutes = videoDuration / 60;

                                        long seconds = videoDuration % 60;

                                        time = minutes + ":" + seconds;
                                        // release() declares IOException since API 29.
                                        try {
                                            retriever.release();
                                        } catch (IOException e) {
                                            Log.d("NewPostFragment", e.getMessage() + "");
                                        }


                                        setSelectedMedia(selectedImagePath, true, pickedUri, time);
                                    }
                                } else if (type.contains("image")) {

                                    // For example, 450000 bytes gives 439 KB, which is over 300,
                                    // so uploadMedia will upload a resized thumbnail.
                                    fileSizeKb = fileSizeInBytes / (1024);

                                    setSelectedMedia(selectedImagePath, false, pickedUri, "");

                                }
                            }
                        }
                    }
            );

            NewPostFragment fragment = this;
            // Forwards the granted flag to openGallery.
            storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> fragment.openGallery(isGranted));
        }
    }

    /**
     * The result arrives in openGallery through the launcher registered in onCreate.
     */
    public void requestStoragePermission() {


        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes the bitmap as a full-quality JPEG named fileName plus ".jpg" in the app's internal
     * files directory. Calls with the same name overwrite the same file. Returns null if writing
     * throws.
     */
    private File saveBitmapToFile(Bitmap bm, String fileName) {

        //getting the internal storage directory
        File mainDirectory = getContext().getFilesDir();

        //creating the destination file to store bitmap as file
        File newFile = new File(mainDirectory, fileName + ".jpg");

        try {

            //outputstream to write file
            OutputStream outputStream = null;
            outputStream = new FileOutputStream(newFile);

            //compressing bitmap to jpeg with 100% quality
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            //clearing the stream
            outputStream.flush();

            //closing the stream
            outputStream.close();

            return newFile;

        } catch (Exception e) {
            String TAG = getClass().getSimpleName();
            Log.e(TAG, "Error writing bitmap", e);
        }

        return null;
    }

    /**
     * Reads the OpenableColumns.SIZE value, in bytes, from the first row the content resolver
     * returns for the URI.
     */
    private long getFileSize(Uri selectedUri) {

        Cursor returnCursor = getContext().getContentResolver().query(selectedUri, null, null, null, null);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        long size = returnCursor.getLong(sizeIndex);
        returnCursor.close();
        return size;
    }

    /**
     * Records the path and media type that uploadMedia will use. A video gets a MINI_KIND
     * thumbnail from its file path, which is saved to thumbnailFile and shown. An image is shown
     * through Glide. Either way the pick button is hidden, so a post carries one media item.
     */
    public void setSelectedMedia(String path, Boolean isVideo, Uri uri, String duration) {
        mediaPath = path;
        this.isVideo = isVideo;
        //basically preview

        if (isVideo) {
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);

            mediaDuration = duration;

            thumbnailFile = saveBitmapToFile(thumbnail, "tempThumb");

            previewImage.setImageBitmap(thumbnail);

            previewContainer.setVisibility(View.VISIBLE);

            pickButton.setVisibility(View.INVISIBLE);
        } else {

            try {
                Glide.with(getActivity())
                        .asBitmap()
                        .load(new File(path))

                        .centerInside()

                        .into(previewImage);

                previewContainer.setVisibility(View.VISIBLE);

                pickButton.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.d("NewPostFragment", e.getMessage());
                }
            }
        }
    }

    /**
     * Uploads selected file to Cloud storage
     */
    public void uploadMedia(String path) {

        // The seconds timestamp plus a 10-character random string makes a name shared by the main
        // object and its thumbnail.
        final long mytimestamp = System.currentTimeMillis();
        final long timestamp = TimeUnit.MILLISECONDS.toSeconds(mytimestamp);
        String randomString = RequestUtil.randomString(10);

        if (path == null) {
            Toast.makeText(getActivity(), "Please select a file to upload", Toast.LENGTH_LONG).show();
            return;
        }


        if (!isVideo) {



            // The extension includes the dot. A file name with no dot gives no extension.
            String fileExtension = FilePathResolver.extensionOf(path);

            // For example, timestamp 12345, random string "abcdefghij" and extension ".png" give
            // "IMG_12345abcdefghij.png" under photos/<postedBy>/.
            String fileName = "IMG_" +timestamp+ randomString+ fileExtension;

            final String photoPath = "photos/" + postedBy + "/" + fileName;

            String thumbFileName = "IMG_" +timestamp + randomString + ".jpg";

            String thumbnailPath = "photos/" + postedBy +  "/thumbnail/" + thumbFileName;

            String photoUrl = path;

            java.io.File file;

            //if file is larger than 300KB
            if(fileSizeKb > 300){

                // Images over 300 KB are compressed by ImageResizer with 600 by 600 limits and
                // uploaded as the thumbnail. This upload has no listener, and createPost does not
                // wait for it.
                String resizedFilePath;
                ImageResizer newUtility = new ImageResizer(getContext());
                resizedFilePath = newUtility.compressImage(photoUrl, 600.0f, 600.0f);


                file = new java.io.File(resizedFilePath);

                SpacesUploader newUploader = new SpacesUploader();

                newUploader.uploadFile(file, thumbnailPath, getContext());

            }else{


                // Small images use the full photo's path as their thumbnail path.
                thumbnailPath = photoPath; // for defaults

            }

            String thumbUrl = thumbnailPath;

            // The post is created only from this callback, after the main photo upload succeeds,
            // using the object paths and not local files.
            NewPostFragment.UploadSuccessListener listener = new NewPostFragment.UploadSuccessListener() {
                @Override
                public void onSuccess() {
                    createPost(photoPath,thumbUrl);
                }
            };

            // From here file is the original picked image again, not the resized copy.
            file = new java.io.File(photoUrl);

            // The main upload gets the progress view and the success listener. The thumbnail
            // uploader above gets neither.
            SpacesUploader uploader = new SpacesUploader(progressView,false,listener);

            uploader.uploadFile(file, photoPath, getContext());

        } else if (isVideo) {

            //when video is chosen
            String thumbFileName = "VID_" +timestamp + randomString + ".jpg";

            String photoUrl = path;

            String videoThumbnailPath = "videos/" + postedBy +  "/thumbnail/" + thumbFileName;

            SpacesUploader thumbUploader = new SpacesUploader();

            // Uploads the thumbnail saved by setSelectedMedia. Like the image thumbnail, it is not
            // waited for before createPost.
            thumbUploader.uploadFile(thumbnailFile, videoThumbnailPath, getContext());

            // The object name always ends in ".mp4", whatever the picked file's own extension is.
            String fileExtension = ".mp4";

            String videoFileName = "VID_" + timestamp + randomString + fileExtension;

            String videoPath = "videos/" + postedBy + "/" + videoFileName;



            NewPostFragment.UploadSuccessListener listener = new NewPostFragment.UploadSuccessListener() {
                @Override
                public void onSuccess() {
                    createPost(videoPath,videoThumbnailPath);
                }
            };

            SpacesUploader uploader = new SpacesUploader(progressView,false,listener);

            java.io.File videoFile = new java.io.File(photoUrl);

            uploader.uploadFile(videoFile, videoPath, getContext());

        }

    }

    /**
     * Hides the soft keyboard through the focused view's window token. Does nothing when no view
     * has focus.
     */
    public void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * No media means a text-only post, which needs non-blank trimmed text. With media, the post
     * button stays hidden until a failure status or a network error shows it again.
     */
    public void submitPost(String privacy) throws UnsupportedEncodingException, URISyntaxException {

        if(mediaPath == null || mediaPath.equals("")){

            // The trimmed text must be non-empty. Only then is a text post sent, with empty media
            // and thumbnail paths.
            if(!textInput.getText().toString().trim().equals("") && textInput.getText().toString().trim() != null) {

                createPost("","");
            }else{

                Toast.makeText(getContext(), "Write something to post", Toast.LENGTH_SHORT).show();
            }
        }else {
            // Hides the post button so the same media cannot be submitted twice while the upload
            // runs.
            progressView.setVisibility(View.VISIBLE);
            postButton.setVisibility(View.INVISIBLE);
            uploadMedia(mediaPath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_new_post, container, false);


        // Cached profile data supplies the display name and the avatar path for postedBy.
        profileCache = AppController.getInstance().getSyncManager();

        String userName = profileCache.getFullName(postedBy);

        avatarImage = rootView.findViewById(R.id.post_dp);

        nameView = rootView.findViewById(R.id.usernameTextView);
        nameView.setText(userName);

        postButton = rootView.findViewById(R.id.btnPost);

        previewContainer = rootView.findViewById(R.id.imagePreviewHolder);

        previewImage = rootView.findViewById(R.id.mediaPreview);

        progressView = rootView.findViewById(R.id.donut_progress);

        textInput = rootView.findViewById(R.id.editTextStatus);

        TextInputLayout lay = rootView.findViewById(R.id.textLayaout);

        pickButton = rootView.findViewById(R.id.addMedia);

        // A shared gallery image skips setSelectedMedia and sets mediaPath and isVideo directly.
        // The pick button is removed, so the shared image cannot be replaced.
        if(isImageSharedFromGallery) {
            pickButton.setVisibility(View.GONE);

            try {

                isVideo = false;
                mediaPath = selectedImageUrl;

                Glide.with(getActivity())
                        .asBitmap()
                        .load(new File(selectedImageUrl))

                        .centerInside()

                        .into(previewImage);

                previewContainer.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.d("NewPostFragment", "WWWWWWException" + e.getMessage());
                }
            }
        }
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below API 33 the picker opens only after WRITE_EXTERNAL_STORAGE is granted.
                // Otherwise the request goes through the launcher and openGallery. From API 33 the
                // permission is never granted, and the picker needs none.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestStoragePermission();
                } else {

                    //code to select image from gallery and listen to the result
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    //we are filtering to get only videos and photos using the types
                    intent.setType("image/*,video/*");

                    pickMediaLauncher.launch(Intent.createChooser(intent, "Select Picture"));
                }
            }
        });

        // createPost reads the key, secret and album ids from this session, so posting depends on
        // onCreateView having run.
        userSession = AppController.getInstance().getSessionManager();

        // The avatar is looked up before postedBy falls back to the login id, so a null postedBy
        // is looked up as null here. An empty result then falls back to the login image.
        String avatarUrl = profileCache.getProfileImageUrl(postedBy);

        if (postedBy == null) {
            postedBy = userSession.getLoginProfileId();
        }

        if (avatarUrl == null || avatarUrl.equals("")) {
            avatarUrl = userSession.getLoginImageProfileUrl();
        }

        String apiKey, apiSecret;

        apiKey = userSession.getLoginApiKey();

        apiSecret = userSession.getLoginApiSecret();

        // submitPost is always called with an empty privacy string.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    submitPost("");

                } catch (UnsupportedEncodingException e) {
                    Log.d("NewPostFragment", e.getMessage() + "");
                } catch (java.net.URISyntaxException e) {
                    Log.d("NewPostFragment", e.getMessage() + "");
                } catch (IOException XE) {
                    Log.d("NewPostFragment", XE.getMessage());

                }
            }
        });

        // Not cancelable. hideProgressDialog dismisses it only if it is showing.
        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setCancelable(false);

        try {

            if (avatarUrl != null && !avatarUrl.equals("")) {

                // Avatar paths are stored object paths, so Glide loads them through a presigned
                // URL.
                Glide.with(getActivity())
                        .asBitmap()
                        .load(encodeUrl(avatarUrl))
                        .into(avatarImage);
            } else {
                avatarImage.setImageResource(R.drawable.ic_account_box_black_48dp);
            }

        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("NewPostFragment", e.getMessage());
            }
        }

        return rootView;
    }


    private void hideProgressDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean handleBackPressed() {

        // Cancels the queued requests under requestTag. Then, as after a successful post, removes
        // the current container fragment and puts a wall fragment for postedBy in its place.
        // Always returns true.
        AppController.getInstance().cancelPendingRequests(requestTag);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (currentFragment != null) {
            FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
            removeTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            removeTransaction.remove(currentFragment);
            removeTransaction.commit();
            fragmentManager.executePendingTransactions();
        }

        FamilyWallFragment fragment = FamilyWallFragment.newInstance(postedBy);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        transaction.replace(R.id.fragment_container, fragment);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.commit();

        return true;
    }
}
