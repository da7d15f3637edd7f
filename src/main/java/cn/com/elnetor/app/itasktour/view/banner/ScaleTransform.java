/*
 * Scales banner pages vertically during scrolling, so the current page moves toward the previous
 * page's height and a neighbour grows back, driven by the height difference between them. onScroll
 * follows the live drag distance dx, while curPageTransform sets the scale when a scroll settles,
 * either returning or completing the move. Half the parent width is the distance over which one
 * phase of the scaling plays out.
 */
package cn.com.elnetor.app.itasktour.view.banner;

import android.view.View;

public class ScaleTransform implements BannerView.BannerTransformer {
    @Override
    public void curPageTransform(View cur, View preView, View nextView,
                                 boolean scrollBack, int parentWidth, int totalScrollX,
                                 int mTotalScrollX, boolean isToLeft) {
        int preHeight, curHeight, cutDes;
        float totalSy, dis;

        int width = parentWidth / 2;

        curHeight = cur.getHeight();
        preHeight = preView.getHeight();

        // result is how far the scroll has gone into the current half width; e.g. parentWidth 1000
        // and offsets 700 apart give width 500 and result 200.
        int result = Math.abs((mTotalScrollX - totalScrollX) % width);
        cutDes = curHeight - preHeight;

        // dis falls from cutDes to zero as result nears width; with cutDes 100 and result 200, dis
        // is 60 and the scale is (preHeight + 60) / curHeight.
        dis = Math.abs((float) (width - result) * cutDes / width);
        totalSy = (preHeight + dis) / curHeight;

        if (scrollBack) {
            cur.setScaleY(totalSy);
        } else {
            // On completing a move the full parent width replaces the half width, and nextView is
            // reset to full scale when isToLeft is set, preView otherwise.
            dis = Math.abs((float) (parentWidth - Math.abs(mTotalScrollX - totalScrollX)) * cutDes / parentWidth);
            totalSy = (preHeight + dis) / curHeight;

            cur.setScaleY(totalSy);
            if (isToLeft)
                nextView.setScaleY(1);
            else
                preView.setScaleY(1);
        }
    }


    @Override
    public void onScroll(View cur, View preView, View nextView,
                         int width, int dx) {
        int preHeight, curHeight, cutDes;
        float totalSy, dis, curSy;


        width = width / 2;

        curHeight = cur.getHeight();
        preHeight = preView.getHeight();
        // totalSy is the lowest scale allowed for the current page, at which it matches preView's
        // height.
        totalSy = (float) preHeight / curHeight;
        cutDes = curHeight - preHeight;


        // Within the first half width the current page shrinks linearly: curHeight 400, preHeight
        // 300, width 500 halved to 250 and dx 125 give dis 50 and curSy 0.875.
        dis = Math.abs((float) dx * cutDes / width);
        curSy = (curHeight - dis) / curHeight;

        if (dx < 0) {
            if (Math.abs(dx) <= width) {
                if (curSy < totalSy)
                    curSy = totalSy;
                cur.setScaleY(curSy);
            } else {
                // Past the half width the current page is left alone and preView grows from its
                // own height by the distance beyond the half width.
                dis = Math.abs((float) (Math.abs(dx) - width) * cutDes / width);

                curSy = (preHeight + dis) / preHeight;

                preView.setScaleY(curSy);
            }

        }

        // A positive dx mirrors the negative case, except that nextView grows once the half width
        // is passed.
        if (dx > 0) {

            if (Math.abs(dx) <= width) {
                if (curSy < totalSy)
                    curSy = totalSy;
                cur.setScaleY(curSy);
            } else {
                dis = Math.abs((float) (Math.abs(dx) - width) * cutDes / width);

                curSy = (preHeight + dis) / preHeight;

                nextView.setScaleY(curSy);
            }

        }
    }
}
