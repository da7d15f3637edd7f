/*
 * Fills a grid with the reply bar's extra items, one icon and label per ReplyBarItem, reusing
 * cells through a ViewHolder tag. Items 6004 and 6005, and item 6003 only when the presenter's
 * needNewFuncNotify is true, show their "new" image while a matching boolean preference is false,
 * and fall back to their normal resource when no such image exists. Every other item shows its
 * resource when it has no URL; otherwise it shows a cached bitmap, or starts an async load on the
 * may-block pool unless one is already loading for that URL.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.common.IMAsyncLoadImageViewTask;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutorService;
import com.alibaba.wxlib.util.IMPrefsTools;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private List<ReplyBarItem> mGridList;
    private IMBitmapCache mBitmapCache = IMBitmapCache.getInstance(2);
    private Activity mContext;
    private NormalChattingDetailPresenter mPresenter;


    public GridViewAdapter(Activity context, List<ReplyBarItem> listGrid, NormalChattingDetailPresenter mPresenter) {
        this.mContext = context;
        this.mGridList = listGrid;
        this.mPresenter = mPresenter;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null.
        return mGridList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGridList.get(position);
    }

    /**
     * Positions outside the list give ID 0 instead of throwing.
     */
    @Override
    public long getItemId(int position) {
        long id = 0;
        if (position >= 0 && position < mGridList.size()) {
            id = Integer.valueOf(mGridList.get(position).getItemId());
        }
        return id;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view already carries its ViewHolder in its tag, so lookups by ID happen only
        // on first inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.aliwx_reply_bar_select, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.bar_select_icon);
            holder.text = (TextView) convertView.findViewById(R.id.bar_select_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReplyBarItem item = mGridList.get(position);
        String label = item.getItemLabel();
        Integer integer = item.getItemImageRes();
        String iconUrl = item.getItemImageUrl();

        holder.text.setText(label);

        // When this is false, item 6003 has no special case and follows the URL or resource path.
        if (mPresenter.needNewFuncNotify()) {
            if (6003 == item.getItemId()) {
                // While the preference is false, the item still counts as new.
                if (!IMPrefsTools.getBooleanPrefs(mContext, "ShortVideoIsOldPref")) {
                    int itemImageNewRes = item.getItemImageNewRes();
                    // A value of 0 or less means the item has no "new" image, so the normal
                    // resource is used.
                    if (itemImageNewRes > 0) {
                        holder.icon.setImageResource(itemImageNewRes);
                    } else {
                        holder.icon.setImageResource(integer);
                    }
                } else {
                    holder.icon.setImageResource(integer);
                }
            } else if (6004 == item.getItemId()) {
                if (!IMPrefsTools.getBooleanPrefs(mContext, "VIDEOCHATITEMNEW")) {
                    int itemImageNewRes = item.getItemImageNewRes();
                    if (itemImageNewRes > 0) {
                        holder.icon.setImageResource(itemImageNewRes);
                    } else {
                        holder.icon.setImageResource(integer);
                    }
                } else {
                    holder.icon.setImageResource(integer);
                }

            } else if (6005 == item.getItemId()) {
                if (!IMPrefsTools.getBooleanPrefs(mContext, "HONGBAO_ITEM_NEW")) {
                    int itemImageNewRes = item.getItemImageNewRes();
                    if (itemImageNewRes > 0) {
                        holder.icon.setImageResource(itemImageNewRes);
                    } else {
                        holder.icon.setImageResource(integer);
                    }
                }else {
                    holder.icon.setImageResource(integer);
                }
            } else{
                if (TextUtils.isEmpty(iconUrl)) {
                    holder.icon.setImageResource(integer);
                } else {
                    Bitmap bitmap = mBitmapCache.get(iconUrl);
                    if (bitmap != null) {
                        holder.icon.setImageBitmap(bitmap);
                    } else {
                        // On a cache miss the icon is tagged with the URL, and a load starts only
                        // if none is running for it.
                        holder.icon.setTag(iconUrl);
                        if (!IMAsyncLoadImageViewTask.isOnlineStatusPathInLoading(iconUrl, true, holder.icon)) {
                            IMAsyncLoadImageViewTask imAsyncLoadImageViewTask = new IMAsyncLoadImageViewTask(mBitmapCache, holder.icon,null,true,0);
                            imAsyncLoadImageViewTask.executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), iconUrl);
                        }
                    }
                }
            }
        } else {
            // Same rules as above, but without the special case for 6003.
            if (6004 == item.getItemId()) {
                if (!IMPrefsTools.getBooleanPrefs(mContext, "VIDEOCHATITEMNEW")) {
                    int itemImageNewRes = item.getItemImageNewRes();
                    if (itemImageNewRes > 0) {
                        holder.icon.setImageResource(itemImageNewRes);
                    } else {
                        holder.icon.setImageResource(integer);
                    }
                } else {
                    holder.icon.setImageResource(integer);
                }

            } else if (6005 == item.getItemId()) {
                if (!IMPrefsTools.getBooleanPrefs(mContext, "HONGBAO_ITEM_NEW")) {
                    int itemImageNewRes = item.getItemImageNewRes();
                    if (itemImageNewRes > 0) {
                        holder.icon.setImageResource(itemImageNewRes);
                    } else {
                        holder.icon.setImageResource(integer);
                    }
                }else {
                    holder.icon.setImageResource(integer);
                }
            } else{
                if (TextUtils.isEmpty(iconUrl)) {
                    holder.icon.setImageResource(integer);
                } else {
                    Bitmap bitmap = mBitmapCache.get(iconUrl);
                    if (bitmap != null) {
                        holder.icon.setImageBitmap(bitmap);
                    } else {
                        holder.icon.setTag(iconUrl);
                        if (!IMAsyncLoadImageViewTask.isOnlineStatusPathInLoading(iconUrl, true, holder.icon)) {
                            IMAsyncLoadImageViewTask imAsyncLoadImageViewTask = new IMAsyncLoadImageViewTask(mBitmapCache, holder.icon,null,true,0);
                            imAsyncLoadImageViewTask.executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), iconUrl);
                        }
                    }
                }
            }
        }


        return convertView;
    }

    /**
     * Holds a cell's views so getView can skip repeated findViewById calls.
     */
    class ViewHolder {
        ImageView icon;
        TextView text;// 文本
    }
}
