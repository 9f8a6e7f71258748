/*
 * Static helpers for request data: a Base64 HMAC-SHA256 signature, random alphanumeric strings,
 * URL-encoded query strings and JSON conversion. Each JSON call builds a fresh Gson through
 * createGson, so all conversions share its snake_case naming and null output.
 */
package app.net;

import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestUtil {

    private static final String UPPER_ALPHABET = "abcdefghijklmnopqrstuvwxyz".toUpperCase();
    private static final String ALPHANUMERIC_CHARS = "abcdefghijklmnopqrstuvwxyz" + UPPER_ALPHABET
            + "0123456789";
    private static SecureRandom random = new SecureRandom();


    /**
     * Key and message become bytes in the platform default charset, UTF-8 on Android; a missing
     * algorithm and a rejected key both end as SignatureException carrying the cause's text.
     */
    public static String hmacSha256(String key, String plain) throws SignatureException, InvalidKeyException {
        String result = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac.init(secretKey);

            // A 32-byte MAC always encodes to 44 characters ending in one '='; NO_WRAP keeps out
            // the line break.
            result = Base64.encodeToString(mac.doFinal(plain.getBytes()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Log.d("TAG", "no such algo " + e.getMessage());
            throw new SignatureException("error building signature, no such algorithm in device "+e);
        } catch (InvalidKeyException e) {
            Log.d("TAG", "invalid key " + e.getMessage());
            throw new SignatureException("error building signature, invalid key "+e);
        }
        return result;
    }

    /**
     * Rejects lengths below 1; each character is then drawn independently from the shared
     * SecureRandom.
     */
    public static String randomString(int length) {
        if (length < 1) {
            throw new IllegalArgumentException();
        }

        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {

            // 0-62 (exclusive), random returns 0-61
            int rndCharAt = random.nextInt(ALPHANUMERIC_CHARS.length());
            char rndChar = ALPHANUMERIC_CHARS.charAt(rndCharAt);

            sb.append(rndChar);

        }

        return sb.toString();
    }

    // Joins a list of string pairs into a URL-encoded query string.
    static public String buildQueryString(List<Pair<String, String>> params) {
        try {
            StringBuilder query = new StringBuilder();
            boolean first = true;
            // The flag puts '&' before every pair but the first, and an empty list gives an empty
            // string. Keys and values are form-encoded, so [("a", "1 2"), ("b", "x&y")] gives
            // "a=1+2&b=x%26y"; a null key or value throws NullPointerException from URLEncoder.
            for (int i = 0; i < params.size(); i++) {
                if (first) {
                    first = false;
                } else {
                    query.append("&");
                }

                query.append(URLEncoder.encode(params.get(i).first, "UTF-8"));
                query.append("=");
                query.append(URLEncoder.encode(params.get(i).second, "UTF-8"));
            }
            return query.toString();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this path is not expected to run; rethrowUnchecked
            // throws by itself and the throw here only lets the method compile.
            throw RequestUtil.<RuntimeException>rethrowUnchecked(e);
        }
    }

    // Gson instance with the settings shared by the serialization helpers below.
    public static Gson createGson() {
        try {
            // Field userName maps to key "user_name", and null fields are written as null instead
            // of left out.
            return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .serializeNulls().create();
        } catch (Exception e) {
            Log.d("FB", "Exception occured" + e);
            throw e;
        }
    }

    public static <T> T fromJson(String s, Class<T> c) {
        try {
            // Parse errors are logged and rethrown unchanged.
            return createGson().fromJson(s, c);
        } catch (Exception e) {
            Log.d("FB", "Exception occured" + e);
            throw e;
        }
    }

    public static String toJson(Object o) {
        return createGson().toJson(o);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged.
        throw (T) thrown;
    }
}
