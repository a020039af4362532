/*
 * One dialog at a time holds a message over two equal buttons, Cancel on the left and OK on the
 * right. show drops any earlier dialog before it builds the new one. OK reports onConfirm, while
 * Cancel, back or a tap outside reports onCancel. Each button closes the dialog itself before it
 * reports.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.seldefen.network.R;

/**
 * A tip with OK and Cancel: that the client limit is reached (ClientLimitManager), where OK
 * resets the connections and goes on and Cancel (or back) leaves things as they are; or that
 * auto connect is being turned off (LocalConfigureView).
 */
public class ClientLimitDialog {

    /** The user's answer. */
    public interface ClientLimitListener {
        void onConfirm();

        void onCancel();
    }

    private final Context context;
    private final MainViewActivity activity;
    /**
     * This is the dialog last built by show; a later show replaces it.
     */
    private AlertDialog dialog;

    /** activity may be null; when given, nothing is shown while it is finishing. */
    public ClientLimitDialog(Context context, MainViewActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /** Shows text in a width x height dialog; the answer goes to listener. */
    public void show(final ClientLimitListener listener, int width, int height, String text) {
        // While the activity is finishing, nothing is shown and the listener is never called.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        // Closing the previous dialog first keeps a second one from stacking on top of it.
        dismiss();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.background_promp_box);

        TextView message = new TextView(context);
        message.setText(text);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(ScreenMetrics.textSize);
        message.setTextColor(context.getResources().getColor(R.color.showmessage_text));
        // The message has height 0 and weight 1, so it fills what the button row leaves. With
        // height 400, the buttons get 100 and the message 300.
        root.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 4));
        TextView cancel = addButton(buttons, context.getString(R.string.Free_Version_Alert_Cancel),
                R.drawable.promp_box_left_btn_click);
        TextView ok = addButton(buttons, context.getString(R.string.Configure_Alarm_Trigger_OK),
                R.drawable.promp_box_right_btn_click);

        dialog = new AlertDialog.Builder(context).create();
        // This fires for back and for a tap outside. Android's dismiss() does not fire the cancel
        // listener, so a button press reports only once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
        // The content and size are set after show(), once the window exists, and they replace the
        // alert's own layout.
        dialog.show();
        dialog.setContentView(root);
        dialog.getWindow().setLayout(width, height);
    }

    private TextView addButton(LinearLayout parent, String text, int backgroundRes) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(ScreenMetrics.textSize);
        button.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
        button.setBackgroundResource(backgroundRes);
        // Width 0 with weight 1 gives each of the two buttons half the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    /**
     * Nothing happens when no dialog was built or it is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
