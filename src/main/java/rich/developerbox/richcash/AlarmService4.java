/*
 * Credits every pending offer click in one pass. When the device is online, it walks all stored
 * clicks and sends a credit request for each one still at status "0" for package "wallnut". It
 * pauses ten seconds after every row. Replies update each click's status and, on success, add a
 * retention row. A reply without a body, a failed call, or being offline schedules an
 * AlarmReceiver4 broadcast a minute later. The database handlers are fields because the Retrofit
 * callbacks use them after each request completes.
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
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.ConnectionDetector;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.alarms.AlarmReceiver4;

public class AlarmService4 extends IntentService {

	QuickstartPreferences quickstartPreferences;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	OfferClickDbHandler db;
	String name;
	int i;
	RetentionDb retentionDb;
	
	String user_id;
	/**
	 * Filled by getAllContacts on each online run; the loop reads status, offer name and package
	 * from these entries.
	 */
	List<OfferClick> contacts;
    public AlarmService4() {
        super("AlarmService4");
        }
    @Override
    public void onHandleIntent(Intent intent) 
    {
		retentionDb=new RetentionDb(this);
    	cd = new ConnectionDetector(getApplicationContext());
	    isInternetPresent = cd.isConnectingToInternet();
	    

   	    
   	    db = new OfferClickDbHandler(getApplicationContext());
   	 	
   	    
         	quickstartPreferences = new QuickstartPreferences(this);
         			
         			user_id = quickstartPreferences.getString("user_id", "anything");
         	    
    
         	        
         /*Schedule and immediately cancel the retry alarm*/
         Intent alarmIntent = new Intent(this, AlarmReceiver4.class);
       
         long scTime=60000;
         
         PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 123456789, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
         AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
         alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + scTime, pendingIntent);
         // The cancel removes any AlarmReceiver4 alarm registered under request code 123456789;
         // the one-minute alarm set just before it never stays pending.
         alarmManager.cancel(pendingIntent);
         
        
     	if(isInternetPresent)
    	{
     
     		Intent alarmIntent1 = new Intent(this, AlarmReceiver4.class);
             
            int scTime1=60000;
         
            // scTime1 doubles as the request code, so 60000 matches the code the offline branch
            // uses, and the cancel below clears a pending offline retry now that the device is
            // online.
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, scTime1, alarmIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager1.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + scTime1, pendingIntent1);
            alarmManager1.cancel(pendingIntent1);
         
     		 contacts = db.getAllContacts();
            	
     		 // Runs on the IntentService worker thread, so the sleeps block only this service;
     		 // with n rows the pass takes about 10 × n seconds, for example 60 seconds for six
     		 // rows, credited or not.
     		 for(i=0;i<contacts.size();i++)
            	{      
            		OfferClick offerClick = contacts.get(i);
		     		String status=offerClick.getStatus();
		     		
		     		name=offerClick.getOffer();
		     		String packagename=offerClick.getPack();
		     			// Rows already at "1" or "2" were settled by an earlier server reply and
		     			// are skipped, as are rows for any other package.
		     			if(status.equalsIgnoreCase("0") && packagename.equalsIgnoreCase("wallnut"))
		     			{
		     				// The trimmed name must equal "Rate 5 stars." ignoring case; "vanish"
		     				// is saved before the request and whatever the reply.
		     				if(name.trim().equalsIgnoreCase("Rate 5 stars."))
		     				{
		     					quickstartPreferences.saveInt("vanish", 1);
		     					
		     				}
		     				// Returns at once; the reply for this row may arrive after later rows
		     				// have already been sent.
		     				creditOffer(user_id, name);
		        		}
		            	try {
		            		// The pause spaces out the asynchronous credit requests; an interrupt
		            		// only cuts that pause short and the loop moves to the next row.
		            		Thread.sleep(10000);
		    			} catch (InterruptedException e) {
		    			}
            		
            	}
        		
    	}
    	else
    	{
     		Intent intent1 = new Intent(this, AlarmReceiver4.class);
     	    // Offline retries use request code 60000, unlike scheduleRetry's 12345789, so an
     	    // offline alarm and a failure retry can both be pending at the same time.
     	    PendingIntent sender = PendingIntent.getBroadcast(this, 60000, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
     	    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
     	    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, sender);
     
        }
    }
	    
	 public void creditOffer(String userid,final String offerName)
	 {
						
				// nextInt(8999) + 1000 gives 1000 to 9998, drawn once per request and used as the
				// retention row id only on success.
				int retentionId = new Random().nextInt(8999) + 1000;
				
				ApiInterface apiService =
					    ApiClient.getClient().create(ApiInterface.class);

						Call<MoviesResponse> call = apiService.offer_credit(userid,offerName);
						call.enqueue(new Callback<MoviesResponse>() {
						    @Override
						    public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
						    	
						    	// A reply with no parsed body is passed to onFailure so it gets
						    	// the same one-minute retry as a network error.
						    	if (response.body() == null) {
						    		onFailure(call, new Throwable("HTTP " + response.code()));
						    		return;
						    	}
						    	String success=response.body().getSuccess();
						    	// "1" marks the click credited and stores balance, message and a
						    	// dd-MM-yyyy HH:mm:ss timestamp; "2" only marks the click; other
						    	// values leave it at "0" for the next pass.
						    	if(success.equalsIgnoreCase("1"))
						    	{
						    		db.updateContact(new OfferClick(offerName, "1"));
						    		String mess=response.body().getMessage();
						    		String bal=response.body().getBalance();
						    		SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					 				String format = s.format(new Date());
					 				retentionDb.addContact(new Retention(String.valueOf(retentionId),bal,mess,format,"0"));
						    		
						    	}
						    	else if(success.equalsIgnoreCase("2"))
						    	{
						    		db.updateContact(new OfferClick(offerName, "2"));
						    	}
						    }

						    @Override
						    public void onFailure(Call<MoviesResponse>call, Throwable t) {
						    	
						    	scheduleRetry();
						    }
						});
     }
	 /**
	  * Each failing row calls this, but the fixed request code with FLAG_UPDATE_CURRENT keeps one
	  * pending alarm, set 60000 ms after the last failure.
	  */
	 public void scheduleRetry()
	 {
		 Intent intent = new Intent(this, AlarmReceiver4.class);
		 PendingIntent sender = PendingIntent.getBroadcast(this, 12345789, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		 am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, sender);
	 }

	    private void sendNotification(String message)
		{
	    	SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			String format = s.format(new Date());
			Random random= new Random();
			// The random id 1000 to 9998 is shared by the Contact row, the tap PendingIntent's
			// request code and the notification, so distinct ids keep notifications separate.
			int notificationId = random.nextInt(8999) + 1000;
			
			DatabaseHandler db=new DatabaseHandler(this);		
			db.addContact(new Contact(notificationId,message, format,"0","0"));
			sendBroadcast(new Intent("com.rawman.notification"));
			
			
			Intent intent = new Intent(this, SplashScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Uri defaultSoundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo);

			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(message);
			bigText.setBigContentTitle("RichCash");
			bigText.setSummaryText("RichCash : Free Mobile Recharge");
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.mipmap.logo)
					.setContentTitle("RichCash").setContentText(message)
					.setLargeIcon(icon).setStyle(bigText).setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setVibrate(new long[] { 200, 1000 })
					.setContentIntent(pendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Builds the notification and issues it.
			mNotificationManager.notify(notificationId, mBuilder.build());
	    }
}
