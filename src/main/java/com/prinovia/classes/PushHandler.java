/*
 * Handles push messages for the app. On registration it posts the device token and customer id to
 * the backend from a background task. On each message it copies bundle keys into a TableEvent; for
 * types 1 to 9 that event is broadcast inside the app as JSON, and type 1 also raises a system
 * notification that opens MainActivity. The Context of each message is kept in ctx, while the
 * broadcast and the notification both use App.getContext().
 */
package com.prinovia.classes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.model.TableEvent;
import com.prinovia.utils.CommonUtils;
import com.prinovia.utils.GatherWS;
import com.google.gson.Gson;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

import org.json.JSONException;
import org.json.JSONStringer;

public class PushHandler extends NotificationsHandler {
	  public static final int NOTIFICATION_ID = 1;
	  private NotificationManager mNotificationManager;
	  NotificationCompat.Builder builder;
	  Context ctx;
	  
	  @Override
	  public void onRegistered(Context context, final String gcmRegistrationId) {
	      // The superclass handler runs first, and then device registration starts in an AsyncTask
	      // so the POST request runs off the calling thread.
	      super.onRegistered(context, gcmRegistrationId);

	      new AsyncTask<Void, Void, Void>() {
	          @Override
	          protected Void doInBackground(Void... params) {
	              try {

	            	  // Any exception from registerDevice is caught here, so the log line below
	            	  // runs only when the call returns normally.
	            	  registerDevice(gcmRegistrationId,App.getCustomerId());
	            	  Log.d("xx", "Hub registered, got token");
	            }
	              catch(Exception e) {
	            	  
	              }
	              return null;
	          }
	      }.execute();

	  }

	  @Override
	    public void onReceive(Context context, Bundle bundle) {
	        ctx = context;
	        // A missing type becomes the empty string, which matches no case below.
	        String type = bundle.getString("type", "");

           // Only type values "1" to "9" are handled. Any other value, or no type, is ignored
           // without a broadcast.
           switch (type){
               case "1":case "2":case "3":case "4":case "5":case "6":case "7":case "8":case "9":
                   TableEvent eventInfo=new TableEvent();
                   eventInfo.setAlert(bundle.getString("alert"));
                   eventInfo.setCustomerid(bundle.getString("cid"));
                   eventInfo.setMerchantid(bundle.getString("mid"));
                   eventInfo.setResourceid(bundle.getString("rid"));
                   eventInfo.setHostid(bundle.getString("hid"));
                   eventInfo.setGuestid(bundle.getString("gic"));
                   eventInfo.setTableid(bundle.getString("tabid"));
                   eventInfo.setTicketid(bundle.getString("ticid"));
                   // Parsing type here cannot fail, because the case label has already matched a
                   // digit from 1 to 9.
                   eventInfo.setType(Integer.parseInt(bundle.getString("type")));
                   // The timestamp is set only when ts is present and non-empty, and it must then
                   // be a decimal long.
                   if(bundle.getString("ts")!=null && bundle.getString("ts").length()>0){
                       eventInfo.setTimestamp(Long.parseLong(bundle.getString("ts")));
                   }
                   // For example, type "1" shows a notification and then broadcasts, while type
                   // "5" only broadcasts.
                   if(type.equals("1")) {
                       sendNotification(eventInfo);
                   }
                   updateMainActivity(App.getContext(), eventInfo);
                   break;
           }
	    }

	    /**
	     * Sends action "table_data_event" with the event serialised by Gson under the extra
	     * "table_data". Receivers must use that action string and decode TableEvent from the JSON.
	     * The broadcast stays inside this app's package.
	     */
	    static void updateMainActivity(Context context,TableEvent tableInfo) {
	        Intent intent = new Intent("table_data_event");
			String json = new Gson().toJson(tableInfo);
	        intent.putExtra("table_data", json);
	        intent.setPackage(context.getPackageName());
	        context.sendBroadcast(intent);
	    }

	    /**
	     * Posts {"deviceid": token, "platform": "Android"} to serviceUrl plus
	     * customers/<customerid>/registerdevice; for example, customer 42 gives
	     * customers/42/registerdevice. If building the JSON fails, the stack trace is printed and
	     * no request is sent.
	     */
	    private void registerDevice(String devicetoken, String customerid)
		{

            try {
                JSONStringer reqParam= new JSONStringer()
                        .object()
                        .key("deviceid").value(devicetoken)
                        .key("platform").value("Android")
                        .endObject();
                GatherWS.sendPOSTRequest(App.serviceUrl+"customers/"+customerid+"/registerdevice",reqParam,"RegisterDevice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	private void sendNotification(TableEvent eventInfo) {
		// CLEAR_TOP brings an existing MainActivity to the top instead of stacking another one,
		// and PNCustomerID carries the event's customer id.
		Intent intent = new Intent(App.getContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("PNCustomerID",eventInfo.getCustomerid().toString());
		int requestId = MainActivity.OPENED_FROM_PUSH_NOTIFICATION;
		// FLAG_ONE_SHOT lets this PendingIntent be used once, and the request code comes from
		// MainActivity's push constant.
		PendingIntent contentIntent = PendingIntent.getActivity(App.getContext(), requestId, intent, PendingIntent.FLAG_ONE_SHOT);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(App.getContext(), "table")
						.setSmallIcon(R.drawable.ic_stat_ic_notification)
						.setContentTitle(CommonUtils.getApplicationName(App.getContext()))
						.setContentText(eventInfo.getAlert())
						.setAutoCancel(true)
						.setSound(alarmSound)
						.setContentIntent(contentIntent);
		NotificationManager mNotificationManager = (NotificationManager)App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 onward, the "table" channel must exist before notify is called, and its
		// id must match the one given to the builder; creating a channel that already exists is
		// allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mNotificationManager.createNotificationChannel(new NotificationChannel("table", CommonUtils.getApplicationName(App.getContext()), NotificationManager.IMPORTANCE_DEFAULT));
		// Every notification uses id 0, so a new alert replaces one still on screen instead of
		// adding another.
		mNotificationManager.notify(0, mBuilder.build());
	}
}
