package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A tab button of ColorConfigView's bottom row (colour, white balance, image, image manager,
 * lens): an icon centred in it, shown in its active look while its tab is open and in its
 * disabled look while it is disabled. A tap on an enabled button tells the callback's selectTab
 * the button's id.
 */
public class AudioControl extends BaseView {
    private final ImageView iconView;
    private int iconRes;
    private int activeIconRes;
    private int disabledIconRes;
    private int iconSize;
    private boolean active;
    private ModeMenuView.Callback callback;

    public AudioControl(Context context) {
        super(context);
        iconView = addImageView(context, this, 0, 0, 0, 0, 0, 1);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && callback != null) {
                    callback.selectTab(getId());
                }
            }
        });
    }

    public void configure(int iconRes, int activeIconRes, ModeMenuView.Callback callback) {
        this.iconRes = iconRes;
        this.activeIconRes = activeIconRes;
        this.callback = callback;
        showIcon();
    }

    /** The icon's side; it is centred in the button's present size. */
    public void setIconSize(int size) {
        iconSize = size;
        ViewGroup.LayoutParams params = getLayoutParams();
        int w = params == null ? size : params.width;
        int h = params == null ? size : params.height;
        layoutView(iconView, size, size, (w - size) / 2, (h - size) / 2);
    }

    public void setActive(boolean active) {
        this.active = active;
        showIcon();
    }

    public boolean isActive() {
        return active;
    }

    /** The icons shown while the button is inactive (play) and active (pause). */
    public void setPlayImage(int resId) {
        iconRes = resId;
        showIcon();
    }

    public void setPauseImage(int resId) {
        activeIconRes = resId;
        showIcon();
    }

    /** Centres the icon again in the button's new size. */
    public void refreshLayout() {
        setIconSize(iconSize);
    }

    /** The icon shown while the button is disabled. */
    public void setDisabledImage(int resId) {
        disabledIconRes = resId;
        showIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            active = false;
        }
        showIcon();
    }

    /** Whether the button can be chosen now (it is enabled). */
    public boolean isSelectable() {
        return isEnabled();
    }

    private void showIcon() {
        if (!isEnabled() && disabledIconRes != 0) {
            iconView.setImageResource(disabledIconRes);
        } else if (active && activeIconRes != 0) {
            iconView.setImageResource(activeIconRes);
        } else if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
    }
}
