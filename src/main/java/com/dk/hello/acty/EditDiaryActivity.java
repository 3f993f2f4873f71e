/*
 * Lets the user write or edit today's diary entry for one habit, attach one uploaded image, and
 * save the entry to the server. onCreate either reuses the diary held in Application.tempSignDiary
 * or requests today's entry. loadDiaryView then fills the editor, quote, timestamp and image area
 * from signDiary and currentImageUrl. Loading and saving go through HttpRestClient with this
 * activity as listener, so Success and Failed branch on the api name. The backShowWarn flag is
 * raised by text edits after loading or by a finished upload, makes both back paths ask before
 * discarding, and is cleared by a successful save that moves on to DiaryActivity.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.dk.hello.Application;
import com.dk.hello.R;
import com.dk.hello.api.ApiAddSignDiary;
import com.dk.hello.api.ApiGetTodaySignDiary;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.manager.PicUploadManager;
import com.dk.hello.model.SignDiary;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.util.ViewUtil;
import com.dk.hello.widget.DiaryGuideDialog;
import com.dk.hello.widget.FontButton;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.xly.AppUtils;
import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日记编辑界面
 */
public class EditDiaryActivity
        extends
        Activity
        implements
        OnApiListener {

    // 布局文件加载
    private EditText edit ;
    private FontButton saveBtn;
    private AVLoadingIndicatorView loadingView ;
    private FontTextView title ;
    private FontTextView habitNameText ;
    private FontTextView todayTime ;
    private FontTextView quoteText ;
    private View guideAddImage ; // 第一次点击添加图片
    private ImageView addImage ; // 添加的图片
    private ImageView opAddImage ;
    private AVLoadingIndicatorView loadingImageView ;

    /**
     * URL of the image to send with the next save; empty or the text "null" both mean no image. It
     * is set from the loaded diary, replaced by a finished upload and cleared by the delete
     * choice.
     */
    private String currentImageUrl = "" ;

    /**
     * Diary being edited; null until a preloaded copy is taken or the server reply arrives. While
     * it is null, text changes never raise the discard warning and loadDiaryView returns at once.
     */
    private SignDiary signDiary ;
    /**
     * Habit id from the intent; -1 means the extra was missing, and onCreate then closes the
     * screen.
     */
    private int habitId ;
    private String habitName ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_diary);
        Util.setStatusBarColor(this , R.color.grey_6);

        // -1 marks a missing extra; the activity finishes and returns before any view is looked
        // up, so nothing below runs without a habit id.
        habitId = getIntent().getIntExtra("habitId" , -1) ;
        if(habitId == -1){
            finish();
            return;
        }
        edit = (EditText) findViewById(R.id.edit);
        saveBtn = (FontButton) findViewById(R.id.save);
        title = (FontTextView) findViewById(R.id.title);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading);
        loadingImageView = (AVLoadingIndicatorView) findViewById(R.id.loading_image);
        habitNameText = (FontTextView) findViewById(R.id.title_text) ;
        todayTime = (FontTextView) findViewById(R.id.time) ;
        quoteText = (FontTextView) findViewById(R.id.text) ;
        guideAddImage = findViewById(R.id.guide_add_image) ;
        addImage = findViewById(R.id.add_image) ;
        opAddImage = findViewById(R.id.op_add_image) ;

        // 初始化主题
        ((ImageView) findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));
        saveBtn.setTextColor(ThemeUtil.getColor4(this));
        loadingView.setIndicatorColor(ThemeUtil.getColor4(this));
        habitNameText.setTextColor(ThemeUtil.getColor4(this));
        opAddImage.setColorFilter(ThemeUtil.getColor4(this));

        // 打开键盘
        edit.setFocusable(true) ;
        edit.requestFocus();

        loadingImageView.hide();

        // 拉取最新日记
        signDiary = Application.tempSignDiary ;
        // A diary handed over through the shared Application field is shown at once; otherwise the
        // save button stays hidden behind the spinner until today's entry arrives in Success.
        if(signDiary == null){
            getTodaySignDiary() ;
            loadingView.show();
            saveBtn.setVisibility(View.GONE);
        }else{
            currentImageUrl = signDiary.getDiaryImage() ;
            loadingView.hide();
            loadDiaryView() ;
            saveBtn.setVisibility(View.VISIBLE);
        }

        // 目标名称
        habitName = getIntent().getStringExtra("habitName") ;
        if(!TextUtils.isEmpty(habitName)){
            title.setText(habitName + " | 打卡日记");
            habitNameText.setText(habitName);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same check as onBackPressed, so the on-screen back arrow and the system back key
                // behave alike.
                if(backShowWarn){
                    showBackWarn();
                }else{
                    finish() ;
                }


            }
        });

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits count only once a diary is loaded: text that differs from the baseline, or
                // any non-empty text when there is no baseline. For example, baseline "ran 5km"
                // and text "ran 5km!" raise the flag, and typing back to the exact baseline does
                // not lower it again.
                if(signDiary != null){
                    if((null != startEditContent && !startEditContent.equals(s.toString())) ||
                            (null == startEditContent && s.length() > 0) ){
                        LogHelper.i(EditDiaryActivity.class , "backShowWarn = true;");
                        backShowWarn = true ;
                    }
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editContent = edit.getText().toString() ;
                // Only the emptiness check trims; the untrimmed text is what gets sent, so leading
                // and trailing spaces are saved.
                if(editContent.trim().length() == 0){
                    ToastHelper.show(EditDiaryActivity.this , "目标名不能为空");
                    ViewUtil.shakeView(EditDiaryActivity.this , edit);
                }else{
                    TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  保存日记");
                    // Hiding the button blocks a second submit while the request runs; Failed
                    // shows it again, and Success closes the screen.
                    loadingView.show();
                    saveBtn.setVisibility(View.GONE);
                    addApi(editContent) ;
                }
            }
        });

        guideAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts picking an image; a picked picture is handled in onActivityResult.
                PicUploadManager.getInstance().SelectPicture(EditDiaryActivity.this);

            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  添加照片");
                // Shared-element transitions pair views by this name, so the picture screen needs
                // the same name on its image view for the animation.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(EditDiaryActivity.this , addImage , "vytas") ;
                Intent intent = new Intent(EditDiaryActivity.this , PictureViewActivity.class) ;
                // Passes the URL in use now, which after an upload differs from the one stored in
                // signDiary.
                intent.putExtra("url" , currentImageUrl) ;
                ActivityCompat.startActivity(EditDiaryActivity.this , intent , options.toBundle());
            }
        });

        opAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] items = {"删除图片", "更换图片"};
                TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  操作照片");
                NDialog dialog = new NDialog(EditDiaryActivity.this);
                dialog.setItems(items)
                        .setItemGravity(Gravity.CENTER)
                        .setItemColor(Color.parseColor("#0d6557"))
                        .setItemHeigh(60)
                        .setItemSize(14)
                        .setDividerHeigh(1)
                        .setAdapter(null)
                        .setDividerColor(Color.parseColor("#c1c1c1"))
                        .setHasDivider(true)
                        .setOnChoiceListener(new NDialog.OnChoiceListener() {
                            @Override
                            public void onClick(String text,int which) {
                                // which is the index into items: 0 deletes, 1 replaces by running
                                // the same picker flow as the first add.
                                if(which == 0){
                                    TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  操作照片 - 删除");
                                    // Clearing the URL is enough to drop the image from the next
                                    // save, because addApi sends currentImageUrl. This does not
                                    // set backShowWarn, so leaving without saving gives no
                                    // warning. The typed text is put back after the reload.
                                    String typed = edit.getText().toString() ;
                                    currentImageUrl = "" ;
                                    loadDiaryView() ;
                                    edit.setText(typed);
                                    edit.setSelection(edit.length());
                                }else if(which == 1){
                                    TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  操作照片 - 更换");
                                    PicUploadManager.getInstance().SelectPicture(EditDiaryActivity.this);
                                }
                            }
                        })
                        .create(300)
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * 加载日记
     */
    private void loadDiaryView(){
        // Both the delete handler and the load path call this; with no diary there is nothing to
        // show.
        if(signDiary == null){
            return;
        }
        // Sets the baseline for change detection only once, the first time non-empty content
        // arrives; later reloads keep the original baseline. It is set before the text, so
        // filling the editor raises no warning.
        if(TextUtils.isEmpty(startEditContent) && !TextUtils.isEmpty(signDiary.getDiaryContent())){
            startEditContent = signDiary.getDiaryContent() ;
        }

        // With the baseline already set, this setText leaves backShowWarn untouched; the cursor
        // then goes to the end of the text.
        edit.setText(signDiary.getDiaryContent());
        edit.setSelection(edit.length());

        loadRandomQuote();

        // Shows the time when the view loads, not a time stored in the diary; for example 5 March
        // at 14:07 gives "03月05日 14:07".
        SimpleDateFormat sf = new SimpleDateFormat("MM月dd日 HH:mm");
        Date d = new Date();
        String dateTime = sf.format(d) ;
        todayTime.setText(dateTime);

        // Visibility follows currentImageUrl, and the text "null" counts as no image, the same as
        // empty.
        if(! TextUtils.isEmpty(currentImageUrl) && !currentImageUrl.equals("null")){
            guideAddImage.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
            opAddImage.setVisibility(View.VISIBLE);
            loadingImageView.hide();
            Picasso.get().load(signDiary.getDiaryImage()) // 图片地址
                    .placeholder(R.color.grey_1)
                    .error(R.color.grey_1)
                    .into(addImage);
        }else{
            guideAddImage.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.GONE);
            opAddImage.setVisibility(View.GONE);
            loadingImageView.hide();
        }


    }


    /**
     * 提交保存日记
     */
    private void addApi(String content){
        // Sends the current image URL with the text, so an empty value saves the entry without an
        // image; the answer comes back to Success or Failed.
        HttpRestClient.api(new ApiAddSignDiary(habitId , content, currentImageUrl), EditDiaryActivity.this);
    }

    /**
     * 提交加载日记
     */
    private void getTodaySignDiary(){
        // The reply is handled in Success or Failed, which choose their branch by api name.
        HttpRestClient.api(new ApiGetTodaySignDiary(habitId), EditDiaryActivity.this);
    }

    /**
     * 加载随机语录
     */
    private void loadRandomQuote(){
        // The number picks one of the nine fixed lines below; the switch has no default, so a
        // value outside 0 to 8 would leave the earlier quote in place.
        int num = Util.getRandomNum(0 , 8) ;
        switch(num){
            case 0:
                quoteText.setText("前路漫漫，有我伴您一生");
                break;
            case 1:
                quoteText.setText("所有的努力，是为了让自己看得起自己");
                break;
            case 2:
                quoteText.setText("抱最大的希望，尽最大的努力");
                break;
            case 3:
                quoteText.setText("忘记该忘记的，改变能改变的");
                break;
            case 4:
                quoteText.setText("无常是人生的常态");
                break;
            case 5:
                quoteText.setText("你要的未来，就在现在");
                break;
            case 6:
                quoteText.setText("养成一个习惯，需要持续21天");
                break;
            case 7:
                quoteText.setText("时间渡的是自渡之人");
                break;
            case 8:
                quoteText.setText("悲喜自渡，他人难悟");
                break;
        }

    }

    /**
     * 选择相册返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns here, before data is read.
        if(android.app.Activity.RESULT_OK != resultCode){
            return;
        }

        // 判断请求码
        if (requestCode == PicUploadManager.REQUEST_ALBUM) {
            final Uri uri = data.getData() ;

            // All three image views are hidden and the image spinner shown while the upload runs;
            // each listener callback sets them again.
            guideAddImage.setVisibility(View.GONE);
            addImage.setVisibility(View.GONE);
            opAddImage.setVisibility(View.GONE);
            loadingImageView.show();

            PicUploadManager.getInstance().UploadPicture(this, uri, "diary", new PicUploadManager.OnPicUploadListener() {
                @Override
                public void uploadComplete(String imgUrl) {
                    guideAddImage.setVisibility(View.GONE);
                    addImage.setVisibility(View.VISIBLE);
                    opAddImage.setVisibility(View.VISIBLE);
                    loadingImageView.hide();

                    // Only a finished upload changes the URL used by the save; while it runs or
                    // after it fails, the earlier URL stays.
                    currentImageUrl = imgUrl ;

                    Picasso.get().load(imgUrl) // 图片地址
                            .placeholder(R.color.grey_1)
                            .error(R.color.grey_1)
                            .into(addImage);

                    // A new image counts as a change even if the text is untouched, so leaving now
                    // asks first.
                    backShowWarn = true ;
                }

                @Override
                public void uploadFail() {
                    // A diary that had an image keeps it, and its controls come back.
                    boolean hasImage = !TextUtils.isEmpty(currentImageUrl) && !currentImageUrl.equals("null");
                    guideAddImage.setVisibility(hasImage ? View.GONE : View.VISIBLE);
                    addImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                    opAddImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                    loadingImageView.hide();

                    ToastHelper.show(EditDiaryActivity.this, "图片上次失败") ;
                }
            });
        }

    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PicUploadManager.REQUEST_PERMISSION) {
            // Only the first grant result is checked; if it is granted the album opens, otherwise
            // a toast explains why no picture can be chosen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PicUploadManager.getInstance().openAlbum(this);
            } else {
                ToastHelper.show(this, "需要授予权限，才能选择图片");
            }
        }
    }


    @Override
    public void Success(String apiName, Object result) {

        // Both requests report to this one listener, so the api name picks the branch.
        if(apiName.equals("habit/addSignDiary")){
            ToastHelper.show(this , "日记保存成功") ;
            // Sets the shared refresh flag on Application before moving on to the list.
            Application.tempNeedRefreshDiary = true ;
            backShowWarn = false ;

            // 返回日记列表页面
            Intent intent  = new Intent(this , DiaryActivity.class) ;
            intent.putExtra("habitId" , habitId);
            intent.putExtra("habitName" , habitName);
            startActivity(intent);
            finish();
        }else if(apiName.equals("habit/getTodaySignDiary")){
            // The reply is cast to SignDiary and its image URL taken before loadDiaryView, which
            // reads currentImageUrl to set up the image area.
            signDiary = (SignDiary) result ;
            currentImageUrl = signDiary.getDiaryImage() ;
            loadDiaryView() ;
            loadingView.hide();
            saveBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void Failed(String apiName, String result) {
        ToastHelper.show(this, result) ;
        // Restores the save button hidden when the save started, so the user can retry. After a
        // failed initial load it stays hidden, so nothing is saved over an entry never loaded.
        loadingView.hide();
        if(apiName.equals("habit/addSignDiary")) saveBtn.setVisibility(View.VISIBLE);
        // Only a save failure with exactly this message opens the guide dialog; any other message
        // shows just the toast.
        if(apiName.equals("habit/addSignDiary") && result.equals("升级高级账户，解锁完整日记功能")){
            new DiaryGuideDialog(this).show();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page under the same name used in onResume so the analytics start and end calls
        // pair up.
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    // 标记内容是否修改过
    private boolean backShowWarn = false ;
    /**
     * Diary text as first loaded; null or empty means no baseline yet, so loadDiaryView may still
     * set it, and afterTextChanged treats any non-empty text as a change.
     */
    String startEditContent ;
    @Override
    public void onBackPressed() {
        if(backShowWarn){
            showBackWarn();
        }else{
            // With no unsaved changes the default back handling closes the screen.
            super.onBackPressed();
        }

    }

    /**
     * 显示放弃修改
     */
    private void showBackWarn(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(AppUtils.getAppName());
        builder.setMessage("确定放弃当前的修改吗？");

        // Discarding finishes the activity without saving; the other button only logs the event
        // and closes the dialog, so editing goes on.
        builder.setPositiveButton("放弃修改",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  退出 - 放弃修改");
                        finish();
                    }
                });
        builder.setNegativeButton("继续修改",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  退出 - 继续修改");
                    }
                });

        builder.show();
    }
}
