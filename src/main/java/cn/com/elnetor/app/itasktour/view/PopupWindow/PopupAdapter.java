/*
 * Supplies a RecyclerView with a fixed fifteen rows, each inflated from popup_item, and passes a
 * tap on a row's choice_text view, with that row's position, to the listener registered through
 * setOnItemClickListener.
 */
package cn.com.elnetor.app.itasktour.view.PopupWindow;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

import java.util.List;

public class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> list;
    private MyOnclickListener myItemClickListener;

    public PopupAdapter(Context mContext) {
        this.mContext = mContext;

    }

    public void setOnItemClickListener(MyOnclickListener mOnItemClickLitener) {
        this.myItemClickListener = mOnItemClickLitener;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView choice_text;

        public MyViewHolder(View itemView) {
            super(itemView);
            choice_text = (TextView) itemView.findViewById(R.id.choice_text);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the parent
        // while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_item, parent, false);

        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // A fresh click listener is set on every bind because a recycled holder is bound again for
        // a new position; the null check drops taps until a listener is registered.
        holder.choice_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myItemClickListener != null) {
                    myItemClickListener.onItemClick(v, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is fixed, so positions reported to the listener always run from 0 to 14.
        return 15;
    }

    public interface MyOnclickListener {
        void onItemClick(View view, int position);
    }


}
