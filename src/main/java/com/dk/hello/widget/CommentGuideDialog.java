package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.tendcloud.tenddata.TCAgent;

public class CommentGuideDialog extends Dialog {
    FontTextView cancel;
    Button goBtn;

    Context context;

    public CommentGuideDialog(Context context) {
        // Built with the dialog_grey_back style instead of the default dialog theme.
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);
        goBtn = (Button) findViewById(R.id.go);
        cancel = (FontTextView) findViewById(R.id.cancel);

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "CommentGuide_评论引导  前往评论");
                try {
                    // The flag is written before the launch, so it stays true even when the market
                    // cannot be opened.
                    HabitSharedPre.instance().setBoolean("comment_click", true);
                    Uri uri = Uri.parse("market://details?id=com.eve.habit");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets startActivity work even when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // Reached only if startActivity did not throw, so on failure the dialog stays
                    // up beside the toast.
                    dismiss();
                } catch (Exception e) {
                    // 没有应用市场，提示用户
                    Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "CommentGuide_评论引导  不评论");
                dismiss();
            }
        });
    }
}
