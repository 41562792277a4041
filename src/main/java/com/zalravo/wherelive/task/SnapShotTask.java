/*
 * Turns one captured frame into a saved photo. doInBackground first checks that external storage
 * is a writable directory. Under a wake lock it then brings the bytes to an upright JPEG, stores
 * them through ImageManager.addImage and describes the result in a PhotoData. Raw preview frames
 * (isJpeg false) are rotated as YUV and compressed, while JPEG captures are decoded, rotated as a
 * Bitmap and re-encoded. On success onPostExecute hands the PhotoData to the callback; any failure
 * is returned as an error result and produces no callback.
 */
package com.zalravo.wherelive.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Environment;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.gallery.ImageManager;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.YWMUtil;
import com.zalravo.wherelive.common.exception.YWMException;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.recode.service.AutoBoyWakeLockManager;
import com.zalravo.wherelive.util.ImageUtils;
import com.zalravo.wherelive.vo.PhotoData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SnapShotTask extends TokAsyncTask {

    private YWMLog logger = new YWMLog(SnapShotTask.class);
    private Context context;
    private long recordKey;
    private SnapshotPreviewCallback snapshotPreviewCallback;

    private int imageFormat;
    private int imageWidth;
    private int imageHeight;

    private byte[] imageData;

    private int cameraId;

    private boolean isJpeg;

    public SnapShotTask(Context context, byte[] data, int imageFormat, int imageWidth, int imageHeight, long recordKey, SnapshotPreviewCallback snapshotPreviewCallback, boolean isJpeg, int cameraId) {
        this.imageData = data;
        this.context = context;
        this.recordKey = recordKey;
        this.snapshotPreviewCallback = snapshotPreviewCallback;
        this.imageFormat = imageFormat;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.isJpeg = isJpeg;
        this.cameraId = cameraId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {
        AsyncTaskResult<Object> result;
        File extDir = Environment.getExternalStorageDirectory();
        // If storage is missing or read-only, nothing is attempted and the same "photo save
        // fail.." error as a failed insert is returned.
        if(extDir.isDirectory() && extDir.canWrite()) {
            try {
                AutoBoyWakeLockManager.start(context, SnapShotTask.class.getName());

                int degree = 0;

                if(!isJpeg) {
                    // Preview frames are raw YUV: rotate them and encode as JPEG
                    degree = Common.getCameraOrientationDegree(context, cameraId);
                    int width, height;

                    // At 90 or 270 degrees the output is transposed: a 640x480 preview rotated by
                    // 90 becomes a 480x640 YuvImage, matching the rotated buffer.
                    if(degree == 0 || degree == 180) {
                        width = imageWidth;
                        height = imageHeight;
                    } else {
                        width = imageHeight;
                        height = imageWidth;
                    }

                    byte[] data = ImageUtils.rotateYuvImage(context, imageData, imageWidth, imageHeight, degree);

                    YuvImage img = new YuvImage(data, imageFormat, width, height, null);
                    Rect rect = new Rect(0, 0, width, height);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG quality; imageData is replaced so the later
                    // steps only ever see JPEG bytes.
                    img.compressToJpeg(rect, 100, out);
                    imageData = out.toByteArray();
                }

                // One timestamp both names the file and becomes the saved time, so the two agree.
                long dateTaken = System.currentTimeMillis();
                String title = createName(dateTaken);
                String filename = title + ".jpg";

                if(isJpeg) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (bitmap == null) {
                        return new AsyncTaskResult<Object>(new Exception("Bitmap is null..."));
                    }
                    // JPEG captures use the video orientation hint rather than the camera
                    // orientation degree used for preview frames.
                    degree = Common.getVideoOrientationHint(context, cameraId);
                    bitmap = Common.rotateBitmap(bitmap, degree, bitmap.getWidth(), bitmap.getHeight());
                    imageData = YWMUtil.bitmapToByteArray(bitmap);
                }

                logger.e("orientation-->" + degree);

                String path = Common.getPhotoFilePath(null);

                // The final JPEG bytes are saved under path with the timestamp-based filename; a
                // null Uri is treated as a failed save.
                Uri uri = ImageManager.addImage(context.getContentResolver(), title, dateTaken, null, path, filename, null, imageData, 100);

                if(uri == null) {
                    return new AsyncTaskResult<Object>(new YWMException("photo save fail.."));
                }

                PhotoData photoData = new PhotoData();
                photoData.setData(imageData);
                photoData.setUri(uri);

                if(uri != null) {
                    photoData.set_path(uri.getPath());
                    String lastPathName = uri.getLastPathSegment();
                    // The last segment of the returned Uri is converted to the numeric id, with 0L
                    // passed as the default.
                    long _id = UaTools.getValue(lastPathName, 0L);
                    photoData.set_id(_id);
                }

                // Orientation is recorded as 0 because both branches have already rotated the
                // pixels themselves.
                photoData.setOrientation(0);

                logger.e(uri.getPath());

                photoData.setFilename(path + "/" + filename);
                // A positive recordKey ties the photo to a recording: it is stored as the start
                // time and type 2 is used; otherwise type is 1.
                if(recordKey > 0) {
                    photoData.setStartTime(recordKey);
                    photoData.setType(2);
                } else {
                    photoData.setType(1);
                }
                // File.length returns 0 when nothing exists at path/filename, so the filesize then
                // reads 0.
                photoData.setFilesize(new File(photoData.getFilename()).length());
                photoData.setSavetime(dateTaken);

                result = new AsyncTaskResult<Object>(photoData);

            } catch(Exception exception) {
                exception.printStackTrace();
                result = new AsyncTaskResult<Object>(exception);
            } finally {
                AutoBoyWakeLockManager.stop(context, SnapShotTask.class.getName());
            }
        } else {
            result = new AsyncTaskResult<Object>(new YWMException("photo save fail.."));
        }
        return result;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);
        // Error results and null payloads are ignored, so the callback is reached only with a
        // stored photo.
        if(result != null && !result.existError() && result.getResult() != null) {
            PhotoData photoData = (PhotoData) result.getResult();
            if(photoData != null && snapshotPreviewCallback != null) {
                snapshotPreviewCallback.loadThumbnailComplete(photoData);
            }
        }
    }

    /**
     * Formats the timestamp with the pattern from the image_file_name_format string resource; the
     * result serves as both the title and the file name stem.
     */
    public String createName(long dateTaken) {
        Date date = new Date(dateTaken);
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.image_file_name_format));
        return format.format(date);
    }

    public interface SnapshotPreviewCallback {
        public void loadThumbnailComplete(PhotoData photoData);
    }
}
