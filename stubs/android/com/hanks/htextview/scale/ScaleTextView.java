// Stand-in for the HTextView "scale" module (com.hanks.htextview.scale), not its real code: the
// library is not served by any package registry. animateText sets the text at once and scales
// and fades the view in from 60% size.
package com.hanks.htextview.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScaleTextView extends TextView {
    private static final long DURATION = 400;

    public ScaleTextView(Context context) {
        super(context);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        setText(text);
        animate().cancel();
        setScaleX(0.6f);
        setScaleY(0.6f);
        setAlpha(0f);
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION).start();
    }
}
