/*
 * Binds trips to the rows of the home list and handles taps on the cover, the favourite icon and
 * the like counter. A row shows a status label, a date range, join and like counts, a rounded-up
 * rating and a pre-publish badge. Its cover image is one third of the screen width tall. A cover
 * tap on a COMMON trip fetches its detail with the adapter as the listener, and onSuccess opens
 * the map screen. Any other trip hands the whole list and the position to iTaskTourManager and
 * opens the event detail. Like and favourite taps send toggle requests whose listeners update the
 * TripBean, and they update the view only if its tag still holds that trip.
 */
package cn.com.elnetor.app.itasktour.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.event.UsualEventMapActivity;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.CompoundIconTextView;
import cn.com.elnetor.app.itasktour.view.ratingbar.ProperRatingBar;
import cn.com.elnetor.app.itasktour.view.rvadapter.ListBaseAdapter;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTripAdapter extends ListBaseAdapter<TripBean> implements HttpRequestHelperListenr {
    public HomeTripAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_home;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        // The item is final so the like and favourite listeners can capture it.
        final TripBean item = mDataList.get(position);

        String sdate = StringUtils.formatYearMonthDay(StringUtils.getDateString(item.getStartTime()));
        String edate = StringUtils.formatYearMonthDay(StringUtils.getDateString(item.getEndTime()));
        TextView status = holder.getView(R.id.item_list_status);
        TextView title = holder.getView(R.id.item_list_title);
        TextView date = holder.getView(R.id.item_list_date);

        ImageView item_pre_publish = holder.getView(R.id.item_pre_publish);
        final CompoundIconTextView join_number = holder.getView(R.id.item_list_join_number);
        final CompoundIconTextView like_number = holder.getView(R.id.item_list_like_number);
        ProperRatingBar rank = holder.getView(R.id.item_ratingbar);
        ImageView coverImg = holder.getView(R.id.item_img_iv);
        ViewGroup.LayoutParams lp = coverImg.getLayoutParams();
        // The height is the screen width divided by 3 in float, then truncated. A 1080 px wide
        // screen gives 360, and 1000 px gives 333.
        lp.height = (int) (DisplayUtil.getScreenWidth() / 3.0f);
        coverImg.setLayoutParams(lp);
        final ImageView favor = holder.getView(R.id.item_fav_iv);
        // sta stays null for any status not listed, so the status view shows no text.
        String sta = null;
        if ("IN_PROGRESS".equals(item.getTripStatus())) {
            sta = mContext.getString(R.string.trip_is_in_progress);
        } else if ("SIGN_UP_NOW".equals(item.getTripStatus())) {
            sta = mContext.getString(R.string.trip_is_not_pay);
        } else if ("SIGN_UP_OVER".equals(item.getTripStatus())) {
            sta = mContext.getString(R.string.trip_is_pay_finish);
        } else if ("FINISH".equals(item.getTripStatus())) {
            sta = mContext.getString(R.string.trip_is_finish);
        }
        status.setText(sta);
        title.setText(item.getTitle());
        // The formatted start and end dates are joined by " 至 ".
        date.setText(sdate + " 至 " + edate);
        join_number.setText(item.getCountJoins() + "");

        like_number.setText(item.getCountStar() + "");
        // The rating is rounded up before the int cast: 3.2 becomes 4, 4.0 stays 4 and 0 stays 0.
        rank.setRating((int) Math.ceil(item.getWarStar()));
        // The tag holds the bound trip. The async callbacks compare it with their trip by
        // identity, to tell whether a recycled view still shows the same trip before they change
        // it.
        favor.setTag(item);
        like_number.setTag(item);
        favor.setImageResource(item.getCollect() ? R.mipmap.favor_red : R.mipmap.favor_gray);
        like_number.setVectorDrawableLeft(item.getStared() ? R.mipmap.like_red : R.mipmap.like_gray);
        like_number.setTextColor(item.getStared() ? mContext.getResources().getColor(R.color.main_red) : mContext.getResources().getColor(R.color.main_text_gray));
        like_number.setIconColor(item.getStared() ? mContext.getResources().getColor(R.color.main_red) : mContext.getResources().getColor(R.color.main_text_gray));

        // The badge shows only for a non-COMMON trip whose status is PREPUBLISH. Both branches set
        // visibility because a recycled view keeps whatever state it had before.
        if (!"COMMON".equals(item.getAttribute()) && "PREPUBLISH".equals(item.getStatus())) {
            item_pre_publish.setVisibility(View.VISIBLE);
        } else {
            item_pre_publish.setVisibility(View.GONE);
        }

        String surl = item.getCoverImg();
        CommonUtil.showNetImage(mContext, coverImg, R.drawable.place_holder_big, surl);

        coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trip is read from the list at click time by the captured position, so it is
                // whatever element is at that index then.
                TripBean trip = mDataList.get(position);
                // The selected trip is stored on the manager in both branches, before any request
                // or screen change.
                iTaskTourManager.getInstance().selectTrip = trip;
                if ("COMMON".equals(trip.getAttribute())) {
                    if (trip != null) {
                        // The detail answer comes back to this adapter's onSuccess, which opens
                        // the map screen.
                        HttpRequestHelper.getInstance().getTripDetail(trip.getId() + "", HomeTripAdapter.this);
                    }
                } else {
                    // Non-COMMON trips get the whole list and the tapped position through the
                    // manager, so the detail screen can start at this trip within the list.
                    iTaskTourManager.getInstance().setAllTripList(mDataList);
                    iTaskTourManager.getInstance().putBundleData("bundle_trip_list_position", position);
                    EventDetailAty.startEventDetailAty(mContext);
                }
            }
        });
        favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect(favor, item);
            }
        });

        like_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star(like_number, item);
            }
        });
    }

    private void star(final CompoundIconTextView tv, final TripBean trip) {
        // The state is read before the request. The response handler flips from this value, and
        // only while the trip still holds it when the answer comes.
        final boolean star = trip.getStared();
        // NOSTAR is sent when the trip is already starred, and STAR otherwise.
        final String type = star ? "NOSTAR" : "STAR";
        HttpRequestHelper.getInstance().tripStar(trip.getId(), type, new HttpRequestHelperListenr() {
            @Override
            public void onRequest(String url, boolean isSuccessful) {

            }

            @Override
            public void onSuccess(String response, String url, int code) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int errorCode = obj.optInt("errorCode");
                    // optInt gives 0 when errorCode is absent, so a response without that key is
                    // taken as success.
                    if (errorCode == 0 && trip.getStared() == star) {
                        // Example: a starred trip with 10 likes becomes unstarred with 9, and a
                        // bound view turns gray and shows 9.
                        if (star) {

                            trip.setStared(false);
                            trip.setCountStar(trip.getCountStar() - 1);
                            // The model changes even when the view has since been rebound to
                            // another trip. The view is repainted only if its tag is still this
                            // trip.
                            if (tv.getTag() == trip) {
                                tv.setVectorDrawableLeft(R.mipmap.like_gray);
                                tv.setTextColor(mContext.getResources().getColor(R.color.main_text_gray));
                                tv.setText(String.valueOf(trip.getCountStar()));
                                tv.setIconColor(mContext.getResources().getColor(R.color.main_text_gray));
                            }
                        } else {
                            trip.setStared(true);
                            trip.setCountStar(trip.getCountStar() + 1);
                            if (tv.getTag() == trip) {
                                tv.setVectorDrawableLeft(R.mipmap.like_red);
                                tv.setTextColor(mContext.getResources().getColor(R.color.main_red));
                                tv.setText(String.valueOf(trip.getCountStar()));
                                tv.setIconColor(mContext.getResources().getColor(R.color.main_red));
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A response that is not JSON is only logged, and neither the trip nor the
                    // view changes.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response, String url, int code) {

            }

            @Override
            public void onBadNetwork(String url) {

            }
        });
    }

    private void collect(final ImageView iv, final TripBean trip) {
        // The state read here decides both the request type and the result applied. The response
        // sets the opposite of this value, whatever the trip holds when it arrives.
        final boolean collect = trip.getCollect();
        final String type = collect ? "CANCEL_COLLECT" : "COLLECT";
        HttpRequestHelper.getInstance().tripCollect(trip.getId(), type, new HttpRequestHelperListenr() {
            @Override
            public void onRequest(String url, boolean isSuccessful) {

            }

            @Override
            public void onSuccess(String response, String url, int code) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int errorCode = obj.optInt("errorCode");
                    // On a nonzero errorCode the server's message is shown in a toast and the flag
                    // stays as it was.
                    if (errorCode == 0) {
                        if (collect) {
                            // The icon changes only while the view is still bound to this trip,
                            // but the flag on the trip is set either way.
                            if (iv.getTag() == trip) {
                                iv.setImageResource(R.mipmap.favor_gray);
                            }
                            trip.setCollect(false);
                        } else {
                            if (iv.getTag() == trip) {
                                iv.setImageResource(R.mipmap.favor_red);
                            }
                            trip.setCollect(true);
                        }
                    } else {
                        String msg = obj.optString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response, String url, int code) {

            }

            @Override
            public void onBadNetwork(String url) {

            }
        });

    }

    @Override
    public void onRequest(String url, boolean isSuccessful) {
        // Only requests with this adapter as the listener reach here, which is the COMMON trip
        // detail request, so a failed send shows a network error toast.
        if (!isSuccessful) {
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onSuccess(String response, String url, int code) {
        // Trip detail responses are recognised by this URL prefix.
        if (url.startsWith("api/mobile/trips/")) {
            TripBean trip = TasktourApplication.getGson().fromJson(response, TripBean.class);

            // The single trip is wrapped in a one-element list under "trip_list_all", because the
            // map activity gets its data from the manager and not from the Intent.
            ArrayList<TripBean> tripBeanList = new ArrayList<>();
            tripBeanList.add(trip);
            Intent intent = new Intent(mContext, UsualEventMapActivity.class);
            iTaskTourManager.getInstance().putBundleData("trip_list_all", tripBeanList);

            mContext.startActivity(intent);
        }
    }

    @Override
    public void onError(String response, String url, int code) {

    }

    @Override
    public void onBadNetwork(String url) {

    }
}
