/*
 * Holds, as a process-wide singleton, the listeners and settings that PickProxyActivity reads when
 * picking results arrive, and starts picking, cropping and camera capture. pickMulti and
 * pickAndCrop store their listener (and the crop size) in package fields before launching
 * PickProxyActivity, which later calls back on a worker thread. takePicture instead remembers the
 * photo path, so the caller can read it with getCurrentPhotoPath in its own onActivityResult.
 * onDestroy drops both listeners so that later results are ignored.
 */
package com.elvano.h5sdklib.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elvano.h5sdklib.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 选图片, 裁剪, 拍照: 选图片用系统的选择器(经PickProxyActivity), 拍照的结果由调用的Activity收到
 */
public class AndroidImagePicker {

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    private static AndroidImagePicker instance;

    /**
     * This is the upper bound on images kept from a multi-pick; a limit of 1 or less also turns
     * off multiple selection in the system picker.
     */
    private int selectLimit = 9;
    private String currentPhotoPath;

    OnImagePickCompleteListener pickListener;
    OnImageCropCompleteListener cropListener;
    int cropSize;

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    int getSelectLimit() {
        return selectLimit;
    }

    public void onDestroy() {
        pickListener = null;
        cropListener = null;
    }

    /**
     * 选多张图片(最多selectLimit张); 系统的选择器自带拍照入口时才有拍照, showCamera不起作用
     */
    public void pickMulti(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        // Only one pick is tracked at a time, because a new call replaces the previous listener.
        pickListener = listener;
        activity.startActivity(new Intent(activity, PickProxyActivity.class));
    }

    /**
     * 选一张图片, 从中间裁成size x size的正方形
     */
    public void pickAndCrop(Activity activity, boolean showCamera, int size, OnImageCropCompleteListener listener) {
        cropListener = listener;
        cropSize = size;
        activity.startActivity(new Intent(activity, PickProxyActivity.class).putExtra(PickProxyActivity.EXTRA_CROP, true));
    }

    /**
     * 拍照, 照片存到图库目录; 结果回到activity的onActivityResult(requestCode)
     */
    public void takePicture(Activity activity, int requestCode) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建目录:" + dir);
        }
        // createTempFile adds a random suffix, so the name is unique even within the same
        // millisecond, and the empty file exists before the camera writes to it.
        File photo = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
        currentPhotoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        activity.startActivityForResult(intent, requestCode);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /**
     * 把图片加入系统图库
     */
    public static void galleryAddPic(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
