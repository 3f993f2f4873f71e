/*
 * Centred dialog that shows a card's text with its author's name and avatar. The values are passed
 * in the constructor and bound in onCreate. The edit button calls onCardClick, sets hasClick and
 * dismisses the dialog. The dismiss and cancel listeners both call onCardCancel(hasClick). The
 * listener can therefore tell a close that came from the button (true) from one by back key or
 * outside touch (false). The avatar loads through Picasso with a splash image as placeholder and
 * on error. cardId is stored but not read in this class.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.hello.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Class: CardViewDialog<br>
 * Description: 查看卡片 对话框
 * <p>
 */
public class CardViewDialog extends Dialog {

    private Button toEditCard;
    private FontTextView cardText;
    private FontTextView title;

    private CircleImageView head;
    private FontTextView name;
    private Context context;

    private String cardContent;
    private String userHead;
    private String userName;
    private int cardId;
    /**
     * Starts false and is set only by the edit button. The close callbacks read it.
     */
    private boolean hasClick = false;

    private OnCardViewListener onCardViewListener;

    public CardViewDialog(Context context, int cardId, String cardContent, String userHead, String userName, OnCardViewListener onCardViewListener) {
        super(context);
        this.context = context;
        this.cardId = cardId;
        this.cardContent = cardContent;
        this.userHead = userHead;
        this.userName = userName;
        this.onCardViewListener = onCardViewListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card_view);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        toEditCard = (Button) findViewById(R.id.to_edit_card);
        cardText = (FontTextView) findViewById(R.id.card_text);
        title = (FontTextView) findViewById(R.id.title);

        head = (CircleImageView) findViewById(R.id.head);
        name = (FontTextView) findViewById(R.id.user_name);

        // With a null or empty URL, Picasso is skipped and the layout's own image stays in place.
        if (!TextUtils.isEmpty(userHead)) {
            Picasso.get()
                    .load(userHead)
                    .placeholder(R.mipmap.splash)
                    .error(R.mipmap.splash)
                    .into(head);
        }

        name.setText(userName);
        // userName fills the card_view_title format string, so the title and the name label always
        // show the same value.
        title.setText(context.getString(R.string.card_view_title, userName));
        cardText.setText(cardContent);

        toEditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCardViewListener != null) {
                    onCardViewListener.onCardClick();
                }
                // Set before dismiss(), because dismiss runs the dismiss listener right away and
                // onCardCancel must see true for this path.
                hasClick = true;
                dismiss();
            }
        });

        // Runs for every way the dialog closes, including dismiss() from the button.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onCardViewListener != null) {
                    onCardViewListener.onCardCancel(hasClick);
                }
            }
        });

        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCardViewListener != null) {
                    onCardViewListener.onCardCancel(hasClick);
                }
            }
        });
    }


    public interface OnCardViewListener {
        void onCardClick();

        void onCardCancel(boolean isClick);
    }

}
