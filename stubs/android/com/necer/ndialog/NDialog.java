// Stand-in for the NDialog library (com.necer.ndialog.NDialog), not its real code: the library is
// not served by any package registry. Written from the app's callers: a chained builder that
// creates an android.app.AlertDialog. create(100) = message with buttons, create(200) = input
// (an EditText as the dialog's view), create(300) = item list (setItems). Button codes given to
// the listeners: 1 = positive button, 0 = negative button.
package com.necer.ndialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

public class NDialog {
    private static final int INPUT = 200;
    private static final int CHOICE = 300;

    public interface OnConfirmListener {
        void onClick(int which);
    }

    public interface OnChoiceListener {
        void onClick(String item, int which);
    }

    public interface OnInputListener {
        void onClick(String inputText, int which);
    }

    private Context context;
    private String title, message, inputText = "", positiveText, negativeText;
    private int titleColor, titleSize, messageColor, messageSize;
    private int inputTextColor, inputTextSize, inputType = -1, inputLineColor;
    private int positiveColor, negativeColor, buttonSize;
    private String[] items;
    private int itemColor, itemSize, dividerColor, dividerHeight;
    private boolean hasDivider = true, cancelable = true;
    private BaseAdapter adapter;
    private OnConfirmListener confirmListener;
    private OnChoiceListener choiceListener;
    private OnInputListener inputListener;

    public NDialog(Context context) {
        this.context = context;
    }

    public NDialog setTitle(String title) { this.title = title; return this; }
    public NDialog setTitleColor(int color) { this.titleColor = color; return this; }
    public NDialog setTitleSize(int size) { this.titleSize = size; return this; }
    public NDialog setMessage(String message) { this.message = message; return this; }
    public NDialog setMessageColor(int color) { this.messageColor = color; return this; }
    public NDialog setMessageSize(int size) { this.messageSize = size; return this; }
    public NDialog setInputText(String text) { this.inputText = text; return this; }
    public NDialog setInputTextColor(int color) { this.inputTextColor = color; return this; }
    public NDialog setInputTextSize(int size) { this.inputTextSize = size; return this; }
    public NDialog setInputType(int type) { this.inputType = type; return this; }
    public NDialog setInputLineColor(int color) { this.inputLineColor = color; return this; }
    public NDialog setPositiveButtonText(String text) { this.positiveText = text; return this; }
    public NDialog setPositiveTextColor(int color) { this.positiveColor = color; return this; }
    public NDialog setNegativeButtonText(String text) { this.negativeText = text; return this; }
    public NDialog setNegativeTextColor(int color) { this.negativeColor = color; return this; }
    public NDialog setButtonSize(int size) { this.buttonSize = size; return this; }
    // Accepted for the callers; the platform dialog keeps its own button placement.
    public NDialog setButtonCenter(boolean center) { return this; }
    public NDialog setCancleable(boolean cancelable) { this.cancelable = cancelable; return this; }
    public NDialog setItems(String[] items) { this.items = items; return this; }
    public NDialog setItemColor(int color) { this.itemColor = color; return this; }
    public NDialog setItemSize(int size) { this.itemSize = size; return this; }
    // Gravity and height are accepted for the callers; setItems rows keep the platform layout.
    public NDialog setItemGravity(int gravity) { return this; }
    public NDialog setItemHeigh(int height) { return this; }
    public NDialog setHasDivider(boolean hasDivider) { this.hasDivider = hasDivider; return this; }
    public NDialog setDividerColor(int color) { this.dividerColor = color; return this; }
    public NDialog setDividerHeigh(int height) { this.dividerHeight = height; return this; }
    public NDialog setAdapter(BaseAdapter adapter) { this.adapter = adapter; return this; }
    public NDialog setOnConfirmListener(OnConfirmListener l) { this.confirmListener = l; return this; }
    public NDialog setOnChoiceListener(OnChoiceListener l) { this.choiceListener = l; return this; }
    public NDialog setOnInputListener(OnInputListener l) { this.inputListener = l; return this; }

    public AlertDialog create(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (title != null) builder.setTitle(styled(title, titleColor, titleSize));
        if (type == CHOICE) {
            DialogInterface.OnClickListener onItem = (d, which) -> {
                if (choiceListener != null)
                    choiceListener.onClick(items != null && which < items.length ? items[which] : null, which);
            };
            if (adapter != null) {
                builder.setAdapter(adapter, onItem);
            } else {
                CharSequence[] rows = new CharSequence[items == null ? 0 : items.length];
                for (int i = 0; i < rows.length; i++) rows[i] = styled(items[i], itemColor, itemSize);
                builder.setItems(rows, onItem);
            }
        } else if (type == INPUT) {
            final EditText edit = new EditText(context);
            edit.setText(inputText);
            if (inputType != -1) edit.setInputType(inputType);
            if (inputTextColor != 0) edit.setTextColor(inputTextColor);
            if (inputTextSize > 0) edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, inputTextSize);
            if (inputLineColor != 0) edit.setBackgroundTintList(ColorStateList.valueOf(inputLineColor));
            edit.setSelection(edit.getText().length());
            builder.setView(edit);
            DialogInterface.OnClickListener onButton = (d, which) -> {
                if (inputListener != null)
                    inputListener.onClick(edit.getText().toString(), which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
            };
            if (positiveText != null) builder.setPositiveButton(positiveText, onButton);
            if (negativeText != null) builder.setNegativeButton(negativeText, onButton);
        } else {
            if (message != null) builder.setMessage(styled(message, messageColor, messageSize));
            DialogInterface.OnClickListener onButton = (d, which) -> {
                if (confirmListener != null)
                    confirmListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
            };
            if (positiveText != null) builder.setPositiveButton(positiveText, onButton);
            if (negativeText != null) builder.setNegativeButton(negativeText, onButton);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            styleButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveColor);
            styleButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeColor);
            ListView list = dialog.getListView();
            if (list != null && type == CHOICE) {
                if (!hasDivider) {
                    list.setDivider(null);
                } else if (dividerColor != 0) {
                    list.setDivider(new ColorDrawable(dividerColor));
                    list.setDividerHeight(Math.max(1, dividerHeight));
                }
            }
        });
        return dialog;
    }

    private void styleButton(Button button, int color) {
        if (button == null) return;
        if (color != 0) button.setTextColor(color);
        if (buttonSize > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
    }

    private static CharSequence styled(String text, int color, int sizeSp) {
        if (text == null) return null;
        SpannableString s = new SpannableString(text);
        if (color != 0) s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (sizeSp > 0) s.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
