/*
 * Lays out a square circular menu: one child view per adapter position, placed evenly around a
 * ring, plus an optional centre view in the middle. setAdapter rebuilds the item children and adds
 * the centre view back last, while setCenterView swaps only the centre child. onMeasure sizes the
 * group as a square and gives the items and the centre fixed fractions of the inner diameter.
 * onLayout then places the items by angle, starting at the top and going clockwise. Taps on items
 * pass their adapter position to the listener, which is read at tap time, so it can be set before
 * or after the adapter.
 */
package cn.valmetec.deepmonitor.CircleMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/*
圆形菜单：中心一个视图，菜单项均匀排在它周围的圆上，第一项在正上方，顺时针排列
 */
public class CircleMenuGroup extends ViewGroup {

    /**
     * 菜单项的边长占直径的比例
     */
    private static final float ITEM_RATIO = 1 / 4f;
    /**
     * 中心视图的边长占直径的比例
     */
    private static final float CENTER_RATIO = 1 / 3f;

    private MenuAdapter adapter;
    /**
     * Measured and laid out as the centre, and matched by identity; every other child counts as a
     * menu item.
     */
    private View centerView;
    private OnMenuItemClickListener onMenuItemClickListener;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int menuItemIndex);
    }

    public CircleMenuGroup(Context context) {
        super(context);
    }

    public CircleMenuGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * Replaces the menu items with one view per adapter position. The centre view, if any, is kept.
     */
    public void setAdapter(MenuAdapter adapter) {
        this.adapter = adapter;
        // removeAllViews also removes the centre view, which is why it is added back after the
        // loop.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A per-iteration copy, so each click reports its own adapter position rather than the
            // loop's final value.
            final int index = i;
            // convertView is always null here, so MenuAdapter inflates a fresh item layout for
            // every position.
            View itemView = adapter.getView(i, null, this);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(v, index);
                    }
                }
            });
            addView(itemView);
        }
        if (centerView != null) {
            addView(centerView);
        }
    }

    /**
     * Removing the previous centre first keeps a single centre child; the new view is appended
     * last.
     */
    public void setCenterView(View view) {
        if (centerView != null) {
            removeView(centerView);
        }
        centerView = view;
        addView(centerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 取宽高中较小的一边作为圆的直径；未限定时用屏幕宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // resolveSize gives the screen width under UNSPECIFIED, at most the spec size under
        // AT_MOST, and the spec size under EXACTLY. For example, a 1080px screen with AT_MOST 900
        // by EXACTLY 700 gives 900 x 700, so size is 700.
        int width = resolveSize(screenWidth, widthMeasureSpec);
        int height = resolveSize(screenWidth, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);

        // The larger of the horizontal and vertical padding is taken so the circle fits both ways.
        // With size 700 and 20px padding on every side, diameter is 660, items get 165px and the
        // centre gets 220px.
        int diameter = size - Math.max(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        int itemSpec = MeasureSpec.makeMeasureSpec((int) (diameter * ITEM_RATIO), MeasureSpec.EXACTLY);
        int centerSpec = MeasureSpec.makeMeasureSpec((int) (diameter * CENTER_RATIO), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == centerView) {
                child.measure(centerSpec, centerSpec);
            } else {
                child.measure(itemSpec, itemSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int centerX = getPaddingLeft() + innerWidth / 2;
        int centerY = getPaddingTop() + innerHeight / 2;
        // Equals onMeasure's diameter because the measured size is square, so min of the inner
        // sides is size minus the larger padding.
        int diameter = Math.min(innerWidth, innerHeight);

        // The centre view is left out of the count, so the items alone share the full circle.
        int itemCount = getChildCount() - (centerView != null ? 1 : 0);
        // 菜单项的中心所在圆的半径，使菜单项整个落在圆内
        double radius = diameter / 2.0 - diameter * ITEM_RATIO / 2.0;
        // Avoids dividing by zero when there are no item children.
        double angleStep = itemCount > 0 ? 2 * Math.PI / itemCount : 0;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (child == centerView) {
                child.layout(centerX - childWidth / 2, centerY - childHeight / 2,
                        centerX + childWidth / 2, centerY + childHeight / 2);
                continue;
            }
            // 从正上方开始顺时针
            double angle = -Math.PI / 2 + angleStep * index;
            int x = centerX + (int) Math.round(radius * Math.cos(angle));
            int y = centerY + (int) Math.round(radius * Math.sin(angle));
            // Right and bottom are left or top plus the measured size, so an odd size is not
            // shortened by the integer halving.
            child.layout(x - childWidth / 2, y - childHeight / 2,
                    x - childWidth / 2 + childWidth, y - childHeight / 2 + childHeight);
            index++;
        }
    }
}
