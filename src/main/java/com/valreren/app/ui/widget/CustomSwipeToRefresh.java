/*
 * Keeps a swipe-to-refresh layout from taking over touches that start as sideways drags, so
 * horizontally scrolling children keep them. Each gesture's start point is noted on ACTION_DOWN.
 * Later moves are then checked against the system touch slop, and the check latches for the rest
 * of the gesture.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh that leaves horizontal drags to its children (e.g. a horizontal list inside).
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    /**
     * Distance in pixels a finger may move before the platform counts it as a drag; it is read
     * once per view from the context's ViewConfiguration.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * Set once a gesture is judged horizontal and kept until the next ACTION_DOWN, so a drag that
     * later turns vertical still stays with the children.
     */
    private boolean horizontalDrag;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - startX);
                float dy = Math.abs(event.getY() - startY);
                // A move is horizontal once its sideways distance passes the slop and exceeds the
                // vertical distance. For example, dx 20 and dy 5 with a slop of 16 qualify, while
                // dx 20 and dy 25 do not.
                if (horizontalDrag || (dx > touchSlop && dx > dy)) {
                    horizontalDrag = true;
                    // Returning false without calling super leaves this and later events to the
                    // child views, so no refresh pull starts.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
