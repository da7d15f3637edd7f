/*
 * Pairs a search keyword with a long date and compares entries by keyword alone, so the same
 * keyword with a different date counts as the same item in sets and lists.
 */
package cn.com.elnetor.app.itasktour.funbase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SearchHistoryItemBean {
    private String key;
    private long date;

    public SearchHistoryItemBean(String key, long date) {
        this.key = key;
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @NonNull
    @Override
    public String toString() {
        // Writes a JSON-like object, e.g. key park with date 5 gives {"key":"park","date":5}.
        return "{\"key\":\"" + key + "\",\"date\":"+ date+"}";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof SearchHistoryItemBean) {
            return key.equals(((SearchHistoryItemBean)obj).key);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
