package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A MAC address field: six two-digit hex boxes with "-" between them (the user page's bound MAC).
 * Bytes are numbered 1 to 6.
 */
public class MacEditView extends LinearLayout {
    private final EditText[] boxes = new EditText[6];

    public MacEditView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < boxes.length; i++) {
            if (i > 0) {
                TextView dash = new TextView(context);
                dash.setText("-");
                dash.setGravity(Gravity.CENTER);
                addView(dash, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            boxes[i] = new EditText(context);
            boxes[i].setText("00");
            boxes[i].setSingleLine(true);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
            addView(boxes[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Enables or disables all six boxes. */
    public void setMyEnable(boolean enabled) {
        for (EditText box : boxes) {
            box.setEnabled(enabled);
        }
    }

    /** Byte index (1 to 6) as 0 to 255; a box that is not hex reads 0. */
    public int getMacByte(int index) {
        try {
            return Integer.parseInt(boxes[index - 1].getText().toString().trim(), 16) & 0xFF;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shows value (a byte, negative values taken as unsigned) in box index (1 to 6). */
    public void setMacByte(int index, int value) {
        boxes[index - 1].setText(String.format("%02X", value & 0xFF));
    }
}
