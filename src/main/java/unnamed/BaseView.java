package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldefen.network.R;

import com.beldevo.network.MainViewActivity;

/**
 * Base of the app's panels and composite views: an AbsoluteLayout whose children are placed in
 * pixels, holding the main activity that hosts the panel under each name its subclasses use.
 */
public class BaseView extends AbsoluteLayout implements ProgressListener {
    public MainViewActivity mainController;
    public MainViewActivity mainActivity;
    public MainViewActivity mainView;
    public MainViewActivity viewListener;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, MainViewActivity activity) {
        super(context);
        mainController = mainActivity = mainView = viewListener = activity;
    }

    /**
     * Places view in parent at (x, y) with size w x h, in pixels. The last argument of the add
     * helpers is the callers' layout flag; every placement here is absolute.
     */
    private static <T extends View> T place(ViewGroup parent, T view, int w, int h, int x, int y) {
        parent.addView(view, new AbsoluteLayout.LayoutParams(w, h, x, y));
        return view;
    }

    public static TextView addTextView(Context context, ViewGroup parent, String text, int w, int h,
            int x, int y, int flag) {
        TextView view = new TextView(context);
        view.setText(text);
        return place(parent, view, w, h, x, y);
    }

    /** A text in the given colour, size (sp) and gravity. */
    public static TextView addTextView(Context context, ViewGroup parent, String text, int color, int textSize,
            int gravity, int w, int h, int x, int y, int flag) {
        TextView view = addTextView(context, parent, text, w, h, x, y, flag);
        view.setTextColor(color);
        view.setTextSize(textSize);
        view.setGravity(gravity);
        return view;
    }

    /** A child layout, placed like the other views. */
    public static BaseView addLayout(Context context, ViewGroup parent, int w, int h, int x, int y) {
        return place(parent, new BaseView(context), w, h, x, y);
    }

    public static Button addButton(Context context, ViewGroup parent, String text, int w, int h,
            int x, int y, int flag) {
        Button view = new Button(context);
        view.setText(text);
        view.setPadding(0, 0, 0, 0);
        return place(parent, view, w, h, x, y);
    }

    /**
     * An image button of w x h whose image, imageW x imageH, is centred in it; textRes (-1 for
     * none) is unused by image buttons.
     */
    public static ImageToggleButton addImageButton(Context context, ViewGroup parent, int normalRes, int pressedRes,
            int textRes, boolean toggle, ButtonCallback callback, int w, int imageW, int h, int imageH, int x, int y) {
        ImageToggleButton view = new ImageToggleButton(context);
        view.configure(normalRes, pressedRes, toggle, callback);
        view.setPadding((w - imageW) / 2, (h - imageH) / 2, (w - imageW) / 2, (h - imageH) / 2);
        return place(parent, view, w, h, x, y);
    }

    /** Sets view's size and place in its AbsoluteLayout parent. */
    public static void layoutView(View view, int w, int h, int x, int y) {
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Covers w x h at (x, y) of parent with a layer that takes every touch and shows a spinning
     * icon, until hideLoading(parent).
     */
    public static void showLoading(Context context, ViewGroup parent, int w, int h, int x, int y) {
        hideLoading(parent);
        BaseView layer = addLayout(context, parent, w, h, x, y);
        layer.setTag(R.id.loading_layer, Boolean.TRUE);
        layer.setClickable(true);
        int size = Math.min(w, h) / 6;
        ImageView icon = addImageView(context, layer, R.drawable.progressbar1, size, size, (w - size) / 2, (h - size) / 2, 1);
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setInterpolator(new LinearInterpolator());
        spin.setDuration(1500);
        spin.setRepeatCount(Animation.INFINITE);
        icon.startAnimation(spin);
    }

    public static void hideLoading(ViewGroup parent) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getTag(R.id.loading_layer) != null) {
                child.clearAnimation();
                parent.removeViewAt(i);
            }
        }
    }

    /** Dialog and prompt results; panels override the ones they use. */
    @Override
    public void onStart(int id) {
    }

    @Override
    public void onProgress(int id) {
    }

    @Override
    public void onFinish(int id) {
    }

    /** An input field; inputType is an InputType value (1 text, 2 number, 129 password). */
    public static EditText addEditText(Context context, ViewGroup parent, String text, int w, int h,
            int x, int y, int flag, int inputType) {
        EditText view = new EditText(context);
        view.setText(text);
        view.setInputType(inputType);
        return place(parent, view, w, h, x, y);
    }

    public static ImageView addImageView(Context context, ViewGroup parent, int resId, int w, int h,
            int x, int y, int flag) {
        ImageView view = new ImageView(context);
        view.setImageResource(resId);
        return place(parent, view, w, h, x, y);
    }
}
