/*
 * Drives a shop screen in a RecyclerView with three row kinds. Position 0 shows the user's total
 * and remaining exp, position 1 holds a LotteryView, and every later position shows one Goods from
 * the list. The host feeds goods through addList and exp totals through setUsedExp, and can start
 * the lottery through startLottery, which reaches the view captured when the lottery row was
 * created. Tapping a goods row stores that goods in Application.tempGoods and opens
 * GoodsDetailActivity.
 */
package com.dk.hello.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.Application;
import com.dk.hello.R;
import com.dk.hello.acty.GoodsDetailActivity;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.Goods;
import com.dk.hello.model.UsedExp;
import com.dk.hello.util.LogHelper;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.LotteryView;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.ViewHolder> {

    /**
     * View type codes; ITEM_TYPE_GOODS also serves as the count of the two fixed rows ahead of the
     * goods in getItemCount.
     */
    private static final int ITEM_TYPE_INFO = 0;
    private static final int ITEM_TYPE_LOTTERY = 1;
    private static final int ITEM_TYPE_GOODS = 2;

    private Context context;
    private OnApiListener l;
    private LotteryView.OnLotteryListener lotteryListener;
    private ArrayList<Goods> list;
    private UsedExp usedExp;
    /**
     * Set when a lottery row holder is created, so it refers to the most recently created lottery
     * view and stays null until position 1 has been laid out.
     */
    private LotteryView lotteryView;

    public GoodsListAdapter(Context context, OnApiListener l, LotteryView.OnLotteryListener lotteryListener) {
        this.context = context;
        this.l = l;
        this.lotteryListener = lotteryListener;
    }

    /**
     * Replaces the goods: a null argument is ignored; otherwise the old entries are cleared and
     * the new ones copied in before a full redraw.
     */
    public void addList(ArrayList<Goods> list) {
        if (list == null) return;
        if (this.list == null)
            this.list = new ArrayList<>();

        this.list.clear();

        this.list.addAll(list);
        notifyDataSetChanged();
        LogHelper.i(getClass(), "addGoodsList size = " + this.list.size());
    }

    /**
     * Does nothing while no lottery row exists; otherwise the index is passed straight to
     * LotteryView.startLottery.
     */
    public void startLottery(int index) {
        if (lotteryView != null) {
            lotteryView.startLottery(index);
        }
    }

    /**
     * A full redraw is requested because the info row at position 0 is the one that reads usedExp.
     */
    public void setUsedExp(UsedExp usedExp) {
        this.usedExp = usedExp;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        if (viewType == ITEM_TYPE_INFO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_info, parent, false);
            viewHolder = new ViewHolder(view);
            viewHolder.infoText = (FontTextView) view.findViewById(R.id.info_text);
        } else if (viewType == ITEM_TYPE_LOTTERY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_lottery, parent, false);
            viewHolder = new ViewHolder(view);
            viewHolder.lotteryView = (LotteryView) view.findViewById(R.id.lotteryView);
            lotteryView = viewHolder.lotteryView;
            // The constructor's listener is attached once at creation, since onBindViewHolder
            // never touches this row kind.
            viewHolder.lotteryView.setOnLotteryListener(lotteryListener);
        } else if (viewType == ITEM_TYPE_GOODS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_goods, parent, false);
            viewHolder = new ViewHolder(view);
            viewHolder.cellView = view.findViewById(R.id.cell_layout);
            viewHolder.goodsImage = (ImageView) view.findViewById(R.id.goods_image);
            viewHolder.line1Text = (FontTextView) view.findViewById(R.id.line_1);
            viewHolder.line2Text = (FontTextView) view.findViewById(R.id.line_2);
            viewHolder.line3Text = (FontTextView) view.findViewById(R.id.line_3);

            // Set once per holder, the listener reads the goods from the view's tag, which
            // onBindViewHolder rewrites on every bind, so a recycled row opens the goods it
            // currently shows. A row without a tag is ignored.
            viewHolder.cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) return;
                    // The intent carries no extras; the chosen goods is handed over by leaving it
                    // in the static Application.tempGoods before the activity starts.
                    Goods goods = Application.tempGoods = (Goods) v.getTag();

                    TCAgent.onEvent(context, "Shop_修为小店  商品详情 " + goods.getGoodsName());

                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE_INFO) {
            // Remaining exp is the total minus the used amount, e.g. 100 total with 40 used shows
            // 60 remaining; before setUsedExp the info text stays blank.
            if (usedExp != null)
                holder.infoText.setText("总修为：" + usedExp.getExp() + "       " +
                        "剩余可用修为：" + (usedExp.getExp() - usedExp.getUsedExp()) + "\n" +
                        "每次抽奖消耗15修为");
            else
                holder.infoText.setText("");

        } else if (viewType == ITEM_TYPE_LOTTERY) {
            // the lottery cell needs no per-position binding
        } else if (viewType == ITEM_TYPE_GOODS) {
            // Goods rows start at position 2, so position 4 reads list index 2.
            Goods goods = list.get(position - 2);
            holder.cellView.setTag(goods);
            // With no small picture a recycled row's image and any load still on its way are cleared.
            if (!TextUtils.isEmpty(goods.getSmallPic()))
                Picasso.get().load(goods.getSmallPic()).into(holder.goodsImage);
            else {
                Picasso.get().cancelRequest(holder.goodsImage);
                holder.goodsImage.setImageDrawable(null);
            }

            holder.line1Text.setText("" + goods.getGoodsName());
            holder.line2Text.setText("¥" + goods.getRmbPrice() + ".00");
            holder.line3Text.setText("修为免费兑换：" + goods.getExpPrice());
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // The two fixed rows are always counted, so with no list the info and lottery rows still
        // show, and three goods give five rows.
        return list == null ? ITEM_TYPE_GOODS : ITEM_TYPE_GOODS + list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return ITEM_TYPE_INFO;
        else if (position == 1) return ITEM_TYPE_LOTTERY;
        else return ITEM_TYPE_GOODS;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View cellView;
        LotteryView lotteryView;
        FontTextView infoText;

        FontTextView line1Text, line2Text, line3Text;
        ImageView goodsImage;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

}
