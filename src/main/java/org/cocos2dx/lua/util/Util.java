/*
 * Static helpers AppPlatform uses for device work. init stores the activity the permission check
 * needs, and CopyGameScreenPic moves an engine-written picture into the shared pictures folder and
 * registers it with the media scanner. getSystemParameter builds one delimited string of device
 * facts. init must run before checkGrantExternalRW, which reads the stored activity.
 */
package org.cocos2dx.lua.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.cocos2dx.lua.AppPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device helpers for AppPlatform: screenshots to the gallery, the device's parameters and the
 * storage permission.
 */
public class Util {
	private static final String TAG = "Util";
	/**
	 * This is set by init and is null until then.
	 */
	private static Activity sActivity = null;

	public static void init(Activity activity) {
		sActivity = activity;
	}

	/**
	 * Copies the screenshot the engine wrote as name in the app's files to the pictures folder and
	 * adds it to the gallery. Returns the copy's path, or null when there is no such picture or
	 * the copy fails.
	 */
	public static String CopyGameScreenPic(String name, Activity activity) {
		File src = new File(activity.getFilesDir(), name);
		// isFile is false both for a missing file and for a directory, so either case returns null
		// before any folder is created.
		if (!src.isFile()) {
			Log.w(TAG, "CopyGameScreenPic: no picture " + src.getPath());
			return null;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result is ignored: if the folder can't be made, opening dest below throws and the
		// method returns null.
		dir.mkdirs();
		// The copy keeps the source's file name, so copying the same name again overwrites the
		// earlier copy.
		File dest = new File(dir, name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			Log.w(TAG, "CopyGameScreenPic: " + e);
			return null;
		} finally {
			// Failures while closing are only logged and don't change the result, so the path is
			// still returned.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				Log.w(TAG, "CopyGameScreenPic: " + e);
			}
		}
		// The scan runs after the streams are closed and is asynchronous; no callback is given, so
		// the path is returned before the gallery knows the file.
		MediaScannerConnection.scanFile(activity, new String[]{dest.getPath()}, null, null);
		return dest.getPath();
	}

	/** brand, model, Android release and API level, joined with AppPlatform.SPLIT. */
	public static String getSystemParameter() {
		// This always gives four fields in this order, with SDK_INT appended as its decimal text.
		return Build.BRAND + AppPlatform.SPLIT + Build.MODEL + AppPlatform.SPLIT
				+ Build.VERSION.RELEASE + AppPlatform.SPLIT + Build.VERSION.SDK_INT;
	}

	/**
	 * True when external storage may be written. Otherwise asks for it with request code 1, whose
	 * answer AppPlatform.onRequestPermissionsResult hands to Lua, and returns false.
	 */
	public static boolean checkGrantExternalRW() {
		// Only WRITE is checked, but the request below asks for READ as well.
		if (ContextCompat.checkSelfPermission(sActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(sActivity, new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		// False means the request is pending, not refused; the user's answer arrives later through
		// the activity's onRequestPermissionsResult.
		return false;
	}
}
