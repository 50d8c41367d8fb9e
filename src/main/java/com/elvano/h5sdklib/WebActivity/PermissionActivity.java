/*
 * Runs a runtime permission request on behalf of the H5 view, then resumes the pending action.
 * onCreate reads the "REQUEST" extra, maps it to the permissions that action needs, and passes the
 * same value as the request code. onRequestPermissionsResult then switches on that code to call
 * the matching deal method on H5SDK's current view. The activity always finishes, whether the code
 * is unknown, permission is refused, or the action has been handed off.
 */
package com.elvano.h5sdklib.WebActivity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.elvano.h5sdklib.utils.H5SDKLog;

/**
 * 为H5页面请求权限: 按"REQUEST"请求对应权限, 全部允许后继续打开的页面的操作, 然后结束
 */
public class PermissionActivity extends Activity {

    /**
     * These codes serve as both the "REQUEST" extra and the permission request code, so each must
     * have a case in both switches.
     */
    static final int PICK_IMAGE = 5916;
    static final int SHARE = 5917;
    static final int CAMERA = 5918;
    static final int CROP_IMAGE = 5196;
    static final int RECORD = 5198;

    private int request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getIntent().getIntExtra("REQUEST", 0);
        String[] permissions;
        switch (request) {
            case PICK_IMAGE:
            case SHARE:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case CAMERA:
            case CROP_IMAGE:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                break;
            case RECORD:
                permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                break;
            default:
                H5SDKLog.d("PermissionActivity:onCreate|未知的请求:" + request);
                finish();
                return;
        }
        ActivityCompat.requestPermissions(this, permissions, request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // refused, and any single denied entry also refuses.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        DialogView view = H5SDK.getInstance().view;
        H5SDKLog.d("PermissionActivity:onRequestPermissionsResult|request:" + requestCode + ",granted:" + granted);
        // If the view is gone, nothing resumes, but the activity still finishes.
        if (granted && view != null) {
            switch (requestCode) {
                case PICK_IMAGE:
                    view.dealPickImage();
                    break;
                case SHARE:
                    view.dealShare();
                    break;
                case CAMERA:
                    view.dealCamera();
                    break;
                case CROP_IMAGE:
                    view.dealCropImage();
                    break;
                case RECORD:
                    view.dealRecord();
                    break;
                default:
                    break;
            }
        }
        finish();
    }
}
