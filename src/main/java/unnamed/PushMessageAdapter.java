/*
 * Builds one row for each message in its own copy of the list, so the caller's later changes show
 * only after updateMessages. getView creates a row's five children once. Each bind then sets their
 * text and visibility from the message at that position and points the delete button at that
 * message, so a recycled row shows its new message. Row actions go to the PushMessageActions it
 * was given.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.beldevo.push.PushSliderList;
import com.seldefen.network.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the messages list (PushMessageLayout): per message a dot while it is unread, its
 * title, time and content, and the delete button that sliding the row open shows.
 */
public class PushMessageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<FaceMessage> messages = new ArrayList<FaceMessage>();
    private final int width;
    private final int height;
    private final PushMessageActions actions;

    public PushMessageAdapter(Context context, List<FaceMessage> messages, int width, int height, PushMessageActions actions) {
        this.context = context;
        this.messages.addAll(messages);
        this.width = width;
        this.height = height;
        this.actions = actions;
    }

    /** Shows list as it is now. */
    public void updateMessages(List<FaceMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes when messages are added before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already has its children; only a new row builds them.
        AbsoluteLayout row = (AbsoluteLayout) convertView;
        int margin = Dimens.margin * ScreenMetrics.screenWidth / 640;
        // The dot is half of messagePointSize, scaled by screen height against 1136.
        int dot = Dimens.messagePointSize * ScreenMetrics.screenHeight / 1136 / 2;
        int deleteWidth = width / 5;
        if (row == null) {
            row = new AbsoluteLayout(context);
            row.setLayoutParams(new android.widget.AbsListView.LayoutParams(width, height));
            row.setBackgroundColor(context.getResources().getColor(R.color.common_list_bg));
            // Children are added in a fixed order (dot, title, time, content, delete) and bound
            // below as children 0 to 4, so that order must not change.
            BaseView.addTextView(context, row, "", dot, dot, margin / 2, (height - dot) / 2, 1)
                    .setBackgroundResource(R.drawable.update_red_point);
            // Top half: the title spans the left three fifths less a margin and the time is
            // right-aligned over the other two fifths; the content takes the bottom half.
            TextView title = BaseView.addTextView(context, row, "", context.getResources().getColor(R.color.common_text),
                    ScreenMetrics.normalTextSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                    width * 3 / 5 - margin, height / 2, margin, 0, 1);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            BaseView.addTextView(context, row, "", context.getResources().getColor(R.color.common_text_right),
                    ScreenMetrics.tooltipTextSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                    width * 2 / 5 - margin, height / 2, width * 3 / 5, 0, 1);
            TextView content = BaseView.addTextView(context, row, "", context.getResources().getColor(R.color.common_text_right),
                    ScreenMetrics.labelTextSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                    width - margin * 2, height / 2, margin, height / 2, 1);
            content.setSingleLine();
            content.setEllipsize(TextUtils.TruncateAt.END);
            Button delete = BaseView.addButton(context, row, context.getString(R.string.Help_Man_Delete),
                    deleteWidth, height, width - deleteWidth, 0, 1);
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(Color.RED);
            // Kept unfocusable, because a focusable button in a row keeps the list from taking
            // clicks on the row itself.
            delete.setFocusable(false);
            delete.setTag(PushSliderList.DELETE_TAG);
            delete.setVisibility(View.GONE);
        }
        final FaceMessage m = messages.get(position);
        // The dot is set on every bind, since a recycled row may still carry another message's
        // read state.
        row.getChildAt(0).setVisibility(m.isRead ? View.INVISIBLE : View.VISIBLE);
        ((TextView) row.getChildAt(1)).setText(PlayerConstants.buildTitle(context, m.type, m.name, m.deviceId));
        ((TextView) row.getChildAt(2)).setText(TimeFormatter.format(context, Formatter.parse(m.timestamp)));
        ((TextView) row.getChildAt(3)).setText(m.type.equals("expiredAlarmMsg") ? m.name : PlayerConstants.buildContent(context, m));
        // Set again on every bind, because the listener captures this position and message; a
        // recycled row then deletes the message it now shows.
        row.getChildAt(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.onActionSelected(v, position, PushMessageActions.ACTION_DELETE, m.id);
            }
        });
        return row;
    }
}
