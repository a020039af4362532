package unnamed;

/** A row of the search's results (SearchFileAdapter): a day's title (item null) or one of its files. */
public class SearchResultItem {
    public final String date;
    public final SearchIndexItem item;

    public SearchResultItem(String date, SearchIndexItem item) {
        this.date = date;
        this.item = item;
    }
}
