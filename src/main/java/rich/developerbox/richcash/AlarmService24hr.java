/*
 * Grants the daily bonus when triggered. When the device is online, it asks the server to apply a
 * bonus of "2" along with the locally stored balance. On a success reply, it sets the
 * "daily_bonus" preference, stores the message and shows a notification. Being offline, a reply
 * without a body, or a failed call each schedules an AlarmReceiver24hr broadcast five minutes
 * later. Preferences are held in a field because the asynchronous callback reaches them later
 * through sendNotification.
 */
package rich.developerbox.richcash;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.ConnectionDetector;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.alarms.AlarmReceiver24hr;

public class AlarmService24hr extends IntentService {

	QuickstartPreferences quickstartPreferences;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	
	String user_id;
	
    public AlarmService24hr() {
        super("AlarmService24hr");
        }
    @Override
    public void onHandleIntent(Intent intent) 
    {
		quickstartPreferences = new QuickstartPreferences(this);
    	cd = new ConnectionDetector(getApplicationContext());
	    isInternetPresent = cd.isConnectingToInternet();
	    
     	user_id = quickstartPreferences.getString("user_id", "anything");  
     	if(isInternetPresent)
    	{
     		// The bonus amount and message text are fixed here; the text is only shown after the
     		// server confirms with success "1".
     		announceDailyBonus(user_id,"2","Hurray!!! You have got Rs.2 as daily bonus. Come back daily to get greater rewards.");
		}
  	    else
  	    {
		     scheduleRetry();
	    }	    
   }
    
    public void announceDailyBonus(String userid,String bal,String mess)
    {
    	// Uses the locally saved balance, defaulting to 10 when none is stored, and sends it with
    	// the bonus amount.
    	int realbal=quickstartPreferences.getInt("userbalance", 10);
    	
		Call<MoviesResponse> call = ApiClient.getClient().create(ApiInterface.class).daily_bonus("anyathing",bal,realbal);
		call.enqueue(new Callback<MoviesResponse>() {
		    @Override
		    public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
		    	
		    	// A reply without a body is handled as a failure, so it is retried in five minutes
		    	// like a network error.
		    	if (response.body() == null) {
		    		onFailure(call, new Throwable("HTTP " + response.code()));
		    		return;
		    	}
		    	String success=response.body().getSuccess();
		    	// Only success "1" notifies; any other value ends quietly, with neither
		    	// notification nor retry.
		    	if(success.equalsIgnoreCase("1"))
		    	{
		    		sendNotification(mess);
		    	}
		    }

		    @Override
		    public void onFailure(Call<MoviesResponse>call, Throwable t) {
		    	
		    	scheduleRetry();
		    }
		});
    }
    /**
     * 300000 ms is five minutes; the fixed request code 1234289 with FLAG_UPDATE_CURRENT means a
     * new retry replaces any pending one rather than stacking.
     */
    public void scheduleRetry()
    {
        Intent intent = new Intent(this, AlarmReceiver24hr.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 1234289, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000, sender);
  
    }
    private void sendNotification(String message)
	   {
		   // Saved before anything else in this method, so the flag is already set even if
		   // building or posting the notification then fails.
		   quickstartPreferences.saveInt("daily_bonus", 1);
		   SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		   String format = s.format(new Date());
		   // nextInt(8999) + 1000 gives 1000 to 9998; the id is reused as Contact row id,
		   // PendingIntent request code and notification id.
		   int notificationId = new Random().nextInt(8999) + 1000;
		   DatabaseHandler db=new DatabaseHandler(this);
		   db.addContact(new Contact(notificationId,message, format,"0","0"));
		   Intent intent = new Intent(this, SplashScreenActivity.class);
		   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		   PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
		                 PendingIntent.FLAG_UPDATE_CURRENT);
		   Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		   Bitmap icon = BitmapFactory.decodeResource(getResources(),
		                R.drawable.logo);
		   
		   NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
		   bigText.bigText(message);
		   bigText.setBigContentTitle("RichCash");
		   bigText.setSummaryText("RichCash : Free Mobile Recharge");
		   // autoCancel removes the notification once it is tapped, and the tap launches
		   // SplashScreenActivity through the PendingIntent built above.
		   NotificationCompat.Builder mBuilder =
		            		new NotificationCompat.Builder(this)
		            		.setSmallIcon(R.mipmap.logo)
		                    .setContentTitle("RichCash")
		                    .setContentText(message)
		                    .setLargeIcon(icon)
		                    .setStyle(bigText)
		                    .setAutoCancel(true)
		                    .setSound(defaultSoundUri)
		                    .setVibrate(new long[]{200, 1000})
		                    .setContentIntent(pendingIntent);
		    NotificationManager mNotificationManager =
		            		(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    // Builds the notification and issues it.
		    mNotificationManager.notify(notificationId, mBuilder.build());
		}
}
