/*
 * Supplies a RecyclerView with three footer cards, each a title and an icon. Clicking a card
 * replaces the fragment in the R.id.navi container with Task, History or chatWebView. Cards are
 * inflated from R.layout.cardview with the adapter's context and bound by position, and the click
 * handler picks the fragment from the holder's adapter position. Every switch goes on the back
 * stack, so Back returns to the previous fragment.
 */
package com.fenreren.eagleyard.activity;

import android.content.Context;
import android.support.transition.Slide;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenreren.eagleyard.R;
import com.fenreren.eagleyard.fragments.History;
import com.fenreren.eagleyard.fragments.Task;
import com.fenreren.eagleyard.fragments.chatWebView;

public class dashboardFooterMenus extends RecyclerView.Adapter<dashboardFooterMenus.ViewHolder> {
    Context context1;
    /**
     * titles, pics and the click switch are matched by position: 0 is Task, 1 is History, 2 is
     * chatWebView. getItemCount uses titles.length, so pics needs at least as many entries, and
     * reordering must change all three.
     */
    public String titles[] = { "My Tasks","All Tasks", "Inbox"};

    int[] pics = { R.drawable.task, R.drawable.history, R.drawable.email128};



    /**
     * context1 is used to inflate the cards, and that inflater context becomes the context cast to
     * AppCompatActivity on click.
     */
    public dashboardFooterMenus(Context context1)
    {
        this.context1=context1;
    }

    @Override
    // To inflate the view and return the ViewHolder from the taken view.
    public dashboardFooterMenus.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView adds the item view itself.
        View v= LayoutInflater.from(context1).inflate(R.layout.cardview,viewGroup,false);
        return new dashboardFooterMenus.ViewHolder(v);
    }

    @Override
    //Assign values to views created in the viewholder.
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        // pos indexes both arrays, so pics needs an entry for every index below titles.length.
        viewHolder.textView.setText(titles[pos]);
        viewHolder.icon.setImageResource(pics[pos]);

    }


    @Override
    // The size of the data
    public int getItemCount() {
        return titles.length;
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        int pos;
        public TextView textView;
        ImageView icon;

        Context context;

        /**
         * Sets only context and leaves textView, icon and the click listener unset.
         * onCreateViewHolder uses the one-argument constructor instead.
         */
        public ViewHolder(View itemView, Context context1) {
            super(itemView);
            context=context1;
        }


        //In the constructor we find the views defined in the UI
        public ViewHolder(final View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textview1);
            icon=itemView.findViewById(R.id.image1);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // getAdapterPosition gives -1 when the holder is no longer bound to a
                    // position, and -1 matches no case, so the click does nothing.
                    int pos = getAdapterPosition();
                    // The cast requires the adapter to be built with an AppCompatActivity, because
                    // that is the context the item view was inflated with.
                    AppCompatActivity activity = (AppCompatActivity) v.getContext();
                    Task tasklist;
                    History dfhistory;
                    chatWebView inbox;

                    switch(pos) {

                        case 0:
                            //Added Task list
                            tasklist= new Task();
                            // The new fragment slides in toward the right edge and slides out to
                            // the left when replaced.
                            tasklist.setEnterTransition(new Slide(Gravity.RIGHT));
                            tasklist.setExitTransition(new Slide(Gravity.LEFT));
                            // replace removes whatever fragment is in R.id.navi, and
                            // addToBackStack(null) lets Back undo the switch.
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.navi,tasklist).addToBackStack(null).commit();
                            break;

                        case 1:
                            //Added History list
                            dfhistory= new History();
                            dfhistory.setEnterTransition(new Slide(Gravity.RIGHT));
                            dfhistory.setExitTransition(new Slide(Gravity.LEFT));
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.navi,dfhistory).addToBackStack(null).commit();
                            break;

                        case 2:
                            //added inbox
                            inbox= new chatWebView();
                            inbox.setEnterTransition(new Slide(Gravity.RIGHT));
                            inbox.setExitTransition(new Slide(Gravity.LEFT));
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.navi,inbox).addToBackStack(null).commit();
                            break;

                    }
                }
            });
        }

        }




}
