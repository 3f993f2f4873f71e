/*
 * Shows a list of ExpNotes records in a RecyclerView, one row per record with its timestamp, a
 * signed amount and a label chosen by its type code. The host replaces the whole data set through
 * addList, which triggers a full redraw. onCreateViewHolder caches each row's views once, and
 * onBindViewHolder fills them from the list entry at that position.
 */
package com.dk.hello.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.R;
import com.dk.hello.model.ExpNotes;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ExpNotesAdapter extends RecyclerView.Adapter<ExpNotesAdapter.ViewHolder> {
    private Context context;
    /**
     * Stays null until the first non-null addList call, and getItemCount reports 0 for it, so no
     * bind happens before data arrives.
     */
    private ArrayList<ExpNotes> list;

    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ExpNotesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces rather than appends: the old entries are cleared and the given ones copied in, so
     * later changes to the caller's list object do not reach the adapter. A null argument is
     * ignored and leaves the current rows showing.
     */
    public void addList(ArrayList<ExpNotes> list) {
        if (list == null) return;
        if (this.list == null)
            this.list = new ArrayList<>();

        this.list.clear();

        this.list.addAll(list);
        notifyDataSetChanged();
        LogHelper.i(getClass(), "addExpNotesList size = " + this.list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_exp_notes, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.time = (FontTextView) view.findViewById(R.id.time);
        viewHolder.type = (FontTextView) view.findViewById(R.id.type);
        viewHolder.content = (FontTextView) view.findViewById(R.id.content);
        viewHolder.leafIcon = (ImageView) view.findViewById(R.id.leaf_icon);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExpNotes bean = list.get(position);
        String time = sf.format(bean.getTime());
        holder.time.setText(time);

        // The leaf icon is tinted on every bind, so a theme colour change shows up as rows are
        // rebound.
        holder.leafIcon.setColorFilter(ThemeUtil.getColor4(context));
        // Zero and positive amounts get an explicit plus sign, while negative ones already carry a
        // minus from number-to-text conversion: 5 shows as +5, 0 as +0, -3 as -3.
        if (bean.getNotes() >= 0) {
            holder.content.setText("+" + bean.getNotes());
        } else if (bean.getNotes() < 0) {
            holder.content.setText("" + bean.getNotes());
        }

        // Codes 0 through 8 each map to a fixed label, and any other code sets empty text, so a
        // recycled row never keeps the previous record's label.
        int type = bean.getType();
        if (type == 0) {
            holder.type.setText("通过打卡获得");
        } else if (type == 1) {
            holder.type.setText("当天未打卡，修为自动损耗");
        } else if (type == 2) {
            holder.type.setText("取消打卡");
        } else if (type == 3) {
            holder.type.setText("补签");
        } else if (type == 4) {
            holder.type.setText("其他途径");
        } else if (type == 5) {
            holder.type.setText("放弃目标");
        } else if (type == 6) {
            holder.type.setText("偷取修为");
        } else if (type == 7) {
            holder.type.setText("异常偷取修为恢复");
        } else if (type == 8) {
            holder.type.setText("修为抽奖获取");
        } else {
            holder.type.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FontTextView time, content, type;
        ImageView leafIcon;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

}
