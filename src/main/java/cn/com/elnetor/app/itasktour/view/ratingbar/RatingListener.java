/*
 * Callback that receives the rating bar on which a rating was picked.
 */
package cn.com.elnetor.app.itasktour.view.ratingbar;

public interface RatingListener {
    void onRatePicked(ProperRatingBar ratingBar);
}
