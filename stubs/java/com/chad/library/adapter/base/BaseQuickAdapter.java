/*
 * Stand-in for the BaseQuickAdapter of the com.chad.library adapter library, which no reachable
 * registry serves. Written from the app's callers only: a RecyclerView adapter over a data list
 * with one optional header row, an empty-view row, a load-more footer row, item clicks and an
 * optional fade-in of rows the first time they are shown.
 */
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder>
        extends RecyclerView.Adapter<K> {

    public static final int ALPHAIN = 1;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    private static final int TYPE_DATA = 0, TYPE_HEADER = 0x10000111, TYPE_EMPTY = 0x10000222,
            TYPE_FOOTER = 0x10000333;
    private static final int STATE_IDLE = 0, STATE_LOADING = 1, STATE_FAIL = 2, STATE_END = 3;
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

    private final int layoutResId;
    private List<T> data;
    private View headerView;
    private View emptyView;
    private FrameLayout emptyContainer;
    private OnItemClickListener onItemClickListener;
    private RecyclerView recyclerView;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private int loadState = STATE_IDLE;
    private boolean endGone;
    private int preLoadNumber = 1;
    private int requestToken;
    private boolean animationEnabled;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    /** Replaces the list (the old list object is left untouched) and resets load-more to idle. */
    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : new ArrayList<T>(newData);
        loadState = STATE_IDLE;
        endGone = false;
        requestToken++;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        boolean wasEmpty = data.isEmpty();
        int start = getHeaderCount() + data.size();
        data.addAll(newData);
        if (wasEmpty) {
            // The empty row and/or the footer change too, so redraw everything.
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    /** Returns the item at a data position (header not counted), or null when out of range. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void addHeaderView(View header) {
        headerView = header;
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        if (emptyContainer == null && view != null) {
            emptyContainer = new FrameLayout(view.getContext());
            emptyContainer.setLayoutParams(new RecyclerView.LayoutParams(MATCH, MATCH));
        }
        if (emptyContainer != null) {
            emptyContainer.removeAllViews();
        }
        if (view != null) {
            detach(view);
            emptyContainer.addView(view);
        }
        emptyView = view;
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void openLoadAnimation() {
        animationEnabled = true;
    }

    /** ALPHAIN is the only animation this stand-in has, so the type is not looked at. */
    public void openLoadAnimation(int animationType) {
        animationEnabled = true;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView view) {
        if (view != null) {
            recyclerView = view; // may be null here; onAttachedToRecyclerView fills it in later
        }
        updateLoadMore(loadMoreEnabled, listener, loadState, endGone);
    }

    public void setPreLoadNumber(int preLoadNumber) {
        this.preLoadNumber = Math.max(0, preLoadNumber);
    }

    /** Turns load-more on or off; the current state (e.g. end or fail) is kept. */
    public void setEnableLoadMore(boolean enable) {
        updateLoadMore(enable, loadMoreListener, loadState, endGone);
    }

    public void loadMoreComplete() {
        updateLoadMore(loadMoreEnabled, loadMoreListener, STATE_IDLE, false);
    }

    public void loadMoreFail() {
        updateLoadMore(loadMoreEnabled, loadMoreListener, STATE_FAIL, false);
    }

    public void loadMoreEnd(boolean gone) {
        updateLoadMore(loadMoreEnabled, loadMoreListener, STATE_END, gone);
    }

    @Override
    public int getItemCount() {
        return isShowingEmpty() ? 1 : getHeaderCount() + data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowingEmpty()) {
            return TYPE_EMPTY;
        }
        int dataPos = position - getHeaderCount();
        if (dataPos < 0) {
            return TYPE_HEADER;
        }
        return dataPos < data.size() ? TYPE_DATA : TYPE_FOOTER;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_EMPTY) {
            View row = viewType == TYPE_HEADER ? headerView : emptyContainer;
            detach(row); // a single shared view: take it back from any previous holder's parent
            return createHolder(row);
        }
        if (viewType == TYPE_FOOTER) {
            return createFooterHolder(parent);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final K holder = createHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int dataPos = holder.getAdapterPosition() - getHeaderCount(); // NO_POSITION -> < 0
                if (onItemClickListener != null && dataPos >= 0 && dataPos < data.size()) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, dataPos);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_DATA) {
            int dataPos = position - getHeaderCount();
            convert(holder, data.get(dataPos));
            maybeRequestLoadMore(dataPos);
        } else if (type == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(footerText());
            maybeRequestLoadMore(data.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view;
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        if (!animationEnabled || holder.getItemViewType() != TYPE_DATA) {
            return;
        }
        int dataPos = holder.getLayoutPosition() - getHeaderCount();
        if (dataPos > lastAnimatedPosition) {
            lastAnimatedPosition = dataPos;
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
        }
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    private boolean isShowingEmpty() {
        return data.isEmpty() && emptyView != null;
    }

    private boolean hasFooter() {
        return loadMoreEnabled && loadMoreListener != null && !data.isEmpty()
                && !(loadState == STATE_END && endGone);
    }

    private String footerText() {
        if (loadState == STATE_FAIL) {
            return "Load failed, tap to retry";
        }
        return loadState == STATE_END ? "No more data" : "Loading\u2026";
    }

    /** Applies a load-more change; tells the RecyclerView if the footer came, went or changed. */
    private void updateLoadMore(boolean enabled, RequestLoadMoreListener listener, int state,
            boolean gone) {
        boolean had = hasFooter();
        String oldText = footerText();
        if (state != loadState) {
            requestToken++; // a request posted for the old state is stale now
        }
        loadMoreEnabled = enabled;
        loadMoreListener = listener;
        loadState = state;
        endGone = gone;
        boolean has = hasFooter();
        int footerPos = getHeaderCount() + data.size();
        if (had && !has) {
            notifyItemRemoved(footerPos);
        } else if (!had && has) {
            notifyItemInserted(footerPos);
        } else if (has && !oldText.equals(footerText())) {
            notifyItemChanged(footerPos);
        }
    }

    // Runs while binding (so the RecyclerView is known): switches to loading and posts a single
    // listener call. Idle and loading show the same footer text, so nothing is notified here.
    private void maybeRequestLoadMore(int dataPos) {
        if (!loadMoreEnabled || loadMoreListener == null || data.isEmpty()
                || loadState != STATE_IDLE || dataPos < data.size() - preLoadNumber) {
            return;
        }
        loadState = STATE_LOADING;
        final int token = ++requestToken;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                if (token != requestToken || loadState != STATE_LOADING) {
                    return; // stale: the state changed after this request was posted
                } else if (loadMoreEnabled && loadMoreListener != null) {
                    loadMoreListener.onLoadMoreRequested();
                } else {
                    loadState = STATE_IDLE; // let a later bind trigger again
                }
            }
        };
        recyclerView.post(request);
    }

    private K createFooterHolder(ViewGroup parent) {
        TextView footer = new TextView(parent.getContext());
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(
                new RecyclerView.LayoutParams(MATCH, RecyclerView.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadState == STATE_FAIL && loadMoreListener != null) {
                    updateLoadMore(loadMoreEnabled, loadMoreListener, STATE_LOADING, false);
                    loadMoreListener.onLoadMoreRequested();
                }
            }
        });
        return createHolder(footer);
    }

    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    private static void detach(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
