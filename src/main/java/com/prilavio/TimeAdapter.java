/*
 * Shows each TimeModel's time text as one row in a RecyclerView. The adapter keeps the list given
 * to its constructor as a reference, so that list's size and contents when rows are bound decide
 * what is shown.
 */
package com.prilavio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.MyViewHolder> {
    private List<TimeModel> timeList;

    public TimeAdapter(List<TimeModel> timeList) {
        this.timeList = timeList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, while the
        // parent still supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.time, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position runs from 0 to getItemCount() minus 1, so it indexes timeList directly.
        TimeModel timeModel = timeList.get(position);
        holder.vTime.setText(timeModel.time);
    }


    @Override
    public int getItemCount() {
        return timeList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        protected TextView vTime;

        public MyViewHolder(View v) {
            super(v);
            this.context = v.getContext();
            // The TextView is looked up once per holder, so later binds only set its text.
            this.vTime = v.findViewById(R.id.tvTime);
        }
    }
}
