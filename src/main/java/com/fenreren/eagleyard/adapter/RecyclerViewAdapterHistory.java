/*
 * Shows history activities as cards and lets the driver pick several of them by activity code.
 * onCreateViewHolder attaches each card's tap and long-press listeners once per holder.
 * onBindViewHolder fills the card from the Anime at its position and restores its colour from the
 * model's isSelected value. A long press turns on multi-select mode for this adapter instance;
 * after that, taps toggle selection, and before it a tap opens listviewHistory for that card's
 * activity. Chosen codes collect in the static MyViewHolder.seletedTasks string as "#code#,"
 * pieces, which the History fragment reads and clears when its button is pressed.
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
import com.fenreren.eagleyard.activity.listviewHistory;

import java.util.List;

public class RecyclerViewAdapterHistory extends RecyclerView.Adapter<RecyclerViewAdapterHistory.MyViewHolder> {

    private Context mContext;
    /**
     * The list is stored by reference, not copied, so the fragment's clear and refill change what
     * this adapter shows, and the tap handlers write isSelected straight into these same items.
     */
    private List<Anime> mData;
    RequestOptions option;
    /**
     * Only the first long press sets this, and nothing in this adapter sets it back; the fresh
     * adapter that History builds on every reload starts at false again.
     */
    private boolean isMultiSelected = false;

    public RecyclerViewAdapterHistory(Context mContext, List<Anime> mData) {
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

        view = LayoutInflater.from(mContext).inflate(R.layout.cardview1historyjson, parent, false);
        viewHolder = new MyViewHolder(view);

        // The listener is attached once per holder, so it reads the row's position from
        // getAdapterPosition at tap time rather than from a bound index; a recycled holder then
        // acts on the item it currently shows.
        viewHolder.view_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (isMultiSelected) {

                    // The hidden tv_isselected text is the row's selection flag: "1" means
                    // selected, "0" means not.
                    if (viewHolder.tv_isselected.getText().toString().contains("1")) {
                        viewHolder.tv_isselected.setText("0");
                        mData.get(viewHolder.getAdapterPosition()).setIsSelected("0");
                        viewHolder.view_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                        // A card with an empty code changes colour and flag but leaves the string
                        // alone. The replace removes every "#code#," piece for this code, e.g.
                        // "null#12#,#15#," with code 12 becomes "null#15#,".
                        if(!viewHolder.tv_activitycode.getText().toString().isEmpty())
                            viewHolder.seletedTasks = viewHolder.seletedTasks.replace( "#"+ viewHolder.tv_activitycode.getText().toString()+ "#,", "");
                    } else {
                        viewHolder.tv_isselected.setText("1");
                        mData.get(viewHolder.getAdapterPosition()).setIsSelected("1");
                        viewHolder.view_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.SelectedTask));
                        // While the static string is still null, Java string concatenation turns
                        // the first append into "null#12#,"; History strips that "null" text
                        // before using the codes.
                        if(!viewHolder.tv_activitycode.getText().toString().isEmpty())
                            viewHolder.seletedTasks = viewHolder.seletedTasks + "#" + viewHolder.tv_activitycode.getText().toString() + "#,";
                    }


                }
                else
                {
                    // The activity code reaches the detail screen through listviewHistory's static
                    // gacvtCode, set just before the activity starts, rather than as an intent
                    // extra.
                    Intent intent = new Intent(mContext, listviewHistory.class);
                    listviewHistory.gacvtCode = mData.get(viewHolder.getAdapterPosition()).getAcvtcode();  //acvtcode

                    mContext.startActivity(intent);
                }

            }
        });

        viewHolder.view_container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press selects and never toggles, then switches the adapter into
                // multi-select mode so that later taps toggle instead of opening the detail
                // screen.
                viewHolder.tv_isselected.setText("1");
                mData.get(viewHolder.getAdapterPosition()).setIsSelected("1");
                viewHolder.view_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.SelectedTask));

                if(!viewHolder.tv_activitycode.getText().toString().isEmpty())
                    viewHolder.seletedTasks = viewHolder.seletedTasks + "#" + viewHolder.tv_activitycode.getText().toString() + "#,";
                isMultiSelected = true;
                // Returning true consumes the press, so the card's click listener doesn't also run
                // for the same touch.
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
        // The model's isSelected value, which the taps keep, sets the flag text and the colour on
        // every bind.
        holder.tv_isselected.setText(mData.get(position).getIsSelected());
        holder.view_container.setBackgroundColor(ContextCompat.getColor(mContext,
                "1".equals(mData.get(position).getIsSelected()) ? R.color.SelectedTask : R.color.colorWhite));

        holder.tv_companyname.setText(mData.get(position).getCompanyname());//companyname
        // prtycode is parsed as an int and passed directly as the visibility value, so it has to
        // be a View constant such as 0 (VISIBLE) or 8 (GONE); text that isn't a number throws
        // NumberFormatException here.
        holder.img_star.setVisibility(Integer.parseInt(mData.get(position).getIsStar()));


    }


    @Override
    public int getItemCount() {
        // Reads the size of the shared list at call time, so items cleared or added by the
        // fragment count as soon as the list changes.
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
         * Static, so one string serves every holder and every instance of this adapter class and
         * outlives any single adapter; it starts null, and History sets it to "" after sending and
         * in onDestroy.
         */
        public static String seletedTasks ;
        TextView tv_isselected;  //selection state ("0" / "1")
        CardView view_container1;
        ImageView img_thumbnail;
        ImageView img_video;
        TextView tv_companyname;

        ImageView img_star; //red star

        /**
         * Views are looked up once per holder here, so each bind only sets text, colour and
         * visibility.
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
