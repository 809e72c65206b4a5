// Stands in for the lib.frame framework: RecyclerView adapter whose rows are ItemBase views.
package lib.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lib.frame.view.item.ItemBase;

public abstract class WgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected Rows mList = new Rows();

    public WgAdapter(Context context) {
        mContext = context;
    }

    protected abstract ItemBase createItem(Context context);

    protected ItemBase createRow(int viewType) {
        return createItem(mContext);
    }

    @SuppressWarnings("unchecked")
    protected void bindRow(ItemBase item, int position) {
        item.setData(position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = createRow(viewType);
        if (row == null) row = new View(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof ItemBase) bindRow((ItemBase) holder.itemView, position);
    }

    public void setList(List list) {
        mList.items.clear();
        addList(list);
    }

    @SuppressWarnings("unchecked")
    public void addList(List list) {
        if (list != null) mList.items.addAll(list);
        notifyDataSetChanged();
    }

    public List getList() {
        return mList.items;
    }

    /** The rows' data; get needs no cast at the call site. */
    public static class Rows {
        final List<Object> items = new ArrayList<>();

        @SuppressWarnings("unchecked")
        public <E> E get(int position) {
            return (E) items.get(position);
        }

        public int size() {
            return items.size();
        }
    }
}
