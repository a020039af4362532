package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * A table whose first row (header) and first column (row header) stay in view while the cells
 * scroll: the header scrolls sideways with the cells, the row header up and down with them, and
 * the corner stays. The pages fill the four panels with absolutely placed views.
 */
public class FixedHeaderTable extends AbsoluteLayout {
    private AbsoluteLayout cornerPanel;
    private AbsoluteLayout headerPanel;
    private AbsoluteLayout rowHeaderPanel;
    private AbsoluteLayout contentPanel;
    private int columnCount;
    private int rowCount;

    public FixedHeaderTable(Context context) {
        super(context);
    }

    /**
     * Builds the panels inside the table's layout size (set before): the row header column is
     * headerWidth wide, the header row headerHeight high.
     */
    public void initPanels(int headerWidth, int headerHeight) {
        removeAllViews();
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        Context context = getContext();
        cornerPanel = new AbsoluteLayout(context);
        addView(cornerPanel, new AbsoluteLayout.LayoutParams(headerWidth, headerHeight, 0, 0));

        final HorizontalScrollView headerScroll = new HorizontalScrollView(context);
        headerScroll.setHorizontalScrollBarEnabled(false);
        headerPanel = new AbsoluteLayout(context);
        headerScroll.addView(headerPanel);
        addView(headerScroll, new AbsoluteLayout.LayoutParams(width - headerWidth, headerHeight, headerWidth, 0));

        final ScrollView rowScroll = new ScrollView(context);
        rowScroll.setVerticalScrollBarEnabled(false);
        rowHeaderPanel = new AbsoluteLayout(context);
        rowScroll.addView(rowHeaderPanel);
        addView(rowScroll, new AbsoluteLayout.LayoutParams(headerWidth, height - headerHeight, 0, headerHeight));

        ScrollView contentScroll = new ScrollView(context);
        HorizontalScrollView contentSideScroll = new HorizontalScrollView(context);
        contentPanel = new AbsoluteLayout(context);
        contentSideScroll.addView(contentPanel);
        contentScroll.addView(contentSideScroll);
        addView(contentScroll, new AbsoluteLayout.LayoutParams(width - headerWidth, height - headerHeight,
                headerWidth, headerHeight));

        contentSideScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                headerScroll.scrollTo(x, 0);
            }
        });
        contentScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                rowScroll.scrollTo(0, y);
            }
        });
    }

    /** Room left after the last column and row, so the cells can scroll clear of the edge. */
    public void setScrollPadding(int padding) {
        if (contentPanel != null) {
            contentPanel.setPadding(0, 0, padding, padding);
            headerPanel.setPadding(0, 0, padding, 0);
            rowHeaderPanel.setPadding(0, 0, 0, padding);
        }
    }

    public AbsoluteLayout getCornerPanel() {
        return cornerPanel;
    }

    public AbsoluteLayout getHeaderPanel() {
        return headerPanel;
    }

    public AbsoluteLayout getRowHeaderPanel() {
        return rowHeaderPanel;
    }

    public AbsoluteLayout getContentPanel() {
        return contentPanel;
    }

    public void setColumnCount(int count) {
        columnCount = count;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setRowCount(int count) {
        rowCount = count;
    }
}
