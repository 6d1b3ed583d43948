/*
 * Shows the signed-in driver's profile, fetched from the remote portal. onCreateView binds the
 * views and reads the company code, driver code and company path saved under "MyPrefs". It builds
 * a select query for the driver table and a photo address from them, and passes both to loadJSON.
 * loadJSON hides the content behind a non-cancellable progress dialog and enqueues one Retrofit
 * call; a usable response fills the fields from the first record and reveals the content, while
 * any failure only dismisses the dialog. Tapping a row shows a Snackbar naming a field, and the
 * hosting context must implement OnFragmentInteractionListener.
 */
package com.fenreren.eagleyard.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.eagleyard.R;
import com.fenreren.eagleyard.RetrofitProfile.AndroidVersion;
import com.fenreren.eagleyard.RetrofitProfile.DataAdapter;
import com.fenreren.eagleyard.RetrofitProfile.JSONResponse;
import com.fenreren.eagleyard.RetrofitProfile.RequestInterface;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Profile extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private CircleImageView image;
    TextView t1, t2, t3, t4, t5, t6, t7, t8;
    LinearLayout l1, l2, l3, l4, l5, l6, l7, linear;
    private LinearLayout linearhide;
    private DataAdapter adapter;
    private ArrayList<AndroidVersion> data;
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    Context context;
    public Profile() {
        // Required empty public constructor
    }
    /**
     * The arguments go into a Bundle through setArguments rather than into fields, because the
     * framework keeps arguments when it recreates the fragment with the empty constructor.
     */
    public static Profile newInstance(String param1, String param2) {
        Profile fragment = new Profile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the plain constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // linearhide wraps the content that loadJSON hides before the request and reveals after a
        // successful response.
        linearhide = view.findViewById(R.id.linearhide);
        l1 = view.findViewById(R.id.ll1);
        l2 = view.findViewById(R.id.ll2);
        l3 = view.findViewById(R.id.ll3);
        l4 = view.findViewById(R.id.ll4);
        l5 = view.findViewById(R.id.ll5);
        l6 = view.findViewById(R.id.ll6);
        l7 = view.findViewById(R.id.ll7);

        t1 = view.findViewById(R .id.tp);
        t2 = view.findViewById(R.id.tp1);
        t3 = view.findViewById(R.id.tp2);
        t4 = view.findViewById(R.id.tp3);
        t5 = view.findViewById(R.id.tp4);
        t6 = view.findViewById(R.id.tp5);
        t7 = view.findViewById(R.id.tp6);
        t8 = view.findViewById(R.id.tp7);
        image = view.findViewById(R.id.Image);
        linear = view.findViewById(R.id.linear);


        // All three values are read with a null default, and Java string concatenation turns a
        // missing one into the text "null" inside the addresses below.
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String cmpyCode = prefs.getString("spccode", null);
        String spdcode = prefs.getString("spdcode", null);
        String spcpath = prefs.getString("spcpath", null);
        // The driver code is appended at the call below, right after fv1=, so the query filters
        // the driver table on drvrcode.
        final String url = "https://www.fleetportal.example/api/json/select/?c=" + cmpyCode+ "&t=driver&f=0,0,0,0,0,1,0,0,1,1,1,1,1,1,0,0,0,0,0,0,0,0,0,0,1,0,0&ft1=1&fc1=drvrcode&fv1=";
        // The photo is fetched apart from the record, under the company path, as "f" followed by
        // the driver code with a .jpg extension.
        final String imageUrl = "https://www.fleetportal.example/data/company/"+spcpath+"/driver/f"+spdcode+".jpg";
        // The request starts as soon as the views are bound; its callbacks only touch views that
        // were already found above.
        loadJSON(url+spdcode,imageUrl);

        // Each of the seven rows gets the same kind of listener: a long Snackbar anchored on the
        // linear layout, with a magenta background, whose text names one field.
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(linear, "Your Mobile No.", Snackbar.LENGTH_LONG);
                View sb = snackbar.getView();
                sb.setBackgroundColor(Color.MAGENTA);
                snackbar.show();
            }
        });
        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(linear, "Your Phone No.", Snackbar.LENGTH_LONG);
                View sb = snackbar.getView();
                sb.setBackgroundColor(Color.MAGENTA);
                snackbar.show();
            }
        });
        l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(linear, "Your E-mail", Snackbar.LENGTH_LONG);
                View sb = snackbar.getView();
                sb.setBackgroundColor(Color.MAGENTA);
                snackbar.show();
            }
        });
        l4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(linear, "Your Address", Snackbar.LENGTH_LONG);
                View sb = snackbar.getView();
                sb.setBackgroundColor(Color.MAGENTA);
                snackbar.show();
            }
        });
        l5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(linear, "Your Blood Group", Snackbar.LENGTH_LONG);
                View sb = snackbar.getView();
                sb.setBackgroundColor(Color.MAGENTA);
                snackbar.show();
            }
        });
        l6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(linear, "Your Birthday", Snackbar.LENGTH_LONG);
                View sb = snackbar.getView();
                sb.setBackgroundColor(Color.MAGENTA);
                snackbar.show();
            }
        });
        l7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(linear, "Your Anniversary", Snackbar.LENGTH_LONG);
                View sb = snackbar.getView();
                sb.setBackgroundColor(Color.MAGENTA);
                snackbar.show();
            }
        });


        return view;
    }
    private void loadJSON(final String url, final String imageurl) {

        // Hidden before the request goes out so that half-filled fields never show; only the
        // success path makes it visible again, and INVISIBLE keeps its space in the layout.
        linearhide.setVisibility(View.INVISIBLE);
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Loading");
        // Not cancellable, so the user waits until onResponse or onFailure dismisses it.
        pd.setCancelable(false);
        pd.show();
        // The whole query address, ending in the driver code, is supplied as the base URL, and
        // getJSON is then called with an empty argument.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        Call<JSONResponse> call = request.getJSON("");
        // enqueue runs the call off the main thread and delivers both callbacks back on it, so the
        // views can be set directly inside them.
        call.enqueue(new Callback<JSONResponse>() {
            @Override
            public void onResponse(Call<JSONResponse> call, Response<JSONResponse> response) {

                // Only the first record is used. An unsuccessful HTTP status (no body) or an empty
                // array is a failure.
                JSONResponse jsonResponse = response.body();
                if (jsonResponse == null || jsonResponse.getAndroid() == null || jsonResponse.getAndroid().length == 0) {
                    // Calling onFailure directly reuses its dismissal, logging and toast; the
                    // message carries the status, for example "No profile (HTTP 404)".
                    onFailure(call, new IOException("No profile (HTTP " + response.code() + ")"));
                    return;
                }
                // Copied into an ArrayList held in the data field; every read below uses index 0.
                data = new ArrayList<>(Arrays.asList(jsonResponse.getAndroid()));

                    // Picasso shows the ic_man drawable while the photo at imageurl loads into the
                    // circular view.
                    Picasso.get().load(imageurl).placeholder(R.drawable.ic_man).into(image);
                    t1.setText(data.get(0).getDrvrname());
                    t2.setText(data.get(0).getDrvrmobile());
                    t3.setText(data.get(0).getDrvrphone());
                    t4.setText(data.get(0).getDrvremail());
                    t5.setText(data.get(0).getDrvraddress());
                    t6.setText(data.get(0).getBgrpname());

                    // The pattern dd-MM-yyyy puts the day first for both the birthday and the
                    // anniversary.
                    SimpleDateFormat formateDate = new SimpleDateFormat("dd-MM-yyyy");

                    // dates arrive as "/Date(<millis>)/"
                    String dateTimeString = data.get(0).getDrvrdob().replace("/Date(","");
                    // The value must be exactly this wrapper around a decimal millisecond count
                    // for parseLong to succeed.
                    dateTimeString = dateTimeString.replace(")/","");
                    Date d1 = new Date(Long.parseLong(dateTimeString));
                    // The zone is fixed rather than taken from the device, so the printed day is
                    // the same on every phone; a millisecond count of 0, for example, formats as
                    // 31-12-1969, because that instant is 7 p.m. of the previous evening in New
                    // York.
                    formateDate.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                    String dob = formateDate.format(d1);

                // A date that formats to 01-01-2000 is shown as an empty field rather than as that
                // date.
                if (dob.equals("01-01-2000")){
                    t7.setText("");
                } else {
                    t7.setText(dob);
                }

                // The anniversary goes through the same unwrapping and reuses formateDate with its
                // zone already set.
                String dateTimeString1 = data.get(0).getDrvrdoa().replace("/Date(","");
                dateTimeString1 = dateTimeString1.replace(")/","");
                Date d2 = new Date(Long.parseLong(dateTimeString1));
                String doa1 = formateDate.format(d2);

                if (doa1.equals("01-01-2000")){
                    t8.setText("");
                } else {
                    t8.setText(doa1);
                }
                // Dismissed only after every field has been set, and the content is revealed right
                // after.
                pd.dismiss();
                linearhide.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(Call<JSONResponse> call, Throwable t) {
                pd.dismiss();
                // String.valueOf keeps the log call working when the throwable carries no message,
                // logging "null" instead.
                Log.d("Error", String.valueOf(t.getMessage()));
                // On failure the content stays hidden; only the dialog is dismissed, and the
                // error is shown while the fragment is attached.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Connection Error", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Forwards a Uri to the host's listener, and does nothing once the fragment has detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once with a RuntimeException when the host does not implement the callback
        // interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after it detaches.
        mListener = null;
    }

    /**
     * Callback the hosting activity implements to receive the Uris passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
