/*
 * Shows a dialog with a three-column grid of icons and reports the one the user picks. The nested
 * Builder inflates the layout and sets up the grid. setData fills the grid from
 * BC.INSTANCE.getIcons() and picks an initial highlight by name, and setSureClick stores the
 * callback. create attaches the button listeners and returns the dialog. PicAdapter holds the
 * current selection: tapping a cell replaces it and redraws the grid, and the confirm button reads
 * it back through getSelected.
 */
package com.norvovel.berp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.app.BC;
import com.norvovel.berp.bean.SelIconBean;

import java.util.List;

public class SelIconDialog extends Dialog {
    public SelIconDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    public void show() {
        super.show();
        // Runs after super.show() so that, once the window is showing, its background becomes
        // transparent and only the layout's own drawing is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static class Builder {
        private SelIconDialog mDialog;
        private View mLayout;
        private TextView tvRight;
        private TextView tvLeft;
        private RecyclerView recyclerView;
        OnSelectedIcon selectedIcon;
        PicAdapter adapter;
        public interface OnSelectedIcon {
            void getIcon(SelIconBean bean);
        }

        public Builder(Context context) {
            mDialog = new SelIconDialog(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.v_icon_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tvRight = mLayout.findViewById(R.id.tv_dialog_right);
            tvLeft = mLayout.findViewById(R.id.tv_dialog_left);
            recyclerView = mLayout.findViewById(R.id.recycler_icon);
            // Three icons per row, so for example 10 icons make four rows with one icon in the
            // last.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        }

        /**
         * The callback must be set before confirm is pressed, because create's confirm listener
         * calls it without a null check.
         */
        public Builder setSureClick(OnSelectedIcon onSelectedIcon) {
            this.selectedIcon = onSelectedIcon;
            return this;
        }

        /**
         * Confirm does nothing until this has run, since its listener acts only once the adapter
         * exists. The loop has no break, so when several icons share the name, the last one
         * becomes the initial selection. If none matches, or name is null, selBean stays null and
         * no cell is highlighted. Confirming before any tap then passes null to the callback.
         */
        public Builder setData(String name) {
            List<SelIconBean> list = BC.INSTANCE.getIcons();
            SelIconBean selBean = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).name.equals(name)) {
                    selBean = list.get(i);
                }
            }
            // Highlighting in onBindViewHolder compares names, so the bean found above matches its
            // cell even though getIcons() is called a second time here.
            adapter = new PicAdapter(BC.INSTANCE.getIcons(), selBean);
            recyclerView.setAdapter(adapter);
            return this;
        }

        public SelIconDialog create() {
            // Confirm hands the current selection to the callback and closes. Without setData the
            // click is ignored and the dialog stays open.
            tvRight.setOnClickListener(v -> {
                if(adapter != null) {
                    selectedIcon.getIcon(adapter.getSelected());
                    mDialog.dismiss();
                }
            });
            tvLeft.setOnClickListener(v -> {
                mDialog.dismiss();
            });
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }

        class PicAdapter extends RecyclerView.Adapter<PicAdapter.PicHolder> {
            SelIconBean selBean;
            List<SelIconBean> listBeans;

            public PicAdapter(List<SelIconBean> listBeans, SelIconBean selBean) {
                this.listBeans = listBeans;
                this.selBean = selBean;
            }

            public SelIconBean getSelected() {
                return selBean;
            }

            @NonNull
            @Override
            public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new PicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selicon_icon, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull PicHolder holder, int position) {
                holder.iv.setImageResource(listBeans.get(position).iconRes);
                // INVISIBLE rather than GONE keeps every cell the same size. The else branch is
                // needed because a recycled holder may still show the overlay from a previously
                // selected cell.
                if (selBean != null && selBean.name.equals(listBeans.get(position).name)) {
                    holder.view.setVisibility(View.VISIBLE);
                } else {
                    holder.view.setVisibility(View.INVISIBLE);
                }
                // notifyDataSetChanged rebinds every cell, which clears the old highlight and
                // shows the new one.
                holder.itemView.setOnClickListener(v -> {
                    selBean = listBeans.get(position);
                    notifyDataSetChanged();
                });
            }

            @Override
            public int getItemCount() {
                return listBeans == null ? 0 : listBeans.size();
            }

            class PicHolder extends RecyclerView.ViewHolder {
                ImageView iv;
                View view;

                public PicHolder(@NonNull View itemView) {
                    super(itemView);
                    iv = itemView.findViewById(R.id.iv);
                    view = itemView.findViewById(R.id.view);
                }
            }
        }
    }
}
