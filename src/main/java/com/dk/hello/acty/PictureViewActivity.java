/*
 * A full-screen viewer for the image passed in the "url" extra; when the "type" extra is 1 it also
 * lets the user replace their head picture. The replacement runs in order: PicUploadManager picks
 * a picture, onActivityResult uploads the album result, uploadComplete stores and shows the new
 * URL and sends ApiUpdateHead, and Success or Failed then ends the loading state. When a
 * REQUEST_PERMISSION result is granted, the album opens from onRequestPermissionsResult. Success
 * and Failed act only on the "habit/updateUserHead" path.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dk.hello.Application;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiUpdateHead;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.manager.PicUploadManager;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

public class PictureViewActivity extends Activity implements OnApiListener {

    ImageView imageView;
    AVLoadingIndicatorView loadingView;
    ImageView loadingBack;

    String imageUrl;
    /**
     * The value 1 shows and wires the head-update button; a missing extra defaults to 0, which
     * makes the screen view-only.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_view);
        Util.setStatusBarColor(this, R.color.black);

        imageView = (ImageView) findViewById(R.id.head);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading);
        loadingBack = (ImageView) findViewById(R.id.loading_back);
        // Starts hidden; it is shown only while an upload and the server update are in progress.
        loadingView.hide();

        imageUrl = getIntent().getStringExtra("url");

        type = getIntent().getIntExtra("type", 0);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (type == 1) {
            findViewById(R.id.update_head).setVisibility(View.VISIBLE);
            findViewById(R.id.update_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicUploadManager.getInstance().SelectPicture(PictureViewActivity.this);
                }
            });
        }

        // With no URL the screen goes straight to picking a picture. callOnClick triggers the
        // picker only when type is 1, because only then does update_head have a listener;
        // otherwise the call does nothing.
        if (!TextUtils.isEmpty(imageUrl))
            Picasso.get().load(imageUrl).into(imageView);
        else
            findViewById(R.id.update_head).callOnClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick returns here, so data is read only after a RESULT_OK result.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }


        if (requestCode == PicUploadManager.REQUEST_ALBUM) {
            final Uri uri = data.getData();

            // The spinner and overlay stay up until the upload fails or the server call reports
            // back in Success or Failed.
            loadingView.show();
            loadingBack.setVisibility(View.VISIBLE);
            ToastHelper.show(this, "上传图片中，请稍等");
            PicUploadManager.getInstance().UploadPicture(this, uri, "head", new PicUploadManager.OnPicUploadListener() {
                @Override
                public void uploadComplete(String picUrl) {
                    // The new URL is stored locally and shown before the server confirms it; a
                    // failed server update does not roll this back.
                    HabitSharedPre.instance().setString("head", picUrl);
                    Picasso.get().load(picUrl).error(R.mipmap.splash).into(imageView);

                    // Only this server call reaches Success or Failed; the upload step reports
                    // through the two callbacks here instead.
                    HttpRestClient.api(new ApiUpdateHead(picUrl), PictureViewActivity.this);
                }

                @Override
                public void uploadFail() {
                    ToastHelper.show(PictureViewActivity.this, "修改失败");
                    loadingView.hide();
                    loadingBack.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PicUploadManager.REQUEST_PERMISSION) {
            // Only the first grant result is checked; an empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PicUploadManager.getInstance().openAlbum(this);
            } else {
                ToastHelper.show(this, "需要授予权限，才能选择图片");
            }
        }
    }

    @Override
    public void Success(String url, Object response) {
        if (url.equals("habit/updateUserHead")) {
            TCAgent.onEvent(this, "PictureView_大图查看  修改头像");
            ToastHelper.show(this, "修改头像成功");
            // Sets the shared flag so that other screens can reload the head picture, then removes
            // the loading state started in onActivityResult.
            Application.tempNeedRefreshUserHead = true;
            loadingView.hide();
            loadingBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void Failed(String url, String errMsg) {
        // Clears the same loading state as Success, so the spinner never stays up after a server
        // failure.
        if (url.equals("habit/updateUserHead")) {
            ToastHelper.show(this, "修改失败");
            loadingView.hide();
            loadingBack.setVisibility(View.GONE);
        }
    }
}
