/*
 * Shows one shop item taken from the shared Application.tempGoods and lets the user redeem it.
 * Tapping exchange opens GoodsExchangeDialog, whose callback sends ApiExchangeGoods through
 * HttpRestClient with this activity as listener, and the reply comes back in Success or Failed.
 * After a successful exchange the stock line is redrawn from counts adjusted on the spot rather
 * than reloaded. Page timing for TalkingData and Umeng starts in onResume and ends in onPause.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dk.hello.Application;
import com.dk.hello.R;
import com.dk.hello.api.ApiExchangeGoods;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.Goods;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.GoodsExchangeDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * One goods item of the shop (handed over in Application.tempGoods), redeemable with exp.
 */
public class GoodsDetailActivity extends Activity implements OnApiListener {

    private Goods goods;
    private FontTextView stockText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goods_detail);
        Util.setStatusBarColor(this);

        // The item is held by reference, so the count changes made in Success are also seen by
        // anything else reading Application.tempGoods.
        goods = Application.tempGoods;
        if (goods == null) {
            finish();
            ToastHelper.show(this, "发生异常，无法获取到商品数据");
            // Returning here keeps the view setup below, which dereferences goods throughout, from
            // running with no item.
            return;
        }

        ((ImageView) findViewById(R.id.back)).setColorFilter(ThemeUtil.getColor4(this));
        ((FontTextView) findViewById(R.id.title)).setTextColor(ThemeUtil.getColor4(this));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (!TextUtils.isEmpty(goods.getDetailPic()))
            Picasso.get().load(goods.getDetailPic()).into((ImageView) findViewById(R.id.goods_image));
        ((FontTextView) findViewById(R.id.goods_name)).setText("" + goods.getGoodsName());
        ((FontTextView) findViewById(R.id.goods_price)).setText("¥" + goods.getRmbPrice() + ".00");
        ((FontTextView) findViewById(R.id.goods_exp)).setText("修为免费兑换：" + goods.getExpPrice());
        ((FontTextView) findViewById(R.id.goods_description)).setText(goods.getGoodsDescription() == null ? "" : goods.getGoodsDescription());
        ((FontTextView) findViewById(R.id.exchange_description)).setText(goods.getExchangeDescription() == null ? "" : goods.getExchangeDescription());
        stockText = (FontTextView) findViewById(R.id.goods_stock);
        // stockText is kept in a field so loadStock can rewrite the line after an exchange without
        // looking the view up again.
        loadStock();

        findViewById(R.id.exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(GoodsDetailActivity.this, "GoodsDetail_商品详情  兑换 " + goods.getGoodsName());
                new GoodsExchangeDialog(GoodsDetailActivity.this, goods, new GoodsExchangeDialog.OnExchangeListener() {
                    @Override
                    public void onExchange(int goodsId, String name, String phone, String mail, String address) {
                        // The dialog hands back the goods id and the contact details the user
                        // typed, and they are passed straight to the ApiExchangeGoods constructor.
                        HttpRestClient.api(new ApiExchangeGoods(goodsId, name, phone, mail, address), GoodsDetailActivity.this);
                    }
                }).show();
            }
        });
    }

    private void loadStock() {
        stockText.setText("库存：" + goods.getInventory() + "    已兑换：" + goods.getBeenSale());
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void Success(String apiName, Object result) {
        // Replies are told apart by their request path string; any other path that reaches Success
        // is ignored.
        if (apiName.equals("habit/exchangeGoods")) {
            ToastHelper.show(this, "兑换成功，可在兑换记录中查看");
            // The server took one from the stock; the shown numbers follow without a reload.
            goods.setInventory(goods.getInventory() - 1);
            // Example: inventory 5 and beenSale 12 become 4 and 13, and loadStock then shows "库存：4
            // 已兑换：13".
            goods.setBeenSale(goods.getBeenSale() + 1);
            loadStock();
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        // Every failure, from any request, just shows the message it carries.
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
