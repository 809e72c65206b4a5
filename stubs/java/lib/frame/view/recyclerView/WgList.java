// Stands in for the lib.frame framework: RecyclerView list/grid with pull-to-refresh, paging, load-more, a header and an empty view.
package lib.frame.view.recyclerView;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collections;
import java.util.List;

import lib.frame.adapter.WgAdapter;
import lib.frame.module.http.HttpCallBack;
import lib.frame.module.http.HttpHelper;
import lib.frame.module.http.HttpHelperProvider;
import lib.frame.module.http.HttpResult;

public class WgList extends FrameLayout {
    /** Number of the first page handed to OnLoadDataListener. */
    public static final int FIRST_PAGE = 1;
    /** Rows the app asks for a page (LogicRequest sends size 20); a shorter page is the last one. */
    public static final int PAGE_SIZE = 20;
    private static final int HEADER_TYPE = Integer.MIN_VALUE;

    private final SwipeRefreshLayout swipe;
    private final RecyclerView recycler;
    private final FrameLayout emptyBox;
    private final Wrap wrap = new Wrap();
    private WgAdapter adapter;
    private View header;
    private boolean verticalScroll = true;
    private boolean loadMore;
    private boolean loading;
    private boolean hasMore;
    private boolean loaded;
    private int page = FIRST_PAGE;
    private OnLoadDataListener loadListener;
    private OnHandleDataListener handleListener;
    private SwipeRefreshLayout.OnRefreshListener refresh;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrap.notifyDataSetChanged();
            updateEmpty();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            onChanged();
        }
    };

    private final HttpCallBack pageHandler = new HttpCallBack() {
        @Override
        public <T> void onHttpCallBack(int status, int requestCode, String msg, Object tag, HttpResult<T> result) {
            loading = false;
            swipe.setRefreshing(false);
            List data;
            if (handleListener != null) {
                data = handleListener.dealData(result);
            } else {
                Object d = HttpResult.getResults(result);
                data = d instanceof List ? (List) d : null;
            }
            hasMore = data != null && data.size() >= PAGE_SIZE;
            loaded = true;
            if (adapter == null) return;
            if (page == FIRST_PAGE) adapter.setList(data);
            else adapter.addList(data);
            updateEmpty();
        }
    };

    public WgList(Context context) {
        this(context, null);
    }

    public WgList(Context context, AttributeSet attrs) {
        super(context, attrs);
        recycler = new RecyclerView(context);
        recycler.setAdapter(wrap);
        swipe = new SwipeRefreshLayout(context);
        swipe.addView(recycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyBox = new FrameLayout(context);
        emptyBox.setVisibility(GONE);
        addView(emptyBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initList(1);
        swipe.setOnRefreshListener(() -> {
            if (refresh != null) refresh.onRefresh();
            else if (loadListener != null) load(FIRST_PAGE);
            else swipe.setRefreshing(false);
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (loadMore && hasMore && !loading && dy > 0 && !rv.canScrollVertically(1)) load(page + 1);
            }
        });
    }

    /** Without a fixed height the list is as tall as its rows (the refresh layout alone would measure 0). */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            recycler.measure(widthSpec, heightSpec);
            heightSpec = MeasureSpec.makeMeasureSpec(recycler.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /** One column is a plain list; more make a grid. */
    public void initList(int spanCount) {
        recycler.setLayoutManager(spanCount <= 1
                ? new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        return verticalScroll && super.canScrollVertically();
                    }
                }
                : new GridLayoutManager(getContext(), spanCount) {
                    @Override
                    public boolean canScrollVertically() {
                        return verticalScroll && super.canScrollVertically();
                    }
                });
    }

    public void setVerticalScrollEnable(boolean enable) {
        verticalScroll = enable;
    }

    public void setAdapter(WgAdapter a) {
        if (adapter != null) adapter.unregisterAdapterDataObserver(observer);
        adapter = a;
        if (a != null) a.registerAdapterDataObserver(observer);
        wrap.notifyDataSetChanged();
        updateEmpty();
    }

    public void addHeader(View v) {
        header = v;
        wrap.notifyDataSetChanged();
    }

    public void setRefreshEnable(boolean enable) {
        swipe.setEnabled(enable);
    }

    /** Replaces the default pull-to-refresh action (reload the first page). */
    public void setRefresh(SwipeRefreshLayout.OnRefreshListener listener) {
        refresh = listener;
    }

    public void setRefreshing(boolean refreshing) {
        swipe.setRefreshing(refreshing);
    }

    /** Shows the layout in place of the rows when the list is empty after data came (at once for a list its owner fills). */
    public void setEmptyView(int layoutId) {
        emptyBox.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, emptyBox);
        updateEmpty();
    }

    /** Loads the next page when the rows are scrolled to the end. */
    public void setLoadMore() {
        loadMore = true;
    }

    public void setLoadDataListener(OnLoadDataListener listener) {
        loadListener = listener;
    }

    public void setHandleDataListener(OnHandleDataListener listener) {
        handleListener = listener;
    }

    /** Requests the first page through the OnLoadDataListener. */
    public void loadData() {
        load(FIRST_PAGE);
    }

    public void handleData(List list) {
        loaded = true;
        if (adapter != null) adapter.setList(list);
        updateEmpty();
    }

    public List getList() {
        return adapter == null ? Collections.emptyList() : adapter.getList();
    }

    public void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void load(int p) {
        if (loadListener == null) return;
        Context c = getContext();
        while (!(c instanceof HttpHelperProvider) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        HttpHelper helper = ((HttpHelperProvider) c).getHttpHelper();
        helper.setCallBack(pageHandler);
        helper.setOnFailure(() -> {
            loading = false;
            swipe.setRefreshing(false);
        });
        page = p;
        loading = true;
        loadListener.onLoadData(helper, p);
    }

    private void updateEmpty() {
        boolean empty = (loaded || loadListener == null) && emptyBox.getChildCount() > 0 && (adapter == null || adapter.getItemCount() == 0);
        emptyBox.setVisibility(empty ? VISIBLE : GONE);
    }

    public interface OnLoadDataListener {
        void onLoadData(HttpHelper httpHelper, int page);
    }

    public interface OnHandleDataListener {
        List dealData(HttpResult httpResult);
    }

    /** The adapter plus an optional header row in front. */
    private class Wrap extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int offset() {
            return header == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return offset() + (adapter == null ? 0 : adapter.getItemCount());
        }

        @Override
        public int getItemViewType(int position) {
            return position < offset() ? HEADER_TYPE : adapter.getItemViewType(position - offset());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != HEADER_TYPE) return adapter.onCreateViewHolder(parent, viewType);
            if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position >= offset()) adapter.onBindViewHolder(holder, position - offset());
        }
    }
}
