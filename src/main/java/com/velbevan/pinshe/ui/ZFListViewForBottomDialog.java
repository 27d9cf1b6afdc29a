/*
 * Keeps touch gestures inside a ListView shown in a bottom dialog: on every touch event, while
 * canScrollVertically reports the list is away from its top, the parent is told not to intercept,
 * so the list scrolls instead of its container taking the drag.
 */
package com.velbevan.pinshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velbevan.pinshe.util.ZLog;

public class ZFListViewForBottomDialog extends ListView {

    public ZFListViewForBottomDialog(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // At the very top the request is not made, leaving the parent free to take over a downward
        // drag.
        if(canScrollVertically(ZFListViewForBottomDialog.this)){
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 判断有无竖直滚动
     * AbsListView listView 列表
     * @return 列表不在最顶部时为true
     */
    public boolean canScrollVertically(AbsListView listView) {
        // An empty list reports no scrolling.
        if (listView == null || listView.getChildCount() <= 0) {
            ZLog.i("bottomlist","canScroll :"+false);
            return false;
        }
        // The list counts as at the top only when position 0 is first and its child's top edge is
        // at 0; a top of -5 means it has scrolled.
        boolean isHasScrollVertically = !(listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() == 0);
        boolean reachesEnd = isHasScrollVertically
                && listView.getLastVisiblePosition() == listView.getChildCount();
        isHasScrollVertically = isHasScrollVertically || reachesEnd;
        ZLog.i("bottomlist","canScroll :"+isHasScrollVertically);
        return isHasScrollVertically;
    }
}
