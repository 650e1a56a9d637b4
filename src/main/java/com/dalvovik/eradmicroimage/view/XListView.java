/*
 * Tracks raw finger movement in onTouchEvent and turns it into two states. Pulling down at the top
 * grows the header content by the damped distance. Releasing past mHeaderViewHeight sets
 * mPullRefreshing, holds the header open and calls onRefresh, until stopRefresh collapses it.
 * Pulling up while the last row is shown adds to mFooterPull, and a release past the threshold
 * goes through startLoadMore, which refuses while refreshing or already loading. mTotalItemCount
 * comes from the scroll callback this view registers on itself.
 */
package com.dalvovik.eradmicroimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;

/**
 * A ListView with a pull-to-refresh header, which is row 0, and a load-more footer. Pulling the
 * header down past its height and letting go calls onRefresh; tapping the footer, or pulling up at
 * the end of the list, calls onLoadMore. stopRefresh/stopLoadMore end the two states.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger distance is divided by this, so a 36px move changes the header by 20px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 拖动阻尼
    /**
     * Compared with mFooterPull, the damped pixels summed over one gesture.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离松开加载更多

    private IXListViewListener mListViewListener;
    /**
     * -1 means there is no touch baseline yet.
     */
    private float mLastY = -1;

    // 头部
    private LinearLayout mHeaderView;
    private View mHeaderContent;
    private TextView mHeaderHint, mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * Read from the layout before the header is set to 0. It is both the pull threshold and the
     * height held while refreshing, so the layout must give a fixed pixel height.
     */
    private int mHeaderViewHeight;
    private boolean mPullRefreshing = false;

    // 底部
    private View mFooterView;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;
    private int mFooterPull = 0;

    /**
     * Row count reported by onScroll, including the header and footer rows.
     */
    private int mTotalItemCount;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Registered through super; a later setOnScrollListener call would replace it and stop
        // mTotalItemCount from updating.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The header row wraps its content in a container whose height follows the pull.
        mHeaderView = new LinearLayout(context);
        mHeaderContent = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
        mHeaderView.addView(mHeaderContent);
        mHeaderHint = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) mHeaderContent.findViewById(R.id.xlistview_header_progress);
        mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
        setHeaderHeight(0);
        // Added before any adapter, so the header is row 0.
        addHeaderView(mHeaderView);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progress);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer starts hidden and unclickable until setPullLoadEnable(true) is called.
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes last, once.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.setVisibility(View.GONE);
            mFooterView.setClickable(false);
        } else {
            // Enabling clears any unfinished load, so the footer works at once.
            mPullLoading = false;
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setClickable(true);
            setFooterState(false, false);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        setHeaderHeight(0);
        setHeaderState(false, false);
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        setFooterState(false, false);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative heights become 0, so pushing up past closed keeps the header closed.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderState(boolean ready, boolean refreshing) {
        // Refreshing takes priority over ready when both are true.
        mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        mHeaderHint.setText(refreshing ? R.string.xlistview_header_hint_loading
                : ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
    }

    private void setFooterState(boolean ready, boolean loading) {
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterHint.setText(loading ? R.string.xlistview_footer_hint_loading
                : ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        setFooterState(false, true);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move that arrives without a down seen here starts from its own position, so its first
        // delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mFooterPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y does not shift when the growing header moves the rows under the
                // finger.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 下拉头部
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    setHeaderState(getHeaderHeight() > mHeaderViewHeight, false);
                    // Keeps row 0 at the top while its height changes; returning true stops
                    // ListView from scrolling on the same move.
                    setSelection(0);
                    return true;
                } else if (mEnablePullLoad && !mPullLoading
                        && getLastVisiblePosition() == mTotalItemCount - 1 && deltaY < 0) {
                    // 上拉底部
                    mFooterPull += (int) (-deltaY / OFFSET_RADIO);
                    setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA, false);
                }
                break;
            // Up, cancel and any other action end the gesture.
            default:
                mLastY = -1;
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    // Only a real lift past the full height starts a refresh; a cancel or a
                    // shorter pull collapses the header.
                    if (getHeaderHeight() > mHeaderViewHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                        mPullRefreshing = true;
                        setHeaderHeight(mHeaderViewHeight);
                        setHeaderState(false, true);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                        setHeaderState(false, false);
                    }
                    // The release is consumed and not passed to ListView.
                    return true;
                }
                if (mFooterPull > PULL_LOAD_MORE_DELTA && ev.getAction() == MotionEvent.ACTION_UP) {
                    mFooterPull = 0;
                    startLoadMore();
                }
                // Cleared at every gesture end, so the next gesture starts from zero.
                mFooterPull = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
    }
}
