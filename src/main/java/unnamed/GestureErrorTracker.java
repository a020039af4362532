package unnamed;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GestureErrorTracker {
    private static volatile GestureErrorTracker instance = null;
    private ErrorState errorState;

    public static GestureErrorTracker getInstance() {
        if (instance == null) {
            synchronized (DeviceManager2.class) {
                if (instance == null) {
                    instance = new GestureErrorTracker();
                }
            }
        }
        return instance;
    }

    private GestureErrorTracker() {
        String value = AppPreferences.loadString("GesturePwdErrorKey");
        if (value != null) {
            try {
                Gson gson = new Gson();
                errorState = gson.fromJson(value, ErrorState.class);
            } catch (Exception e) {
                Logger.error(e.toString());
            }
        }

        if (errorState == null) {
            errorState = new ErrorState();
            errorState.errorCount = 0;
            errorState.errorTime = 0;
        }
    }

    /**
     * 是否可以输入，如果为false应该是弹出出错提示。
     */
    public boolean canTry() {
        long cd = lockDuration();

        if (System.currentTimeMillis() - this.errorState.errorTime > cd) {
            return true;
        }
        return false;
    }

    /** How long the wrong tries so far lock the input, from the last one, in ms (0: not locked). */
    private long lockDuration() {
        long cd;
        if (this.errorState.errorCount >= 12 && this.errorState.errorCount % 3 == 0) {
            cd = 1000 * 60 * 60; /*lock one hour*/
        } else if (this.errorState.errorCount == 9) {
            cd = 1000 * 60 * 30; /*lock 30 minute*/
        } else if (this.errorState.errorCount == 6) {
            cd = 1000 * 60 * 6; /*lock six minute*/
        } else if (this.errorState.errorCount == 3) {
            cd = 1000 * 60 * 3; /*lock three minute*/
        } else {
            cd = 0;
        }
        return cd;
    }

    /** How long the input stays locked from now, in ms; 0 when a try is allowed. */
    public long getLockRemaining() {
        long left = this.errorState.errorTime + lockDuration() - System.currentTimeMillis();
        return canTry() ? 0 : Math.max(left, 1);
    }

    /** How many wrong tries are left before the next lock (one every 3 wrong tries). */
    public int getTriesLeft() {
        return 3 - this.errorState.errorCount % 3;
    }

    public void reset() {
        this.errorState.errorCount = 0;
        this.errorState.errorTime = 0;
        Gson gson = new Gson();
        AppPreferences.saveString("GesturePwdErrorKey", gson.toJson(this.errorState));
    }

    public void recordError() {
        this.errorState.errorCount++;
        if (this.errorState.errorCount >= 3) {
            this.errorState.errorTime = System.currentTimeMillis();
        }
        Gson gson = new Gson();
        AppPreferences.saveString("GesturePwdErrorKey", gson.toJson(this.errorState));
    }

    class ErrorState {
        @SerializedName("errorCount")
        public int errorCount;
        @SerializedName("errorTime")
        public long errorTime; // 开始计时时间，如果errorCount>=3的话，才开始计时

        private ErrorState() {}
    }
}
