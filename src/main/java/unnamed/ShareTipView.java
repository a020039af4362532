/*
 * Builds a tip panel that fills the view: a translucent black container with an image on the left
 * half and white tip text on the right. Everything is positioned from the view's layout params,
 * which must be set before buildLayout runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.network.R;

public class ShareTipView extends BaseView {
	private int width = 0;
	private int height = 0;
	private BaseView container = null;
	private ImageView shareIcon = null;
	private TextView tipText = null;

	public ShareTipView(Context context) {
		super(context);
	}

	public void buildLayout() {
		width = this.getLayoutParams().width;
		this.height = this.getLayoutParams().height;
		// The gap scales with screen width: at 1080 px wide, space is 3, so a 400 px view gets a
		// 200 px image area and text 400 - 200 - 9 = 191 px wide starting at x 206.
		int space = 2 * ScreenMetrics.screenWidth / 640;
		int halfWidth = width / 2;
		int textWidth = width - halfWidth - 3 * space;
		int shareHeight = height - 2 * space;

		container = addLayout(this.getContext(), this, width, height, 0, 0);
		container.setBackgroundColor(Color.argb(178, 0, 0, 0));

		shareIcon = addImageView(this.getContext(), container, 0, halfWidth, 
				shareHeight, space, space, 1);
		tipText = addTextView(this.getContext(), container, 
				this.getResources().getString(R.string.VideoManager_Share_Tip), 
				Color.WHITE, ScreenMetrics.tooltipTextSize, 1, 
				textWidth, shareHeight, halfWidth + 2 * space, space, 1);
	}
}
