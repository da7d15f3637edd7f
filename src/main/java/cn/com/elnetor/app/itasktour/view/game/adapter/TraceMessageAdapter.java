/*
 * Shows TraceMessageBean entries, one TextView per row with the time above the message. addData
 * and removeData change the list passed to the constructor in place and then notify the
 * RecyclerView, so the list and the adapter must stay in step.
 */
package cn.com.elnetor.app.itasktour.view.game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TraceMessageBean;

import java.util.List;

public class TraceMessageAdapter  extends RecyclerView.Adapter<TraceMessageAdapter.MyViewHolder> {


    private Context context;
    private List<TraceMessageBean> list;

    public TraceMessageAdapter(Context context, List<TraceMessageBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // The list must not be null here.
        return list.size();
    }

    /**
     * index must be between 0 and size; notifyItemInserted updates only the new row.
     */
    public void addData(int index, TraceMessageBean data){
        list.add(index,data);
        notifyItemInserted(index);
    }

    public void removeData(int index) {
        list.remove(index);
        notifyItemRemoved(index);
        // After the single-row removal notice, this also rebinds every remaining row.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        TraceMessageBean bean = list.get(position);
        // The newline puts the time and the message on two lines within the one TextView.
        holder.tv.setText(bean.getTime() + "\n" + bean.getMsg());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_trace_message, parent, false));
    }


    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.content);
        }
    }

}
