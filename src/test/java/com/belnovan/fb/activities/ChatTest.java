/*
 * Tests the chat features of the app under Robolectric against the stub server. Before each test,
 * two new users are registered through the server's HTTP API, and one adds the other as a relative
 * by phone. A login is faked by writing a user's session fields into LoginPreferences. Each test
 * builds activities or fragments, runs the message service an activity starts by hand, and reads
 * the pushes the stub server recorded. It feeds those pushes back through MyFcmListenerService as
 * Firebase would. State shared between steps lives in AppController.idList, the sync database and
 * PickedMedia's static path and type.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.receiver.MyFcmListenerService;
import com.belnovan.fb.services.BelnovanFcmMessageService;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import belnovan.database.LoginPreferences;
import stubserver.StubServer;

/** Messages, chat, push messages and notifications between two registered relatives. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTestBase {

    /** A registered user as the server's session reply describes it. */
    private static final class User {
        /**
         * The "data" object of the register reply. logIn and openChat read its profile_id,
         * api_key, api_secret, profile_full_name, profile_img_url and chats_album_id.
         */
        JSONObject session;

        String pid() throws Exception {
            // Callers pass this to Integer.valueOf, so the tests rely on profile ids being
            // numeric.
            return session.getString("profile_id");
        }
    }

    /**
     * Replaced before every test by twoRegisteredRelatives.
     */
    private User asha;
    private User ben;

    private static String http(String method, String path, String body, String apiKey) throws Exception {
        // The base address is read on every call, so requests go to the second server while
        // secondServer is open.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(AppController.SERVER_PROPERTY) + path).openConnection();
        c.setRequestMethod(method);
        if (apiKey != null) c.setRequestProperty("api-auth-id", apiKey);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A non-200 reply comes back as "HTTP <code>" instead of an exception. A caller that
        // parses it as JSON then fails with the code in the message.
        if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject api(String endpoint, String apiKey, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // fields holds name, value pairs. An odd count throws on fields[i + 1]. For example,
        // ("username", "+9191", "fullname", "Asha Rao") gives
        // "username=%2B9191&fullname=Asha+Rao", because URLEncoder turns '+' into %2B and a space
        // into '+'.
        for (int i = 0; i < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        JSONObject reply = new JSONObject(http("POST", "/api/v1/" + endpoint, body.toString(), apiKey));
        // The whole reply is the failure message, so a server error shows its text.
        assertFalse(reply.toString(), reply.has("error"));
        return reply;
    }

    private static User register(String phone, String fullname) throws Exception {
        User u = new User();
        // The phone serves as username, with empty passwords and the consent and gender fields the
        // register form sends.
        u.session = api("register", null, "username", phone, "fullname", fullname, "password1", "",
                "password2", "", "confirm_toc", "Y", "gender", "Male").getJSONObject("data");
        return u;
    }

    /** Asha registers, adds her brother Ben by his phone, and Ben registers with it. */
    @Before
    public void twoRegisteredRelatives() throws Exception {
        // The server lives for the whole JVM, so each test needs phone numbers not used before.
        // The remainder of nanoTime by 100000000 gives at most eight digits. For example,
        // 123456789012 gives 56789012, so the phones are +919156789012 and +919256789012.
        String suffix = String.valueOf(System.nanoTime() % 100000000L);
        asha = register("+9191" + suffix, "Asha Rao");
        // Both profile fields name Asha. relative_email carries Ben's phone, the same one he
        // registers with on the next line.
        api("relative/add", asha.session.getString("api_key"), "relation_name", "Brother",
                "relative_profile_id", asha.pid(), "profile_id", asha.pid(), "first_name", "Ben",
                "last_name", "Rao", "gender", "Male", "relative_email", "+9192" + suffix);
        ben = register("+9192" + suffix, "Ben Rao");
        // idList is static, so ids left by an earlier test would change the badge and notification
        // checks.
        AppController.idList.clear();
    }

    /** The session a login leaves behind. */
    private static void logIn(User u) throws Exception {
        // Writes the fields a real login stores; no login screen runs.
        LoginPreferences s = AppController.getInstance().getSessionManager();
        s.setLoggedIn(true);
        s.setLoginProfileId(u.pid());
        s.setLoginApiKey(u.session.getString("api_key"));
        s.setLoginApiSecret(u.session.getString("api_secret"));
        s.setLoginFullname(u.session.getString("profile_full_name"));
        s.setLoginImageProfileUrl(u.session.getString("profile_img_url"));
        s.setProfileChatsAlbumId(u.session.getString("chats_album_id"));
    }

    /** Like waitFor, with the main looper's clock moving so that views lay out. */
    private static void until(BooleanSupplier condition) {
        waitFor(() -> {
            // Moving the clock by 20 ms on every poll lets delayed posts and layout passes run,
            // which plain idle() would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Runs the message service that the activity started, as the system would; other services are skipped. */
    private static void runStartedService(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedService();
        // Each started intent that has no component or names another service is taken off the
        // queue and skipped. assertNotNull fails if the message service was never started.
        while (started != null && (started.getComponent() == null
                || !BelnovanFcmMessageService.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(activity).getNextStartedService();
        }
        assertNotNull(started);
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(BelnovanFcmMessageService.class, started).create().startCommand(0, 1);
    }

    private static List<JSONObject> pushesFor(User u) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        // The stub server keeps each push it would have sent as a JSON string, under the receiving
        // profile id.
        for (String p : StubServer.pushesFor(u.pid())) list.add(new JSONObject(p));
        return list;
    }

    private static JSONObject chatPush(User to, String msgType) throws Exception {
        for (JSONObject p : pushesFor(to)) {
            // Returns the first match in recorded order. optString skips pushes with no
            // notification_type, while a chat push with no msg_type makes getString throw.
            if ("fb_chat_msg".equals(p.optString("notification_type")) && msgType.equals(p.getString("msg_type"))) return p;
        }
        return null;
    }

    private static void deliver(JSONObject push) {
        Bundle bundle = new Bundle();
        // The push JSON goes under the "data" key of the message bundle, where the listener
        // service looks for it.
        bundle.putString("data", push.toString());
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private static ActivityController<MessageDetailActivity> openChat(User me, User member) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class);
        intent.putExtra("mProfileId", me.pid());
        intent.putExtra("memberProfileId", member.pid());
        intent.putExtra("memberFullName", member.session.getString("profile_full_name"));
        intent.putExtra("memberProfileImagePath", member.session.getString("profile_img_url"));
        // setup() runs the activity through resume with the extras it reads for both sides of the
        // chat.
        return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup();
    }

    private static int rows(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_msgs);
        // Counts adapter items, including rows not laid out. shows, below, only sees rows that are
        // attached as children.
        return list.getAdapter().getItemCount();
    }

    /** Whether a text row of the chat shows text. */
    private static boolean shows(Activity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.rv_msgs);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_chat_text);
            if (row != null && text.equals(row.getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void messagesListTheRelativesToChatWithAndOpenTheChat() throws Exception {
        logIn(asha);
        // Ben's id in idList is what the row's badge is expected to show and what opening the chat
        // is expected to clear.
        AppController.idList.add(Integer.valueOf(ben.pid()));
        ProfileActivity host = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, MessageFragment.newInstance(asha.pid())).commitNow();

        // Waits for the adapter to hold Ben's entry and for the list to have laid out its row.
        until(() -> host.findViewById(R.id.list) != null
                && ((ListView) host.findViewById(R.id.list)).getAdapter().getCount() == 1
                && ((ListView) host.findViewById(R.id.list)).getChildCount() == 1);
        TabLayout tabs = host.findViewById(R.id.tabs);
        assertEquals("Messages", tabs.getTabAt(0).getText().toString());
        assertEquals("Relatives", tabs.getTabAt(1).getText().toString());
        ListView list = host.findViewById(R.id.list);
        android.view.View row = list.getChildAt(0);
        assertEquals("Ben Rao", ((TextView) row.findViewById(R.id.tv_display_name)).getText().toString());
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.tv_badgecount).getVisibility());

        // Position 0 and id 0 stand for Ben's row.
        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ben.pid(), chat.getStringExtra("memberProfileId"));
        assertEquals("Ben Rao", chat.getStringExtra("memberFullName"));
        assertTrue(AppController.idList.isEmpty());
    }

    @Test
    public void aTextAndAPictureReachTheRelativesOpenChatOrNotifications() throws Exception {
        // Asha sends a text and a picture.
        logIn(asha);
        ActivityController<MessageDetailActivity> ashaChat = openChat(asha, ben);
        MessageDetailActivity chat = ashaChat.get();
        assertEquals("Ben Rao", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());

        ((EditText) chat.findViewById(R.id.msg_input)).setText("Hello Ben");
        // Sending starts the message service but does not run it. runStartedService does that, and
        // until then waits for the row to appear.
        chat.findViewById(R.id.fab_send).performClick();
        runStartedService(chat);
        until(() -> shows(chat, "Hello Ben"));
        // The push to Ben is recorded on a Volley thread, so its arrival is polled for.
        waitFor(() -> {
            try {
                return chatPush(ben, "text") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Hello Ben", chatPush(ben, "text").getString("msg_text"));

        // Any bytes serve as the picture; the server stores them as they are, as the GET below
        // checks.
        File picture = new File(chat.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("a picture".getBytes(StandardCharsets.UTF_8));
        }
        PickedMedia.path = picture.getPath();
        PickedMedia.type = "image/jpeg";
        Robolectric.setupContentProvider(PickedMedia.class, "media");
        chat.findViewById(R.id.choose_camera).performClick();
        // The picker intent is taken with its request code, and receiveResult answers it with the
        // picked Uri.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The message service starts only after the pick is handled on the main looper, so its
        // start is awaited before it is run.
        until(() -> shadowOf(chat).peekNextStartedService() != null);
        runStartedService(chat);
        waitFor(() -> {
            try {
                return chatPush(ben, "img") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String key = chatPush(ben, "img").getString("msg_thumbnail_url");
        // Expected form: photos/<Asha's profile id>/IMG_<name>.jpg.
        assertTrue(key, key.startsWith("photos/" + asha.pid() + "/IMG_") && key.endsWith(".jpg"));
        // The stored object is read back at the key the push names, under the bucket path
        // /belnovan-fb/.
        assertEquals("a picture", http("GET", "/belnovan-fb/" + key, null, null));
        // Two stored messages for the pair: the text and the picture.
        assertEquals(2, AppController.getInstance().getSyncManager().getMessages(asha.pid(), ben.pid()).size());
        ashaChat.pause().stop().destroy();

        // Ben, on his own device, has Asha's chat open: her text appears in it.
        AppController.getInstance().getSyncManager().getWritableDatabase().delete("message", null, null);
        logIn(ben);
        ActivityController<MessageDetailActivity> benChat = openChat(ben, asha);
        MessageDetailActivity open = benChat.get();
        // A second of clock time lets any loading finish before the empty chat is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows(open));
        // Delivered while this chat is open, the push adds a row and raises no notification.
        deliver(chatPush(ben, "text"));
        until(() -> rows(open) == 1 && shows(open, "Hello Ben"));
        TextView time = ((RecyclerView) open.findViewById(R.id.rv_msgs)).getChildAt(0).findViewById(R.id.msg_time_text);
        // The time shown ends with ", " followed by the push's time_hour_str.
        assertTrue(time.getText().toString(),
                time.getText().toString().endsWith(", " + chatPush(ben, "text").getString("time_hour_str")));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // With the chat closed, the picture comes as a notification that opens the chat.
        benChat.pause().stop().destroy();
        // The same picture push, now with no chat open, raises a notification with the sender's
        // name and "Image".
        deliver(chatPush(ben, "img"));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Asha Rao", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Image", shadowOf(shown.get(0)).getContentText().toString());
        // The saved intent is the one the notification's PendingIntent would start.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MessageDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(asha.pid(), opens.getStringExtra("memberProfileId"));
        // The sender's id in idList is what marks her as unread after the notification.
        assertTrue(AppController.idList.contains(Integer.valueOf(asha.pid())));
        MessageDetailActivity fromNotification = Robolectric.buildActivity(MessageDetailActivity.class, opens).setup().get();
        assertEquals("Asha Rao", ((TextView) fromNotification.findViewById(R.id.toolbar_title)).getText().toString());
        List<Map<String, String>> stored = new ArrayList<>(
                AppController.getInstance().getSyncManager().getMessages(ben.pid(), asha.pid()));
        // Two stored messages on Ben's side: the delivered text and the delivered picture.
        assertEquals(2, stored.size());
    }

    @Test
    public void aNotificationPushIsListedUnderNotifications() throws Exception {
        logIn(asha);
        JSONObject joined = null;
        for (JSONObject p : pushesFor(asha)) {
            // The last fb_notification push recorded for Asha wins.
            if ("fb_notification".equals(p.optString("notification_type"))) joined = p;
        }
        assertNotNull(joined);
        deliver(joined);
        // The listener stores the notification off the main thread, so its arrival in the sync
        // database is polled for.
        waitFor(() -> !AppController.getInstance().getSyncManager().getNotifications().isEmpty());

        ProfileActivity host = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new NotificationFragment()).commitNow();
        // One laid-out row: the single notification delivered above.
        until(() -> ((RecyclerView) host.findViewById(R.id.notification_list)).getChildCount() == 1);
        android.view.View row = ((RecyclerView) host.findViewById(R.id.notification_list)).getChildAt(0);
        assertEquals("Ben Rao joined the family", ((TextView) row.findViewById(R.id.tv_description)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.notification_time)).getText().toString().isEmpty());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.iv_type_icon)).getDrawable());
        assertEquals(android.view.View.GONE, host.findViewById(R.id.empty_list_view).getVisibility());

        // In the foreground the push raises no system notification; in the background it does.
        NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Marking the app's process as cached makes it count as in the background for the second
        // delivery.
        android.app.ActivityManager.RunningAppProcessInfo app =
                new android.app.ActivityManager.RunningAppProcessInfo(host.getPackageName(), android.os.Process.myPid(), null);
        app.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(app));
        deliver(joined);
        assertEquals("Ben Rao joined the family",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void thePushTokenIsSentOnceLoggedIn() throws Exception {
        LoginPreferences session = AppController.getInstance().getSessionManager();
        // Clearing the session makes the token arrive while logged out.
        session.clear();
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onNewToken("token-before-login");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Before login, the token is kept but not sent.
        assertEquals("token-before-login", session.getGcmTokenKey());
        assertFalse(session.isSentTokenToServer());

        logIn(asha);
        // Building ProfileActivity while logged in is what the next wait expects to send the
        // stored token.
        Robolectric.buildActivity(ProfileActivity.class).setup();
        waitFor(session::isSentTokenToServer);

        // Resetting the flag shows whether a refreshed token is sent again.
        session.setSentTokenToServer(false);
        service.onNewToken("token-refreshed");
        waitFor(session::isSentTokenToServer);
        assertEquals("token-refreshed", session.getGcmTokenKey());
    }

    /** The active tree with one more member before Ben, who has no birth_date, from a second server. */
    @Test
    public void aMemberWithoutABirthDateIsListedWithTheOthers() throws Exception {
        logIn(asha);
        JSONObject tree = new JSONObject(http("GET", "/api/v1/activetree/get/" + asha.pid(), null, null));
        JSONArray data = tree.getJSONArray("data");
        // Nia is a copy of the entry at index 1 (Ben). Copying through toString gives her her own
        // profile object to edit.
        JSONObject ben = data.getJSONObject(1), nia = new JSONObject(ben.toString());
        nia.getJSONObject("profile").put("first_name", "Nia").put("profile_id", "9999").remove("birth_date");
        // Nia takes index 1 and Ben is appended, so the array ends with Nia, Ben. Only these two
        // rows are expected, in that order.
        data.put(1, nia).put(ben);
        // The second server answers every path with this tree. Closing it points the app back at
        // the stub server.
        try (AutoCloseable second = secondServer(path -> tree.toString())) {
            ProfileActivity host = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ChatFragment.newInstance(asha.pid())).commitNow();
            ListView list = host.findViewById(R.id.list);
            until(() -> list.getChildCount() == 2);
            assertEquals("Nia Rao", ((TextView) list.getChildAt(0).findViewById(R.id.tv_display_name)).getText().toString());
            assertEquals("Ben Rao", ((TextView) list.getChildAt(1).findViewById(R.id.tv_display_name)).getText().toString());
        }
    }

    private static void pick(MessageDetailActivity chat, String path) {
        // PickedMedia reads this static when it is queried, so it must be set before the click.
        PickedMedia.path = path;
        chat.findViewById(R.id.choose_camera).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    /** An unreadable pick adds nothing; two pictures picked at once, one named without an extension, each go with their own key. */
    @Test
    public void eachPickedPictureIsSentWithItsOwnKey() throws Exception {
        logIn(asha);
        MessageDetailActivity chat = openChat(asha, ben).get();
        PickedMedia.type = "image/jpeg";
        Robolectric.setupContentProvider(PickedMedia.class, "media");
        // gone.jpg is never written. File.length gives 0 for it, and the chat is expected to add
        // no row.
        pick(chat, new File(chat.getCacheDir(), "gone.jpg").getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(chat));
        List<String> sent = List.of("first", "second");
        // Different contents let each uploaded key be told apart; "two" checks a name with no
        // extension.
        for (String name : new String[]{"one.jpg", "two"}) {
            File f = new File(chat.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write((name.equals("two") ? "second" : "first").getBytes(StandardCharsets.UTF_8));
            }
            pick(chat, f.getPath());
        }
        String benId = ben.pid();
        until(() -> {
            // Services are run as they appear, one per poll, until the stub server holds two
            // picture pushes for Ben.
            Intent started = shadowOf(chat).getNextStartedService();
            if (started != null) Robolectric.buildService(BelnovanFcmMessageService.class, started).create().startCommand(0, 1);
            return StubServer.pushesFor(benId).stream().filter(p -> p.contains("\"msg_type\":\"img\"")).count() == 2;
        });
        List<String> got = new ArrayList<>();
        for (JSONObject p : pushesFor(ben)) {
            if (!"img".equals(p.optString("msg_type"))) continue;
            String key = p.getString("msg_thumbnail_url");
            // The optional group accepts a key with or without .jpg.
            assertTrue(key, key.matches("photos/" + asha.pid() + "/IMG_\\w+(\\.jpg)?"));
            got.add(http("GET", "/belnovan-fb/" + key, null, null));
        }
        // Uploads may finish in either order. Sorting gives "first" then "second" to compare.
        got.sort(null);
        assertEquals(sent, got);
    }
}
