package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.network.R;

/**
 * A full-page player of one recorded clip of a device's channel, from a start to an end time
 * (FaceSearchPanel's snapshots): it opens the channel's playback on the device, shows the frames
 * handed to it (onStreamData), and at the clip's end tells its listener (onPlayEnd); its buttons
 * go to the previous or next clip, play again, or close it.
 */
public class PlaybackView2 extends BaseView {
    public interface PlaybackListener {
        void onPlayEnd();

        void onPrevious();

        void onNext();

        void onClose();

        void onReplay();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackListener listener;
    private String deviceKey;
    /** The channel, from 0, and the clip's times (ms since 1970). */
    private int channel;
    private long startTime;
    private long endTime;
    private boolean playing;
    private boolean endFlag;
    private ImageView picture;
    private TextView previousButton;
    private TextView nextButton;
    private TextView replayButton;

    public PlaybackView2(Context context, AttributeSet attrs) {
        super(context);
    }

    public void setPlaybackInfo(String key, int channel, long start, long end) {
        deviceKey = key;
        this.channel = channel;
        startTime = start;
        endTime = end;
    }

    public void setCallback(PlaybackListener listener) {
        this.listener = listener;
    }

    /** Builds the page and starts the clip. */
    public void init() {
        int width = ScreenMetrics.screenWidth;
        int height = ScreenMetrics.screenHeight;
        int bar = Dimens.titleHeight * height / 1136;
        TextView close = addTextView(getContext(), this, "", bar, bar, 0, 0, 1);
        close.setBackgroundResource(R.drawable.returnbtn_white);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        picture = addImageView(getContext(), this, 0, width, height - bar * 2, 0, bar, 1);
        picture.setBackgroundColor(Color.BLACK);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previousButton = button(getResources().getString(R.string.FaceFeature_Last), 0, height - bar, width / 3, bar);
        replayButton = button(getResources().getString(R.string.FaceFeature_Replay), width / 3, height - bar, width / 3, bar);
        nextButton = button(getResources().getString(R.string.FaceFeature_Next), width * 2 / 3, height - bar, width / 3, bar);
        previousButton.setId(1);
        replayButton.setId(2);
        nextButton.setId(3);
        play();
    }

    private TextView button(String text, int x, int y, int w, int h) {
        TextView button = addTextView(getContext(), this, text, getResources().getColor(R.color.common_text),
                ScreenMetrics.labelTextSize, Gravity.CENTER, w, h, x, y, 1);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (v.getId() == 1) {
                    listener.onPrevious();
                } else if (v.getId() == 3) {
                    listener.onNext();
                } else {
                    listener.onReplay();
                }
            }
        });
        return button;
    }

    /** Plays another clip. */
    public void changePlayback(String key, int channel, long start, long end) {
        stop();
        setPlaybackInfo(key, channel, start, end);
        endFlag = false;
        play();
    }

    private void play() {
        ServerClient client = client();
        if (client != null && client.openPlayback(channel + 1, startTime / 1000)) {
            playing = true;
            setPlayState(false);
        }
    }

    /** Closes the device's playback of the clip. */
    public void stop() {
        ServerClient client = client();
        if (playing && client != null) {
            client.closePlayback(channel + 1);
        }
        playing = false;
    }

    public void release() {
        stop();
    }

    /** The last clip has ended. */
    public void setEndFlag(boolean end) {
        endFlag = end;
    }

    /** stopped: the play-again button shows. */
    public void setPlayState(boolean stopped) {
        if (replayButton != null) {
            replayButton.setVisibility(stopped ? VISIBLE : INVISIBLE);
        }
    }

    public void setPreviousEnable(boolean enable) {
        enable(previousButton, enable);
    }

    public void setNextEnable(boolean enable) {
        enable(nextButton, enable);
    }

    private void enable(TextView button, boolean enable) {
        if (button != null) {
            button.setEnabled(enable);
            button.setTextColor(getResources().getColor(enable ? R.color.common_text : R.color.common_text_right));
        }
    }

    /**
     * A played frame of the device (the ChannelCallback's onFrameReceived of a playback): channel
     * from 1, its picture, and its recording time in microseconds since 1970; the clip ends at
     * its end time.
     */
    public void onStreamData(int frameChannel, byte[] data, int length, long absoluteTime, boolean keyFrame, int width,
            int height, long relativeTime, ServerClient client, int frameSeq, int streamIndex, int codecType) {
        if (!playing || frameChannel != channel + 1 || client != client()) {
            return;
        }
        if (absoluteTime / 1000 >= endTime) {
            stop();
            if (!endFlag && listener != null) {
                listener.onPlayEnd();
            }
            return;
        }
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && picture != null) {
                    picture.setImageBitmap(bitmap);
                }
            }
        });
    }

    /** Other data of the device's playback: nothing to show. */
    public void onFrameData(ServerClient client, byte[] buffer, int packetType, int passwordType) {
    }

    /** The device's answer to opening the playback: anything but 0 ends the clip. */
    public void onPlayResult(String key, int result, int alarmType) {
        if (result != 0 && key != null && key.equals(deviceKey)) {
            playing = false;
            setPlayState(true);
        }
    }

    private ServerClient client() {
        DeviceInfo device = ScreenMetrics.deviceManager.findDevice(deviceKey, true);
        return device == null ? null : device.client;
    }
}
