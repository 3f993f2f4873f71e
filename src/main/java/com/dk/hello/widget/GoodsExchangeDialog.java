/*
 * Dialog that collects recipient details to exchange one goods item and passes them to the caller.
 * onCreate fills the fields from values stored in HabitSharedPre by the last successful submit,
 * and shows the address field only for goods type 3. The button handler checks each field in a
 * fixed order and stops at the first failure with a toast. On success it stores all four values,
 * calls the listener with the goods id, and closes the dialog.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.model.Goods;
import com.dk.hello.util.ToastHelper;

public class GoodsExchangeDialog extends Dialog {

    private Context context;
    private Goods goods;
    /**
     * May be null; the dialog then still validates, saves and closes, but reports to nobody.
     */
    private OnExchangeListener onExchangeListener;

    private Button exchange;
    private FontEdit name;
    private FontEdit phone;
    private FontEdit mail;
    private FontEdit address;

    public interface OnExchangeListener {
        void onExchange(int goodsId, String name, String phone, String mail, String address);
    }

    public GoodsExchangeDialog(Context context, Goods goods, OnExchangeListener onExchangeListener) {
        super(context);
        this.context = context;
        this.goods = goods;
        this.onExchangeListener = onExchangeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_exchange);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        exchange = (Button) findViewById(R.id.exchange);
        name = (FontEdit) findViewById(R.id.name);
        phone = (FontEdit) findViewById(R.id.phone);
        mail = (FontEdit) findViewById(R.id.mail);
        address = (FontEdit) findViewById(R.id.address);

        // A null default leaves the field empty on first use.
        name.setText(HabitSharedPre.instance().getString("goods_ex_name", null));
        phone.setText(HabitSharedPre.instance().getString("goods_ex_phone", null));
        mail.setText(HabitSharedPre.instance().getString("goods_ex_mail", null));
        address.setText(HabitSharedPre.instance().getString("goods_ex_address", null));

        // Type 3 is the only type that shows the address field and the only one whose address is
        // checked.
        if (goods.getGoodsType() == 3) {
            address.setVisibility(View.VISIBLE);
        } else {
            address.setVisibility(View.GONE);
        }

        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and each failure returns before anything is saved, so the
                // dialog stays open for correction.
                if (name.length() < 2) {
                    ToastHelper.show(context, "请填写正确的收件人姓名");
                    return;
                }

                // An empty phone gets its own message before the length check.
                if (phone.getText() == null || phone.getText().toString().equals("")) {
                    ToastHelper.show(context, "请填写手机号");
                    return;
                }

                // This is only a lower bound: 10 digits are rejected, while 11 or more pass.
                if (phone.length() < 11) {
                    ToastHelper.show(context, "请填写正确的手机号");
                    return;
                }

                if (mail.length() < 5) {
                    ToastHelper.show(context, "请填写正确的邮箱");
                    return;
                }

                // The address length is checked only for type 3 goods.
                if (goods.getGoodsType() == 3) {
                    if (address.length() < 3) {
                        ToastHelper.show(context, "请填写正确的收货地址");
                        return;
                    }
                }

                // Null text becomes an empty string, so the listener and the stored values never
                // receive null.
                String nameStr = name.getText() == null ? "" : name.getText().toString();
                String phoneStr = phone.getText() == null ? "" : phone.getText().toString();
                String mailStr = mail.getText() == null ? "" : mail.getText().toString();
                // The address is read even when its field is hidden, so non-address goods pass
                // along whatever is in the field.
                String addressStr = address.getText() == null ? "" : address.getText().toString();

                // The values are stored before the listener runs, so the next dialog is filled in
                // even if the exchange itself fails.
                HabitSharedPre.instance().setString("goods_ex_name", nameStr);
                HabitSharedPre.instance().setString("goods_ex_phone", phoneStr);
                HabitSharedPre.instance().setString("goods_ex_mail", mailStr);
                HabitSharedPre.instance().setString("goods_ex_address", addressStr);

                if (onExchangeListener != null) {
                    onExchangeListener.onExchange(goods.getGoodsId(), nameStr, phoneStr, mailStr, addressStr);
                }
                dismiss();
            }
        });
    }
}
