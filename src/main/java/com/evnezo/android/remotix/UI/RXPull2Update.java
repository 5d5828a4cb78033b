package com.evnezo.android.remotix.UI;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pull to refresh that can also cancel: pulling down again while it is refreshing calls
 * onCancel() instead of starting another refresh.
 */
public class RXPull2Update extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
        void onCancel();
    }

    /**
     * The same distance SwipeRefreshLayout needs by default to start a refresh.
     */
    private static final int CANCEL_DISTANCE_DP = 64;

    private OnRefreshListener mListener;
    private float mDownY;
    private boolean mCancelArmed = false;

    public RXPull2Update(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        mListener = listener;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null)
                    mListener.onRefresh();
            }
        });
    }

    /**
     * SwipeRefreshLayout ignores pulls while refreshing, and a nested scrolling child stops its
     * onInterceptTouchEvent calls, so the pull is watched here, where every event passes. One
     * gesture cancels at most once.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mCancelArmed = isEnabled() && isRefreshing() && !canChildScrollUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCancelArmed && ev.getY() - mDownY > CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    mCancelArmed = false;
                    if (mListener != null)
                        mListener.onCancel();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
