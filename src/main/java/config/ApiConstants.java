/*
 * Holds the endpoint URLs the app posts to, each built by joining a path onto one shared base
 * string.
 */
package config;

/**
 * The backend's endpoints. The host is a placeholder: AppController's request queue sends every
 * request under it to the server that the setting {@code fb.server} names.
 */
public class ApiConstants {

    /**
     * Every constant below is concatenated from this value when the class initialises, so changing
     * it moves every endpoint at once.
     */
    public static final String BASE_URL = "https://api.service.example/api/v1/";

    /**
     * Paths carry no leading slash because BASE_URL already ends in one; adding a slash would
     * produce a double slash, as in v1//login.
     */
    public static final String LOGIN_URL = BASE_URL + "login";
    public static final String REGISTER_URL = BASE_URL + "register";
    public static final String PROFILE_URL = BASE_URL + "profile";
    public static final String PROFILE_IMAGE_URL = BASE_URL + "profile/image";
    public static final String UPDATE_PROFILE_URL = BASE_URL + "profile/update";
    public static final String ADD_PHOTO_URL = BASE_URL + "photo/add";
    public static final String ADD_RELATIVE_URL = BASE_URL + "relative/add";
    public static final String FAMILY_MEMBERS_URL = BASE_URL + "relative/members";
    public static final String ALBUM_CREATE_URL = BASE_URL + "album/create";
    public static final String ALBUM_DELETE_URL = BASE_URL + "album/delete";
    public static final String URL_DELETE_PHOTOS = BASE_URL + "photo/delete";
    public static final String URL_ADD_VIDEO_LIBRARY = BASE_URL + "library/create";
    public static final String URL_DELETE_VIDEO_LIBRARIES = BASE_URL + "library/delete";
    public static final String ADD_VIDEO_URL = BASE_URL + "video/add";
    public static final String DELETE_VIDEOS_URL = BASE_URL + "video/delete";
    public static final String UPLOAD_CHAT_IMAGE_URL = BASE_URL + "chat/image";
    public static final String SEND_FCM_MESSAGE_URL = BASE_URL + "chat/send";
    public static final String SAVE_GCM_TOKEN_URL = BASE_URL + "token/save";
}
