/*
 * Downloads an image from a URL on a new background thread into the app's external Downloads
 * folder, naming the file after the URL's last path segment, and reports the local path or an
 * error through OnDownloadListener. A non-empty file already at that path counts as a finished
 * download and is reported without any request. The listener is called on the worker thread, not
 * on the caller's thread. getBitmapFromPath decodes a local file, such as a path passed to
 * onComplete, into a Bitmap.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadHelper {
    private static final String TAG = "ImageDownloadHelper";

    /**
     * Returns at once and does all work on a new thread. The listener is called without a null
     * check.
     */
    public static void downloadImage(final Context context, final String imageUrl, final OnDownloadListener listener) {
        new Thread(() -> {
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            HttpURLConnection httpConn = null;
            // The path is built before the try block, so an exception here ends the thread without
            // any listener call; a null imageUrl, for example, fails in substring.
            final String downloadPath = getDownloadFilePathByImageUrl(context, imageUrl);
            LogUtils.d(TAG, "downloadPath: " + downloadPath);
            final File file = new File(downloadPath);
            // A zero-length file at the path does not count as cached and is downloaded again.
            if (file.exists() && file.length() > 0) {
                LogUtils.d(TAG, "Image already downloaded: " + downloadPath);
                listener.onComplete(downloadPath);
                return;
            }

            try {
                URL url = new URL(imageUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("GET");
                // Both limits are 15000 ms, which is 15 seconds, for connecting and for each read.
                httpConn.setConnectTimeout(15000);
                httpConn.setReadTimeout(15000);
                httpConn.connect();
                int responseCode = httpConn.getResponseCode();
                // Only 200 is a success, so codes such as 204 or 206 go to onError and nothing is
                // written.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    LogUtils.e(TAG, "Server returned HTTP " + httpConn.getResponseCode() + " " + httpConn.getResponseMessage());
                    listener.onError("Server returned HTTP " + httpConn.getResponseCode() + " " + httpConn.getResponseMessage());
                    return;
                }
                inputStream = httpConn.getInputStream();
                // Creates the file or truncates an existing one. Its parent folder must already
                // exist.
                fileOutputStream = new FileOutputStream(file);
                int bytesRead;
                // Copies 2048 bytes at a time until read returns -1 at the end of the stream.
                byte[] buffer = new byte[2048];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                LogUtils.d(TAG, "Image downloaded: " + downloadPath);
                // Runs before the finally block, so the output stream is still open when the
                // listener gets the path.
                listener.onComplete(downloadPath);
            } catch (Exception e) {
                // Also catches URL parse errors, I/O errors and anything thrown by onComplete
                // inside the try block.
                LogUtils.e(TAG, "Error downloading image", e);
                // A part of the image would count as downloaded on the next call.
                file.delete();
                listener.onError(e.getMessage());
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close and the connection disconnect.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ee) {
                        LogUtils.e(TAG, "Error closing input stream", ee);
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ee) {
                        LogUtils.e(TAG, "Error closing output stream", ee);
                    }
                }
                if (httpConn != null) httpConn.disconnect();
            }
        }).start();
    }

    /**
     * Returns null for a null or empty path; decodeFile also returns null when the file can't be
     * decoded.
     */
    public static Bitmap getBitmapFromPath(String localPath) {
        if (TextUtils.isEmpty(localPath)) return null;
        return BitmapFactory.decodeFile(localPath);
    }

    public interface OnDownloadListener {
        void onComplete(String localPath);

        void onError(String message);
    }

    private static String getDownloadFilePathByImageUrl(Context context, String imageUrl) {
        String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName;
    }
}
