/*
 * Shows the videos of one library in a three-column grid, uploads a video the user picks, and
 * deletes the videos the user selects. Opening the view sends a signed POST for the list, and
 * parseVideoList fills videoItems, which is the same list object the grid adapter holds. Picking a
 * video sets mimeType first. A placeholder item is then added and ThumbnailTask makes a thumbnail
 * in the background. Its onPostExecute uploads the thumbnail, which sets remoteThumbPath, and then
 * the video, whose success callback calls uploadVideo to register the storage key. Long presses
 * fill selectedItems, and delete requests are built from that list.
 */
package com.belnovan.fb.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import config.ApiConstants;

import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.VideoGridAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.model.VideoItem;
import com.github.clans.fab.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import com.mikepenz.iconics.IconicsDrawable;

import belnovan.database.LoginPreferences;

import app.net.FilePathResolver;
import app.net.PermissionStore;
import app.net.RequestUtil;
import app.net.SpacesUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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

/**
 * Depends on BackHandledFragment for handleBackPressed; the fields below carry state between the
 * picker callback, the background thumbnail task and the Volley callbacks, all of which run on the
 * main thread except doInBackground.
 */
public class VideoFragment extends BackHandledFragment {

    /**
     * Set from getContext() in onCreateView; saveBitmapAsJpeg and the storage uploads use it, so
     * both need the view to have been created first.
     */
    Context context;
    private EmptyRecyclerView videoList;
    private VideoGridAdapter videoAdapter;
    private FloatingActionButton uploadButton, deleteButton;
    private ProgressDialog progressDialog;
    private View rootView;
    private LoginPreferences userSession;
    /**
     * Both come from the arguments; profileId falls back to the logged-in profile in onCreateView
     * when no argument was given.
     */
    private String profileId;
    /**
     * Kept as a string but parsed with Integer.parseInt in addLocalVideo, so it must hold a
     * decimal integer or adding a picked video throws NumberFormatException.
     */
    private String libraryId;
    /**
     * Hold values for the most recent selection only: onVideoSelected sets mimeType,
     * uploadToStorage sets the names and keys, and uploadVideo reads remoteThumbPath, so each new
     * selection overwrites them.
     */
    private String thumbFileName, videoFileName, remoteThumbPath, remoteVideoPath,mimeType;
    /**
     * The adapter receives this exact list in onCreateView, so every add or remove here must be
     * followed by a notify call for the grid to match.
     */
    private List<VideoItem> videoItems;
    /**
     * Filled by long presses and emptied by the delete paths; items are matched by object in
     * remove(Object), not by id.
     */
    private ArrayList<VideoItem> selectedItems;
    /**
     * Stay null until onCreateOptionsMenu runs; the selection listeners and the delete action call
     * setVisible on them.
     */
    private MenuItem deleteMenuItem, shareMenuItem;
    /**
     * Both launchers are registered in onCreate, because AndroidX accepts
     * registerForActivityResult only before the fragment reaches STARTED.
     */
    ActivityResultLauncher<Intent> videoPickerLauncher;
    ActivityResultLauncher<String> permissionLauncher;


    /**
     * The two argument keys written here are the ones onCreate reads back; both ids travel as
     * strings.
     */
    public static VideoFragment newInstance(String profileId, String libraryId) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("profile_id", profileId);
        args.putString("library_id", libraryId);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Appends a placeholder with video id 0 and no upload yet, so the grid shows the pick before
     * any network call. With four items already in the list, the new one lands at index 4, which
     * is the position passed to notifyItemInserted.
     */
    private void addLocalVideo(String videoUri, String videoTitle) {
        VideoItem vi = new VideoItem();
        vi.setLibraryId(Integer.parseInt(libraryId));
        vi.setVideoId(0);
        vi.setIsLocalVideo(true);
        vi.setPersonId(profileId);
        vi.setLocalPath(videoUri);
        vi.setTitle(videoTitle);
        vi.setIsUploaded(false);
        videoItems.add(vi);
        // clear the adapter's shared item state before the new item is shown
        VideoGridAdapter.currentProgress = null;
        videoAdapter.notifyItemInserted(videoItems.size() - 1);
    }

    /**
     * Writes the bitmap at quality 100 into the app's private files directory as name plus ".jpg",
     * for example tempThumb.jpg. A later call with the same name replaces the file. Any failure,
     * including a null bitmap, is logged and returns null instead of throwing.
     */
    private File saveBitmapAsJpeg(Bitmap bitmap, String name) {
        File dir = context.getFilesDir();
        File file = new File(dir, name+".jpg");
        // try-with-resources closes the stream whether or not compress succeeds.
        try (OutputStream fout = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
        }
        catch (Exception e)  {
            Log.e(getClass().getSimpleName(),"Error writing bitmap", e);
            file = null;
        }
        return file;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        AppController.getInstance().trackScreen("Video Fragment");

        // Arguments are null when the fragment was made without newInstance; both ids then stay
        // null here.
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
            libraryId = getArguments().getString("library_id");
        }

        // Without this call onCreateOptionsMenu is never invoked and the two menu items stay null.
        setHasOptionsMenu(true);
        videoPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled pick returns another result code and nothing is added.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            Uri videoUri = data.getData();
                            // The file path, the MediaStore thumbnail and the MIME type are all
                            // derived from the same content Uri the picker returned.
                            String videoPath = FilePathResolver.getFilePath(requireActivity(), videoUri);
                            Bitmap videoThumbnail = getVideoThumbnail(videoUri);
                            String videoMediaType = getMimeType(videoUri);
                            // A picked video that cannot be read gives no path and adds nothing.
                            if (videoPath != null) {
                                onVideoSelected(videoPath,videoMediaType,videoThumbnail);
                            }
                        }
                    }
                }
        );

        // The grant result goes straight to pickVideoOrRequestPermission, which opens the picker
        // when granted.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> pickVideoOrRequestPermission(isGranted)
        );

    }
    /**
     * ContentUris.parseId reads the Uri's last path segment as a numeric id, and a non-numeric
     * segment throws. That exception, like any other failure here, is logged and the method
     * returns null.
     */
    public Bitmap getVideoThumbnail(Uri videoUri){
        Bitmap videoThumb = null;

        try{
            videoThumb = MediaStore.Video.Thumbnails.getThumbnail( requireActivity().getContentResolver(), ContentUris.parseId(videoUri),MediaStore.Video.Thumbnails.MICRO_KIND,null);

        }catch(Exception e){
           Log.d("VideoFragment","Bitmap for the video could not be fetched..."+e.getMessage());
        }
        return videoThumb;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        // Both actions start hidden and appear only once a long press starts a selection.
        deleteMenuItem = menu.findItem(R.id.action_delete);
        shareMenuItem = menu.findItem(R.id.action_share);

        deleteMenuItem.setVisible(false);
        shareMenuItem.setVisible(false);

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
                // Builds the grid and its listeners, then starts the list request. The lists are
                // recreated each time the view is created, so earlier items are not carried over.
                rootView = inflater.inflate(R.layout.fragment_video, container, false);
                videoList = rootView.findViewById(R.id.recycler_view);
                // Three columns per row.
                videoList.setLayoutManager(new GridLayoutManager(requireActivity(),3 ));
                context = getContext();
                uploadButton = rootView.findViewById(R.id.upload_btn);
                deleteButton = rootView.findViewById(R.id.delete_btn);

                IconicsDrawable icon = new IconicsDrawable(requireActivity()).icon(CommunityMaterial.Icon.cmd_upload).color(Color.WHITE).sizeDp(20);
                uploadButton.setImageDrawable(icon);
                // The adapter keeps a reference to this list, so later add and remove calls on
                // videoItems are what the grid shows.
                videoItems = new ArrayList<VideoItem>();
                selectedItems = new ArrayList<VideoItem>();
                videoAdapter = new VideoGridAdapter(requireActivity(),videoItems);
                videoAdapter.setClickListener(new VideoGridAdapter.VideoClickListener() {
                    @Override
                    public void onItemClicked(int position) {
                        videoItems.get(position).getLibraryId();
                        // The item is sent whole as a Serializable extra under the key
                        // "videoItem", which the player activity reads.
                        VideoItem videoItem = videoItems.get(position);
                        Intent intent = new Intent(requireActivity(), ExpoPlayerActivity.class);
                        //pass the videoItem object to activity
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videoItem", videoItem);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onImageClicked(int position) {

                    }
                });

                // A long press enters selection mode, hiding the upload button and showing delete.
                // The last deselection reverses this.
                videoAdapter.setActionListener(new VideoGridAdapter.VideoActionListener() {
                    @Override
                    public void onItemLongPressed(int itemIndex) {
                        //add the selected item to the selected items collection
                        uploadButton.setVisibility(View.INVISIBLE);
                        // Relies on onCreateOptionsMenu having already run, since deleteMenuItem
                        // is null before then.
                        deleteMenuItem.setVisible(true);
                        shareMenuItem.setVisible(false);
                        selectedItems.add(videoItems.get(itemIndex));

                    }

                    @Override
                    public void onImageLongPressed(int itemIndex) {

                    }

                    @Override
                    public void onItemDeselected(int itemIndex) {
                        //deselect the item by removing it from the selected collection
                        selectedItems.remove(videoItems.get(itemIndex));
                        // Leaving selection mode only when the list becomes empty keeps delete
                        // visible while any item is still selected.
                        if(selectedItems.size() < 1){
                            deleteMenuItem.setVisible(false);
                            shareMenuItem.setVisible(false);
                            uploadButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Sends the current selection to the delete endpoint, using the same JSON shape as
                // the menu delete action.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject json = buildItemDetailJson(selectedItems);
                        deleteVideos(json);
                    }
                });

                videoList.setAdapter(videoAdapter);
                // Not cancelable, so it can only be closed by hideProgress from the request
                // callbacks.
                progressDialog = new ProgressDialog(requireActivity());
                progressDialog.setCancelable(false);
                userSession = AppController.getInstance().getSessionManager();
                // When no profile id came in the arguments, the logged-in user's profile is used
                // for the list and for storage keys.
                if(profileId == null){ profileId = userSession.getLoginProfileId();}
                // The credentials are read once here for the list request; uploadVideo reads them
                // again when it runs.
                String userApiId =  userSession.getLoginApiKey();
                String userApiSecret =  userSession.getLoginApiSecret();
                //we need to pass the api auth signature with the request.
                uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The picker is launched directly only when the permission is already
                        // granted. Otherwise it runs from the permission callback. From API 33 the
                        // permission is never granted, and the picker needs none.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted, request it
                            requestStoragePermission();
                        } else {
                            // Permission is already granted
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            photoPickerIntent.setType("video/*");
                            // The chooser result comes back through videoPickerLauncher, not
                            // through onActivityResult.
                            videoPickerLauncher.launch(Intent.createChooser(photoPickerIntent, "Select Picture"));
                        }
                    }
                });
                // An encoding exception only logs, so the grid stays empty.
                try {

                    fetchVideoList(libraryId,userApiId,userApiSecret);
                } catch (UnsupportedEncodingException e) {
                   Log.d("VideoFragment", "" + e.getMessage());
                }
                return rootView;
    }

    /**
     * The answer comes back to pickVideoOrRequestPermission through permissionLauncher.
     */
    public void requestStoragePermission() {
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    /**
     * A denial is handled by the flag in PermissionStore. While it is true, the flag is set to
     * false and the permission is asked once more. Once it is false, a dialog points the user to
     * the app settings.
     */
    private void pickVideoOrRequestPermission(Boolean isGranted) {
        if (isGranted) {
            // Permission granted, launch the video picker
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("video/*");
            videoPickerLauncher.launch(Intent.createChooser(photoPickerIntent, "Select Picture"));
        } else {
            // Permission denied, handle accordingly
            if (PermissionStore.getPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionStore.putPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                // This request goes through ActivityCompat with request code 300, so its answer
                // goes to the host activity's onRequestPermissionsResult and not to
                // permissionLauncher.
                ActivityCompat.requestPermissions(requireActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},300);
            } else {
                // User denied permission and selected "Don't ask again"
                AlertDialog.Builder builder=new AlertDialog.Builder(requireActivity());
                builder.setTitle("Permission Required")
                        .setMessage("This permission is disabled permanently. Go to app settings and manually provide required permission to send or receive photos")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens the system details page for the package named by
                                // ProfileActivity.packageName, in a new task.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ProfileActivity.packageName, null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }
    /**
     * mimeType must be stored before processSelectedVideo, because the video upload started later
     * builds the file extension from it.
     */
    public void onVideoSelected(String videoPath, String videoMediaType, Bitmap videoThumbnail){
        mimeType = videoMediaType;
        processSelectedVideo(videoPath);
    }
    /**
     * Registers an already uploaded storage key with the API. It is called with remoteVideoPath
     * from the upload callback. Every outcome calls onUploadFinished with the key, passing the
     * server's video id on success and 0 otherwise.
     */
    public void uploadVideo(String videoPath){
        final String userApiId =  userSession.getLoginApiKey();
        final String userApiSecret =  userSession.getLoginApiSecret();

        long timestamp = System.currentTimeMillis();
        // The signature and the header carry whole seconds. For example, 12345678 ms becomes
        // 12345.
        long timestampSecs = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        // The signed pairs are listed in alphabetical key order, and getParams() below returns exactly the
        // same six keys and values. Adding or changing a field in one place and not the other
        // changes what is signed.
        List<Pair<String, String>> paramsList = new ArrayList<>(6);
        paramsList.add(new Pair<String, String>("full_path", videoPath));
        paramsList.add(new Pair<String, String>("library_id", libraryId));
        paramsList.add(new Pair<String, String>("method", "POST"));
        paramsList.add(new Pair<String, String>("profile_id", profileId));
        paramsList.add(new Pair<String, String>("thumb_path", remoteThumbPath));
        paramsList.add(new Pair<String, String>("timestamp", timestampSecs + ""));

        // The ordered pairs are joined by RequestUtil.buildQueryString, and that string is what
        // the secret signs.
        String queryParams = RequestUtil.buildQueryString(paramsList);

        // If signing fails, the exception is only logged and the request is still sent with an
        // empty signature header.
        String computedSignature = "";

        try {
            computedSignature = RequestUtil.hmacSha256(userApiSecret, queryParams);
        } catch (InvalidKeyException e) {
            Log.d("VideoFragment",e.getMessage());
        } catch (SignatureException e) {
            Log.d("VideoFragment",e.getMessage());
        } catch (Exception e) {
            Log.d("VideoFragment",e.getMessage());
        }
        // A final copy is needed so the anonymous request subclass below can read it in
        // getHeaders.
        final String signature = computedSignature;
        StringRequest req = new StringRequest(Request.Method.POST, ApiConstants.ADD_VIDEO_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that carries an "error" entry whose value parses as an
                            // object with a "message" is shown to the user as a failure. Any
                            // JSONException in this chain, such as a missing "error" key, moves on
                            // to the status check.
                            JSONObject errorJson = new JSONObject(response);
                            String errorString = errorJson.getString("error");
                            JSONObject errorDetailJson = new JSONObject(errorString);
                            String errorMessage = errorDetailJson.getString("message");
                            Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_LONG).show();
                            videoAdapter.onUploadFinished(videoPath, 0);
                        } catch (JSONException e) {

                            if (response != null) {
                                try {
                                    JSONObject jObj = new JSONObject(response);
                                    String status = jObj.getString("status");

                                    // Only a "success" status, compared without regard to case,
                                    // counts as an upload. Its data.video_id is passed to the
                                    // adapter.
                                    if (status.equalsIgnoreCase("success")) {
                                        JSONObject data = jObj.getJSONObject("data");
                                        int videoId = data.getInt("video_id");
                                        Toast.makeText(getContext(), "Video Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                        videoAdapter.onUploadFinished(videoPath, videoId);
                                    } else {
                                        Toast.makeText(getContext(), "Video Not Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                        videoAdapter.onUploadFinished(videoPath, 0);
                                    }

                                } catch (Exception ex) {
                                    ex.getMessage();
                                    Toast.makeText(getContext(), "Video Not Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                    videoAdapter.onUploadFinished(videoPath, 0);
                                }

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast appears only when Volley supplies a message, but the adapter is told
                // about the failure in every case.
                if(error.getMessage() != null){
                Log.e("VideoFragment", "Error: " + error.getMessage());
                Toast.makeText(requireActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
                }
                videoAdapter.onUploadFinished(videoPath, 0);
            }
        }) {

            //This is for sending the parameters.
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these into the POST body. The server can only verify the
                // signature because these six values match the signed list exactly.
                Map<String, String> params = new HashMap<>();
                params.put("full_path", videoPath);
                params.put("library_id", libraryId);
                params.put("method", "POST");
                params.put("profile_id", profileId);
                params.put("thumb_path", remoteThumbPath);
                params.put("timestamp", timestampSecs+"");

                return params;
            }

            //This is for sending the headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The timestamp header carries the same seconds value that was signed.
                headers.put("timestamp", timestampSecs+"");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", userApiId);//api key
                headers.put("api-auth-signature", signature); // computed signature hash
                return headers;
            }
        };
        // Adding the request to the queue.
        AppController.getInstance().addToRequestQueue(req);
    }
    public void uploadToStorage(final File mFile,Boolean isThumb){
        // The extension is taken from the text after the last slash of the MIME type, so video/mp4
        // gives ".mp4". mimeType must be non-null here.
        String urlExtension = mimeType.substring(mimeType.lastIndexOf("/") + 1);
        urlExtension = "." + urlExtension;
        long timestamp = System.currentTimeMillis();
        long timestampSecs = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        // Storage keys are made from a seconds timestamp plus a ten-character string from
        // RequestUtil.randomString.
        String randomString = RequestUtil.randomString(10);
        // The thumbnail key is stored before the upload starts and there is no completion
        // callback. uploadVideo only needs the key string.
        if(isThumb) {
            SpacesUploader s3 = new SpacesUploader();
            thumbFileName = "VID_" + timestampSecs + randomString + ".jpg";
            remoteThumbPath = "videos/" + profileId + "/thumbnail/" + thumbFileName;
            s3.uploadFile(mFile,remoteThumbPath,context);
        }else {
            videoFileName = "VID_"+timestampSecs+randomString+urlExtension;
            remoteVideoPath = "videos/"+profileId+"/"+ videoFileName;
            // This uploader is given the adapter and a callback. On success it registers the video
            // through uploadVideo with the remote key, not the local path.
            SpacesUploader s3 = new SpacesUploader(videoAdapter,new UploadCallback() {
                @Override
                public void onSuccess() {
                    uploadVideo(remoteVideoPath);
                }
            });
            s3.uploadFile(mFile,remoteVideoPath,context);
        }
    }
    /**
     * Callback handed to SpacesUploader for the video upload; onSuccess is where the storage
     * upload chains into the API registration.
     */
    public interface UploadCallback extends SpacesUploader.UploadListener {
        void onSuccess();
    }

    /**
     * The title is the text after the last slash, so /storage/clips/run.mp4 gives run.mp4; a path
     * with no slash keeps the whole string.
     */
    public void processSelectedVideo(String videoUri) {
        addLocalVideo(videoUri, videoUri.substring(videoUri.lastIndexOf("/") + 1));
        // The thumbnail task runs in the background and starts the video upload once the
        // thumbnail's key is set, since uploadVideo sends it.
        new ThumbnailTask().execute(videoUri);
    }
    /**
     * Builds a thumbnail from the local file off the main thread, then uploads it and the video
     * from onPostExecute on the main thread.
     */
    private class ThumbnailTask extends AsyncTask<String, String, File> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * thread's writes visible to onPostExecute.
         */
        private String videoPath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(String... vidPath) {
            File videoThumb = null;
            videoPath = vidPath[0];
            try {
                // MINI_KIND is used here, while the picker path asks MediaStore for MICRO_KIND. A
                // null bitmap makes saveBitmapAsJpeg return null.
                Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(vidPath[0], MediaStore.Video.Thumbnails.MINI_KIND);
                videoThumb = saveBitmapAsJpeg(bmThumbnail,"tempThumb");
            } catch (Exception e) {
                Log.d("VideoFragment",e.getMessage());
            }
            return videoThumb;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // file is null when thumbnail creation or saving failed.
            // Without one, the video is registered with an empty thumbnail path, not the last one.
            if (file != null) uploadToStorage(file,true); else remoteThumbPath = "";
            // The video upload runs whether or not a thumbnail was made. It comes after the
            // thumbnail branch so that remoteThumbPath is already set when uploadVideo reads it.
            uploadToStorage(new File(videoPath),false);
        }

    }

    /**
     * Request signing follows the same scheme as uploadVideo: the alphabetically ordered pairs are
     * signed with the user's secret, and getParams() returns the same four fields.
     */
    private void fetchVideoList(final String videoLibraryId, final String userApiId, final String userApiSecret) throws UnsupportedEncodingException {
        long timestamp = System.currentTimeMillis();
        long timestampSecs = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        // The four pairs are in alphabetical key order, matching the order used for signing in
        // uploadVideo.
        List<Pair<String, String>> paramsList = new ArrayList<>(5);
        paramsList.add(new Pair<String, String>("method", "POST"));
        paramsList.add(new Pair<String, String>("profile_id", profileId));
        paramsList.add(new Pair<String, String>("timestamp", timestampSecs+""));
        paramsList.add(new Pair<String, String>("video_library_id", videoLibraryId));

        String queryParams = RequestUtil.buildQueryString(paramsList);

        String computedSignature = "";

        try {
            computedSignature = RequestUtil.hmacSha256(userApiSecret, queryParams);
        } catch (InvalidKeyException e) {
            Log.d("VideoFragment",e.getMessage());
        } catch (SignatureException e) {
            Log.d("VideoFragment",e.getMessage());
        } catch (Exception e) {
            Log.d("VideoFragment",e.getMessage());
        }
        final String signature = computedSignature;
        StringRequest req = new StringRequest(Request.Method.POST, "https://api.videoservice.example/api/v1/library/videos",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The same two-step check as uploadVideo: an "error" message is shown,
                            // and only when that parse fails is the status read.
                            JSONObject errorJson = new JSONObject(response);
                            String errorString = errorJson.getString("error");
                            JSONObject errorDetailJson = new JSONObject(errorString);
                            String errorMessage = errorDetailJson.getString("message");
                            Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            if (response != null) {
                                try {
                                    JSONObject jObj = new JSONObject(response);
                                    String status = jObj.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        // Only a "success" status fills the grid. Any other status
                                        // just logs and leaves the grid empty.
                                        parseVideoList(jObj);
                                    } else {
                                        Log.d("VideoFragment", "Response status is not success.");
                                    }
                                } catch (Exception ex) {
                                    Log.d("VideoFragment", ex.getMessage());
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                // hideProgress is guarded, so calling it when no dialog is showing does nothing.
                hideProgress();
                VolleyLog.d("VideoFragment", "Error: " + error.getMessage());
            }
        }){
            // Converting Request Parameter to Hash Map to post to the server.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("profile_id",profileId);
                params.put("video_library_id",videoLibraryId);
                params.put("method","POST");
                params.put("timestamp",timestampSecs+"");

                return params;
            }
            // Adding the key and value to the Header map.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("timestamp", timestampSecs+"");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", userApiId);//api key
                headers.put("api-auth-signature", signature);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);



    }
    /**
     * Appends one item per entry in "data" and turns both storage keys into presigned URLs. If any
     * entry fails, the loop stops: earlier entries stay in videoItems, but the notify, the upload
     * button and the empty view below are skipped.
     */
    private void parseVideoList(JSONObject jObj){
        try{
            JSONArray data = jObj.getJSONArray("data");
            for(int x = 0; x < data.length();x++){
                JSONObject item = (JSONObject) data.get(x);
                SpacesUploader s3 = new SpacesUploader();
                String thumbUrl = s3.getPresignedUrl(item.getString("thumb_path")).toString();
                String videoUrl = s3.getPresignedUrl(item.getString("full_path")).toString();
                VideoItem vi = new VideoItem();
                vi.setLibraryId(item.getInt("video_library_id"));
                vi.setTitle(item.getString("title"));
                vi.setPersonId(profileId);
                vi.setThumbUrl(thumbUrl);
                vi.setFullVideoUrl(videoUrl);
                vi.setVideoId(item.getInt("video_id"));
                videoItems.add(vi);
            }
            // The upload button becomes visible only after the list has loaded.
            uploadButton.setVisibility(View.VISIBLE);
          videoAdapter.notifyDataSetChanged();
          // The empty view is attached only after a successful parse, so an empty "data" array
          // shows the emptyList view.
          videoList.setEmptyView(rootView.findViewById(R.id.emptyList));

        }catch (JSONException e){
            Log.d("VideoFragment",e.getMessage());
        } catch(Exception e){
            Log.d("VideoFragment",e.getMessage());
            Toast.makeText(requireActivity(), " Error Parsing videos list json response: -" + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Produces {"itemDetail":[{"video_library_id":…,"video_id":…,"profile_id":…}, …]}. An item
     * whose put throws is skipped, and an empty selection gives an empty array.
     */
    public JSONObject buildItemDetailJson(ArrayList<VideoItem> itemObjects){
        JSONObject jsonObj = new JSONObject();
        JSONArray itemDetail = new JSONArray();

        for(int g = 0; g < itemObjects.size();g++){
            JSONObject it = new JSONObject();
            try {
                it.put("video_library_id",itemObjects.get(g).getLibraryId());
                it.put("video_id",itemObjects.get(g).getVideoId());
                it.put("profile_id",itemObjects.get(g).getPersonId());
                itemDetail.put(it).toString();
            } catch (JSONException e) {
                if(e.getMessage() != null) Log.d("VideoFragment",e.getMessage());
            }
        }
        try {
            jsonObj.put("itemDetail",itemDetail);
        } catch (JSONException e) {
            if(e.getMessage() != null) Log.d("VideoFragment",e.getMessage());
        }
        return jsonObj;
    }

    /**
     * Both helpers check isShowing, so repeated calls are harmless.
     */
    private void hideProgress(){
        if(progressDialog.isShowing()) progressDialog.dismiss();
    }
    private void showProgress(){
        if(!progressDialog.isShowing()) progressDialog.show();
    }
    /**
     * Posts the JSON body and shows a blocking progress dialog. On a "success" status, the
     * selected items are removed from the grid and the selection is cleared.
     */
    public void deleteVideos(JSONObject postJson) {
        progressDialog.setMessage(("Deleting..."));
        showProgress();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, ApiConstants.DELETE_VIDEOS_URL,
                postJson,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The floating delete button is hidden on any reply, successful or not.
                        deleteButton.setVisibility(View.GONE);
                        if (response != null) {
                            try {
                                if (response.getString("status").equalsIgnoreCase("success")) {
                                    for (int x = 0; x < selectedItems.size(); x++) {
                                        VideoItem vi = selectedItems.get(x);
                                        // Removal is by object equality against the same instances
                                        // the selection holds.
                                        videoItems.remove(vi);
                                    }
                                     selectedItems.clear();
                                     // The views are dropped before notifyDataSetChanged so the
                                     // grid rebinds from the shortened list.
                                     videoList.removeAllViews();
                                    videoAdapter.notifyDataSetChanged();
                                    hideProgress();
                                }

                            } catch (JSONException e) {
                                if(e.getMessage() != null) Log.d("VideoFragment", e.getMessage());
                                hideProgress();
                            }

                        }
                        // The upload button returns on any reply; only a network error leaves it
                        // as it was.
                        uploadButton.setVisibility(View.VISIBLE);
                        hideProgress();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getMessage() != null) Log.d("VideoFragment"," "+ error.getMessage());
                hideProgress();
            }
        });

        // Adding the request to the queue.
        AppController.getInstance().addToRequestQueue(req);
    }
    /**
     * Resolves a MediaStore Uri to a file path through the _data column. managedQuery leaves the
     * cursor's lifecycle to the activity, so it is not closed here.
     */
    public String getPathFromUri(Uri uri) {
        String[] videoProjection = {MediaStore.Video.Media.DATA};
        Cursor videoCursor = requireActivity().managedQuery(uri, videoProjection, null, null, null);

        if (videoCursor != null) {
            // This is done to get the file path from gallery using the internal database value of _data
            int internalDBvideoIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
            // No such column, or no row, gives no path. The path comes from the _data column.
            String videoPath = internalDBvideoIndex >= 0 && videoCursor.moveToFirst() ? videoCursor.getString(internalDBvideoIndex) : null;
            return videoPath;
        }
        return null;
    }

    public String getMimeType(Uri uri) {
        ContentResolver cR = requireActivity().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // ContentResolver.getType gives null for a Uri whose type it cannot determine, and that
        // null is returned as it is.
        String type = cR.getType(uri);
        return type;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case R.id.action_delete:
                // The request body is built before the lists change. The items are then removed
                // locally right away, without waiting for the server's reply.
                deleteVideos(buildItemDetailJson(selectedItems));
                for (int x = 0; x < selectedItems.size(); x++) {
                    VideoItem vi = selectedItems.get(x);
                    selectedItems.indexOf(vi);
                    videoItems.remove(vi);
                }
                selectedItems.clear();

                videoList.removeAllViews();

                videoAdapter.notifyDataSetChanged();
                deleteMenuItem.setVisible(false);
                shareMenuItem.setVisible(false);
                Toast.makeText(requireActivity(), "Delete Button Pressed", Toast.LENGTH_SHORT).show();
                return true;
            // Share is only acknowledged with a toast.
            case R.id.action_share:
                Toast.makeText(requireActivity(), "Share Button Pressed", Toast.LENGTH_SHORT).show();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the back press is consumed. A FamilyWallFragment in the container decides
     * for itself. Any other fragment is replaced by the library list with a slide animation.
     */
    @Override
    public boolean handleBackPressed() {

        try {
            // Created up front even though the FamilyWallFragment branch does not use it.
            VideoLibraryFragment videoLibraryFragment = VideoLibraryFragment.newInstance(profileId);
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if(currentFragment != null && currentFragment instanceof FamilyWallFragment) {
                boolean isHandled = ((FamilyWallFragment)currentFragment).handleBackPressed();
                if(isHandled)
                {
                    return true;
                }
                return false;
            } else{
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.setCustomAnimations(R.anim.slideintop, R.anim.slideoutbottom);
            t.replace(R.id.fragment_container, videoLibraryFragment);
            t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            t.commit();

                // A missing action bar or a host that is not an AppCompatActivity throws here, and
                // only the title change is skipped.
                try {
                    ((AppCompatActivity)requireActivity()).getSupportActionBar().setTitle("Video Libraries");
                }catch (Exception e){
                    Log.d("VideoFragment",e.getMessage());
                }
            return true;
            }
        }catch(Exception e){



            // If anything in the normal path throws, the container falls back to a new
            // FamilyWallFragment.
            try {

                FamilyWallFragment fragment = new FamilyWallFragment();
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
                return true;

            } catch (Exception ex) {
                Log.v("VideoFragment", "Exception starting home fragment in familymember fragment" + ex.getMessage());
                // Returns true even when the fallback fails, so the back press is still consumed.
                return true;
            }
        }
    }
}
