package unnamed;

import android.support.v4.view.PagerAdapter;

/** The app's pager adapters' base (PlaybackView's pages): the support library's PagerAdapter. */
public abstract class BasePagerAdapter extends PagerAdapter {
}
