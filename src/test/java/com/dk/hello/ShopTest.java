/*
 * Tests the exp shop against the stub server. Its list holds an info row, then the lottery row,
 * then one row per goods item the server has on sale, in server order. The tests spin the lottery
 * and redeem a parcel item through GoodsExchangeDialog on its detail screen. They also list
 * redemption records. row scrolls before reading a holder, and onSale filters server goods by
 * isPutaway to mirror the list.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.acty.GoodsDetailActivity;
import com.dk.hello.acty.GoodsExListActivity;
import com.dk.hello.acty.ShopActivity;
import com.dk.hello.api.ApiExchangeGoods;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.widget.GoodsExchangeDialog;
import com.dk.hello.widget.LotteryDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubserver.Store;

/** The exp shop (ShopActivity), its lottery, goods detail and redemption records. */
public class ShopTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row p of the list, scrolled into view. */
    private static View row(RecyclerView list, int p) {
        list.scrollToPosition(p);
        ShadowLooper.idleMainLooper();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. Scrolling
        // and idling first lays it out.
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    private static List<Store.Goods> onSale() {
        return server.goods().stream().filter(g -> g.isPutaway).collect(Collectors.toList());
    }

    @Test
    public void shopShowsMyExpAndGoods() {
        Store.User me = login("我");
        server.addExp(me.userId, 100);
        ShopActivity a = start(ShopActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recycler);
        // The info row shows total exp, remaining usable exp, and the cost of 15 per draw.
        assertEquals("总修为：100       剩余可用修为：100\n每次抽奖消耗15修为", text(row(list, 0), R.id.info_text));
        // Two fixed rows, info and lottery, come before the goods.
        assertEquals(2 + onSale().size(), list.getAdapter().getItemCount());
        Store.Goods first = onSale().get(0);
        View cell = row(list, 2);
        assertEquals(first.goodsName, text(cell, R.id.line_1));
        // The RMB price is shown with a "¥" prefix and two zero decimals.
        assertEquals("¥" + first.rmbPrice + ".00", text(cell, R.id.line_2));
        assertEquals("修为免费兑换：" + first.expPrice, text(cell, R.id.line_3));
    }

    @Test
    public void spinLottery_tooLittleExpThenAPrize() {
        Store.User me = login("我");
        server.addExp(me.userId, 10);
        ShopActivity a = start(ShopActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recycler);
        View wheel = row(list, 1).findViewById(R.id.lotteryView);
        wheel.performClick();
        settle();
        // With 10 usable exp the draw is refused. Adding 10 more gives 20, enough for one draw,
        // after which usedExp is 15.
        assertEquals("可用修为不足15，无法抽奖", lastToast());

        server.addExp(me.userId, 10);
        wheel.performClick();
        settle();
        assertEquals(15, me.usedExp);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);   // the highlight runs round and stops
        settle();
        // The prize is the sum of the user's exp notes of type 8. A sum of 0 must show the
        // no-prize text; for example, 5 must show "+5修为".
        int won = server.expNotesOf(me.userId).stream().filter(n -> n.type == 8).mapToInt(n -> n.notes).sum();
        Dialog d = lastDialog();
        assertTrue(d instanceof LotteryDialog);
        assertEquals(won == 0 ? "谢谢参与" : "+" + won + "修为", text(d.getWindow().getDecorView(), R.id.text));
        // Remaining exp is the total minus the 15 spent on the draw.
        assertEquals("总修为：" + me.exp + "       剩余可用修为：" + (me.exp - 15) + "\n每次抽奖消耗15修为",
                text(row(list, 0), R.id.info_text));
    }

    @Test
    public void goodsDetailRedeemWithExp() {
        Store.User me = login("我");
        server.addExp(me.userId, 100);
        ShopActivity shop = start(ShopActivity.class, null);
        Store.Goods g = onSale().get(1);   // a parcel (type 3): the form asks for an address
        // Position 3 is the second goods row, after the info and lottery rows, matching
        // onSale().get(1).
        row(shop.findViewById(R.id.recycler), 3).performClick();
        Intent intent = nextStarted(shop);
        assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
        GoodsDetailActivity a = start(GoodsDetailActivity.class, intent);
        View page = a.getWindow().getDecorView();
        assertEquals(g.goodsName, text(page, R.id.goods_name));
        assertEquals("修为免费兑换：" + g.expPrice, text(page, R.id.goods_exp));

        a.findViewById(R.id.exchange).performClick();
        View form = lastDialog().getWindow().getDecorView();
        assertTrue(lastDialog() instanceof GoodsExchangeDialog);
        ((TextView) form.findViewById(R.id.name)).setText("张");
        // A one-character name is refused before anything is sent.
        form.findViewById(R.id.exchange).performClick();
        assertEquals("请填写正确的收件人姓名", lastToast());
        ((TextView) form.findViewById(R.id.name)).setText("张三");
        ((TextView) form.findViewById(R.id.phone)).setText("13800000000");
        ((TextView) form.findViewById(R.id.mail)).setText("zs@example.com");
        form.findViewById(R.id.exchange).performClick();
        assertEquals("请填写正确的收货地址", lastToast());
        ((TextView) form.findViewById(R.id.address)).setText("北京市海淀区");
        form.findViewById(R.id.exchange).performClick();
        settle();
        assertEquals("可用修为不足", lastToast());   // 100 < 120

        server.addExp(me.userId, 100);
        // Reopening shows the form still filled in, so only its submit button is pressed.
        a.findViewById(R.id.exchange).performClick();   // the form comes back filled in
        lastDialog().findViewById(R.id.exchange).performClick();
        settle();
        assertEquals("兑换成功，可在兑换记录中查看", lastToast());
        // The user's used exp equals the item's price, and the item's sale count is 1.
        assertEquals(g.expPrice, me.usedExp);
        assertEquals(1, g.beenSale);
        assertEquals("北京市海淀区", server.exchangesOf(me.userId).get(0).personAddress);
    }

    @Test
    public void redemptionRecords() {
        Store.User me = login("我");
        server.addExp(me.userId, 200);
        Store.Goods g = onSale().get(1);
        // The redemption is made straight through the API so a record exists before the shop
        // opens. The listener ignores the result, and settle lets the call finish.
        HttpRestClient.api(new ApiExchangeGoods(g.goodsId, "张三", "13800000000", "zs@example.com", "北京市"),
                new OnApiListener() {
                    public void Success(String api, Object o) { }
                    public void Failed(String api, String msg) { }
                });
        settle();
        ShopActivity shop = start(ShopActivity.class, null);
        shop.findViewById(R.id.exchange_list).performClick();
        Intent intent = nextStarted(shop);
        assertEquals(GoodsExListActivity.class.getName(), intent.getComponent().getClassName());
        GoodsExListActivity a = start(GoodsExListActivity.class, intent);
        RecyclerView list = a.findViewById(R.id.recycler);
        // Only the one redemption made above is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View cell = row(list, 0);
        assertEquals("兑换奖品：" + g.goodsName, text(cell, R.id.goods_name));
        assertEquals("消耗修为：" + g.expPrice, text(cell, R.id.goods_exp));
        assertEquals("收货地址：北京市", text(cell, R.id.goods_person_address));
    }
}
