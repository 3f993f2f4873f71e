/*
 * Shows the outcome of taking experience from another user: whose avatar and name, how many
 * points, and either a success or a failure panel. All content is fixed at construction from the
 * ExpNotes entry and the succeed flag, and is applied once in onCreate near the top of the screen.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.dk.hello.R;
import com.dk.hello.model.ExpNotes;
import com.dk.hello.util.ThemeUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class StealExpDialog extends Dialog {
    private Context context;
    private CircleImageView head;
    private FontTextView name;
    private FontTextView exp;
    private ExpNotes expNotes;
    private boolean succeed;

    public StealExpDialog(Context context, ExpNotes expNotes, boolean succeed) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.expNotes = expNotes;
        this.succeed = succeed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_steal_exp);
        getWindow().getAttributes().gravity = Gravity.TOP;
        setCanceledOnTouchOutside(true);
        head = findViewById(R.id.head);
        name = findViewById(R.id.user_name);
        exp = findViewById(R.id.exp);

        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setCornerRadius(10);
        gd.setColors(new int[]{ThemeUtil.getColor3(context), ThemeUtil.getColor4(context)});
        // The gradient is set on the success panel only, which is then shown or hidden below.
        findViewById(R.id.succeed_view).setBackground(gd);

        if (expNotes != null) {
            if (!TextUtils.isEmpty(expNotes.getStealUserHead())) {
                // An empty head URL skips loading and leaves the image from the layout; while
                // loading and on error the splash image is shown.
                Picasso.get().load(expNotes.getStealUserHead()).placeholder(R.mipmap.splash).error(R.mipmap.splash).into(head);
            }
            name.setText(expNotes.getStealUserName());
            // Notes hold the amount as a negative number, so it is negated: notes -5 shows as
            // "的5点修为".
            exp.setText("的" + (-expNotes.getNotes()) + "点修为");
        }

        if (succeed) {
            findViewById(R.id.succeed_view).setVisibility(View.VISIBLE);
            findViewById(R.id.failed_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.succeed_view).setVisibility(View.GONE);
            findViewById(R.id.failed_view).setVisibility(View.VISIBLE);
        }
    }


}
