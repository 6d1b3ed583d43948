/*
 * Login screen that sends a user ID and password to a portal, reads the driver and company details
 * from the XML reply, and stores them in the MyPrefs preferences. When onCreate finds a stored
 * driver code and name it skips the form, starts two background pending-task counts and opens the
 * navigation screen at once. Otherwise the submit button runs checkUser, then checkPass, then
 * ProcessinBackground, whose parser writes the sp fields that onPostExecute passes to validate.
 * The same path ends in validate, which either saves the details and moves on or shows an error.
 */
package com.fenreren.eagleyard.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.transition.Slide;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.eagleyard.R;
import com.fenreren.eagleyard.activity.NewJson.countAllPendingTasks;
import com.fenreren.eagleyard.activity.NewJson.countMyPendingTasks;
import com.fenreren.eagleyard.fragments.forgot;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends AppCompatActivity implements forgot.OnFragmentInteractionListener {

    /**
     * Filled by the background parser and read afterwards on the UI thread; a tag missing from the
     * reply leaves its field at the value it already had, which is null on a first attempt.
     */
    String spdcode, spdname, spdmobile, spccode, spcname, spcpath;

    EditText editUName, editUPwd;

    Button btnSubmit;

    Context context;

    TextView textForgot;

    CheckBox checkRemember;

    String xmlurl;
    Boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        editUName = findViewById(R.id.editUserName);
        editUPwd = findViewById(R.id.editUserPwd);
        btnSubmit = findViewById(R.id.submitbtn);
        textForgot = findViewById(R.id.forgot);
        checkRemember = findViewById(R.id.checkBox1);

        // Swaps the forgot fragment into the main container and adds it to the back stack, so Back
        // returns to the form; the submit button is hidden because it stays on screen beneath the
        // fragment.
        textForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgot forgotfragment = new forgot();
                forgotfragment.setEnterTransition(new Slide(Gravity.RIGHT));
                forgotfragment.setExitTransition(new Slide(Gravity.LEFT));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main, forgotfragment).addToBackStack(null).commit();
                btnSubmit.setVisibility(View.INVISIBLE);
            }
        });

        // The choice is saved as the string "true" or "false" under rememberme, not as a boolean
        // preference.
        checkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences mPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("rememberme", "true");
                    editor.apply();
                } else {
                    SharedPreferences mPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("rememberme", "false");
                    editor.apply();
                }
            }
        });

        // Both the code and the name must be stored, matching validate, which writes them
        // together, so a half-filled store shows the form again; finish does not stop onCreate, so
        // the submit listener below is still set.
        SharedPreferences mShrdPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String shrdpref_dcode = mShrdPrefs.getString("spdcode", null);
        String shrdpref_dname = mShrdPrefs.getString("spdname", null);
        if (shrdpref_dcode != null && shrdpref_dname != null) {
            getPendDone();
            Intent intent = new Intent(MainActivity.this, navigation.class);
            startActivity(intent);
            finish();
        }


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUser();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A back stack entry means the forgot fragment is showing, so the hidden submit button is
        // restored before the fragment is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            btnSubmit.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
    }

    /**
     * The user ID is checked before the password, so at most one error shows at a time and the
     * request starts only when both fields are non-empty; spaces alone count as filled.
     */
    private void checkUser() {
        if (editUName.getText().toString().isEmpty()) {
            editUName.setError("Please fill User ID.");
            editUPwd.clearFocus();
            editUName.requestFocus();
            isLogin = false;
        } else {
            checkPass();
        }
    }

    private void checkPass() {
        if (editUPwd.getText().toString().isEmpty()) {
            editUPwd.setError("Please enter Password");
            editUName.clearFocus();
            editUPwd.requestFocus();
            isLogin = false;
        } else {
            isLogin = true;
            new ProcessinBackground().execute();
        }
    }

    /**
     * Turns any connection or read failure into a null return instead of an exception;
     * doInBackground turns that null back into an IOException naming the host.
     */
    public InputStream getInputStrean(URL url) {
        try {
            return url.openConnection().getInputStream();

        } catch (IOException E) {
            return null;
        }
    }

    /**
     * Runs the login request off the UI thread and returns the exception it caught, or null on
     * success, so onPostExecute can choose between the error message and validate.
     */
    public class ProcessinBackground extends AsyncTask<Integer, Integer, Exception> {
        /**
         * Created together with the task, which execute is called on from the UI thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        Exception exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Logging In");
            progressDialog.show();

        }


        @Override
        protected Exception doInBackground(Integer... integers) {
            InputStream in = null;
            try {
                // Both values are URL-encoded as UTF-8 so characters such as & or spaces stay
                // inside their parameter; a password a&b is sent as a%26b.
                xmlurl = "https://www.fleetportal.example/api/xml/driver/?u="
                        + URLEncoder.encode(editUName.getText().toString(), "UTF-8")
                        + "&v=" + URLEncoder.encode(editUPwd.getText().toString(), "UTF-8");
                URL url = new URL(xmlurl);


                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // With namespaces off, getName returns the tag exactly as written, which the
                // case-insensitive comparisons below rely on.
                factory.setNamespaceAware(false);
                XmlPullParser xmlPullParser = factory.newPullParser();
                in = getInputStrean(url);
                if (in == null) {
                    throw new IOException("The portal can't be reached: " + url.getHost());
                }
                xmlPullParser.setInput(in, "UTF-8");
                // Detail tags are read only between an item start tag and its end tag, so a dcode
                // elsewhere in the reply is ignored; if several items appear, the last one's
                // values win.
                boolean insideItem = false;
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xmlPullParser.getName().equalsIgnoreCase("item")) {
                            insideItem = true;
                        } else if (xmlPullParser.getName().equalsIgnoreCase("dcode")) {
                            if (insideItem) {
                                // nextText returns the element's text and leaves the parser on its
                                // end tag, so the next call moves past it.
                                spdcode = xmlPullParser.nextText();
                            }
                        } else if (xmlPullParser.getName().equalsIgnoreCase("dname")) {
                            if (insideItem) {
                                spdname = xmlPullParser.nextText();
                            }
                        } else if (xmlPullParser.getName().equalsIgnoreCase("dmobile")) {
                            if (insideItem) {
                                spdmobile = xmlPullParser.nextText();
                            }
                        } else if (xmlPullParser.getName().equalsIgnoreCase("ccode")) {
                            if (insideItem) {
                                spccode = xmlPullParser.nextText();
                            }
                        } else if (xmlPullParser.getName().equalsIgnoreCase("cname")) {
                            if (insideItem) {
                                spcname = xmlPullParser.nextText();
                            }
                        } else if (xmlPullParser.getName().equalsIgnoreCase("cpath")) {
                            if (insideItem) {
                                spcpath = xmlPullParser.nextText();
                            }
                        }

                    } else if (eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equalsIgnoreCase("item")) {
                        insideItem = false;
                    }

                    eventType = xmlPullParser.next();
                }


            } catch (MalformedURLException e) {
                // Each failure is kept and returned rather than rethrown; an unsupported encoding
                // is an IOException and lands in the last catch.
                exception = e;
            } catch (XmlPullParserException e) {
                exception = e;
            } catch (IOException e) {
                exception = e;
            } finally {
                try {
                    // A failure while closing is ignored, because parsing has already finished or
                    // failed by then.
                    if (in != null) in.close();
                } catch (IOException e) {
                }
            }
            return exception;

        }


        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            // A failed request or answer is told apart from wrong credentials.
            if (exception != null) {
                Toast.makeText(MainActivity.this, "Connection Error", Toast.LENGTH_SHORT).show();
            } else {
                // Runs only when nothing was thrown, so an empty or item-less reply reaches
                // validate with null fields and is shown as wrong credentials.
                validate(spdcode, spdname, spdmobile, spccode, spcname, spcpath);
            }
            // Dismissed after validate, which may already have started the next screen and
            // finished this one.
            progressDialog.dismiss();


        }
    }

    /**
     * Treats a missing dcode (null) and a dcode of "0" as a rejected login. For example, a reply
     * with dcode 0 shows the error, while dcode 17 saves all six values, starts the task counts
     * and opens navigation.
     */
    private void validate(String spdcode, String spdname, String spdmobile, String spccode, String spcname, String spcpath) {
        if (spdcode != null) {
            if (!spdcode.equals("0")) {
                SharedPreferences mPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("spdcode", spdcode);
                editor.putString("spdname", spdname);
                editor.putString("spdmobile", spdmobile);
                editor.putString("spccode", spccode);
                editor.putString("spcname", spcname);
                editor.putString("spcpath", spcpath);
                // apply updates the in-memory preferences at once and writes to disk later, so
                // getPendDone's tasks read the new values.
                editor.apply();
                getPendDone();
                Intent intent = new Intent(MainActivity.this, navigation.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(MainActivity.this, "Worng Credentials", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Worng Credentials", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts two NewJson tasks, one counting the user's own pending tasks and one counting all of
     * them, each with the shared preferences and its own editor; neither is awaited, so the caller
     * moves to navigation while they run.
     */
    private void getPendDone() {
        SharedPreferences mShrdPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edttr = getSharedPreferences("MyPrefs", MODE_PRIVATE)
                .edit();
        new countMyPendingTasks(mShrdPrefs, edttr, context).execute();

        SharedPreferences mShrdPrefs1 = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edttr1 = getSharedPreferences("MyPrefs", MODE_PRIVATE)
                .edit();
        new countAllPendingTasks(mShrdPrefs1, edttr1, context).execute();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
