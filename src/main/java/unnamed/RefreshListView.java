package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;

/**
 * A list that loads its next page when it is scrolled to its end or its "load more" footer is
 * tapped (LoadListener.onLoadMore, until stopLoadMore), and tells whether its top is out of sight
 * (ScrollTopListener) for a back-to-top button.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    public interface ScrollTopListener {
        /** isTop: the list is scrolled away from its first row (the back-to-top button shows). */
        void onTopChanged(boolean isTop);
    }

    public interface LoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView footer;
    private LoadListener loadListener;
    private ScrollTopListener topListener;
    private boolean loadEnabled;
    private boolean loading;

    public RefreshListView(Context context, PullRefreshView.Mode mode) {
        super(context);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 20, 0, 20);
        footer.setText(context.getString(R.string.FaceFeature_Load_More));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footer, null, false);
        footer.setVisibility(GONE);
        setOnScrollListener(this);
    }

    public void setXListViewListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setIXListViewToTopListener(ScrollTopListener listener) {
        topListener = listener;
    }

    /** Whether there is a next page to load. */
    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    /** The page asked for arrived (or will not): the list may ask for the next one. */
    public void stopLoadMore() {
        loading = false;
    }

    private void loadMore() {
        if (loadEnabled && !loading && loadListener != null) {
            loading = true;
            loadListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (topListener != null) {
            topListener.onTopChanged(firstVisibleItem > 0);
        }
    }
}
