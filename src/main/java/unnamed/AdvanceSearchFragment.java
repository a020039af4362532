/*
 * Builds its form in code and answers its three buttons in onClick. Cancel calls the listener's
 * onCancel. The album button starts the picker on the activity, so the result reaches the
 * activity's onActivityResult with request 1. Search keeps the indexed items whose date lies
 * within both days inclusive, compared as text, and hands them to onSearchResult.
 * setOnSearchListener must be called before any button is tapped, and onOrientationChanged needs
 * the view to have been created, since it turns the form built there.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldefen.network.R;

import java.util.ArrayList;

/**
 * The search's advanced panel (SearchFileActivity): the local files taken from a start day to an end
 * day ("yyyy-MM-dd", today at first), or a picture picked from the album (the activity's request 1).
 */
public class AdvanceSearchFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives what the panel's buttons end in: the matching items, or a cancel.
     */
    public interface OnSearchListener {
        void onSearchResult(ArrayList<SearchResultItem> items);

        void onCancel();
    }

    private OnSearchListener listener;
    private LinearLayout form;
    private EditText startDay;
    private EditText endDay;
    private Button searchButton;
    private Button cancelButton;

    public static AdvanceSearchFragment newInstance() {
        return new AdvanceSearchFragment();
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is made clickable so taps on its empty parts stop here instead of reaching the
        // views beneath the panel.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getResources().getColor(R.color.common_background));
        root.setClickable(true);
        form = new LinearLayout(getActivity());
        form.setOrientation(ScreenMetrics.isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Both rows go into form, so form must exist before addDayRow is called.
        startDay = addDayRow(R.string.FileManager_StartTime);
        endDay = addDayRow(R.string.FileManager_EndTime);
        root.addView(form);
        LinearLayout buttons = new LinearLayout(getActivity());
        searchButton = addButton(buttons, R.string.FileManager_Search);
        cancelButton = addButton(buttons, R.string.Free_Version_Alert_Cancel);
        // The album button keeps no field; onClick recognises it as the one that is neither search
        // nor cancel.
        addButton(buttons, R.string.QRCode_Scan_Album);
        root.addView(buttons);
        return root;
    }

    private EditText addDayRow(int label) {
        LinearLayout row = new LinearLayout(getActivity());
        TextView text = new TextView(getActivity());
        text.setText(label);
        row.addView(text);
        EditText day = new EditText(getActivity());
        day.setSingleLine(true);
        day.setText(ScreenMetrics.getDateString("-"));
        // Width 0 with weight 1 lets the field take the row's width left over after the label.
        row.addView(day, new LinearLayout.LayoutParams(0, -2, 1));
        form.addView(row);
        return day;
    }

    private Button addButton(LinearLayout buttons, int label) {
        Button button = new Button(getActivity());
        button.setText(label);
        button.setOnClickListener(this);
        // Width 0 and weight 1 give the three buttons equal shares of the row.
        buttons.addView(button, new LinearLayout.LayoutParams(0, -2, 1));
        return button;
    }

    @Override
    public void onClick(View v) {
        // Both days are read on every tap, though only the search branch uses them.
        String start = startDay.getText().toString().trim();
        String end = endDay.getText().toString().trim();
        if (v == cancelButton) {
            listener.onCancel();
        } else if (v != searchButton) {
            getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        } else if (start.compareTo(end) > 0) {
            Toast.makeText(getActivity(), R.string.FileManager_Selected_Time_Error, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<SearchIndexItem> found = new ArrayList<SearchIndexItem>();
            for (SearchIndexItem item : SearchHelper.getAllItems()) {
                // Both ends are inclusive, so a start equal to the end finds that one day's items.
                if (item.date.compareTo(start) >= 0 && item.date.compareTo(end) <= 0) {
                    found.add(item);
                }
            }
            listener.onSearchResult(SearchHelper.toResultItems(found));
        }
    }

    /** The two days side by side in landscape, one under the other in portrait. */
    public void onOrientationChanged(boolean isLand, Configuration newConfig) {
        form.setOrientation(isLand ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }
}
