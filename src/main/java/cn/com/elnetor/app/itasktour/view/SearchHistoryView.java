/*
 * Keeps up to 50 search keys in shared preferences and shows them as tappable chips inside a
 * WordWrapView. Each entry is stored as a JSON string in one string set and parsed back with Gson.
 * addOneSearchHistory refreshes or adds an entry, trims the oldest, saves the set and redraws the
 * chips newest first. Tapping a chip passes its key to the registered OnTextSelectedListener, and
 * the delete icon wipes both the stored set and the chips.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.SearchHistoryItemBean;
import cn.com.elnetor.app.itasktour.util.SpManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchHistoryView extends LinearLayout {
    private WordWrapView wordWrapView;
    private ImageView delete;

    private OnTextSelectedListener mListener;

    public SearchHistoryView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SearchHistoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchHistoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Parses every stored JSON string into a bean and drops any bean that equals one already
     * collected, so the list follows the stored set's iteration order, not date order.
     */
    private List<SearchHistoryItemBean> getCurrentItems(){
        Set<String> stringSet = SpManager.getInstance().getStringSet("user_search_history_key");
        List<SearchHistoryItemBean> currentItems = new ArrayList<>();
        for (String custom : stringSet) {
            SearchHistoryItemBean itemBean = TasktourApplication.getGson().fromJson(custom, SearchHistoryItemBean.class);
            if (currentItems.contains(itemBean)) continue;
            currentItems.add(itemBean);
        }
        return currentItems;
    }

    private void initView() {

        // All three constructors call this; the check keeps the layout from being inflated twice.
        if (wordWrapView != null) return;

        LayoutInflater.from(getContext()).inflate(R.layout.view_search_layout, this);

        wordWrapView = findViewById(R.id.key_words);
        delete = findViewById(R.id.delete);

        delete.setOnClickListener(view -> {
            SpManager.getInstance().saveUserStringSet("user_search_history_key",new HashSet<>());
            wordWrapView.removeAllViews();
        });

        // Passing null makes updateView read the stored entries itself, so the first display is
        // not sorted by date.
        updateView(null);
    }

    private void updateItemDate(SearchHistoryItemBean itemBean) {

        List<SearchHistoryItemBean> currentItems = getCurrentItems();

        //set new data
        if (currentItems.contains(itemBean)) {
            currentItems.get(currentItems.indexOf(itemBean)).setDate(new Date().getTime());
        } else {
            currentItems.add(itemBean);
        }

        // control 50 data in max
        if (currentItems.size() > 50) {
            currentItems.remove(Collections.min(currentItems, (a, b) -> Long.compare(a.getDate(), b.getDate())));
        }

        //save
        Set<String> strings = new HashSet<>();
        for (SearchHistoryItemBean info : currentItems) {
            strings.add(info.toString());
        }
        SpManager.getInstance().saveUserStringSet("user_search_history_key", strings);

        if (currentItems.size() > 1) {
            // Sorts by date in descending order, so the entry just added or refreshed is drawn
            // first.
            Collections.sort(currentItems, new Comparator<SearchHistoryItemBean>() {
                @Override
                public int compare(SearchHistoryItemBean o1, SearchHistoryItemBean o2) {
                    return Long.compare(o2.getDate(), o1.getDate());
                }
            });
        }
        updateView(currentItems);
    }

    private void updateView(List<SearchHistoryItemBean> itemBeans) {
        if (wordWrapView == null) return;

        if (itemBeans == null) itemBeans = getCurrentItems();

        wordWrapView.removeAllViews();

        for (SearchHistoryItemBean item : itemBeans) {
            if (StringUtils.isEmpty(item.getKey())) {
                continue;
            }
            TextView word = new TextView(getContext());
            word.setBackgroundResource(R.drawable.bg_search_history_item);
            word.setTextSize(12);
            word.setTextColor(getResources().getColor(R.color.white));
            word.setText(item.getKey());
            // mListener is read at click time, so a listener set after the chips are drawn still
            // receives taps.
            word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onTextSelected(item.getKey());
                    }
                }
            });
            wordWrapView.addView(word);
        }


    }

    public void addOneSearchHistory(String str) {
        updateItemDate(new SearchHistoryItemBean(str, new Date().getTime()));
    }

    public void setOnTextSelectedListener(OnTextSelectedListener listener) {
        this.mListener = listener;
    }

    public interface OnTextSelectedListener {
        public void onTextSelected(String key);
    }
}
