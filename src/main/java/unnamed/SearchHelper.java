package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The search's index of the local files: the snapshots (.bmp, edited .png) and recordings (.mp4,
 * .avi) under <storage>/<appFolder>/<device>/<channel>/ on the phone and the removable card, named
 * by the time they were taken (VideoView.buildRecordPath); hidden ones (a recording's ".time.bmp"
 * cover) left out. Read once, until clearCache.
 */
public class SearchHelper {
    private static ArrayList<SearchIndexItem> allItems;

    /** The indexed files, newest first. */
    public static ArrayList<SearchIndexItem> getAllItems() {
        if (allItems == null) {
            allItems = new ArrayList<SearchIndexItem>();
            index(ScreenMetrics.storage.getPrimaryDir());
            index(ScreenMetrics.storage.getSecondaryDir());
            Collections.sort(allItems, new Comparator<SearchIndexItem>() {
                @Override
                public int compare(SearchIndexItem a, SearchIndexItem b) {
                    return b.name.compareTo(a.name);
                }
            });
        }
        return allItems;
    }

    private static void index(String root) {
        if (root != null) {
            index(new File(root, ScreenMetrics.appFolder));
        }
    }

    private static void index(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                index(files[i]);
            } else if (name.matches("\\d{4}-\\d{2}-\\d{2}-.*\\.(bmp|png|mp4|avi)")) {
                allItems.add(new SearchIndexItem(files[i].getPath(), name));
            }
        }
    }

    /** The items whose name holds keyword, in their order. */
    public static ArrayList<SearchIndexItem> filterByKeyword(ArrayList<SearchIndexItem> items, String keyword) {
        ArrayList<SearchIndexItem> found = new ArrayList<SearchIndexItem>();
        for (SearchIndexItem item : items) {
            if (item.name.contains(keyword)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The items whose name holds every one of keywords. */
    public static ArrayList<SearchIndexItem> filterByKeywords(ArrayList<SearchIndexItem> items, String[] keywords) {
        for (String keyword : keywords) {
            items = filterByKeyword(items, keyword);
        }
        return items;
    }

    /** The rows that show items: each day's title, then its files. */
    public static ArrayList<SearchResultItem> toResultItems(ArrayList<SearchIndexItem> items) {
        ArrayList<SearchResultItem> rows = new ArrayList<SearchResultItem>();
        String day = null;
        for (SearchIndexItem item : items) {
            if (!item.date.equals(day)) {
                day = item.date;
                rows.add(new SearchResultItem(day, null));
            }
            rows.add(new SearchResultItem(day, item));
        }
        return rows;
    }

    /** The files are read again at the next getAllItems. */
    public static void clearCache() {
        allItems = null;
    }
}
