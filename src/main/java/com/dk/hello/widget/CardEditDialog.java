/*
 * Centred dialog with one text field and a send button. It reports the outcome through
 * OnCardEditListener. Send passes the current text to onCardSend and then dismisses. A cancel, by
 * back key or outside touch, calls onCardCancel. The listener may be null, and each callback
 * checks for that.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.hello.R;

/**
 * Class: CardEditDialog<br>
 * Description: 编辑卡片 对话框
 * <p>
 */
public class CardEditDialog extends Dialog {
    private Button sendCard;
    private FontEdit cardEdit;

    private Context context;

    private OnCardEditListener onCardEditListener;

    public CardEditDialog(Context context, OnCardEditListener onCardEditListener) {
        super(context);
        this.context = context;
        this.onCardEditListener = onCardEditListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card_edit);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Outside touches cancel the dialog, which runs the cancel listener below.
        setCanceledOnTouchOutside(true);
        sendCard = (Button) findViewById(R.id.to_edit_card);
        cardEdit = (FontEdit) findViewById(R.id.card_edit);

        cardEdit.setClickable(true);

        sendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCardEditListener != null) {
                    // The text is sent as it stands, so it may be empty; the listener must handle
                    // that.
                    onCardEditListener.onCardSend(cardEdit.getText().toString());
                }
                dismiss();
            }
        });

        // Plain dismiss() calls do not run the cancel listener, so pressing send leads to
        // onCardSend only and not to onCardCancel.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCardEditListener != null) {
                    onCardEditListener.onCardCancel();
                }
            }
        });
    }


    public interface OnCardEditListener {
        void onCardSend(String cardStr);

        void onCardCancel();
    }

}
