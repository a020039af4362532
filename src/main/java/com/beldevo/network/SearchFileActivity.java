/*
 * Lets the user search files by typed keywords and shows the matches in a grid whose column count
 * follows orientation. Each edit either narrows or rebuilds a cached list of SearchIndexItem
 * entries through SearchHelper, and the converted results go to SearchFileAdapter. A separately
 * added AdvanceSearchFragment can replace those results. Showing and hiding it is done by
 * toggling, and back navigation hides it before it closes the screen. A broadcast removes deleted
 * files from the adapter, and onDestroy unregisters it and clears the SearchHelper cache.
 */
package com.beldevo.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;

import java.util.ArrayList;

import unnamed.AdvanceSearchFragment;
import unnamed.ScreenMetrics;
import unnamed.BaseActivity;
import unnamed.BroadcastHelper;
import unnamed.CommonUtils;
import unnamed.Formatter;
import unnamed.FragmentTransactionCompat;
import unnamed.Logger;
import unnamed.OverlayPanel;
import unnamed.SearchFileAdapter;
import unnamed.SearchHelper;
import unnamed.SearchIndexItem;
import unnamed.SearchResultItem;
import unnamed.SearchSpanSizeLookup;

/**
 * <p>
 * 文件搜索界面
 * </p>
 **/
public class SearchFileActivity extends BaseActivity implements View.OnClickListener {
    private ImageView                            closeButton;
    private EditText                             keywordInput;
    private RecyclerView                         resultList;
    private SearchFileAdapter                    adapter;
    private ImageView                            clearButton;
    private ImageView                            searchButton;
    /**
     * Created once per activity instance; showAdvanceSearch adds it on first use and afterwards
     * only toggles its visibility.
     */
    private AdvanceSearchFragment                advanceSearchFragment = AdvanceSearchFragment.newInstance();
    private BroadcastReceiver                    receiver      = null;
    private FrameLayout                          rootView;

    public static void start(Context context) {
        if (context != null)
            context.startActivity(new Intent(context, SearchFileActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        refreshSystemUi();
        if (ScreenMetrics.isLandscape) { // 横向
            setScreenOrientation(6);
        }
        // Kept as a field because addPanel and removePanel attach overlay panels directly to this
        // root layout.
        rootView = (FrameLayout) getLayoutInflater().inflate(R.layout.search_file_layout, null);
        setContentView(rootView);
        // Must precede setListeners and initAdapter, which both dereference the views looked up
        // here.
        findViews();
        setListeners();
        initAdapter();
    }

    @Override
    public void addPanel(OverlayPanel panel) {
        rootView.addView(panel);
    }

    @Override
    public void removePanel(OverlayPanel panel) {
        rootView.removeView(panel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSystemUi();
    }

    private void initAdapter() {
        adapter = new SearchFileAdapter(this);
        // setGridColumns returns early unless both adapter and resultList are set, so the adapter
        // is created first; landscape gets 3 columns and portrait gets 2.
        if (ScreenMetrics.isLandscape) { // 横向
            setGridColumns(3);
        } else {
            setGridColumns(2);
        }
        resultList.setAdapter(adapter);

        receiver = BroadcastHelper.register("delete.img.video", new BroadcastHelper.Callback() {
            @Override
            public void onReceive(Intent intent) {
                // Only the delete action is handled; its imgPath extra is passed to the adapter to
                // drop that item.
                if (intent != null && "delete.img.video".equals(intent.getAction())) {
                    String imgPath = intent.getStringExtra("imgPath");
                    adapter.removeItem(imgPath);
                }
            }
        });
    }

    private void findViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        keywordInput = (EditText) findViewById(R.id.et_keyword);
        // The hint shows the localized form of the "yyyy MM dd" pattern as the expected input.
        keywordInput.setHint(Formatter.localizeDatePattern("yyyy MM dd"));
        resultList = (RecyclerView) findViewById(R.id.rv_search_list);
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        searchButton = (ImageView) findViewById(R.id.iv_search_right);
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        keywordInput.addTextChangedListener(new TextWatcher() {
            // Holds the current matches between edits so an appended character can refine them
            // instead of rescanning all items.
            private ArrayList<SearchIndexItem> searchItems = new ArrayList<>();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (CommonUtils.isEmptyString(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                    adapter.clearItems();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // String.split drops trailing empty strings, so "2020 " yields one token and
                    // takes the single-token path. A leading space yields an empty first token and
                    // takes the multi-token path.
                    String[] inputs = s.toString().split(" ");
                    Logger.debug((Object) ("====inputs.length = " + inputs.length));
                    if (inputs.length == 1) {
                        // 未输入空字符串
                        searchItems = SearchHelper.filterByKeyword(SearchHelper.getAllItems(), inputs[0]);
                    } else {
                        // 输入了空字符串
                        if (count == 1 && before == 0 && start + count == s.length()) {
                            // 新增了一个字符
                            if (!CommonUtils.isListEmpty(searchItems)) {
                                // With several tokens, one character typed at the end (count 1,
                                // before 0, ending at s.length()) filters only the previous
                                // matches by the last token. For example, typing "0" after "2020 "
                                // filters the "2020" matches by "0". An empty list is left as it
                                // is.
                                searchItems = SearchHelper.filterByKeyword(searchItems, inputs[inputs.length - 1]);
                            }
                        } else {
                            // 其他变化，按全部关键字重新筛选
                            searchItems.clear();
                            // Any other edit, such as a deletion, paste or mid-text insertion,
                            // empties the list in place and refilters all items by every token.
                            searchItems.addAll(SearchHelper.filterByKeywords(SearchHelper.getAllItems(), inputs));
                        }
                    }
                    adapter.setItems(SearchHelper.toResultItems(searchItems));
                }

                Logger.info("operation--->Search edit:" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed, after hiding the keyboard; other actions
                // fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtils.hideKeyboard(keywordInput);
                    return true;
                }
                return false;
            }
        });
        keywordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    BurialPointUtil.getInstance().sendClickEventMenuFileSearch();
                }
                // Returning false lets the EditText still handle the touch, so reporting ACTION_UP
                // does not block focus or cursor placement.
                return false;
            }
        });
        advanceSearchFragment.setOnSearchListener(new AdvanceSearchFragment.OnSearchListener() {
            @Override
            public void onSearchResult(ArrayList<SearchResultItem> items) {
                // Advanced results replace the keyword results, then the toggle hides the fragment
                // while it is shown.
                adapter.setItems(items);
                toggleAdvanceSearch();
            }

            @Override
            public void onCancel() {
                toggleAdvanceSearch();
            }
        });

    }

    /**
     * 显示高级搜索
     */
    private void showAdvanceSearch() {
        // Avoids committing a fragment transaction on a finishing or destroyed activity;
        // isDestroyed is only called on API 17 and above.
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            return;
        }
        // The first call adds the fragment, which makes it visible, and later calls flip its
        // hidden state.
        if (!advanceSearchFragment.isAdded()) {
            FragmentTransactionCompat transaction = getFragmentManagerCompat().beginTransaction();
            transaction.add(R.id.fl_advance_search_container, advanceSearchFragment);
            transaction.commit();
        } else {
            toggleAdvanceSearch();
        }
    }

 
    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            // 清除文本框
            keywordInput.setText("");
        } else if (v == closeButton) {
            // 关闭当前界面
        	handleBack();
        } else if (v == searchButton) {
        	BurialPointUtil.getInstance().sendClickEventMenuFileAdvSearch();
        	CommonUtils.hideKeyboard(keywordInput);
            showAdvanceSearch();
        }
    }

    @Override
    public boolean handleBack() {
        // Back closes the screen only when the advanced search is absent or hidden, and otherwise
        // just hides it; returning true marks the event handled.
        if (advanceSearchFragment.isHidden() || !advanceSearchFragment.isAdded()) {
            CommonUtils.hideKeyboard(keywordInput);
            finish();
        } else {
            toggleAdvanceSearch();
        }
        return true;
    }

 
    private void toggleAdvanceSearch() {
        Logger.debug((Object) ("advanceSearchFragment.isHidden() " + advanceSearchFragment.isHidden()));
        // Reads isHidden before building the transaction, so each call inverts the current
        // visibility.
        if (advanceSearchFragment.isHidden()) {
            getFragmentManagerCompat().beginTransaction().show(advanceSearchFragment).commit();
        } else {
            getFragmentManagerCompat().beginTransaction().hide(advanceSearchFragment).commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned Uri is resolved to a path and opened with the part after the last "/" as
        // its name. For example, "/a/b/c.jpg" gives "c.jpg", and a path without "/" is used whole.
        if (requestCode == 1 && resultCode == RESULT_OK) {
        	//搜索功能，查看本地图片显示
            String filePath = ScreenMetrics.getPathFromUri(SearchFileActivity.this, data.getData());
            if (!CommonUtils.isEmptyString(filePath)) {
                BigImageActivity.start(this, filePath, filePath.substring(filePath.lastIndexOf("/") + 1), true);
            }
        }
    }

    @Override
    public void onOrientationChanged(boolean isLand, Configuration newConfig) {
        super.onOrientationChanged(isLand, newConfig);

        if (isLand) {
            setGridColumns(3);
        } else {
            setGridColumns(2);
        }
        if (advanceSearchFragment != null && advanceSearchFragment.isAdded()) {
            advanceSearchFragment.onOrientationChanged(isLand, newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            BroadcastHelper.unregister(receiver);
            receiver = null;
        }
        SearchHelper.clearCache();
        releaseResources();
        super.onDestroy();
    }

    private void setGridColumns(int columns) {
        if (adapter == null || resultList == null) {
            return;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        // Each call builds a new GridLayoutManager, and its SearchSpanSizeLookup is bound to the
        // adapter and to that same manager.
        layoutManager.setSpanSizeLookup(new SearchSpanSizeLookup(adapter, layoutManager));
        resultList.setLayoutManager(layoutManager);
    }
}
