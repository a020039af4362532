package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

/**
 * Base of the app's panels and composite views: an AbsoluteLayout whose children are placed in
 * pixels, holding the main activity that hosts the panel under each name its subclasses use.
 */
public class BaseView extends AbsoluteLayout {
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
