/*
 * A vertical picker for a month from 1 to 12 that follows the same flow as the minute picker.
 * init() stores the starting month and the listener, sets a linear layout manager and the adapter,
 * then scrolls to that month. A tap stores the new month, rebinds rows so the highlight moves,
 * scrolls, and reports the month through onSelectMonth.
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

/**
 * 月份选择器
 */
public class MonthRecylerView extends RecyclerView {
    YearAdapter adapter;
    private int selectYear;
    onSelectMonth selectedListener;

    public MonthRecylerView(Context context) {
        super(context);
    }


    public MonthRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void init(int selectYear, onSelectMonth selectedListener) {
        this.selectYear = selectYear;
        this.selectedListener = selectedListener;
        // Must come before smoothPosition, which casts the layout manager to LinearLayoutManager.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new YearAdapter();
        setAdapter(adapter);
        adapter.smoothPosition();
    }



    class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearHolder> {
        ArrayList<String> years;

        public YearAdapter() {
            years = new ArrayList<>();
            // The list is two blanks, then "1" to "12" with no zero padding, then two blanks: 16
            // entries, with month m at index m + 1.
            years.add("");
            years.add("");
            for (int i = 1; i <= 12; i++) {
                years.add(i + "");
            }
            years.add("");
            years.add("");
        }

        private void smoothPosition(){

            for (int i =0 ;i<years.size();i++){
                // Compares as text, which works because the months carry no leading zero. For
                // month 3 at index 4, row 3 ("2") is scrolled to the top.
                if(!TextUtils.isEmpty(years.get(i))&&years.get(i).equals(selectYear+"")){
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
            if(!TextUtils.isEmpty(years.get(position))){
                // The selected month is drawn in the theme colour at 23 sp and the others in cd at
                // 16 sp; blank rows keep only their empty text.
                if (years.get(position).equals(selectYear+"")) {
                    holder.tvYear.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                    holder.tvYear.setTextSize(23);
                } else {
                    holder.tvYear.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.cd));
                    holder.tvYear.setTextSize(16);
                }
            }

            holder.tvYear.setOnClickListener(view -> {
                // Taps on blank padding rows are ignored; for value rows the text is parsed back
                // into the stored month.
                if(TextUtils.isEmpty(years.get(position))){
                    return;
                }
                selectYear = Integer.parseInt(years.get(position));
                // Rebinding every row moves the highlight before the list scrolls and the listener
                // is notified.
                notifyDataSetChanged();
                smoothPosition();
                selectedListener.selected(selectYear);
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

    public interface onSelectMonth {

        void selected(int year);
    }
}
