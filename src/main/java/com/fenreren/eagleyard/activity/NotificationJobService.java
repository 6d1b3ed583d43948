/*
 * Polls a remote message number in the background and, when it is new, fetches the message text
 * and posts it as a notification. onStartJob starts a worker thread that repeats rounds: it reads
 * the company path and driver code from MyPrefs, fetches the number into preferences, and compares
 * it with the stored old number. Only on a new number does it fetch the text and compare it with
 * the stored old text. A new text is notified and then saved as the old number and old text, so
 * later rounds skip it. The fetch tasks and this class share data only through MyPrefs keys, and
 * onStopJob sets a flag that the loop reads after each round.
 */
package com.fenreren.eagleyard.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.fenreren.eagleyard.R;
import com.fenreren.eagleyard.activity.NewJson.getNewMessage;
import com.fenreren.eagleyard.activity.NewJson.readTextFile;

import java.util.concurrent.ExecutionException;

public class NotificationJobService extends JobService {
    Context context;

    /**
     * Every notification uses this one channel id: sendNotification creates the channel under it
     * and builds the notification for it, so both places must keep the same value.
     */
    private static final String CHANNELID1  = "CHANNEL_1";
    private static final String CHANNELNAME1 = "Driver Notification";
    /**
     * Preferences file read by every getter below and written by the fetch tasks through the
     * editors passed to them.
     */
    private static final String PREF = "MyPrefs";
    /**
     * The new keys hold the latest fetched number and text. The old keys hold what was last
     * notified, and only save_NewMsgNo_ClearNewMsg_addOldMsg writes them.
     */
    private static final String prefNewMessage="prefnewmsg";
    private static final String prefOldMessage="prefoldmsg";
    private static final String prefNewMsgNo="newmsgno";
    private static final String prefOldMsgNo="oldmsgno";

    private static final String TAG = "Mozart";
    /**
     * loopseconds is multiplied by 1000 for Thread.sleep, so each round pauses 60 000 ms.
     * looplimit caps a job at 60 rounds.
     */
    private static final int loopseconds = 60;
    private static final int looplimit = 60;

    //local code
    String lcpath, lccode, ldcode;
    /**
     * These fields carry one round's data between the steps of run. oldMsgToDisplay is not reset
     * each round because getOldMsgFromPref overwrites it before checkNewOldMsg reads it.
     */
    private String newMsgNo ="";
    private String oldMsgNo ="";
    private String newMsgToDisplay ="";
    private String oldMsgToDisplay ="";
    private boolean isMsgDisplay = false;
    /**
     * Set by onStopJob and read by the worker only after a round's work and before its sleep. A
     * stop that arrives during a sleep is noticed only at the end of the following round.
     */
    private boolean jobCencelled = false;
    /**
     * Used as the notification id and then incremented, so each message posts its own entry
     * instead of replacing the last one.
     */
    Integer notificationCounter=1;


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG,"Job Scheduling Started");
        Toast.makeText(this, "Scheduling Started...", Toast.LENGTH_SHORT).show();

        doBackgroundWork(params);
        // Returning true keeps the job active after this method returns, while the thread works,
        // until jobFinished is called.
        return true;
    }

    private void doBackgroundWork(final JobParameters params) {
        new Thread(new Runnable() { //Thread

            @Override
            public void run() {
                // Every round sleeps 60 s. A round with codes present also waits for the number
                // and then for the text to be fetched, so one job runs at least an hour.
                for(int k=0; k< looplimit; k++) {
                    // Clearing first means that a round with missing codes or an empty fetch
                    // cannot act on the previous round's number or text.
                    isMsgDisplay=false;
                    newMsgNo="";
                    oldMsgNo="";
                    newMsgToDisplay="";
                    Log.d(TAG,"Clear Values "+k);
                    // When the path or driver code is missing, the round does no fetching and goes
                    // straight to the cancel check and the sleep.
                    if(getCmpyCodeAndDriverCodeFromPref()) {
                        // The fetch stores the number under prefNewMsgNo, and ends before the number
                        // is read back on the next line.
                        saveNewMsgNoFromAPI();
                        getNewMsgNoFromPref();
                        getOldMsgNoFromPref();
                        checkMsgShowOrNot();

                        if(isMsgDisplay) {
                            // Runs only after the number check, because the text URL includes
                            // newMsgNo.
                            getNewMsgFromAPI();
                            getNewMsgFromPref();
                            getOldMsgFromPref();

                            if (checkNewOldMsg()) { //true means msg is not same
                                //show msg and save new msg no in old msg no
                                sendNotification("New Message",newMsgToDisplay,0);
                                Log.d(TAG,"Notification/New Message Sent");

                                // Saving the notified number as old makes checkMsgShowOrNot report
                                // no change next round until the remote number moves.
                                save_NewMsgNo_ClearNewMsg_addOldMsg();
                            }
                        }
                    }
                    if(jobCencelled) {
                        return;
                    }
                    try {
                        Thread.sleep(loopseconds *1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG,"Job Finish");
                // false means the finished job is not rescheduled.
                jobFinished(params, false);
            }
        }).start(); // Thread
    }


    /**
     * Returns true only for a non-empty text that differs from the stored old text. For example,
     * new "Gate 4" with old "" gives true, new equal to old gives false, and an empty new text
     * gives false whatever old holds.
     */
    private boolean checkNewOldMsg() {
        if(newMsgToDisplay != null && !newMsgToDisplay.isEmpty()){
            if(oldMsgToDisplay== null || oldMsgToDisplay.isEmpty()) {
                Log.d(TAG,"Old Msg is Empty or Null");
                return true; //old msg is empty i.e. first msg
            }
            if(!newMsgToDisplay.equals(oldMsgToDisplay)){
                Log.d(TAG,"Finally, Yes Show Message");
                return true;
            }else {
                Log.d(TAG,"New and Old Msg are Same");
                return false;
            }
        }else {
            Log.d(TAG,"New Msg is Empty or Null");
            return false;
        }
    }

    /**
     * The task stores its answer under prefNewMessage through editor1. The query uses lccode and
     * newMsgNo, and lccode is not checked for emptiness before use.
     */
    void getNewMsgFromAPI(){
        Log.d(TAG,"Call Get New Msg");
        SharedPreferences pref1 = getSharedPreferences(PREF,MODE_PRIVATE);
        SharedPreferences.Editor editor1 = pref1.edit();
        waitfor(new getNewMessage(editor1, prefNewMessage,"https://www.dispatchportal.example/api/json/select/chat.aspx?c="+lccode+"&dc="+newMsgNo).execute());
        Log.d(TAG,"Waited for the New Msg");
    }

    /**
     * Returns true only when spcpath and spdcode are both non-empty. spccode is loaded but not
     * required.
     */
    private boolean getCmpyCodeAndDriverCodeFromPref() {
        SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
        lccode = pref.getString("spccode","");
        ldcode = pref.getString("spdcode","");
        lcpath = pref.getString("spcpath","");

        Log.d(TAG,"Cmpy Code:"+lccode);
        Log.d(TAG,"Driver Code:"+ldcode);
        Log.d(TAG,"Cmpy Path:"+lcpath);

        if(lcpath ==null || lcpath.isEmpty()) {
            isMsgDisplay = false;
            return false;
        }
        if(ldcode == null  || ldcode.isEmpty()){
            isMsgDisplay = false;
            return false;
        }

        return true;
    }

    /**
     * Sets isMsgDisplay from the numbers alone. For example, new "17" with old "16" gives true,
     * new "17" with old "" gives true (first run), new "17" with old "17" gives false, and an
     * empty new number gives false.
     */
    private void checkMsgShowOrNot() {
        if(newMsgNo!=null && !newMsgNo.isEmpty()) {
            if (oldMsgNo != null && !oldMsgNo.isEmpty()) {
                if (newMsgNo.equals(oldMsgNo)) {
                    isMsgDisplay = false;
                    Log.d(TAG,"New and Old Msg No is Same");
                } else {
                    isMsgDisplay = true; //old and new msgno are different
                    Log.d(TAG,"Yes Show New Msg");
                }
            } else {
                isMsgDisplay = true; // old msgno is empty i.e. first time run
                Log.d(TAG,"Old Msg No is Empty or Null");
            }
        }else {
            isMsgDisplay = false;
            Log.d(TAG,"New Msg No is Empty or Null");
        }
    }


    /**
     * Waits until the fetch has stored its answer, however long it takes. An interrupt ends the
     * wait early without notice.
     */
    void waitfor(AsyncTask<Void, Void, String> fetch) {
        try {
            fetch.get();
        } catch (InterruptedException | ExecutionException e){}
    }


    /**
     * Clearing prefNewMessage means that if the next text fetch stores nothing, getNewMsgFromPref
     * reads "" and checkNewOldMsg returns false, instead of seeing this text again.
     */
    void save_NewMsgNo_ClearNewMsg_addOldMsg() {
        //finally save new msg no in old msg no

            SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(prefOldMsgNo, newMsgNo);
            editor.putString(prefNewMessage,"");
            editor.putString(prefOldMessage,newMsgToDisplay);
            // apply updates the in-memory preferences at once, so the next round's reads see these
            // values even before they reach disk.
            editor.apply();
            Log.d(TAG,"New Msg No save in Old Msg No:");
            Log.d(TAG,"Clear New Msg Pref Value");
            Log.d(TAG,"Save New Msg in Old Msg Pref Value");
    }






    private void saveNewMsgNoFromAPI() {
                Log.d(TAG,"Call Get New Msg No:");
                SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                // The URL is built from lcpath and ldcode, which getCmpyCodeAndDriverCodeFromPref
                // has just checked for non-empty values.
                waitfor(new readTextFile(editor, prefNewMsgNo,"https://www.dispatchportal.example/data/company/"+lcpath+"/xml/"+ldcode+".txt").execute());
                Log.d(TAG,"Waited for the New Msg No");


    }

    private void getNewMsgNoFromPref() {
        SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
        newMsgNo = pref.getString(prefNewMsgNo,"");
        Log.d(TAG,"New Msg No:"+newMsgNo);
    }

    private void getOldMsgNoFromPref() {
        SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
        oldMsgNo = pref.getString(prefOldMsgNo,"");
        Log.d(TAG,"Old Msg No:"+oldMsgNo);
    }

    void getNewMsgFromPref(){
        SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
        newMsgToDisplay = pref.getString(prefNewMessage,"");
        Log.d(TAG,"New Message:"+newMsgToDisplay);
    }

    void getOldMsgFromPref(){
        SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
        oldMsgToDisplay = pref.getString(prefOldMessage,"");
        Log.d(TAG,"Old Message:"+oldMsgToDisplay);
    }




    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG,"Job cancelled before completion");
        jobCencelled =true;
        // true asks the scheduler to reschedule the job after this stop.
        return true;
    }




    /**
     * A timeoutinseconds of 0 means no timeout and no badge flag, and the only caller passes 0.
     */
    void sendNotification(String title, String message, int timeoutinseconds) {//Prepare Notification and sent notification

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every notification. Creating a channel with an id that already exists does
            // not make a second channel.
            makeNotificationChannel(CHANNELID1, CHANNELNAME1, NotificationManager.IMPORTANCE_DEFAULT,timeoutinseconds );
        }


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNELID1)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setNumber(3)
        ;


        // For example, 30 becomes setTimeoutAfter(30000).
        if (timeoutinseconds != 0) { //setTimeoutAfter takes ms
            mBuilder.setTimeoutAfter(timeoutinseconds * 1000);
        }


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationCounter, mBuilder.build());
        notificationCounter++;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    void makeNotificationChannel(String CHANNEL_ID, String CHANNEL_NAME, int importance,int timeoutinseconds) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        // The badge flag follows the same nonzero-timeout rule as setTimeoutAfter in
        // sendNotification.
        if (timeoutinseconds != 0) {
            channel.setShowBadge(true);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

    }
}
