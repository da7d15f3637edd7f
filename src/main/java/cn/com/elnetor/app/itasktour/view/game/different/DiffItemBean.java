/*
 * Holds one picture tile: two integer ids and the tile's Bitmap. ImagesUtil.createInitBitmaps
 * fills both ids with the same 1-based row-major index, and the item views' setImage reads only
 * the Bitmap.
 */
package cn.com.elnetor.app.itasktour.view.game.different;

import android.graphics.Bitmap;

public class DiffItemBean {

    private int itemId;
    private int bitmapId;
    private Bitmap bitmap;

    public DiffItemBean() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getBitmapId() {
        return bitmapId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmapId(int bitmapId) {
        this.bitmapId = bitmapId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * The ids carry no range check; createInitBitmaps passes values from 1 to row*row.
     */
    public DiffItemBean(int itemId, int bitmapId, Bitmap bitmap) {
        this.itemId = itemId;
        this.bitmapId = bitmapId;
        this.bitmap = bitmap;
    }
}
