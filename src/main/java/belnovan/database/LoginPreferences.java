package belnovan.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the single private preferences file "AndroidFBLogin". Every setter commits on its own, and
 * missing keys read back as "" or false.
 */
@SuppressWarnings("unused")
public class LoginPreferences {

    // Shared Preferences
    SharedPreferences prefs;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int mode = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "AndroidFBLogin";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "isLoggedIn";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "loginFullname";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "loginEmail";

    // USER IMAGE (make variable public to access from outside)
    public static final String KEY_IMAGE_PROFILE_URL = "loginImageProfileUrl";

    // USER IMAGE (make variable public to access from outside)
    public static final String KEY_IMAGE_COVER_URL = "loginImageCoverUrl";

    // User ID
    public static final String KEY_USER_ID = "loginUserId";

    // Profile ID
    public static final String KEY_PROFILE_ID = "loginProfileId";

    // API key
    public static final String KEY_API_KEY = "loginApiKey";

    // API secret
    public static final String KEY_API_SECRET = "loginApiSecret";

    // User Gender
    public static final String KEY_GENDER = "loginGender";

    // User profile posts album id
    public static final String KEY_PROFILE_POSTS_ALBUM_ID = "profile_posts_album_id";

    // User profile posts library id
    public static final String KEY_PROFILE_POSTS_LIBRARY_ID = "profile_posts_library_id";

    // User profile album id
    public static final String KEY_PROFILE_ALBUM_ID = "profile_album_id";

    // User cover album id
    public static final String KEY_COVER_ALBUM_ID = "cover_album_id";

    // User profile chats album id
    public static final String KEY_PROFILE_CHATS_ALBUM_ID = "profile_chats_album_id";

    // User profile chats library id
    public static final String KEY_PROFILE_CHATS_LIBRARY_ID = "profile_chats_library_id";

    // User username
    public static final String KEY_USERNAME = "login_username";

    // Gooogle GCM Token
    public static final String KEY_GCM_TOKEN_KEY = "gcm_token_key";

    // Sent Gooogle GCM Token to Server Flag
    public static final String KEY_SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    // Constructor
    public LoginPreferences(Context context){
        this.context = context;
        // Every instance opens the same file name, so all instances read and write the same stored
        // values.
        prefs = this.context.getSharedPreferences(PREF_NAME, mode);
        // One editor serves every setter for the life of this object. Each setter commits its
        // single put, so no change is left pending between calls.
        editor = prefs.edit();
    }

    //Setters

    /**
     *
     * @param token GcmTokenKey
     */
    public void setGcmTokenKey(String token) {
        editor.putString(KEY_GCM_TOKEN_KEY,token);
        // commit() writes to disk before returning. Several setters called in a row therefore
        // write the file several times.
        editor.commit();
    }

    /**
     *
     * @param sent Boolean
     */
    public void setSentTokenToServer(boolean sent) {
        editor.putBoolean(KEY_SENT_TOKEN_TO_SERVER,sent);
        editor.commit();
    }

    /**
     *
     * @param email Email
     */
    public void setLoginEmail(String email) {
        // The key is spelled out. It must stay equal to KEY_EMAIL and to the key in
        // getLoginEmail().
        editor.putString("loginEmail",email);
        editor.commit();
    }

    /**
     *
     * @param fullname Fullname
     */
    public void setLoginFullname(String fullname) {
        // The literal must match KEY_NAME and getLoginFullname(), or the value is written under a
        // key nobody reads.
        editor.putString("loginFullname",fullname);
        editor.commit();
    }

    /**
     *
     * @param imageCoverUrl ImageCoverUrl
     */
    public void setLoginImageCoverUrl(String imageCoverUrl) {
        editor.putString("loginImageCoverUrl",imageCoverUrl);
        editor.commit();
    }

    /**
     *
     * @param imageProfileUrl ImageProfileUrl
     */
    public void setLoginImageProfileUrl(String imageProfileUrl) {
        editor.putString("loginImageProfileUrl",imageProfileUrl);
        editor.commit();
    }

    /**
     *
     * @param profileId ProfileId
     */
    public void setLoginProfileId(String profileId) {
        editor.putString("loginProfileId",profileId);
        editor.commit();
    }

    /**
     *
     * @param userId UserId
     */
    public void setLoginUserId(String userId) {
        // The literal must match KEY_USER_ID and getLoginUserId(). The same pairing rule holds for
        // every setter and getter below.
        editor.putString("loginUserId",userId);
        editor.commit();
    }

    /**
     *
     * @param username Username
     */
    public void setLoginUsername(String username) {
        editor.putString("login_username",username);
        editor.commit();
    }

    /**
     *
     * @param isLoggedIn Is Logged In
     */
    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(IS_LOGIN,isLoggedIn);
        editor.commit();
    }

    /**
     *
     * @param apiKey ApiKey
     */
    public void setLoginApiKey(String apiKey) {
        editor.putString("loginApiKey",apiKey);
        editor.commit();
    }

    /**
     *
     * @param apiSecret ApiSecret
     */
    public void setLoginApiSecret(String apiSecret) {
        editor.putString("loginApiSecret",apiSecret);
        editor.commit();
    }

    /**
     *
     * @param gender Gender
     */
    public void setLoginGender(String gender) {
        editor.putString("loginGender",gender);
        editor.commit();
    }

    /**
     *
     * @param profileAlbumId Id
     */
    public void setProfileAlbumId(String profileAlbumId) {
        editor.putString("profile_album_id",profileAlbumId);
        editor.commit();
    }

    /**
     *
     * @param chatsAlbumId Id
     */
    public void setProfileChatsAlbumId(String chatsAlbumId) {
        editor.putString("profile_chats_album_id",chatsAlbumId);
        editor.commit();
    }

    /**
     *
     * @param chatsLibraryId Id
     */
    public void setProfileChatsLibraryId(String chatsLibraryId) {
        editor.putString("profile_chats_library_id",chatsLibraryId);
        editor.commit();
    }

    /**
     *
     * @param coverAlbumId Id
     */
    public void setCoverAlbumId(String coverAlbumId) {
        editor.putString("cover_album_id",coverAlbumId);
        editor.commit();
    }

    /**
     *
     * @param postsAlbumId Id
     */
    public void setProfilePostsAlbumId(String postsAlbumId) {
        editor.putString("profile_posts_album_id",postsAlbumId);
        editor.commit();
    }

    /**
     *
     * Use to set the value of KEY_PROFILE_POSTS_LIBRARY_ID
     *
     * @param postsLibraryId ID
     */
    public void setProfilePostsLibraryId(String postsLibraryId) {
        editor.putString("profile_posts_library_id",postsLibraryId);
        editor.commit();
    }

    // Getters
    public String getGcmTokenKey() {
        // A key that was never set reads as "", so callers cannot tell "unset" from a stored empty
        // string.
        return prefs.getString(KEY_GCM_TOKEN_KEY,"");
    }

    public boolean isSentTokenToServer() {
        // This reads false until set. After clear() it reads false again, so the token counts as
        // unsent.
        return prefs.getBoolean(KEY_SENT_TOKEN_TO_SERVER,false);
    }

    public String getLoginApiKey() {
        return prefs.getString("loginApiKey","");
    }

    public String getProfileChatsAlbumId() {
        return prefs.getString("profile_chats_album_id","");
    }

    public String getProfileChatsLibraryId() {
        return prefs.getString("profile_chats_library_id","");
    }

    public String getCoverAlbumId() {
        return prefs.getString("cover_album_id","");
    }

    public String getLoginEmail() {
        return prefs.getString("loginEmail","");
    }

    public String getLoginFullname(){
        return prefs.getString("loginFullname","");
    }

    public String getLoginGender() {
        return prefs.getString("loginGender","");
    }

    public String getLoginImageCoverUrl() {
        return prefs.getString("loginImageCoverUrl","");
    }

    public String getLoginImageProfileUrl() {
        return prefs.getString("loginImageProfileUrl","");
    }

    public String getProfilePostsAlbumId() {
        return prefs.getString("profile_posts_album_id","");
    }

    public String getProfilePostsLibraryId() {
        return prefs.getString("profile_posts_library_id","");
    }

    public String getProfileAlbumId() {
        return prefs.getString("profile_album_id","");
    }

    public String getLoginProfileId() {
        return prefs.getString("loginProfileId","");
    }

    public String getLoginUserId() {
        return prefs.getString("loginUserId","");
    }

    public String getLoginApiSecret() {
        return prefs.getString("loginApiSecret","");
    }

    /**
     * Returns the stored login status
     * @return boolean
     */
    public boolean isLoggedIn(){
        // This stays false until setLoggedIn(true) is called, and clear() resets it to false.
        return prefs.getBoolean(IS_LOGIN,false);
    }

    /**
     * Clear session details
     * */
    public void clear(){

        // Clearing all data from Shared Preferences
        editor.clear();
        // This removes every key in the file, not only the login fields. The GCM token and its
        // sent flag are wiped too.
        editor.commit();
    }
}
