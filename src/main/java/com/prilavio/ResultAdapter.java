/*
 * Shows ResultModel entries as rows in a RecyclerView. onCreateViewHolder inflates a result row
 * and caches its two text views in MyViewHolder, and onBindViewHolder fills them from the list
 * item at the given position and colours the row background. The list is shared with the caller,
 * so changes to it appear only after the adapter is notified.
 */
package com.prilavio;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.MyViewHolder> {
    private List<ResultModel> resultList;
    private Context mCon;

    /**
     * Keeps the caller's list itself, not a copy, as TimeAdapter does.
     */
    public ResultAdapter(List<ResultModel> resultList, Context mCon) {
        this.resultList = resultList;
        this.mCon = mCon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while the row
        // still gets the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.result, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ResultModel resultModel = resultList.get(position);
        holder.vTable.setText(resultModel.table);
        holder.vResult.setText(resultModel.result);
        // 0 is a date cell; result cells alternate by parity, so the grids come out checkered.
        int color;
        if (resultModel.colorSetter == 0) {
            color = R.color.dateCell;
        } else if (resultModel.colorSetter % 2 == 0) {
            color = R.color.resultEven;
        } else {
            color = R.color.resultOdd;
        }
        // ContextCompat turns the colour resource id into an actual colour value, because
        // setBackgroundColor expects a colour and not a resource id.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mCon, color));
    }


    @Override
    public int getItemCount() {
        return resultList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView vTable;
        protected TextView vResult;

        public MyViewHolder(View v) {
            super(v);
            // The views are looked up once per holder, so rebinding a recycled row skips the
            // search.
            this.vTable = v.findViewById(R.id.tvTable);
            this.vResult = v.findViewById(R.id.tvResult);
        }
    }
}
