/*
 * Android RecyclerView view holder that looks up six child views of one row once, in its
 * constructor. It exposes them as public fields so binding code can fill them each time the row is
 * reused, without repeated lookups.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;

public class PursuitHolder extends RecyclerView.ViewHolder {


    public ImageView avatar;
    public TextView name;
    public TextView oidTv;

    public ImageView status_icon;
    public TextView distanceOrInvisibility;
    public Button startTraceBtn;


    public PursuitHolder(@NonNull View itemView) {
        super(itemView);

        // findViewById returns null for an id absent from itemView's layout, so each field is null
        // if the row layout lacks that view.
        avatar = itemView.findViewById(R.id.avatar_icon);
        name = itemView.findViewById(R.id.name);
        oidTv = itemView.findViewById(R.id.oidTv);
        status_icon = itemView.findViewById(R.id.status_icon);
        distanceOrInvisibility = itemView.findViewById(R.id.distanceOrInvisibility);
        startTraceBtn = itemView.findViewById(R.id.startTraceBtn);
    }
}
