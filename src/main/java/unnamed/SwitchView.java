package unnamed;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * An on/off switch.
 */
public class SwitchView extends CheckBox {

    public SwitchView(Context context) {
        super(context);
    }

    /** The switch's text and look (1 a switch; the look is this plain switch's). */
    public void setStyle(String text, int style) {
        setText(text);
    }

    /** listener is told of each change: the switch, its state as 1 on / 0 off, and whether checked. */
    public void setSwitchListener(final CellCheckListener listener) {
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (listener != null) {
                    listener.onCellChecked(SwitchView.this, checked ? 1 : 0, checked);
                }
            }
        });
    }
}
