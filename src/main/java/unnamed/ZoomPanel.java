package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import java.util.Date;

/** The day a playback shows (PlaybackPanel), written over the video. */
public class ZoomPanel extends TextView {
    public ZoomPanel(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setShadowLayer(2, 1, 1, Color.BLACK);
    }

    public void setDate(Date date) {
        setText(ScreenMetrics.createDateFormat("yyyy-MM-dd").format(date));
    }
}
