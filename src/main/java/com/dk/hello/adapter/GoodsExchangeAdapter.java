/*
 * Lists GoodsExchange records in a RecyclerView. Each row shows the user and goods ids, goods
 * name, price paid, exchange time, the recipient's name, phone, mail and address, and a
 * description. Data comes in only through addList, which swaps the whole set and redraws. Rows are
 * built from cell_goods_exchange, with their views cached in the ViewHolder and then filled per
 * position.
 */
package com.dk.hello.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.R;
import com.dk.hello.model.GoodsExchange;
import com.dk.hello.util.LogHelper;
import com.dk.hello.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GoodsExchangeAdapter extends RecyclerView.Adapter<GoodsExchangeAdapter.ViewHolder> {
    private Context context;
    private ArrayList<GoodsExchange> list;

    /**
     * Pattern for the exchange time column; the two spaces between date and time appear as they
     * are in the output.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    public GoodsExchangeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Same replace-not-append contract as ExpNotesAdapter.addList: a null argument is ignored;
     * otherwise the backing list is cleared, refilled with the given references and every row
     * redrawn.
     */
    public void addList(ArrayList<GoodsExchange> list) {
        if (list == null) return;
        if (this.list == null)
            this.list = new ArrayList<>();

        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
        LogHelper.i(getClass(), "GoodsExchangeList size = " + this.list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView itself attach the row while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_goods_exchange, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.clickView = view.findViewById(R.id.cell_layout);
        viewHolder.goodsId = (FontTextView) view.findViewById(R.id.goods_id);
        viewHolder.goodsName = (FontTextView) view.findViewById(R.id.goods_name);
        viewHolder.goodsExp = (FontTextView) view.findViewById(R.id.goods_exp);
        viewHolder.goodsExTime = (FontTextView) view.findViewById(R.id.goods_ex_time);
        viewHolder.goodsPersonName = (FontTextView) view.findViewById(R.id.goods_person_name);
        viewHolder.goodsPersonPhone = (FontTextView) view.findViewById(R.id.goods_person_phone);
        viewHolder.goodsPersonMail = (FontTextView) view.findViewById(R.id.goods_person_mail);
        viewHolder.goodsPersonAddress = (FontTextView) view.findViewById(R.id.goods_person_address);
        viewHolder.exchangeDescription = (FontTextView) view.findViewById(R.id.exchange_description);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoodsExchange bean = list.get(position);
        // Both ids are joined into one tag, e.g. user 7 and goods 12 give ID7/GOODS12.
        holder.goodsId.setText("ID" + bean.getUserId() + "/GOODS" + bean.getGoodsId());
        holder.goodsName.setText("兑换奖品：" + bean.getGoodsName());
        holder.goodsExp.setText("消耗修为：" + bean.getExchangePrice());
        holder.goodsExTime.setText("兑换时间：" + simpleDateFormat.format(bean.getExchangeTime()));
        holder.goodsPersonName.setText("收货人：" + bean.getPersonName());
        holder.goodsPersonPhone.setText("手机号：" + bean.getPersonPhone());
        holder.goodsPersonMail.setText("邮箱：" + bean.getPersonMail());
        holder.goodsPersonAddress.setText("收货地址：" + bean.getPersonAddress());
        // Concatenating with an empty string turns the description into text whatever its type, so
        // setText always receives a String.
        holder.exchangeDescription.setText("" + bean.getExchangeDescription());
    }

    @Override
    public int getItemCount() {
        // Zero rows until addList has supplied a list.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View clickView;
        FontTextView goodsId, goodsName, goodsExp, goodsExTime, goodsPersonName, goodsPersonPhone,
                goodsPersonMail, goodsPersonAddress, exchangeDescription;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

}
