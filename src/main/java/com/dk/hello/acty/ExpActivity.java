/*
 * Shows the user's stored experience total and level name in theme-coloured views, with a back
 * button and a link to the experience history screen. Both values are read once from shared
 * preferences in onCreate, so a change made elsewhere shows only after the activity is recreated.
 * Page analytics start in onResume and end in onPause, so each visible period is reported as one
 * page view.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.Util;
import com.dk.hello.widget.AnimNumberText;
import com.dk.hello.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class ExpActivity extends Activity{

    /**
     * Animated counter that counts up to the stored exp value once it is set below.
     */
    AnimNumberText expTotalText;


    FontTextView expName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView; once content exists, the
        // window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exp);
        Util.setStatusBarColor(this);
        expTotalText = findViewById(R.id.exp_total);
        expName = findViewById(R.id.exp_name);

        ((ImageView)findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));
        ((ImageView)findViewById(R.id.leaf_icon)).setColorFilter(ThemeUtil.getColor4(this));

        // Every label takes the same theme colour, so the number, level name and captions stay
        // consistent under any theme.
        expTotalText.setTextColor(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.exp_name)).setTextColor(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.t1)).setTextColor(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.t2)).setTextColor(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.t3)).setTextColor(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.t4)).setTextColor(ThemeUtil.getColor4(this));
        ((FontTextView)findViewById(R.id.t5)).setTextColor(ThemeUtil.getColor4(this));

        ((FontTextView)findViewById(R.id.view_exp_notes)).setTextColor(ThemeUtil.getColor4(this));



        // Back only finishes the activity and returns no result to the caller.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        findViewById(R.id.view_exp_notes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the tap as an analytics event before opening the history list.
                TCAgent.onEvent(ExpActivity.this,"Exp_修为  查看修为增减记录");
                Intent intent = new Intent(ExpActivity.this,ExpNotesActivity.class);
                startActivity(intent);
            }
        });


        // The format "%1$01.0f" prints the value with no decimals, so an exp of 1234 ends on
        // "1234".
        int exp = HabitSharedPre.instance().getInt("exp");
        expTotalText.showNumberWithAnimation(exp,"%1$01.0f");

        String levelName = HabitSharedPre.instance().getString("levelName");
        expName.setText(levelName);
    }


    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this,this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


}
