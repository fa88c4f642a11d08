/*
 * Draws a divider below every row of a vertical RecyclerView: getItemOffsets reserves space under
 * each child, and onDraw paints a grey bar into exactly that space.
 */
package mobi.syvito.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel grey divider under each row of a vertical list.
 */
public class SimpleDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mHeight;

    public SimpleDecoration(Context context) {
        mPaint.setColor(0xFFE0E0E0);
        // Roughly one dp in whole pixels and never less than one: density 2.75 gives 2 px, and
        // 0.75 gives 1 px.
        mHeight = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Uses each child's current bounds, so the line follows its row as the list scrolls.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mHeight, mPaint);
        }
    }
}
