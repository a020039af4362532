package unnamed;

import android.view.View;

/** A tap on a group's header or on one of its grid items (ExpandableGridView). */
public interface GridItemClickListener {
    void onGroupItemClick(View view, int groupPosition);

    void onChildItemClick(View view, int groupPosition, int childPosition);
}
