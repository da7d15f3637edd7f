/*
 * Cuts a bitmap into a square grid of tiles and makes scaled copies of bitmaps. createInitBitmaps
 * walks rows top to bottom and columns left to right, and wraps each crop in a DiffItemBean.
 * resizeBitmap returns a new bitmap stretched to a given size.
 */
package cn.com.elnetor.app.itasktour.view.game.different;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图工具类
 */
public class ImagesUtil {
	
	public static List<DiffItemBean> createInitBitmaps(int row, Bitmap staticImage, Context context) {

        // Integer division drops any remainder: a 1000x750 image with row 3 gives 333x250 tiles,
        // so the rightmost pixel column is never used. A row of 0 throws ArithmeticException here.
        int perItemWidth = staticImage.getWidth() / row;
        int perItemHeight = staticImage.getHeight() / row;

        DiffItemBean item;
        List<DiffItemBean> result = new ArrayList<>();
        for (int i = 1; i <= row; i++) {
            for (int j = 1; j <= row; j++) {
                Bitmap bitmap = Bitmap.createBitmap(staticImage, (j - 1) * perItemWidth,
                        (i - 1) * perItemHeight, perItemWidth, perItemHeight);
                // Index is 1-based and row-major: with row 3, the tile at i=2, j=3 gets (2-1)*3+3
                // = 6.
                item = new DiffItemBean(((i - 1) * row + j), ((i - 1) * row + j), bitmap);
                result.add(item);
            }
        }
		return result;
	}

    public Bitmap resizeBitmap(float w, float h, Bitmap source) {
        Matrix matrix = new Matrix();
        // Scale factors are target over source size, so a 100 px wide source with w 200 gives sx
        // 2; the final true argument asks for filtered scaling.
        float sx = w / source.getWidth();
        float sy = h / source.getHeight();
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

}
