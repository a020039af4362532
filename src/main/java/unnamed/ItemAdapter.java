package unnamed;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The groups an ExpandableGridView shows (data): each group's header view, its items' views, at
 * most getMaxChildCount(group) in a row, and how many items it has (getChildCount).
 */
public abstract class ItemAdapter<T> {
    protected List data;
    private final DataSetObservable observable = new DataSetObservable();

    public ItemAdapter(List list) {
        data = list;
    }

    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    /** Items in a row. */
    public abstract int getMaxChildCount(int groupPosition);

    /** Items of a group. */
    public abstract int getChildCount(int groupPosition);

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
}
