/*
 * Draws one straight line across the view's full width for each RowColumn in the LocationBean
 * passed to setLines, joining a height on the left edge to a height on the right edge.
 */
package com.norvovel.berp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.LocationBean;

import java.util.List;

/**
 * 绘制连接线的View
 */
public class LineConnectView extends View {
    Paint paint ;
    LocationBean lBean;

    public LineConnectView(Context context) {
        super(context);
        init();
    }

    public  void setLines(LocationBean  lBean ) {
        this.lBean = lBean;
    }

    public LineConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.cd));
        paint.setStrokeWidth(1.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int sh = getResources().getDimensionPixelSize(R.dimen.sh_height);
        int width = getWidth();
        List<LocationBean.RowColumn> beans = lBean.getBeans();
        if (beans == null) {
            return;
        }
        for (int i = 0; i < beans.size(); i++) {
            int y = sh /2 ;
            // Each end's y is row × 2y − y, where y = sh/2 by integer division. For sh = 40 and
            // getLeft() = 3, the left end is at 3×40−20 = 100, the middle of the third 40-pixel
            // band.
            canvas.drawLine(0, beans.get(i).getLeft() * y*2 - y , width, beans.get(i).getRight()*y*2 - y, paint);
        }
    }
}
