/*
 * Turns an alarm broadcast into a status-bar notification. It reads a title, message and ID from
 * the intent extras, builds a notification that opens Fieldrunners2Activity when tapped and posts
 * it under that ID. Any failure along the way is caught and shown as a short toast instead.
 */
package com.tormelia.fieldrunners2.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tormelia.fieldrunners2.Fieldrunners2Activity;
import com.tormelia.fieldrunners2.R;

public class ScheduledNotificationReceiver extends BroadcastReceiver 
{

	/**
	 * The field is fetched again on every broadcast.
	 */
	NotificationManager notificationManager;
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        Log.i("Fieldrunners2", "Recieved Alarm");
         try 
        {
              notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

              // With no extras this is null, and the getString below throws into the catch block.
              Bundle extras = intent.getExtras();
              
              CharSequence msgTitle = extras.getString("msgTitle");
              CharSequence msgName= extras.getString("msgName");
              // A missing "ID" gives 0, and posting with an ID already in use replaces that
              // notification.
              int ID= extras.getInt("ID");

              // Request code 0 and flags 0 with the same target intent give one shared
              // PendingIntent for every notification.
              PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Fieldrunners2Activity.class), 0);

              //Instantiating the Notification class
              Notification notification = new Notification(R.drawable.icon, msgTitle, System.currentTimeMillis());

              //Adding the FLAG_AUTO_CANCEL to the notification
              //When the user clicks on the notification, it is automatically removed from the Taskbar
              notification.flags |= Notification.FLAG_AUTO_CANCEL;

              //Populating the Notification with details
              notification.setLatestEventInfo(context, msgTitle, msgName, contentIntent);
               
              //Notify the user
              notificationManager.notify(ID, notification);
              
        } 
        catch (Exception e) {
              // Catching every Exception keeps a malformed alarm intent from escaping onReceive.
              Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
              e.printStackTrace();
              
          }
    }

}
