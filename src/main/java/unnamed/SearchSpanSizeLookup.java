package unnamed;

import android.support.v7.widget.GridLayoutManager;

/** A day's title takes the whole row of the search's grid, a file one cell. */
public class SearchSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final SearchFileAdapter adapter;
    private final GridLayoutManager layoutManager;

    public SearchSpanSizeLookup(SearchFileAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isTitle(position) ? layoutManager.getSpanCount() : 1;
    }
}
