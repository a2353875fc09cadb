/*
 * Adds a top gap to every RecyclerView item but the first and draws a divider drawable under each
 * visible child. The gap height and the divider height both come from the drawable's intrinsic
 * height, and the divider spans the parent's width inside its left and right padding.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ItemDecoration(Context context, int id) {
        // id is a drawable resource id, read once here and reused for every item.
        this.divider = context.getResources().getDrawable(id);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The item at adapter position 0 gets no gap, so nothing sits above the first row.
        if (parent.getChildAdapterPosition(view) == 0)
            return;

        outRect.top = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();


        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin: bottom 200, margin 8 and height
            // 2 give bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
