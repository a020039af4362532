package unnamed;

/**
 * One result of a search (a device or a local file found by the search field). Searches that
 * only filter a list keep no fields here.
 */
public class SearchItem {
}
