package unnamed;

/**
 * A local file in the search's index (SearchHelper): a snapshot or recording named by the time it
 * was taken, "yyyy-MM-dd-HH-mm-ss[-NN].bmp" (VideoView.buildRecordPath).
 */
public class SearchIndexItem {
    public final String path;
    /** The file name, which a keyword is looked for in. */
    public final String name;
    /** "yyyy-MM-dd", the first 10 characters of the name. */
    public final String date;

    public SearchIndexItem(String path, String name) {
        this.path = path;
        this.name = name;
        this.date = name.substring(0, 10);
    }
}
