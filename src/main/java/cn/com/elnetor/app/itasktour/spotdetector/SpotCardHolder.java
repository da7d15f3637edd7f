/*
 * Caches the four child views of one list row (name text, distance text, delete icon and adjust
 * button) so an adapter can bind each row without repeating findViewById; the fields are public so
 * the adapter can reach them directly.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;

public class SpotCardHolder extends RecyclerView.ViewHolder {

    public TextView pointName;
    public TextView distance;
    public ImageView deleteIv;
    public Button adjustPoint;

    public SpotCardHolder(@NonNull View itemView) {
        super(itemView);
        pointName = itemView.findViewById(R.id.pointName);
        distance = itemView.findViewById(R.id.distance);
        deleteIv = itemView.findViewById(R.id.deleteIv);
        adjustPoint = itemView.findViewById(R.id.adjustPoint);
    }
}
