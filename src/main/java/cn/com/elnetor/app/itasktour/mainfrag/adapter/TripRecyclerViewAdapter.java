/*
 * RecyclerView adapter that lists trips as small cards and sorts them into three status buckets
 * used for tab filtering. resetData makes the given list tripList, empties the buckets and runs
 * updateStatusView on each trip with no view to fill the in-progress, sign-up and finished
 * buckets. It then sorts newest-first by lastPlayDate. onBindViewHolder runs updateStatusView
 * again with the row's status TextView to set the label and background. filterTrips swaps
 * tripList's contents for a bucket, and sortTrips reorders whatever tripList holds. Row taps are
 * forwarded to the RefreshListener's onTripSelect.
 */
package cn.com.elnetor.app.itasktour.mainfrag.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;
import cn.com.elnetor.app.itasktour.view.reboyndView.adapter.PageableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import listener.RefreshListener;

/**
 * {@link RecyclerView.Adapter} that can display a {@link TripBean}.
 */
public class TripRecyclerViewAdapter extends PageableAdapter<RecyclerView.ViewHolder, TripBean> {

    /**
     * May be null, in which case row taps do nothing.
     */
    private final RefreshListener tripSelectListener;

    /**
     * The list the rows show. After resetData it is the very list object the caller passed in, so
     * filterTrips and sortTrips change that list.
     */
    private List<TripBean> tripList = new ArrayList<>();
    /**
     * Buckets filled by updateStatusView. One trip can sit in more than one bucket, and they are
     * emptied only by resetData.
     */
    private List<TripBean> inProgressTrips = new ArrayList<>();
    private List<TripBean> signUpTrips = new ArrayList<>();
    private List<TripBean> finishedTrips = new ArrayList<>();

    public TripRecyclerViewAdapter(RefreshListener listener) {
        tripSelectListener = listener;
    }

    /**
     * Picks a trip's label and background and adds the trip to the matching bucket or buckets.
     * Each add checks contains first, so repeated binding adds no duplicates under TripBean's
     * equality. When statusText is null it only classifies. getStartTime must be non-null for any
     * trip that reaches the start-time check.
     */
    private void updateStatusView(TripBean trip, TextView statusText
    ) {
        boolean isTrackTrip = "TRACE".equals(trip.getAttribute());
        // 0 means no label has been picked yet. The fallback for started trips checks for this
        // value.
        int statusTextValue = 0;
        // Gray is the default, and it stays for the "FINISH" status because those branches set
        // only the text.
        int statusbgColor = R.drawable.circle_100_gray;
        // For TRACE trips the status mapping applies only while unfinished, but the start-time
        // check below runs even for finished ones.
        if (isTrackTrip) {
            if (!trip.getFinish()) {
                if ("IN_PROGRESS".equals(trip.getTripStatus())) {
                    if (!inProgressTrips.contains(trip)) {
                        inProgressTrips.add(trip);
                    }
                    statusTextValue = R.string.trip_is_in_progress;
                    statusbgColor = R.drawable.circle_100_red_gradient;
                } else if ("SIGN_UP_NOW".equals(trip.getTripStatus())) {
                    if (!signUpTrips.contains(trip)) {
                        signUpTrips.add(trip);
                    }
                    statusbgColor = R.drawable.circle_100_blue_gradient;
                    statusTextValue = R.string.trip_is_not_start;
                } else if ("SIGN_UP_OVER".equals(trip.getTripStatus())) {
                    if (!signUpTrips.contains(trip)) {
                        signUpTrips.add(trip);
                    }
                    statusTextValue = R.string.trip_is_not_start;
                    statusbgColor = R.drawable.circle_100_red_gradient;
                } else if ("FINISH".equals(trip.getTripStatus())) {
                    if (!finishedTrips.contains(trip)) {
                        finishedTrips.add(trip);
                    }
                    statusTextValue = R.string.trip_is_finish;
                }
            } else {
                if (!finishedTrips.contains(trip)) {
                    finishedTrips.add(trip);
                }
                statusTextValue = R.string.trip_is_finish;
            }

            // A future start overrides any earlier label. Example: an "IN_PROGRESS" TRACE trip
            // starting tomorrow lands in both inProgressTrips and signUpTrips and shows the
            // not-started label on a blue background.
            if ((trip.getStartTime()).after(new Date())) {
                if (!signUpTrips.contains(trip)) {
                    signUpTrips.add(trip);
                }
                statusTextValue = R.string.trip_is_not_start;
                statusbgColor = R.drawable.circle_100_blue_gradient;
            } else {
                // an unknown status of a started trip counts as in progress
                if (statusTextValue == 0) {
                    if (!inProgressTrips.contains(trip)) {
                        inProgressTrips.add(trip);
                    }
                    statusTextValue = R.string.trip_is_in_progress;
                    statusbgColor = R.drawable.circle_100_red_gradient;
                }
            }
            // Null during the classification pass in resetData, so only the buckets change there.
            if (statusText != null) {
                statusText.setText(statusTextValue);
                statusText.setBackgroundResource(statusbgColor);
            }
        } else {
            // Finished non-TRACE trips skip the start-time check, so they go only into
            // finishedTrips with the gray finished label.
            if (trip.getFinish()) {
                if (!finishedTrips.contains(trip)) {
                    finishedTrips.add(trip);
                }
                statusTextValue = R.string.trip_is_finish;
                statusbgColor = R.drawable.circle_100_gray;
            } else {
                if ("IN_PROGRESS".equals(trip.getTripStatus())) {
                    if (!inProgressTrips.contains(trip)) {
                        inProgressTrips.add(trip);
                    }
                    statusTextValue = R.string.trip_is_in_progress;
                    statusbgColor = R.drawable.circle_100_red_gradient;
                } else if ("SIGN_UP_NOW".equals(trip.getTripStatus())) {
                    if (!signUpTrips.contains(trip)) {
                        signUpTrips.add(trip);
                    }
                    statusbgColor = R.drawable.circle_100_blue_gradient;
                    statusTextValue = R.string.trip_is_not_start;
                } else if ("SIGN_UP_OVER".equals(trip.getTripStatus())) {
                    if (!signUpTrips.contains(trip)) {
                        signUpTrips.add(trip);
                    }
                    statusTextValue = R.string.trip_is_not_start;
                    statusbgColor = R.drawable.circle_100_red_gradient;
                } else if ("FINISH".equals(trip.getTripStatus())) {
                    if (!finishedTrips.contains(trip)) {
                        finishedTrips.add(trip);
                    }
                    statusTextValue = R.string.trip_is_finish;
                }

                // Same future-start override and unknown-status fallback as the TRACE branch,
                // applied only to unfinished trips.
                if ((trip.getStartTime()).after(new Date())) {
                    if (!signUpTrips.contains(trip)) {
                        signUpTrips.add(trip);
                    }
                    statusTextValue = R.string.trip_is_not_start;
                    statusbgColor = R.drawable.circle_100_blue_gradient;
                } else {
                    if (statusTextValue == 0) {
                        if (!inProgressTrips.contains(trip)) {
                            inProgressTrips.add(trip);
                        }
                        statusTextValue = R.string.trip_is_in_progress;
                        statusbgColor = R.drawable.circle_100_red_gradient;
                    }
                }
            }
            if (statusText != null) {
                statusText.setText(statusTextValue);
                statusText.setBackgroundResource(statusbgColor);
            }
        }
    }


    /**
     * Returns null for a position past the end of tripList, and onBindViewHolder then skips
     * binding.
     */
    private Object getItem(int position) {
        if (tripList != null && tripList.size() > position) {
            return tripList.get(position);
        }
        return null;
    }

    /**
     * Position 0 delegates to the inherited no-argument resetData. Positions 1 to 3 replace
     * tripList's contents with the in-progress, sign-up or finished bucket in the order trips were
     * added, without sorting. Any other position changes nothing.
     */
    public void filterTrips(int position) {
        switch (position) {
            case 0: {
                resetData();
            }
            break;
            case 1: {
                tripList.clear();
                tripList.addAll(inProgressTrips);
                notifyDataSetChanged();
            }
            break;
            case 2: {
                tripList.clear();
                tripList.addAll(signUpTrips);
                notifyDataSetChanged();
            }
            break;
            case 3: {
                tripList.clear();
                tripList.addAll(finishedTrips);
                notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Sorts tripList in place: type 0 puts the latest lastPlayDate first, and type 1 the earliest.
     * Any other type only notifies. Every trip must have a non-null lastPlayDate.
     */
    public void sortTrips(int type) {
        switch (type) {
            case 0: {
                Collections.sort(tripList, new Comparator<TripBean>() {
                    @Override
                    public int compare(TripBean trip1, TripBean trip2) {
                        // 降序排列
                        return trip2.getLastPlayDate().compareTo(trip1.getLastPlayDate());
                    }
                });
            }
            break;
            case 1: {
                Collections.sort(tripList, new Comparator<TripBean>() {
                    @Override
                    public int compare(TripBean trip1, TripBean trip2) {
                        // 升序排列
                        return trip1.getLastPlayDate().compareTo(trip2.getLastPlayDate());
                    }
                });
            }
            break;
        }
        notifyDataSetChanged();
    }


    @Override
    public List<TripBean> getDataList() {
        // Lazily replaces a null list so callers always get a non-null list.
        if (tripList == null) {
            tripList = new ArrayList<>();
        }
        return tripList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;

        TripBean trip = (TripBean) getItem(position);
        if (trip == null) {
            return;
        }
        // The cover image loads through CommonUtil, using the status view's context.
        CommonUtil.showOneRadioImage(holder.statusText.getContext(), holder.coverImage, trip.getCoverImg());

        // The listener is replaced on each bind and captures this row's trip, so a recycled row
        // reports its current trip.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tripSelectListener != null) {
                    tripSelectListener.onTripSelect(trip);
                }
            }
        });
        holder.titleText.setText(trip.getTitle());
        // The last play date is shown in "yyyy-MM-dd HH:mm" form via DateUtils.
        holder.timeText.setText(DateUtils.ConverDateToStringGMT(trip.getLastPlayDate(), "yyyy-MM-dd HH:mm"));
        // Binding can add trips to the buckets as well, in addition to what the resetData pass
        // added.
        updateStatusView(trip, holder.statusText);

        // The spacer shows only on the last row. Example: with 5 items, only position 4 shows
        // holderView.
        if (position == getItemCount() - 1) {
            holder.holderView.setVisibility(View.VISIBLE);
        } else {
            holder.holderView.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_trip_item_small, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void resetData(List<TripBean> data) {
        super.resetData(data);
        tripList.clear();
        inProgressTrips.clear();
        signUpTrips.clear();
        finishedTrips.clear();

        // No copy is made: the adapter keeps the caller's list and later mutates it.
        tripList = data;
        for (TripBean trip : data
        ) {
            updateStatusView(trip, null);
        }
        // mHasMore is set to false on every reset.
        mHasMore = false;
        // sortTrips also calls notifyDataSetChanged, so no separate refresh is needed after a
        // reset.
        sortTrips(0);
    }

    /**
     * Caches the views of one fragment_trip_item_small row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView coverImage;
        public final TextView titleText;
        public final TextView timeText;
        public final TextView statusText;
        /**
         * Spacer view, package-private, whose visibility onBindViewHolder sets for the last row.
         */
        final View holderView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            coverImage = (ImageView) view.findViewById(R.id.cover_image);
            titleText = (TextView) view.findViewById(R.id.title);
            timeText = (TextView) view.findViewById(R.id.time);
            statusText = (TextView) view.findViewById(R.id.status);
            holderView = view.findViewById(R.id.holder);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
