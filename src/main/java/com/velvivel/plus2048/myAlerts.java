package com.velvivel.plus2048;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Downloads the alert JSON and shows a notification for new alerts
public class myAlerts extends Activity {

    /* URL from which we download the JSONObject thus to be able to store in json_data string */
    private static String json_url =
        "http://alerts.example/game-alert";

    private static String  pkg_name= "com.velvivel.plus2048_alert";

    /** Id that the alert's notification is posted under. */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Cutoff compared with each alert's "date" field. Both are parsed with the same ddMMyyyy
     * pattern, so the digits are read as day, month, year.
     */
    private static Integer mdate=25122015;
    
    JSONArray msgArray = null;
    /**
     * The context is used for preferences, system services and the progress dialog, so every other
     * method depends on it.
     */
    public myAlerts(Context context) {
        mContext = context;
    }
    /**
     * Posts the alert under NOTIFICATION_ID, so cancelNotification(NOTIFICATION_ID) removes it. A tap
     * opens mUrl.
     */
    public void showNotification(String mMsgtitle,String mTitle,String mNote,String mUrl)
    {
        NotificationManager nMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.createNotificationChannel(
            new NotificationChannel(pkg_name, "Alerts", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent open = PendingIntent.getActivity(mContext, 0,
            new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)), PendingIntent.FLAG_IMMUTABLE);
        nMgr.notify(NOTIFICATION_ID, new Notification.Builder(mContext, pkg_name)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(mTitle)
            .setContentText(mNote)
            .setTicker(mMsgtitle)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build());
    }
    public void cancelNotification(int Id) {
        NotificationManager nMgr = (NotificationManager) mContext.getApplicationContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(Id);
    }
    /**
     * Returns the id of the last alert handled, or 0 when none is stored or the read fails.
     */
    public int GetNotificationViewed()
    {
        int id=0;
        SharedPreferences sharedPref = mContext.getSharedPreferences(pkg_name, Context.MODE_PRIVATE);
        try{
            id= sharedPref.getInt("alert", 0);
        }catch (Exception ex)
        {
            id=0;
        }
        return id;
    }
    /**
     * commit() writes synchronously. It is called from doInBackground, so it runs off the UI
     * thread.
     */
    public void setNotificationViewed(int Id)
    {
        SharedPreferences sharedPref = mContext.getSharedPreferences(pkg_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("alert", Id);
        editor.commit();
    }

    public Context mContext;

    /**
     * True only when an active network exists and is both connected and available. A missing
     * ConnectivityManager counts as offline.
     */
    public boolean isInternetConnected() {

        boolean connected = true;

        ConnectivityManager cm = (ConnectivityManager) mContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                if (!ni.isConnected())
                    connected = false;
                if (!ni.isAvailable())
                    connected = false;
            }
            if (ni == null)
                connected = false;
        }
        else
        {
            connected = false;
        }

        return connected;
    }

    /*
        Starts downloading the alert in the background
     */
    public void getValue(){
            // AsyncTask.execute must be called on the UI thread, because onPreExecute shows a
            // dialog.
            new GetNotification().execute();
    }

    // Reads the alert JSON from the url and shows the notification
    public class GetNotification extends AsyncTask<Void, Void, Void> {

        /*
            The internal download() method basically runs the http request with the specified
            json_url, and returns the response body as a string
         */
        private String
        download() {
            // Returns an empty string on a non-200 status or any I/O failure, so the caller's JSON
            // parse then throws.
            StringBuilder mSbuilder = new StringBuilder();
            HttpClient mHttpClient = new DefaultHttpClient();
            // the system property alerts.url, when set, points the download at another server
            HttpGet mHttpGet = new HttpGet(System.getProperty("alerts.url", json_url));

            try {
                // We send toward the url
                HttpResponse mRes = mHttpClient.execute(mHttpGet);

                StatusLine mSLine = mRes.getStatusLine();
                int statusCode = mSLine.getStatusCode();

                // Response was received successfully if we have 200 as _response
                if (statusCode == HttpStatus.SC_OK) {
                    // Get the HTTP Response Entity
                    HttpEntity mEntity = mRes.getEntity();

                    // get the response content from the InputStream
                    InputStream iStream = mEntity.getContent();

                    // we use this to read in from the InputStream
                    BufferedReader mReader = new BufferedReader(
                        new InputStreamReader(iStream));

                    String inputStr;
                    // if there's any straggling input, add it to our string until we have no input
                    // left
                    while ((inputStr = mReader.readLine()) != null) {
                        // readLine strips line breaks, so the lines are joined with no separator.
                        mSbuilder.append(inputStr);
                    }
                    mReader.close();
                }

            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mHttpClient.getConnectionManager().shutdown();
            return mSbuilder.toString();
        }

        // This is where we do our Background work when we create the thread.
        @Override
        protected Void doInBackground(Void... params) {
            // id of the last alert already handled
            // Read before the download, so only an alert with a higher id than the stored one can
            // be shown.
            int id=GetNotificationViewed();

            String mTempResponse = download();
            try {
                JSONObject mJsonObject = new JSONObject(mTempResponse);

                msgArray = mJsonObject.getJSONArray("alert");
                JSONObject msgIden = msgArray.getJSONObject(0);//only the first element is used

                int _id = msgIden.getInt("id");
                String _msgtitle = msgIden.getString("msgtitle");
                String _title = msgIden.getString("title");
                String _note = msgIden.getString("note");
                String _url = msgIden.getString("url");
                Integer _datend=msgIden.getInt("date");

                SimpleDateFormat originalFormat = new SimpleDateFormat("ddMMyyyy");
                Date date = originalFormat.parse(String.format("%08d", _datend));
                Date mdate2=originalFormat.parse(mdate.toString());


                // Shown only when the id is newer and the alert date is on or after mdate.
                if(_id>id) {

                    if(  date.after(mdate2) || date.equals(mdate2)   )
                      showNotification(_msgtitle,_title,_note,_url);
                }
                // Stored whenever parsing succeeds, even when the date check suppressed it, so the
                // same alert is not shown on a later run.
                setNotificationViewed(_id);



            // catch any JSON implementation error
            } catch (JSONException e) {
                // A missing key or malformed body ends here or in the empty catches below, leaving
                // the stored id unchanged.
                e.printStackTrace();

            }
            catch (ParseException e)
            {
            }
            catch (RuntimeException e)
            {
            }
            return null;
        }

        // Shows a loading dialog before the download starts
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mDialog is a field of the outer class, so the timer task and onPostExecute close the
            // same dialog.
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Loading...");
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();

            // Timer dismisses the dialog after 11 milliseconds
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                // Timer runs this on its own thread. The isShowing check keeps this task and
                // onPostExecute from both dismissing the dialog.
                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    timer.cancel();
                }
            }, 11);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog may already have been closed by the timer.
            if(mDialog !=null && mDialog.isShowing())
            {
                mDialog.dismiss();
            }
        }
    }
    // Loading dialog shown while the alert is downloaded
    private ProgressDialog mDialog;
}
