/*
 * Shows a vertical list of years in a range, highlights one selected year and reports taps through
 * a callback. The outer view holds the range, the selection and the listener, and its inner
 * adapter reads them to build padded text rows and style each one. init must run first, since it
 * stores the range before creating the adapter that reads it; changeYear and taps then redraw
 * every row and scroll back to the selection.
 */
package com.norvovel.berp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;

import java.util.ArrayList;

public class YearRecylerView extends RecyclerView {
    /**
     * Shared with the adapter and compared as text against each row, so a year outside the range
     * matches no row and nothing is highlighted or scrolled.
     */
    private int selectYear;

    public YearRecylerView(Context context) {
        super(context);
    }

    public YearRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    YearAdapter adapter;
    private int minYear, maxYear;

    /**
     * The range is stored before the adapter is built because its constructor reads minYear and
     * maxYear; if minYear exceeds maxYear only the four blank rows appear.
     */
    public void init(int minYear, int maxYear, int selectYear, onSelectYear onSelectYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
        this.selectYear = selectYear;
        this.onSelectYear = onSelectYear;

        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new YearAdapter();
        setAdapter(adapter);
        adapter.smoothPosition();
    }

    /**
     * Needs init to have run first, because adapter stays null until then.
     */
    public void changeYear(int selectYear) {
        this.selectYear = selectYear;
        adapter.notifyDataSetChanged();
        adapter.smoothPosition();
    }

    onSelectYear onSelectYear;

    public interface onSelectYear {
        public void selectYear(int year);
    }

    class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearHolder> {
        ArrayList<String> years;

        public YearAdapter() {
            // Two blank entries at each end let the first and last years scroll into the middle
            years = new ArrayList<>();
            years.add("");
            years.add("");
            // For 2000 to 2002 the rows are "", "", "2000", "2001", "2002", "", "", seven in all,
            // so the first year sits at index 2.
            for (int i = minYear; i <= maxYear; i++) {
                years.add(i + "");
            }
            years.add("");
            years.add("");
        }

        // Scrolls so the selected year sits one row below the top
        private void smoothPosition() {
            for (int i = 0; i < years.size(); i++) {
                // With that example, 2001 matches index 3, so index 2 goes to the top.
                if (!TextUtils.isEmpty(years.get(i)) && years.get(i).equals(selectYear+"")) {
                    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(i-1, 0);
                }
            }
        }

        @Override
        public YearHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new YearHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_year, null, false));
        }

        @Override
        public void onBindViewHolder(YearHolder holder, int position) {
            holder.tvYear.setText(years.get(position));
            if (!TextUtils.isEmpty(years.get(position))) {
                if (years.get(position).equals(selectYear + "")) {
                    holder.tvYear.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                    holder.tvYear.setTextSize(23);
                } else {
                    holder.tvYear.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.cd));
                    holder.tvYear.setTextSize(16);
                }

            }
            holder.tvYear.setOnClickListener(v -> {
                // Taps on blank rows do nothing; a year tap restyles all rows and scrolls before
                // the listener is told.
                if (TextUtils.isEmpty(years.get(position))) {
                    return;
                }
                selectYear = Integer.parseInt(years.get(position));
                notifyDataSetChanged();
                smoothPosition();
                onSelectYear.selectYear(selectYear);
            });

        }

        @Override
        public int getItemCount() {
            // Always the year count plus four padding rows.
            return years.size();
        }

        public class YearHolder extends RecyclerView.ViewHolder {

            TextView tvYear;

            public YearHolder(View itemView) {
                super(itemView);
                tvYear = itemView.findViewById(R.id.tv_itemyear);

            }

        }
    }
}
