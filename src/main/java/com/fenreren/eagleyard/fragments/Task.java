/*
 * Shows the driver's pending tasks and lets the driver complete them. onCreateView builds a Volley
 * query for activity rows filtered on the saved driver code and on stmvcode 65. jsonrequest turns
 * each returned element into an Anime and rebuilds the RecyclerView adapter over lstAnime, and a
 * swipe clears the list and reloads it. The floating button reads the selection string that
 * RecyclerViewAdapterTasks.MyViewHolder keeps in a static field, sends it through moveTaskMy2All,
 * reloads once that finishes and starts the two pending-count tasks. onDestroy clears the static
 * selection and stops the shared request queue.
 */
package com.fenreren.eagleyard.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.fenreren.eagleyard.R;
import com.fenreren.eagleyard.activity.AlertDialogHelper;
import com.fenreren.eagleyard.activity.Anime;
import com.fenreren.eagleyard.activity.NewJson.countAllPendingTasks;
import com.fenreren.eagleyard.activity.NewJson.countMyPendingTasks;
import com.fenreren.eagleyard.activity.NewJson.moveTaskMy2All;
import com.fenreren.eagleyard.activity.listviewTasks;
import com.fenreren.eagleyard.adapter.RecyclerViewAdapterTasks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task extends Fragment implements AlertDialogHelper.AlertDialogListener{
    private OnFragmentInteractionListener mListener;

    private RecyclerView recyclerView;
    private List<Anime> lstAnime;
    /**
     * Empty until onCreateView builds it; every jsonrequest call reuses the same address.
     */
    private String JSON_URL = "";
    FloatingActionButton fab;
    AlertDialogHelper alertDialogHelper;
    RecyclerViewAdapterTasks myadapter;
    /**
     * Working copy of the static selection string, cleaned before it is sent.
     */
    private String lselectedTasks;
    private JsonArrayRequest request;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;
    Context context;
    public static Fragment newInstance() {
        return  null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_tasks, container, false);
        // This activity context is later handed to AlertDialogHelper, moveTaskMy2All and both
        // count tasks.
        context = getActivity();
        fab = view.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                // fab completes the selected tasks
                lselectedTasks = RecyclerViewAdapterTasks.MyViewHolder.seletedTasks;
                if (lselectedTasks != null){
                    if (!lselectedTasks.isEmpty()){
                        // Both markers are stripped wherever they occur; a value such as
                        // "null#12,#15," becomes "12,15," here and "12,15" once the last character
                        // is cut below, while a string made only of markers ends up empty and gets
                        // the prompt.
                        lselectedTasks = lselectedTasks.replace("null","");
                        lselectedTasks = lselectedTasks.replace("#","");
                    }
                }
                // A null selection and one left empty after stripping both lead to the same
                // prompt.
                if(lselectedTasks!=null){
                    if(lselectedTasks.isEmpty()){
                        Toast.makeText(getActivity(),"Please select any task to complete.", Toast.LENGTH_SHORT).show();
                    }else{
                        // Drops the final character of the cleaned string, which is non-empty at
                        // this point.
                        lselectedTasks = lselectedTasks.substring(0, lselectedTasks.length() - 1);
                        // The sent codes are no longer selected, so a later press doesn't send
                        // them again.
                        RecyclerViewAdapterTasks.MyViewHolder.seletedTasks = "";
                        SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        new moveTaskMy2All(preferences, context, lselectedTasks) {
                            // The list is reloaded once the portal has moved the tasks.
                            @Override
                            protected void onPostExecute(String answer) {
                                // The portal may answer after the fragment has left its activity,
                                // and the reload needs both getActivity and the views.
                                if (isAdded()) {
                                    // Emptied on screen at once; the response refills it.
                                    lstAnime.clear();
                                    setuprecyclerview(lstAnime);

                                    jsonrequest();
                                }
                            }
                        }.execute();
                        // Shown right away, before moveTaskMy2All has finished.
                        Toast.makeText(getActivity(),"Selected Tasks has been removed from your tasks", Toast.LENGTH_SHORT).show();

                        // The two count tasks start at once, not after the move completes.
                        getPendDone();
                    }
                }else {
                    Toast.makeText(getActivity(),"Please select any task to complete.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alertDialogHelper =new AlertDialogHelper(context);

        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // The spinner cycles through black and then the accent colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorblack,R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared first so the screen empties before the new response arrives.
                lstAnime.clear();
                setuprecyclerview(lstAnime);
                jsonrequest();
                // The spinner is held for a fixed 3000 ms and then hidden, whether or not the
                // response has come back.
                swipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },3000);
            }
        });

        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String cmpyCode = prefs.getString("spccode", null);
        String drvrcode = prefs.getString("spdcode", null);
        // Built once per view: the driver code fills fv1 and the second filter fixes stmvcode at
        // 65, and a missing preference is concatenated as the text "null".
        JSON_URL = "https://www.fleetportal.example/api/json/select/?c=" + cmpyCode + "&t=activity&f=1,1,0,0,1,0,0,0,0,1,0,1,1,1,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,1,1&i=y&ft1=1&fc1=oxactivity.drvrcode&fv1="
                + drvrcode + "&ft2=1&fc2=oxactivity.stmvcode&fv2=65";
        // Publishes the company code in a static field of listviewTasks.
        listviewTasks.gcmpyCode = cmpyCode;
        // Created before the first load; the listeners above only read it when fired, by which
        // time it exists.
        lstAnime = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rv1);


        jsonrequest();
        return view;
    }
    /**
     * Each array element becomes one Anime. An element missing a key or with a malformed date is
     * logged and skipped, and the rest still show. A failed request leaves the list unchanged and
     * says so.
     */
    private void jsonrequest() {
        request = new JsonArrayRequest(JSON_URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each response replaces the list, so overlapping reloads don't repeat entries.
                lstAnime.clear();
                for (int i = 0; i<response.length();i++){
                    try {
                        JSONObject json = response.getJSONObject(i);
                        Anime anime = new Anime();

                        anime.setName(json.getString("typename"));
                        // With an empty movename the line reads "Position:  A", otherwise
                        // "Position:  A to B", where A is the dockname and B the movename.
                        if (json.getString("movename").length()==0){
                            anime.setPlocation1("Position:  "+json.getString("dockname"));
                        }else{
                            anime.setPlocation1("Position:  "+json.getString("dockname")+" to "+json.getString("movename"));
                        }
                        anime.setClocation1("Trailer No:  "+json.getString("trlrname"));
                        // Every item starts unselected, as "0".
                        anime.setIsSelected("0");
                        anime.setAcvtcode(json.getString("acvtcode"));
                        anime.setCompanyname("Carrier:  "+json.getString("trsptitle"));
                        // The prtycode value is stored unchanged as the item's star flag.
                        anime.setIsStar(json.getString("prtycode"));

                        // Built for each item; a millisecond count of 0 prints as "12/31 - 07:00
                        // PM", the New York time of that instant.
                        SimpleDateFormat formateDate = new SimpleDateFormat("MM/dd - hh:mm aa");

                        String dateTimeString = json.getString("acvtdate").replace("/Date(", "");
                        dateTimeString = dateTimeString.replace(")/", "");
                        // A malformed date throws NumberFormatException, which skips the item too.
                        Date d1 = new Date(Long.parseLong(dateTimeString));
                        formateDate.setTimeZone(TimeZone.getTimeZone("America/New_York"));

                        anime.setTime1(formateDate.format(d1));
                        lstAnime.add(anime);
                    }catch (JSONException | NumberFormatException e){
                        e.printStackTrace();
                    }
                }
                // A fresh adapter is set once after the loop, and an empty array leaves an empty
                // list on screen.
                setuprecyclerview(lstAnime);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response may arrive after the fragment has detached, when getActivity
                // returns null.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // One request queue serves every load of this fragment; onDestroy stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        // add returns at once, and the listeners run later on the main thread.
        requestQueue.add(request);
    }
    private void setuprecyclerview(List<Anime> lstAnime) {

        // Builds a fresh adapter and layout manager on every call, over the list instance passed
        // in rather than through the myadapter field, so a clear followed by this call empties the
        // screen.
        RecyclerViewAdapterTasks myadapter = new RecyclerViewAdapterTasks(getActivity(), recyclerView, lstAnime);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // Tells the RecyclerView that changes to its items don't change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(myadapter);
    }

    /**
     * The three AlertDialogHelper callbacks have empty bodies, so dialog buttons trigger nothing
     * in this fragment.
     */
    @Override
    public void onNegativeClick(int position) {

    }

    @Override
    public void onNeutralClick(int position) {

    }

    @Override
    public void onPositiveClick(int position) {

    }
    /**
     * Forwards a Uri to the host, and does nothing after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof changepass.OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the activity outlives the attachment.
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static selection outlives this fragment, so it is reset here; otherwise a later Task
        // would start with the codes chosen now.
        lselectedTasks = "";
        RecyclerViewAdapterTasks.MyViewHolder.seletedTasks = "";
        // Stops the queue's dispatchers, so queued requests are not processed further once the
        // fragment is gone.
        if (requestQueue != null) requestQueue.stop();
    }
    /**
     * Starts countMyPendingTasks and then countAllPendingTasks, each with its own preferences
     * handle and editor on "MyPrefs" and with the activity context.
     */
    private void getPendDone(){
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        new countMyPendingTasks(sharedPrefs, editor, context).execute();
        //Get All Tasks count
        SharedPreferences sharedPrefs2 = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        new countAllPendingTasks(sharedPrefs2, editor2, context).execute();
    }
}
