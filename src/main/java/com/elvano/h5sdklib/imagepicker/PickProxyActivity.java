/*
 * Acts as a hop between AndroidImagePicker and the system content picker. onCreate opens an image
 * chooser that allows several images only in non-crop mode with a limit above 1. onActivityResult
 * collects the returned URIs, trims them to the limit, and copies each into a cache folder on a
 * new thread. In crop mode the first copy is centre-cropped to a square, scaled to cropSize and
 * handed to the crop listener; otherwise the list of copies goes to the pick listener.
 */
package com.elvano.h5sdklib.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.elvano.h5sdklib.imagepicker.bean.ImageItem;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开系统的图片选择器, 选中的图片复制到缓存目录后交给AndroidImagePicker的回调, 然后结束
 */
public class PickProxyActivity extends Activity {

    static final String EXTRA_CROP = "crop";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the chooser has already been launched, so launching it again would open a
        // second one; the result still arrives here.
        if (savedInstanceState != null) {
            return;
        }
        boolean crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !crop && AndroidImagePicker.getInstance().getSelectLimit() > 1);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finish only schedules the close, so the rest of this method still runs, and the activity
        // ends whether or not anything was chosen.
        finish();
        final AndroidImagePicker picker = AndroidImagePicker.getInstance();
        if (resultCode != RESULT_OK || data == null) {
            H5SDKLog.d("PickProxyActivity:onActivityResult|没有选择图片");
            return;
        }
        final boolean crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        final List<Uri> uris = new ArrayList<Uri>();
        ClipData clipData = data.getClipData();
        // Multiple selections arrive in ClipData, while a single one usually comes in getData.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int limit = crop ? 1 : picker.getSelectLimit();
        while (uris.size() > limit) {
            uris.remove(uris.size() - 1);
        }
        final File dir = new File(getCacheDir(), "h5sdk_pick");
        new Thread() {
            @Override
            public void run() {
                dir.mkdirs();
                List<ImageItem> items = new ArrayList<ImageItem>();
                for (int i = 0; i < uris.size(); i++) {
                    // The index keeps file names distinct when copies are made within the same
                    // millisecond.
                    File file = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
                    try {
                        copy(uris.get(i), file);
                        items.add(new ImageItem(file.getAbsolutePath()));
                    } catch (Exception e) {
                        H5SDKLog.d("PickProxyActivity|读取图片失败:" + uris.get(i) + "," + e);
                    }
                }
                if (crop) {
                    AndroidImagePicker.OnImageCropCompleteListener listener = picker.cropListener;
                    Bitmap bitmap = items.isEmpty() ? null : BitmapFactory.decodeFile(items.get(0).path);
                    if (listener == null || bitmap == null) {
                        return;
                    }
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    // This is a centre crop: a 400x300 image gives side 300, starting at x 50 and
                    // y 0.
                    Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                    // The ratio passed on is output size over crop side; for example, cropSize 150
                    // on side 300 gives 0.5.
                    listener.onImageCropComplete(Bitmap.createScaledBitmap(square, picker.cropSize, picker.cropSize, true), picker.cropSize / (float) side);
                } else if (picker.pickListener != null && !items.isEmpty()) {
                    // Listeners run on this worker thread, not on the UI thread.
                    picker.pickListener.onImagePickComplete(items);
                }
            }
        }.start();
    }

    private void copy(Uri uri, File file) throws Exception {
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
