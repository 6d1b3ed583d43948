/*
 * Shows the history list of activity records for the saved company and passes the ones the driver
 * selects to moveTaskAll2My. onCreateView wires the add button and pull-to-refresh, builds the
 * query URL from the "spccode" preference and starts the first load. jsonrequest fetches a JSON
 * array through Volley, turns each element into an Anime and hands the list to setuprecyclerview,
 * which installs a new adapter. The selection lives in the adapter's static seletedTasks string,
 * so the button handler reads and clears it there, and onDestroy clears it too. After a move, the
 * list reloads, and getPendDone starts both pending-count tasks.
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
import com.fenreren.eagleyard.activity.NewJson.moveTaskAll2My;
import com.fenreren.eagleyard.activity.listviewHistory;
import com.fenreren.eagleyard.adapter.RecyclerViewAdapterHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link History.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class History extends Fragment {

    Context context;
    FloatingActionButton fab;

    private OnFragmentInteractionListener mListener;

    /**
     * Created by the first jsonrequest from the activity and reused by later loads; onDestroy
     * stops it.
     */
    private RequestQueue requestQueue;
    private JsonArrayRequest request;
    /**
     * One list object for the fragment's lifetime; every adapter receives this same instance, so
     * clearing it empties whichever adapter is installed.
     */
    private List<Anime> lstAnime;
    private RecyclerView recyclerView;
    private RecyclerView rvnew;
    AlertDialogHelper alertDialogHelper;
    private String JSON_URL ;
    /**
     * Holds the comma-separated codes derived from the adapter's string while the button handler
     * runs.
     */
    private String lselectedTasks;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        context = getActivity();



        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: selecting codes 12 and 15 gives "null#12#,#15#,"; removing "null" and "#"
                // leaves "12,15,", and the substring below drops the final comma to give "12,15".
                // Selecting 12 and then deselecting it leaves "null", which strips to "" and takes
                // the empty branch.
                lselectedTasks = RecyclerViewAdapterHistory.MyViewHolder.seletedTasks;
                if (lselectedTasks != null && !lselectedTasks.isEmpty()) {
                    lselectedTasks = lselectedTasks.replace("null", "");
                    lselectedTasks = lselectedTasks.replace("#", "");
                }

                // The string stays null until the first selection or reset, so that case gets the
                // same prompt as an empty selection.
                if (lselectedTasks != null) {
                    if (lselectedTasks.isEmpty()) {
                        Toast.makeText(getActivity(), "Please select any task to add.", Toast.LENGTH_SHORT).show();
                    } else {
                        //removing comma

                        lselectedTasks = lselectedTasks.substring(0, lselectedTasks.length() - 1);
                        // The sent codes are no longer selected, so a later press doesn't send
                        // them again.
                        RecyclerViewAdapterHistory.MyViewHolder.seletedTasks = "";

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        // onPostExecute runs when moveTaskAll2My finishes; the isAdded check skips
                        // the reload if the fragment has been detached by then, when getActivity
                        // would return null.
                        new moveTaskAll2My(sharedPreferences,context,lselectedTasks) {
                            @Override
                            protected void onPostExecute(String answer) {
                                if (isAdded()) {
                                    // Once the portal has moved the tasks, the list is emptied and
                                    // refilled when the new response arrives. That response builds a
                                    // fresh adapter, which also ends multi-select mode.
                                    lstAnime.clear();
                                    setuprecyclerview(lstAnime);
                                    jsonrequest();
                                }
                            }
                        }.execute();

                        // These run as soon as execute is called, not when the task completes, so
                        // the toast and the count refresh don't wait for the move.
                        Toast.makeText(getActivity(), "Selected Tasks has been added from your tasks", Toast.LENGTH_SHORT).show();
                        History.this.getPendDone();

                    }
                } else {
                    Toast.makeText(getActivity(), "Please select any task to add.", Toast.LENGTH_SHORT).show();
                }

            }

        });


        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorblack, R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and installing an empty adapter at once blanks the screen and
                // ends multi-select mode before the new response arrives.
                lstAnime.clear();
                setuprecyclerview(lstAnime);
                jsonrequest();

                // The spinner is shown for a fixed 3000 ms and then hidden by the handler, whether
                // or not the response has come back.
                swipeRefreshLayout.setRefreshing(true); //Starts the refresh thing
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);

                    }
                },3000);
            }
        });



        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The saved company code goes into the c parameter of the query URL and into
        // listviewHistory's static gcmpyCode.
        String companycode = prefs.getString("spccode", null);

        JSON_URL = "https://www.trailerdesk.example/api/json/select/?c=" + companycode + //spccode
                "&t=activity&f=1,1,0,0,1,0,0,0,0,1,0,1,1,1,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,1,1&i=y&ft1=1&fc1=oxactivity.drvrcode&fv1=2&ft2=1&fc2=oxactivity.stmvcode&fv2=65";

        // Shares the company code through listviewHistory's static field, the same way the adapter
        // shares the activity code.
        listviewHistory.gcmpyCode = companycode; //compcode


        lstAnime = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rv1);

        // First load; no adapter is installed until its response reaches setuprecyclerview.
        jsonrequest();


        return view;
    }

    /**
     * Every call uses the fragment's one RequestQueue, which onDestroy stops, and replaces the
     * adapter once the whole array is parsed.
     */
    private void jsonrequest() {
        request = new JsonArrayRequest(JSON_URL, new Response.Listener<JSONArray>() {


            @Override
            public void onResponse(JSONArray response) {
                JSONObject jsonObject = null;
                // Each response replaces the list, so overlapping reloads don't repeat entries.
                lstAnime.clear();


                for (int i = 0; i < response.length(); i++) {

                    try {
                        // A JSONException, such as a missing key, or a malformed date drops only
                        // this element. The loop goes on with the rest.
                        jsonObject = response.getJSONObject(i);
                        Anime anime = new Anime();


                        anime.setName(jsonObject.getString("typename"));

                        // With dockname "D4" and movename "D9" the line reads "Position:  D4 to
                        // D9"; an empty movename leaves just "Position:  D4".
                        if(jsonObject.getString("movename").length() == 0){
                            anime.setPlocation1("Position:  " + jsonObject.getString("dockname"));
                        }else
                        anime.setPlocation1("Position:  " + jsonObject.getString("dockname") + " to " + jsonObject.getString("movename"));

                        anime.setClocation1("Trailer No:  " + jsonObject.getString("trlrname"));
                        // Every parsed item starts unselected, so the adapter binds it in the
                        // white colour.
                        anime.setIsSelected("0");
                        anime.setAcvtcode(jsonObject.getString("acvtcode"));   // id
                        anime.setCompanyname("Carrier:  " + jsonObject.getString("trsptitle"));

                        SimpleDateFormat outputFmt = new SimpleDateFormat("MM/dd - hh:mm aa");
                        // acvtdate arrives wrapped as "/Date(ms)/"; removing the wrapper leaves
                        // the epoch milliseconds, e.g. "/Date(1500)/" gives 1500, which is then
                        // formatted in New York time as month/day and a 12-hour clock. Any other
                        // text left over makes Long.parseLong fail, and the catch below skips the
                        // element.
                        String datenew = jsonObject.getString("acvtdate").replace("/Date(", "").replace(")/", "");

                        Date dateNew = new Date(Long.parseLong(datenew));
                        outputFmt.setTimeZone(TimeZone.getTimeZone("America/New_York"));

                        anime.setTime1(outputFmt.format(dateNew));

                        anime.setIsStar(jsonObject.getString("prtycode"));

                        lstAnime.add(anime);

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
                // A new adapter is installed on every response, which resets multi-select mode; it
                // wraps the same lstAnime object.
                setuprecyclerview(lstAnime);
            }

        }, new Response.ErrorListener() {
            // The list keeps whatever it held, after a refresh or the add button an empty list,
            // and the driver is told.
            @Override
            public void onErrorResponse(VolleyError error) {
                // isAdded guards getActivity, which returns null once the fragment is detached.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The queue is built lazily so that every later load goes through the same one.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);

    }


    /**
     * Each call builds a new adapter and layout manager around the given list; setHasFixedSize
     * tells the RecyclerView that changes to its items don't change its own size.
     */
    private void setuprecyclerview(List<Anime> lstAnime) {
        RecyclerViewAdapterHistory myadapter = new RecyclerViewAdapterHistory(getActivity(), lstAnime);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(myadapter);
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null between onDetach and the next onAttach, so a press in that window does
        // nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that doesn't implement the listener makes attachment fail with a
        // RuntimeException naming that host.
        if (context instanceof History.OnFragmentInteractionListener) {
            mListener = (History.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static selection string outlives this fragment, so it is emptied here to keep one
        // instance's codes out of the next instance's add request.
        lselectedTasks = "";
        RecyclerViewAdapterHistory.MyViewHolder.seletedTasks = "";
        // Stops the Volley queue's dispatchers when the fragment is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Starts countMyPendingTasks and countAllPendingTasks, each with the "MyPrefs" preferences, an
     * editor on them and the context, and waits for neither.
     */
    private void getPendDone() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        new countMyPendingTasks(sharedPreferences, editor,context).execute();
        SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        new countAllPendingTasks(sharedPreferences2, editor2,context).execute();
    }

    public static Fragment newInstance() {
        return null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
