package com.fenreren.eagleyard.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The portal calls that run off the main thread, each an AsyncTask started with execute(). What a
 * later reader needs is stored with the editor in doInBackground; a screen is filled on the main
 * thread.
 */
public class NewJson {
    private static final String TAG = "NewJson";
    private static final String PORTAL = "https://www.fleetportal.example/api/json/";
    private static final String MASK = "&f=1,1,0,0,1,0,0,0,0,1,0,1,1,1,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,1,1";

    /** The company's activities of one column value, e.g. a driver's, as a bare JSON array. */
    static String activities(String cmpyCode, String column, String value) {
        return PORTAL + "select/?c=" + cmpyCode + "&t=activity" + MASK + "&i=y&ft1=1&fc1=oxactivity." + column
                + "&fv1=" + value;
    }

    /** The driver's pending activities (stmvcode 65); the pool is driver 2. */
    static String pendingTasks(String cmpyCode, String drvrcode) {
        return activities(cmpyCode, "drvrcode", drvrcode) + "&ft2=1&fc2=oxactivity.stmvcode&fv2=65";
    }

    /** Sets column on the company's rows of table whose filter column is one of the listed values. */
    static String update(SharedPreferences prefs, String table, String column, String value, String filter,
                         String values) {
        return PORTAL + "update/?c=" + prefs.getString("spccode", null) + "&t=" + table + "&uc=" + column
                + "&uv=" + value + "&fc1=" + filter + "&fv1=" + values;
    }

    static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** GETs its URL in the background; use() reads the answer there. */
    static class Fetch extends AsyncTask<Void, Void, String> {
        private final String url;

        Fetch(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String body = read(url);
                use(body);
                return body;
            } catch (IOException | JSONException e) {
                Log.e(TAG, url, e);
                return null;
            }
        }

        void use(String body) throws JSONException {
        }
    }

    /** Stores what value() makes of the URL's answer under key: by default the trimmed text. */
    static class Store extends Fetch {
        private final SharedPreferences.Editor editor;
        private final String key;

        Store(SharedPreferences.Editor editor, String key, String url) {
            super(url);
            this.editor = editor;
            this.key = key;
        }

        @Override
        void use(String body) throws JSONException {
            editor.putString(key, value(body)).apply();
        }

        String value(String body) throws JSONException {
            return body.trim();
        }
    }

    /** Stores the number of rows the URL answers. */
    static class Count extends Store {
        Count(SharedPreferences.Editor editor, String key, String url) {
            super(editor, key, url);
        }

        @Override
        String value(String body) throws JSONException {
            return String.valueOf(new JSONArray(body).length());
        }
    }

    public static class countMyPendingTasks extends Count {
        public countMyPendingTasks(SharedPreferences prefs, SharedPreferences.Editor editor, Context context) {
            super(editor, "mypending", pendingTasks(prefs.getString("spccode", null), prefs.getString("spdcode", null)));
        }
    }

    public static class countAllPendingTasks extends Count {
        public countAllPendingTasks(SharedPreferences prefs, SharedPreferences.Editor editor, Context context) {
            super(editor, "allpending", pendingTasks(prefs.getString("spccode", null), "2"));
        }
    }

    /** Fills a task screen's type, task and location with the activity's row. */
    static class Detail extends Fetch {
        private final TextView type, task, location;

        Detail(String cmpyCode, String acvtCode, TextView type, TextView task, TextView location) {
            super(activities(cmpyCode, "acvtcode", acvtCode));
            this.type = type;
            this.task = task;
            this.location = location;
        }

        @Override
        protected void onPostExecute(String body) {
            if (body == null) {
                return;
            }
            try {
                JSONObject json = new JSONArray(body).getJSONObject(0);
                type.setText(json.getString("typename"));
                task.setText("Trailer No: " + json.getString("trlrname"));
                String move = json.getString("movename");
                location.setText("Position: " + json.getString("dockname") + (move.isEmpty() ? "" : " to " + move));
            } catch (JSONException e) {
                Log.e(TAG, "no task", e);
            }
        }
    }

    public static class listPendingTasks extends Detail {
        public listPendingTasks() {
            super(listviewTasks.gcmpyCode, listviewTasks.gacvtCode, listviewTasks.typeid, listviewTasks.taskid,
                    listviewTasks.locationid);
        }
    }

    public static class listDoneTasks extends Detail {
        public listDoneTasks() {
            super(listviewHistory.gcmpyCode, listviewHistory.gacvtCode, listviewHistory.typeid, listviewHistory.taskid,
                    listviewHistory.locationid);
        }
    }

    /** Marks the activity done (stmvcode 66). */
    public static class submitTaskDone extends Fetch {
        public submitTaskDone(SharedPreferences prefs, SharedPreferences.Editor editor, Context context, String acvtcode) {
            super(update(prefs, "activity", "stmvcode", "66", "acvtcode", acvtcode));
        }
    }

    /** Gives the listed activities, e.g. "12,40", back to the pool (driver 2). */
    public static class moveTaskMy2All extends Fetch {
        public moveTaskMy2All(SharedPreferences prefs, Context context, String acvtcodes) {
            super(update(prefs, "activity", "drvrcode", "2", "acvtcode", acvtcodes));
        }
    }

    /** Gives the listed activities to the signed-in driver. */
    public static class moveTaskAll2My extends Fetch {
        public moveTaskAll2My(SharedPreferences prefs, Context context, String acvtcodes) {
            super(update(prefs, "activity", "drvrcode", prefs.getString("spdcode", null), "acvtcode", acvtcodes));
        }
    }

    /** Sends the driver's status, "90" or "91". */
    public static class changeDriverStatus extends Fetch {
        public changeDriverStatus(SharedPreferences prefs, SharedPreferences.Editor editor, Context context, String status) {
            super(update(prefs, "driver", "drvrstatus", status, "drvrcode", prefs.getString("spdcode", null)));
        }
    }

    /** Stores the trimmed text the URL answers under key. */
    public static class readTextFile extends Store {
        public readTextFile(SharedPreferences.Editor editor, String key, String url) {
            super(editor, key, url);
        }
    }

    /** Stores the text (chatmsg) of the first message the URL answers under key. */
    public static class getNewMessage extends Store {
        public getNewMessage(SharedPreferences.Editor editor, String key, String url) {
            super(editor, key, url);
        }

        @Override
        String value(String body) throws JSONException {
            return new JSONArray(body).getJSONObject(0).getString("chatmsg");
        }
    }
}
