/*
 * Lists task activities as cards and supports picking several of them at once. Each holder gets
 * its tap and long-press listeners when it is created. Each bind copies the Anime's fields onto
 * the card and colours it from the stored isSelected flag. Until the first long press, a tap opens
 * listviewTasks for that card's activity code; after it, taps select and deselect. The selected
 * codes build up in the static MyViewHolder.seletedTasks as a run of "#code#," entries, a string
 * separate from the one kept by the history adapter's own holder class.
 */
package com.fenreren.eagleyard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.fenreren.eagleyard.R;
import com.fenreren.eagleyard.activity.Anime;
import com.fenreren.eagleyard.activity.listviewTasks;

import java.util.List;

public class RecyclerViewAdapterTasks extends RecyclerView.Adapter<RecyclerViewAdapterTasks.MyViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, so later changes to the caller's list show up here, and the selection
     * handlers store their "0"/"1" flag directly on these items.
     */
    private List<Anime> mData;
    RequestOptions option;
    /**
     * Starts false for every new adapter and becomes true on the first long press; no code in this
     * class turns it off again.
     */
    private boolean isMultiSelected = false;

    RecyclerViewAdapterTasks myadapter;

    public RecyclerViewAdapterTasks(Context mContext, RecyclerView recyclerView, List<Anime> mData) {
        this.mContext = mContext;
        this.mData = mData;

        //Request option for Glide
        option = new RequestOptions().fitCenter().placeholder(R.drawable.loading_shape).error(R.drawable.loading_shape);

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        final MyViewHolder viewHolder;

        view = LayoutInflater.from(mContext).inflate(R.layout.cardview1taskjson, parent, false );
        viewHolder = new MyViewHolder(view);

        // One listener per holder, created before any bind, so it resolves the current item
        // through getAdapterPosition each time it fires rather than keeping a position.
        viewHolder.view_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (isMultiSelected) {

                    // tv_isselected holds the row's selection flag as text, "1" for selected and
                    // "0" for not.
                    if (viewHolder.tv_isselected.getText().toString().contains("1")) {
                        viewHolder.tv_isselected.setText("0");
                        mData.get(viewHolder.getAdapterPosition()).setIsSelected("0");
                        viewHolder.view_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                        // An empty code still toggles the colour and flag but contributes nothing.
                        // Removal deletes each "#code#," entry for this code, so "#7#,#9#," with
                        // code 7 becomes "#9#,".
                        if(!viewHolder.tv_activitycode.getText().toString().isEmpty())
                            viewHolder.seletedTasks = viewHolder.seletedTasks.replace( "#"+ viewHolder.tv_activitycode.getText().toString()+ "#,", "");
                    } else {
                        viewHolder.tv_isselected.setText("1");
                        mData.get(viewHolder.getAdapterPosition()).setIsSelected("1");
                        viewHolder.view_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.SelectedTask));
                        // If the static string has never been assigned, concatenation turns null
                        // into the text "null", giving for example "null#7#," on the first
                        // selection.
                        if(!viewHolder.tv_activitycode.getText().toString().isEmpty())
                            viewHolder.seletedTasks = viewHolder.seletedTasks + "#" + viewHolder.tv_activitycode.getText().toString() + "#,";
                    }


                }
                else
                {
                    // The activity code is handed over in listviewTasks' static gacvtCode, written
                    // immediately before startActivity, not in the intent.
                    Intent intent = new Intent(mContext, listviewTasks.class);
                    listviewTasks.gacvtCode = mData.get(viewHolder.getAdapterPosition()).getAcvtcode();  //acvtcode

                    mContext.startActivity(intent);
                }

            }
        });

        viewHolder.view_container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The long press marks the card selected even if it already was, and from then on
                // this adapter's taps toggle rather than navigate.
                viewHolder.tv_isselected.setText("1");
                mData.get(viewHolder.getAdapterPosition()).setIsSelected("1");
                viewHolder.view_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.SelectedTask));
                if(!viewHolder.tv_activitycode.getText().toString().isEmpty())
                    viewHolder.seletedTasks = viewHolder.seletedTasks + "#" + viewHolder.tv_activitycode.getText().toString() + "#,";
                isMultiSelected = true;

                // Returning true marks the long press as handled, which keeps the tap listener
                // from also firing for it.
                return true;
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        holder.tv_name.setText(mData.get(position).getName());
        holder.tv_clocation.setText(mData.get(position).getClocation1());
        holder.tv_plocation.setText(mData.get(position).getPlocation1());
        holder.tv_timedate.setText(mData.get(position).getTime1());
        holder.tv_activitycode.setText(mData.get(position).getAcvtcode());
        // Every bind resets the flag text and the colour from the model's isSelected value, which
        // the taps keep.
        holder.tv_isselected.setText(mData.get(position).getIsSelected());
        holder.view_container.setBackgroundColor(ContextCompat.getColor(mContext,
                "1".equals(mData.get(position).getIsSelected()) ? R.color.SelectedTask : R.color.colorWhite));

        holder.tv_companyname.setText(mData.get(position).getCompanyname());//companyname
        // The prtycode text becomes the visibility argument as is, so only View constants such as
        // 0 (VISIBLE) or 8 (GONE) make sense; non-numeric text throws NumberFormatException during
        // the bind.
        holder.img_star.setVisibility(Integer.parseInt(mData.get(position).getIsStar()));


    }


    @Override
    public int getItemCount() {
        // The size comes from the shared list each time it is asked, so clearing the list
        // elsewhere changes the count at once.
        return mData.size();
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_plocation;
        TextView tv_clocation;
        TextView tv_timedate;
        CardView view_container;
        TextView tv_activitycode;  //acvtcode
        /**
         * Static, therefore shared by all holders and all instances of this adapter class and kept
         * across adapter replacements; its initial value is null.
         */
        public static String seletedTasks ;
        TextView tv_isselected;  //selection state ("0" / "1")
        ImageView img_thumbnail;
        ImageView img_video;
        TextView tv_companyname;

        ImageView img_star; //red star

        /**
         * Resolves the card's views once, so binding only has to set their content.
         */
        public MyViewHolder(@NonNull View view) {
            super(view);

            tv_name = view.findViewById(R.id.name);
            tv_plocation = view.findViewById(R.id.ptext) ;
            tv_clocation = view.findViewById(R.id.ctext);
            tv_timedate = view.findViewById(R.id.texttimedate);

            view_container = view.findViewById(R.id.cardview1);
            tv_activitycode = view.findViewById(R.id.ACVTCODE);

            tv_isselected = view.findViewById(R.id.isSelected);
            tv_companyname = view.findViewById(R.id.companyname);

            img_star = view.findViewById(R.id.redstar);
        }
    }

}
