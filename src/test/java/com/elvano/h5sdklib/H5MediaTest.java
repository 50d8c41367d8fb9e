/*
 * Drives the H5 view's media calls through the page's JavaScript interface under Robolectric. Each
 * answer is read back as the javascript: URL the web view last loaded. setUp must run its steps in
 * order: start StandInServer, register MediaScanner under the media store authority, open the view
 * through the module call, then fetch the interface object. Camera and picker results are produced
 * by writing a small PNG and delivering activity results, uploads are followed by polling the main
 * looper, and recording and playback run on the looper's virtual clock. tearDown removes the view
 * so the next test can open one.
 */
package com.elvano.h5sdklib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.elvano.h5sdklib.WebActivity.DialogView;
import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.h5sdklib.WebActivity.PermissionActivity;
import com.elvano.h5sdklib.bean.JSWebObject;
import com.elvano.h5sdklib.imagepicker.PickProxyActivity;
import com.elvano.h5sdklib.utils.JSCache;
import com.mellerel.openapi.MelleRel;

import jp.co.prinodor.gemtrader2.R;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.StandInServer;
import standin.UploadEndpoint;

/** The H5 view's media: pictures, uploads and voice, as the page's JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class H5MediaTest {

    /**
     * Kept so a test can pause and resume the game's activity, which voice playback follows.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private WebView webView;
    /**
     * The object the web view exposes to JavaScript as H5SDK; tests call its methods as the page
     * would, and answers come back as javascript: URL loads on the web view.
     */
    private JSWebObject page;

    /** Android's media scanner, which turns the camera's output file into a media entry (here: the same file). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Queries, inserts, updates and deletes do nothing; only call gives an answer.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        // Registered before the activity is built and the view opened, so media store calls made
        // during the camera flow reach MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        Map<String, Object> args = new HashMap<>();
        args.put("h5url", "http://127.0.0.1/h5/media.html");
        args.put("ticket", "tk");
        args.put("extend", "{}");
        // Opens the view the way the game does, by module and function name with string arguments;
        // idle() then runs the queued main-thread work so the web view can be found by id.
        MelleRel.invoke("h5sdk", "openH5View", args);
        idle();
        webView = activity.findViewById(R.id.h5sdk_webAc_wv);
        page = (JSWebObject) shadowOf(webView).getJavascriptInterface("H5SDK");
    }

    @After
    public void tearDown() {
        // H5SDK keeps one view across tests, and a second open is refused while a view is up, so a
        // view left open here would break the next test's setUp.
        DialogView view = H5SDK.getInstance().view;
        if (view != null) {
            view.remove();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /** The URLs the web view loads, one main-thread task at a time, until one starts with prefix. */
    private List<String> loadsUntil(String prefix) throws InterruptedException {
        List<String> urls = new ArrayList<>();
        // At most 2000 rounds; with 10 ms sleeps while idle this waits about 20 seconds for work
        // from other threads, such as an upload, to post its answer.
        for (int i = 0; i < 2000; i++) {
            String url = shadowOf(webView).getLastLoadedUrl();
            // A URL is added only when it differs from the last one recorded, so polling the same
            // load many times yields one entry; the same URL loaded twice in a row also shows
            // once.
            if (url != null && (urls.isEmpty() || !url.equals(urls.get(urls.size() - 1)))) {
                urls.add(url);
            }
            if (url != null && url.startsWith(prefix)) {
                return urls;
            }
            // When the looper is idle, sleep so other threads can post work; otherwise run a
            // single task, so each intermediate load, such as every progress call, is seen before
            // the next one replaces it.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        fail("no " + prefix + " in " + urls);
        return null;
    }

    /** The argument of the page function the last load called, as JSON. */
    private String arg(String func) throws InterruptedException {
        List<String> urls = loadsUntil("javascript:" + func + "(");
        String url = urls.get(urls.size() - 1);
        // Strips the call prefix and the trailing quote and parenthesis: javascript:f('x') has 14
        // characters before x and length 17, so substring(14, 15) is x. The argument must be
        // single-quoted.
        return url.substring(("javascript:" + func + "('").length(), url.length() - 2);
    }

    /** The value of the argument, for answers that JSCache escapes as JavaScript string content. */
    private String escapedArg(String func) throws Exception {
        // JSON has no escape for a single quote, so escaped quotes are undone first; wrapping in
        // double quotes then lets JSONTokener undo the remaining escapes, turning {\"a\":1} into
        // {"a":1}.
        return (String) new JSONTokener("\"" + arg(func).replace("\\'", "'") + "\"").nextValue();
    }

    private static File image(File file) throws Exception {
        // A 40 by 30 all-black RGB PNG; any decodable image serves as camera or gallery output.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** takePhoto, the camera writing its picture and answering the game's activity. */
    private JSONObject takePhoto() throws Exception {
        // Needs the storage and camera grants already made; without them PermissionActivity is
        // started instead, as the permission test shows.
        page.takePhoto("onPhoto");
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs under Robolectric, so the test writes the picture at the EXTRA_OUTPUT
        // path before answering.
        image(new File(output.getPath()));
        // RESULT_OK with no data intent, so the answer has to come from the output file alone.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return new JSONObject(arg("onPhoto"));
    }

    /** Answers the system picker the proxy opened with the given picture. */
    private void pick(Intent proxyIntent, File picture) {
        assertEquals(PickProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        // Built from the intent the game's activity started, so the proxy sees the same extras,
        // such as crop.
        PickProxyActivity proxy = Robolectric.buildActivity(PickProxyActivity.class, proxyIntent).setup().get();
        Intent picker = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker answers with a file URI as its data; the proxy is then expected to finish,
        // handing the picture back.
        shadowOf(proxy).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void picturesAnswerThePageAsBase64() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = image(new File(activity.getCacheDir(), "gallery.png"));

        // selectPhoto answers with a JSON array of picked entries, each holding imageKey and
        // image; one picked file gives one entry.
        page.selectPhoto("3", "onSelect");
        idle();
        pick(shadowOf(activity).getNextStartedActivity(), picture);
        JSONArray selected = new JSONArray(arg("onSelect"));
        assertEquals(1, selected.length());
        // Keys end with their source, IMAGE_SELECT_PATH for the gallery and CAMERA_SELECT_PATH for
        // the camera.
        assertTrue(selected.getJSONObject(0).getString("imageKey").endsWith("IMAGE_SELECT_PATH"));
        assertFalse(selected.getJSONObject(0).getString("image").isEmpty());

        JSONObject photo = takePhoto();
        assertTrue(photo.getString("imageKey").endsWith("CAMERA_SELECT_PATH"));
        assertFalse(photo.getString("image").isEmpty());

        page.getClipImage("onClip");
        idle();
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        // getClipImage also opens the proxy, with a crop extra of true, and answers one JSON
        // object rather than an array.
        assertTrue(proxyIntent.getBooleanExtra("crop", false));
        pick(proxyIntent, picture);
        assertFalse(new JSONObject(arg("onClip")).getString("image").isEmpty());
    }

    @Test
    public void missingCameraPermissionGoesThroughPermissionActivity() throws Exception {
        // Denied first, then granted, on the same view; the denied round must leave no camera
        // request behind for the granted round to pick up.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            page.takePhoto("onPhoto");
            idle();
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            // Nothing is granted in this test, so takePhoto starts PermissionActivity for result
            // with request code 5918 instead of the camera.
            assertEquals(5918, request.requestCode);
            PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request.intent).setup().get();
            String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            assertArrayEquals(asked, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
            shadowOf(asking).getNextStartedActivityForResult(); // the system's permission dialog
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // Granted in the app before the result is delivered, so a later permission check
                // agrees with the answer passed.
                grant(asked);
            }
            asking.onRequestPermissionsResult(5918, asked, new int[]{answer, answer});
            idle();
            assertTrue(asking.isFinishing());
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
            if (answer == PackageManager.PERMISSION_DENIED) {
                // A denial starts nothing; a grant starts the camera with request code 1431.
                assertNull(camera);
            } else {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
                assertEquals(1431, camera.requestCode);
            }
        }
    }

    @Test
    public void uploadsReachTheEndpointAndAnswerProgressAndResult() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String key = takePhoto().getString("imageKey");
        // uploadPhoto takes a JSON array of image keys plus progress, success and fail function
        // names.
        page.uploadPhoto(new JSONArray().put(key).toString(), "onProgress", "onUploaded", "onFail");
        List<String> loads = loadsUntil("javascript:onUploaded(");
        // The load just before the success call is progress 100.
        assertEquals("javascript:onProgress(100)", loads.get(loads.size() - 2));
        JSONObject uploaded = new JSONArray(escapedArg("onUploaded")).getJSONObject(0);
        assertEquals(key, uploaded.getString("imageKey"));
        // JSCache maps the key to the local file; the returned URL ends with /upload/ and that
        // file's name, and UploadEndpoint records received bytes by file name.
        File photo = new File(JSCache.imagePathMap.get(key));
        assertTrue(uploaded.getString("url").endsWith("/upload/" + photo.getName()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), UploadEndpoint.received.get(photo.getName()));

        File voice = new File(activity.getCacheDir(), "voice.m4a");
        byte[] bytes = new byte[20000];
        // A non-zero last byte, so the comparison below would catch a tail that was lost or
        // zero-filled.
        bytes[19999] = 7;
        Files.write(voice.toPath(), bytes);
        page.uploadAudio(voice.getPath(), "onProgress", "onAudio", "onFail");
        loads = loadsUntil("javascript:onAudio(");
        // The three loads before the onAudio call are the progress steps for the 20000-byte file,
        // ending at 100.
        assertEquals(List.of("javascript:onProgress(40)", "javascript:onProgress(81)", "javascript:onProgress(100)"),
                loads.subList(loads.size() - 4, loads.size() - 1));
        // The audio answer names the file by its local path, as localId.
        assertEquals(voice.getPath(), new JSONObject(escapedArg("onAudio")).getString("localId"));
        assertArrayEquals(bytes, UploadEndpoint.received.get("voice.m4a"));
    }

    @Test
    public void failedUploadsAnswerTheFailFunction() throws Exception {
        // nokey was never stored in JSCache, so the upload fails and the fail function receives
        // the key itself.
        page.uploadPhoto("[\"nokey\"]", "onProgress", "onUploaded", "onFail");
        assertEquals("nokey", arg("onFail"));

        File voice = new File(activity.getCacheDir(), "refused.m4a");
        Files.write(voice.toPath(), new byte[10]);
        String url = System.getProperty("h5sdk.upload.url");
        // Points uploads at a path StandInServer does not serve; the old value is restored in
        // finally so later tests upload normally.
        System.setProperty("h5sdk.upload.url", StandInServer.start() + "/nothing-here");
        try {
            page.uploadAudio(voice.getPath(), "onProgress", "onAudio", "onFail2");
            assertEquals(voice.getPath(), arg("onFail2"));
        } finally {
            System.setProperty("h5sdk.upload.url", url);
        }
        assertFalse(UploadEndpoint.received.containsKey("refused.m4a"));
    }

    @Test
    public void recordsAndPlaysTheVoice() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        page.startRecord("onRecorded");
        idle();
        // stopRecord from the page answers onRecorded with auto 0 and the recording's localId.
        page.stopRecord();
        JSONObject recorded = new JSONObject(escapedArg("onRecorded"));
        assertEquals(0, recorded.getInt("auto"));
        String localId = recorded.getString("localId");
        // Gives the shadow player a 1000 ms length for this source, so playback ends within the
        // two seconds of clock advanced below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localId), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // pausing another id leaves it playing to its end
        page.playVoice(localId, "onPlayed");
        page.pausePlay("another");
        idle();
        // Two seconds of virtual time cover the 1000 ms length, so onPlayed is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(localId, arg("onPlayed"));

        // paused, it resumes with the game
        page.playVoice(localId, "onPlayed2");
        page.pausePlay(localId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onPlayed2("));
        // The activity's pause and resume through the controller is what restarts the paused
        // voice, which then runs out and answers onPlayed2.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(localId, arg("onPlayed2"));

        // stopped, it never ends
        page.playVoice(localId, "onPlayed3");
        page.stopPlay(localId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onPlayed3("));
    }

    @Test
    public void recordingStopsItselfAtTheLengthLimit() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        page.startRecord("onRecorded");
        idle();
        // 61 seconds of virtual time pass the recording limit with no stopRecord; auto 1 marks the
        // self-stop, against 0 when the page stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        JSONObject recorded = new JSONObject(escapedArg("onRecorded"));
        assertEquals(1, recorded.getInt("auto"));
        assertFalse(recorded.getString("localId").isEmpty());
    }
}
