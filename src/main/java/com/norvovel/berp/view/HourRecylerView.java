/*
 * Vertical picker of the hours 00 to 23. init stores the starting value and the listener, installs
 * the layout manager and adapter, and scrolls the chosen hour into place. Tapping an hour row
 * makes it the selection, restyles all rows, scrolls again and reports the hour to the listener.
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
 * 选择小时的
 */
public class HourRecylerView extends RecyclerView {

    public HourRecylerView(Context context) {
        super(context);
    }

    public HourRecylerView(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    YearAdapter adapter;

    private int selectYear;
    onSelectHour selectedListener;
    /**
     * Must be called before the view is used. It sets the adapter, and smoothPosition casts the
     * layout manager created here.
     */
    public void init(int selectYear,onSelectHour selectedListener){
        this.selectYear=selectYear;
        this.selectedListener=selectedListener;
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new YearAdapter();
        setAdapter(adapter);
        adapter.smoothPosition();
    }

    class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearHolder>{

        ArrayList<String> years;
        public YearAdapter(){
            years = new ArrayList<>();
            // The leading blank rows give even "00" a row above it to scroll to.
            years.add("");
            years.add("");
                // This fills 00 to 23, with single digits zero-padded.
                // With the two blank rows at each end, the list has 28 rows.
                for (int i=0;i<24;i++){
                    if(i>9){
                        years.add(i+"");
                    }else {
                        years.add("0"+i);
                    }
                }
            years.add("");
            years.add("");
        }

        /**
         * Scrolls so the row just above the selected hour sits at the top, which puts the selected
         * hour second. Example: selectYear 5 matches "05" at index 7, so index 6 goes to the top.
         * Values outside 0 to 23 match nothing and leave the scroll alone.
         */
        private void smoothPosition(){
            for (int i=0;i<years.size();i++){
                // Blank rows are skipped because parsing an empty string would throw.
                if(TextUtils.isEmpty(years.get(i))){
                    continue;
                }
                if (Integer.parseInt(years.get(i)) == selectYear){
                    ((LinearLayoutManager)getLayoutManager()).scrollToPositionWithOffset(i-1, 0);
                }
            }
        }
        @NonNull
        @Override
        public YearHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new YearHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_year,null,false));
        }

        @Override
        public void onBindViewHolder(@NonNull YearHolder holder, int position) {
            holder.tvYear.setText(years.get(position));
            // Blank rows get no styling. Hour rows are compared by number: the match is drawn at
            // 23 sp in the theme color and the rest at 16 sp.
            if(!TextUtils.isEmpty(years.get(position))) {
                if (Integer.parseInt(years.get(position)) == selectYear) {
                    holder.tvYear.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_color));
                    holder.tvYear.setTextSize(23);
                } else {
                    holder.tvYear.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.cd));
                    holder.tvYear.setTextSize(16);
                }
            }

            holder.tvYear.setOnClickListener(v -> {
                if (TextUtils.isEmpty(years.get(position))){
                    return;
                }
                // The listener is called without a null check, so init must have supplied one.
                selectYear=Integer.parseInt(years.get(position));
                notifyDataSetChanged();
                smoothPosition();
                selectedListener.selectedHour(selectYear);
            });
        }

        @Override
        public int getItemCount() {
            return years.size();
        }

        public class YearHolder extends RecyclerView.ViewHolder{
            TextView tvYear;
            public YearHolder(@NonNull View itemView) {
                super(itemView);
                tvYear = itemView.findViewById(R.id.tv_itemyear);
            }
        }
    }


    public interface onSelectHour{
        void selectedHour(int selectedYear);
    }
}
