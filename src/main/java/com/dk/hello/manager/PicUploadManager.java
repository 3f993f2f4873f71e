/*
 * Lets an activity pick an image and upload it to the backend's storage host. SelectPicture asks
 * for storage write permission or opens the image chooser, and the picked Uri is then passed to
 * UploadPicture. UploadPicture resolves the Uri to a file path, fetches an upload token through
 * HttpRestClient, and puts the file with a Qiniu UploadManager. It reports the public URL or a
 * failure to the listener. A single lazily created instance holds the UploadManager, which is
 * built on the first token success and reused afterwards.
 */
package com.dk.hello.manager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dk.hello.Global;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.api.ApiGet7nyUpToken;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.util.ToastHelper;
import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.Date;

import org.json.JSONObject;

public class PicUploadManager {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile PicUploadManager instance;
    /**
     * Null until the first successful token response in UploadPicture; later uploads reuse it with
     * the same fixed host configuration.
     */
    private UploadManager uploadManager;
    /**
     * Request codes passed to requestPermissions and startActivityForResult, which the calling
     * activity compares in its result callbacks; they are not final, so any code can change them.
     */
    public static int REQUEST_PERMISSION = 420;
    public static int REQUEST_ALBUM = 421;
    public static int REQUEST_CROP = 422;
    /**
     * Base of the URL given to uploadComplete: the object key is appended, so key "head_7_1234"
     * becomes SERVER_URL + "pic/head_7_1234".
     */
    private static String urlPrefix = Global.SERVER_URL + "pic/";
    private PicUploadManager() {
    }

    /**
     * The second null test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static PicUploadManager getInstance(){
        if (instance == null) {
            synchronized (PicUploadManager.class) {
                if (instance == null) {
                    instance = new PicUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callback for UploadPicture: uploadComplete gets the full image URL, and uploadFail covers
     * both a failed token request and a failed upload.
     */
    public interface OnPicUploadListener{
        void uploadComplete(String url);
        void uploadFail();
    }

    /**
     * The context must be an Activity, since it is cast for both calls. When permission is
     * missing, only the request is made, so the permission result has to lead to openAlbum.
     */
    public void SelectPicture(Context context){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION);
        } else {
            openAlbum(context);
        }
    }

    /**
     * The picked item comes back to the activity's onActivityResult under REQUEST_ALBUM, as a Uri
     * for UploadPicture.
     */
    public void openAlbum(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity)context).startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Returns the resolved path at once, while the token request and the upload finish later
     * through the listener. The result is null when the Uri matches no branch below or the lookup
     * finds nothing.
     */
    public String UploadPicture(Context context, Uri uri, String filePrefix, OnPicUploadListener listener){
        String imagePath = null;
        // Document Uris carry a document id instead of a path, so the id is mapped to a media or
        // downloads row whose DATA column holds the path.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id such as "image:42" yields "42" after the colon, giving the
                // selection "_id=42" against external images.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(context, contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(context, uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }

        // Copied to a final local because imagePath is reassigned above and the anonymous listener
        // can only capture a final value.
        final String finalImagePath = imagePath;
        HttpRestClient.api(new ApiGet7nyUpToken(), new OnApiListener(){
            @Override
            public void Success(String apiName, Object result) {
                // Only the token API response is handled; a success with any other apiName is
                // ignored and the listener hears nothing.
                if (apiName.equals("habit/get7nyUpToken")){
                    String token = (String)result;
                    if (token == null){
                        ToastHelper.show(context, "Get7nyUpToken null token");
                    }
                    if (uploadManager == null){
                        // Uploads go to the backend's own host (Global.SERVER_URL), over http; so
                        // does the SDK's zone query, and its upload log is off.
                        String host = Uri.parse(Global.SERVER_URL).getEncodedAuthority();
                        Config.isRecord = false;
                        Config.preQueryHost = host;
                        uploadManager = new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{host})).useHttps(false).build());
                    }
                    String userId = HabitSharedPre.instance().getInt("userId") + "";
                    // The division by 1000 binds before the string join, so the key holds whole
                    // seconds. Example: prefix "head", user 7 and 1234567 ms give "head_7_1234".
                    // Two uploads by one user with the same prefix in one second share a key.
                    String objectKey = filePrefix + "_" + userId + "_" +  new Date().getTime() /1000;
                    uploadManager.put(finalImagePath, objectKey, token,
                            new UpCompletionHandler() {
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    if (info.isOK()) {
                                        listener.uploadComplete(urlPrefix + key);
                                        Log.i("qiniu", "Upload Success");
                                    } else {
                                        listener.uploadFail();
                                        Log.i("qiniu", "Upload Fail");
                                    }
                                    Log.i("qiniu", key+ ",\r\n " + info + ",\r\n " + res);
                                }
                            }, null);
                }
            }
            @Override
            public void Failed(String apiName, String msg) {
                // A failed token request ends the flow here without any upload attempt.
                listener.uploadFail();
            }
        });
        return imagePath;
    }

    /**
     * Reads the DATA column of the first row; returns null if there is no cursor or no row, and
     * closes the cursor in either case.
     */
    private String getImagePath(Context context, Uri uri, String selection) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the whole file at full size into a Bitmap and shows it; does nothing when either
     * argument is null.
     */
    private void displayImage(ImageView imageView, String imagePath) {
        if (imagePath != null && imageView!= null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(bitmap);
        }
    }

}
