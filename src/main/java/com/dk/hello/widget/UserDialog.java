/*
 * Shows a user's avatar, name, VIP mark, level name and today's experience gain in a centered
 * dialog. Callers build it once and call showUser with each user; onCreate only finds the views
 * and applies theme colors, and showUser fills them.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.dk.hello.R;
import com.dk.hello.model.User;
import com.dk.hello.util.ThemeUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserDialog extends Dialog {
    User user;
    CircleImageView head;
    FontTextView name;
    ImageView vipIcon;
    FontTextView expName;
    FontTextView expTotal;
    Context context;

    public UserDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }

    /**
     * A null user closes the dialog. show() comes before any view is touched because the first
     * show runs onCreate, which assigns head, name and the other view fields; filling them earlier
     * would hit null fields.
     */
    public void showUser(User user) {
        if (user == null) {
            dismiss();
            return;
        }
        show();
        this.user = user;
        if (!TextUtils.isEmpty(user.getHead())) {
            // With an empty head URL the image already in head stays, which may be an earlier
            // user's.
            Picasso.get().load(user.getHead()).error(R.mipmap.splash).into(head);
        }
        name.setText(user.getUserName());
        vipIcon.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);

        expName.setText(user.getLevelName());
        expTotal.setText("今日修为增加 " + user.getTodayTotalAdd());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        head = findViewById(R.id.head);
        name = findViewById(R.id.name);
        vipIcon = findViewById(R.id.vip_icon);
        expName = findViewById(R.id.exp_name);
        expTotal = findViewById(R.id.exp_total);

        expName.setTextColor(ThemeUtil.getColor4(context));
        expTotal.setTextColor(ThemeUtil.getColor4(context));
        vipIcon.setColorFilter(ThemeUtil.getColor4(context));
        ((ImageView) findViewById(R.id.exp_icon)).setColorFilter(ThemeUtil.getColor5(context));
    }
}
