/*
 * Adapts one ChannelGroup to a list in which row 0 is the group header and, while the group is
 * expanded, each channel follows as its own row, so positions run one ahead of channel indexes.
 * Every row reuses the same absolutely positioned set of views. Their geometry comes from pixel
 * sizes that updateMetrics derives from ScreenMetrics, and getView shows or hides parts depending
 * on whether the row is the header or a channel. Button clicks return through onButtonClick, which
 * tells the buttons apart by tag and reports to the ItemActionListener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldefen.network.R;

public class ChannelListAdapter extends BaseAdapter implements ButtonCallback {
	private Context context = null;
	/**
	 * The constructor replaces a null group with an empty ChannelGroup; setGroupData stores
	 * whatever it is given.
	 */
	private ChannelGroup groupData = null;
	private View anchorView = null;
	
	private ItemActionListener listener = null;
	/**
	 * Reported to the listener as the group in every callback, so the owner sets it through
	 * setGroupPosition.
	 */
	private int groupPosition = 0;
	
	/**
	 * Pixel sizes filled in by updateMetrics; rowHeight is the height of every row, header
	 * included.
	 */
	int rowHeight = 0;
	int topPadding = 0;
	int iconSize = 0;
	int itemWidth = 0;
	/**
	 * lineWidth and dividerThickness stay at one pixel and are not scaled with the screen.
	 */
	int lineWidth = 1;
	int lineInset = 0;
	int padding = 0;
	int smallGap = 0;
	int lineTopOffset = 0;
	int buttonSize = 0;
	int checkSize = 0;
	int rightInset = 0;
	int arrowSize = 0;
	int arrowInset = 0;
	int dividerThickness = 1;
	
	/**
	 * Tags that onButtonClick switches on to identify the edit, ok and check buttons; they are
	 * constants so they can serve as case labels.
	 */
	final int editButtonTag = 0x1000;
	final int okButtonTag = editButtonTag + 1;
	final int checkButtonTag = okButtonTag + 1;
	
	public ChannelListAdapter(Context context, ChannelGroup group, ItemActionListener l) {
		this.context = context;
		if (group == null)
			this.groupData = new ChannelGroup();
		else
			this.groupData = group;
		
		this.listener = l;
		updateMetrics();
	}
	
	/**
	 * Recomputes every size for the current orientation. Only the constructor calls it, so after a
	 * rotation it must be called again, and rows built earlier keep the geometry they were created
	 * with.
	 */
	public void updateMetrics() {
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		if (isLandscape) {
			// In landscape most sizes scale by screenWidth/1136, and a few by screenHeight/640.
			// For example, a 1704x960 screen gives buttonSize 1704*48/1136 = 72, padding
			// 960*30/640 = 45, rightInset 72 + 90 = 162, arrowSize 39 and arrowInset 129.
			rowHeight = Dimens.rowHeight * ScreenMetrics.screenWidth / 1136;
			topPadding = Dimens.padding * ScreenMetrics.screenWidth / 1136;
			iconSize = Dimens.iconSize * ScreenMetrics.screenHeight / 640;
			itemWidth = ScreenMetrics.screenWidth;
			lineInset = ScreenMetrics.screenHeight * 2 / 640;
			padding = ScreenMetrics.screenHeight * 30 / 640;
			smallGap = ScreenMetrics.screenWidth * 6 / 1136;
			lineTopOffset = ScreenMetrics.screenWidth * 10 / 1136;
			buttonSize = ScreenMetrics.screenWidth * 48 / 1136;
			checkSize = ScreenMetrics.screenWidth * 36 / 1136;
			rightInset = buttonSize + padding * 2;
			arrowSize = ScreenMetrics.screenWidth * 26 / 1136;
			arrowInset = arrowSize + padding * 2;
		} else {
			// Portrait applies the 1136 divisor to screenHeight and 640 to screenWidth, and
			// padding uses a factor of 20 instead of 30.
			rowHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
			topPadding = Dimens.padding * ScreenMetrics.screenHeight / 1136;
			iconSize = Dimens.iconSize * ScreenMetrics.screenWidth / 640;
			itemWidth = ScreenMetrics.screenWidth;
			lineInset = ScreenMetrics.screenWidth * 2 / 640;
			padding = ScreenMetrics.screenWidth * 20 / 640;
			smallGap = ScreenMetrics.screenHeight * 6 / 1136;
			lineTopOffset = ScreenMetrics.screenHeight * 10 / 1136;
			buttonSize = ScreenMetrics.screenHeight * 48 / 1136;
			checkSize = ScreenMetrics.screenHeight * 36 / 1136;
			rightInset = buttonSize + padding * 2;
			arrowSize = ScreenMetrics.screenHeight * 26 / 1136;
			arrowInset = arrowSize + padding * 2;
		}
	}

	@Override
	public int getCount() {
		// A collapsed group shows only its header; an expanded group with three channels gives
		// four rows.
		return groupData.expanded ? 1 + groupData.channels.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and maps to null; a position p from 1 to the channel count maps
		// to channel p-1.
		if (position > 0 && position <= groupData.channels.size())
			return groupData.channels.get(position - 1);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setGroupData(ChannelGroup group) {
		this.groupData = group;
	}
	
	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	/**
	 * Builds a row's views only when there is no recycled container, then binds the row for its
	 * position: the header shows title, edit, ok, arrow and dividers, while a channel row shows
	 * its title and check button.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			AbsoluteLayout container = new AbsoluteLayout(context);
			
			ViewHolder holder = new ViewHolder();
			
			holder.titleView = new TextView(context);
			holder.titleView.setTextSize(ScreenMetrics.titleTextSize);
			holder.titleView.setTextColor(context.getResources().getColor(R.color.common_text));
			holder.titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			holder.titleView.setSingleLine();
			holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
			
			// Title width leaves room for the left padding, two button slots and the arrow; with
			// the example sizes that is 1704 - 45 - 324 - 129 = 1206.
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(itemWidth - padding - rightInset * 2 - arrowInset, rowHeight, padding, 0);
			container.addView(holder.titleView, params);
			
			holder.editButton = new ImageToggleButton(context);
			// Each button slot is buttonSize + 2*padding wide, the same as rightInset. The edit
			// slot starts two slots in from the right edge, and the ok slot is flush with that
			// edge.
			holder.editButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize + padding * 2, rowHeight, itemWidth - rightInset * 2 - dividerThickness, 0));
			container.addView(holder.editButton);
			holder.editButton.configure(R.drawable.devicemanager_edit, R.drawable.devicemanager_edit_on, 
					-1, false, buttonSize + padding * 2, buttonSize, rowHeight, buttonSize);
			holder.editButton.setCustomClickListener(this);
			holder.editButton.setTag(editButtonTag);
			
			holder.okButton = new ImageToggleButton(context);
			holder.okButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize + padding * 2, rowHeight, itemWidth - (buttonSize + padding * 2), 0));
			container.addView(holder.okButton);
			holder.okButton.configure(R.drawable.image_edit_ok, R.drawable.tick_on, -1, 
					true, buttonSize + padding * 2, buttonSize, rowHeight, buttonSize);
			holder.okButton.setCustomClickListener(this);
			holder.okButton.setTag(okButtonTag);
			
			holder.arrowView = new TextView(context);
			holder.arrowView.setLayoutParams(new AbsoluteLayout.LayoutParams(arrowSize, 
					arrowSize, itemWidth - rightInset * 2 - padding - dividerThickness * 2 - arrowSize, (rowHeight - arrowSize) / 2));
			holder.arrowView.setBackgroundResource(R.drawable.arrow_right);
			container.addView(holder.arrowView);
			
			holder.leftDivider = new TextView(context);
			// The left divider stands before the edit button and the right divider between edit
			// and ok; both are inset lineTopOffset from the top and bottom of the row.
			holder.leftDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(dividerThickness, rowHeight - lineTopOffset * 2, itemWidth - rightInset * 2 - dividerThickness * 2, lineTopOffset));
			holder.leftDivider.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			container.addView(holder.leftDivider);
			
			holder.rightDivider = new TextView(context);
			holder.rightDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(dividerThickness, rowHeight - lineTopOffset * 2, itemWidth - rightInset - dividerThickness, lineTopOffset));
			holder.rightDivider.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			container.addView(holder.rightDivider);
			
			holder.checkButton = new ImageToggleButton(context);
			// The check button sits at the right edge, smallGap in from it, in the space the ok
			// button uses on the header.
			holder.checkButton.setLayoutParams(new AbsoluteLayout.LayoutParams(checkSize + padding * 2, rowHeight, itemWidth - checkSize - smallGap - padding * 2, 0));
			container.addView(holder.checkButton);
			holder.checkButton.configure(R.drawable.tick_off, R.drawable.checked_on, -1, 
					true, checkSize + padding * 2, checkSize, rowHeight, checkSize);
			holder.checkButton.setCustomClickListener(this);
			holder.checkButton.setTag(checkButtonTag);
			
			holder.bottomLine = new TextView(context);
			// titleParams holds the bottom line's params. The bind step widens the line to the
			// full row under the header and insets it by padding under channel rows.
			holder.titleParams = new AbsoluteLayout.LayoutParams(itemWidth - padding * 2, lineWidth, padding, rowHeight - lineWidth);
			holder.bottomLine.setLayoutParams(holder.titleParams);
			holder.bottomLine.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			container.addView(holder.bottomLine);
			
			container.setTag(holder);
			convertView = container;
			
			// Reports the position read back from the container's id, which is reset on each bind,
			// so the header reports 0 and channel index k reports k+1.
			container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int itemPos = v.getId();
					if (listener != null)
						listener.onChildClicked(groupPosition, itemPos);
				}
			});
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		int dataIndex = pos - 1;
		if (pos <= 0) {
			updateLayoutParams(holder.titleView, -1, -1, padding, -1);
			holder.titleView.setText(groupData.name);
			holder.titleView.setTextSize(ScreenMetrics.titleTextSize);
			holder.titleParams.width = itemWidth;
			holder.titleParams.x = 0;
			
			holder.okButton.setImageResource(groupData.allSelected ? R.drawable.tick_on : R.drawable.image_edit_ok);
			holder.arrowView.setBackgroundResource(groupData.expanded ? R.drawable.editfavgroup_arrow_down : R.drawable.arrow_right);
			
			// The header draws its bottom line only when channel rows actually follow it.
			if (groupData.expanded && groupData.channels.size() != 0)
				holder.bottomLine.setVisibility(View.VISIBLE);
			else
				holder.bottomLine.setVisibility(View.INVISIBLE);
			
			holder.editButton.setVisibility(View.VISIBLE);
			holder.okButton.setVisibility(View.VISIBLE);
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.leftDivider.setVisibility(View.VISIBLE);
			holder.rightDivider.setVisibility(View.VISIBLE);
			
			holder.checkButton.setVisibility(View.INVISIBLE);
		} else if (dataIndex < groupData.channels.size()) {
			holder.checkButton.setImageResource(groupData.channels.get(dataIndex).selected ? R.drawable.checked_on : R.drawable.tick_off);
			// Channel titles are indented by twice the padding so they sit under the header title.
			updateLayoutParams(holder.titleView, -1, -1, padding * 2, -1);
			holder.titleView.setText(groupData.channels.get(dataIndex).deviceSn + " - CH " + groupData.channels.get(dataIndex).channelNo);
			holder.titleView.setTextSize(ScreenMetrics.normalTextSize);
			holder.titleParams.width = itemWidth - padding * 2;
			holder.titleParams.x = padding;
			
			holder.editButton.setVisibility(View.INVISIBLE);
			holder.okButton.setVisibility(View.INVISIBLE);
			holder.arrowView.setVisibility(View.INVISIBLE);
			holder.leftDivider.setVisibility(View.INVISIBLE);
			holder.rightDivider.setVisibility(View.INVISIBLE);
			
			holder.checkButton.setVisibility(View.VISIBLE);
			
			// The last channel row, where pos equals the channel count, hides its bottom line, so
			// no separator is drawn under the group.
			if (pos == groupData.channels.size())
				holder.bottomLine.setVisibility(View.INVISIBLE);
			else
				holder.bottomLine.setVisibility(View.VISIBLE);
		}
		
		// Ids carry the row position to the click handlers; they are set on every bind because
		// containers move between positions.
		convertView.setId(pos);
		holder.okButton.setId(pos);
		holder.editButton.setId(pos);
		holder.titleView.setId(pos);
		holder.checkButton.setId(pos);
		
		return convertView;
	}
	
	/**
	 * Changes only the given fields of the view's existing params, with -1 meaning keep; because
	 * -1 is also MATCH_PARENT, that value can't be set this way. Returns null when the view or its
	 * params are missing.
	 */
	public AbsoluteLayout.LayoutParams updateLayoutParams(View view, int w, int h, int x, int y) {
		if (view == null)
			return null;
		
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		if (params == null)
			return null;
		
		if (w != -1)
			params.width = w;
		if (h != -1)
			params.height = h;
		
		if (x != -1)
			params.x = x;
		if (y != -1)
			params.y = y;
		
		return params;
	}

	@Override
	public void onButtonClick(View button, boolean checked) {
		// The three buttons were tagged with Integer values in getView, which is what this cast
		// relies on.
		int tag = (Integer) button.getTag();
		switch (tag) {
		case editButtonTag:
			if (listener != null)
				listener.showRenameDialog(groupPosition);
			break;
			
		case okButtonTag:
			int pos = button.getId();
			if (listener != null)
				listener.toggleGroupSelection(groupPosition);
			break;
			
		case checkButtonTag:
			// The position comes from the button id, so channel index k arrives as k+1.
			int itemPos = button.getId();
			if (listener != null)
				listener.onChildToggled(groupPosition, itemPos);
			break;
		}
	}
	
	/**
	 * Stored as the container's tag so a recycled row can be rebound without looking its child
	 * views up again.
	 */
	class ViewHolder {
		TextView titleView;
		TextView bottomLine;
		AbsoluteLayout.LayoutParams titleParams;
		ImageToggleButton editButton;
		ImageToggleButton okButton;
		ImageToggleButton checkButton;
		TextView arrowView;
		TextView leftDivider;
		TextView rightDivider;
	}
}
