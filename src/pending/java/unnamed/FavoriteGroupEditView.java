package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.seldefen.network.R;

/**
 * Interim stand-in, until FavoriteGroupEditView.java (src/main/java/unnamed) comes into the build
 * with the favourites' list (ChannelListAdapter) and the live page it belongs to: it holds what
 * LocalConfigureView uses of the favourites editor, a page with its title and a return button,
 * and lists nothing. Delete this file when the real one comes in.
 */
public class FavoriteGroupEditView extends BaseView {
    private ReturnClickListener returnListener;

    /** containerHost is the live page that owns the real editor; LocalConfigureView gives none. */
    public FavoriteGroupEditView(Context context, Object containerHost) {
        super(context);
    }

    /** Builds the page at the size of its layout params. */
    public void setupLayout() {
        int w = getLayoutParams().width;
        int titleHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
        int buttonSize = Dimens.backButtonSize * ScreenMetrics.screenHeight / 1136;
        int margin = Dimens.margin * ScreenMetrics.screenWidth / 640;
        setBackgroundColor(getResources().getColor(R.color.common_background));
        addTextView(getContext(), this, getResources().getString(R.string.LiveView_Edit_Favorite_Group),
                getResources().getColor(R.color.common_title_text), ScreenMetrics.titleTextSize, Gravity.CENTER,
                w, titleHeight, 0, 0, 1).setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        addTextView(getContext(), this, R.drawable.returnbtn_white, buttonSize, buttonSize, margin,
                (titleHeight - buttonSize) / 2, 1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (returnListener != null) {
                            returnListener.onReturnClick(FavoriteGroupEditView.this);
                        }
                    }
                });
    }

    /** Reloads the groups; the stand-in lists none. */
    public void refreshLists(boolean isClearSelections) {
    }

    /** Closes the editor's dialogs; the stand-in has none. */
    public void hidePopups() {
    }

    public void setOnClickReturnListener(ReturnClickListener cl) {
        returnListener = cl;
    }
}
