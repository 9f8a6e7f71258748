package listener;

import com.android.volley.VolleyError;

import java.util.HashMap;

/** Gets the picture paths of a profile, as ProfileImageFetcher reads them. */
public interface ProfileImageListener {
    void onResponse(HashMap<String, String> profile);

    void onErrorResponse(VolleyError error);
}
