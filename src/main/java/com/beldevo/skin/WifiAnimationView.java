package com.beldevo.skin;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seldefen.network.R;

/**
 * A device's connection state as a Wi-Fi icon: full while the device is online, the signal bars
 * filling in turn while it is being connected, and the offline icon otherwise.
 */
public class WifiAnimationView extends ImageView {
    private AnimationDrawable connectingAnimation;

    public WifiAnimationView(Context context) {
        this(context, null);
    }

    public WifiAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    /** Builds the connecting animation: the three signal frames, 300 ms each, repeated. */
    public void initAnimation() {
        connectingAnimation = new AnimationDrawable();
        connectingAnimation.addFrame(getResources().getDrawable(R.drawable.wifi_signal_1), 300);
        connectingAnimation.addFrame(getResources().getDrawable(R.drawable.wifi_signal_2), 300);
        connectingAnimation.addFrame(getResources().getDrawable(R.drawable.wifi_signal_3), 300);
        connectingAnimation.setOneShot(false);
    }

    /**
     * Shows the state of a device: online, or being connected (playing asked for, not online
     * yet, no login refusal in status), or offline.
     */
    public void setStatus(boolean online, boolean playing, int status) {
        if (connectingAnimation != null) {
            connectingAnimation.stop();
        }
        if (online) {
            setImageResource(R.drawable.wifi_signal_3);
        } else if (playing && status == 0 && connectingAnimation != null) {
            setImageDrawable(connectingAnimation);
            connectingAnimation.start();
        } else {
            setImageResource(R.drawable.wifi_offline);
        }
    }
}
