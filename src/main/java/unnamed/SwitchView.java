package unnamed;

import android.content.Context;
import android.widget.CheckBox;

/**
 * An on/off switch.
 */
public class SwitchView extends CheckBox {

    public SwitchView(Context context) {
        super(context);
    }
}
