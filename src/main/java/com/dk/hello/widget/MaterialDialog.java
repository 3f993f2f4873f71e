package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Only the type of an unused field in AddHabitActivity; it has no content of its own.
 */
public class MaterialDialog extends Dialog {

    public MaterialDialog(Context context) {
        // Takes the default dialog theme and sets no layout.
        super(context);
    }
}
