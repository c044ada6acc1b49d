/*
 * A vertical picker for a minute value from 00 to 59. init() stores the starting value and the
 * listener, attaches a linear layout manager and the adapter, then scrolls to that value; it must
 * run before the list shows anything. A tap on a value stores it in selectYear, rebinds every row
 * so the highlight moves, scrolls to the value and reports it to the listener.
 */
package com.norvovel.berp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;

import java.util.ArrayList;

public class MinuteRecylerView extends RecyclerView {
    YearAdapter adapter;
    /** 当前选中的 */
    private int selectYear;
    onSelectMinute selectedListener;

    public MinuteRecylerView(Context context) {
        super(context);
    }

    public MinuteRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int selectYear, onSelectMinute selectedListener) {
        this.selectYear = selectYear;
        this.selectedListener = selectedListener;
        // The layout manager has to be set before smoothPosition runs, because smoothPosition
        // casts it to LinearLayoutManager.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new YearAdapter();
        setAdapter(adapter);
        adapter.smoothPosition();
    }


    class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearHolder> {
        ArrayList<String> years;

        public YearAdapter() {
            years = new ArrayList<>();
            // Two blank rows at each end let the first and last values still have rows on both
            // sides. The list holds 64 entries, and value v sits at index v + 2.
            years.add("");
            years.add("");
            // Values 00 to 59, padded to two digits; 10 and up are added as-is.
            for (int i = 0; i < 60; i++) {
                if(i>9){
                    years.add(i + "");
                }else{
                    years.add("0" + i);
                }

            }
            years.add("");
            years.add("");
        }

        private void smoothPosition(){

            for (int i =0 ;i<years.size();i++){
                // Entries are parsed as integers, so "05" matches a selectYear of 5; blank padding
                // is skipped because parseInt would throw on it. On a match, the list scrolls so
                // the row before the value is at the top: for 5 at index 7, row 6 ("04") goes to
                // the top.
                if(!TextUtils.isEmpty(years.get(i))&&Integer.parseInt(years.get(i))==selectYear){
                    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(i - 1, 0);
                }
            }
        }

        @Override
        public YearHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new YearHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_year, null, false));
        }

        @Override
        public void onBindViewHolder(@NonNull YearHolder holder, int position) {
            holder.tvYear.setText(years.get(position));
            // Padding rows get only their empty text; the colour and size change applies to value
            // rows.
            if(!TextUtils.isEmpty(years.get(position))){
                // The selected value is drawn in the theme colour at 23 sp; every other value is
                // drawn in cd at 16 sp.
                if (Integer.parseInt(years.get(position)) == selectYear) {
                    holder.tvYear.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                    holder.tvYear.setTextSize(23);
                } else {
                    holder.tvYear.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.cd));
                    holder.tvYear.setTextSize(16);
                }
            }

            holder.tvYear.setOnClickListener(view -> {
                // Taps on blank padding rows are ignored.
                if(TextUtils.isEmpty(years.get(position))){
                    return;
                }
                selectYear = Integer.parseInt(years.get(position));
                // notifyDataSetChanged rebinds every row, so the old highlight is cleared and the
                // new one drawn before the list scrolls and the listener is told.
                notifyDataSetChanged();
                smoothPosition();
                selectedListener.selectedMinute(selectYear);
            });

        }

        @Override
        public int getItemCount() {
            return years.size();
        }

        public class YearHolder extends ViewHolder {

            TextView tvYear;

            public YearHolder(@NonNull View itemView) {
                super(itemView);
                tvYear = itemView.findViewById(R.id.tv_itemyear);
            }
        }
    }

    public interface onSelectMinute {

        void selectedMinute(int year);
    }
}
