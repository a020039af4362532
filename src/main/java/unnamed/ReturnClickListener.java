package unnamed;

import android.view.View;

/** Told when a panel's return (back) button is clicked. */
public interface ReturnClickListener {
    void onReturnClick(View v);
}
