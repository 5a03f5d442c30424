package com.pelvelia.nexlogger;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class NexLogService extends Service
{
	final private String LOG_TAG = NexLogService.class.getSimpleName();
	
	// Messenger related variable
	ArrayList mClients = new ArrayList();
	/**
	 * The last arg1 received with MSG_SET_VALUE, echoed to every client.
	 */
	int mValue = 0;
	
	// Log handling related variables
	private NotificationManager mNM;
	/**
	 * Stays 1 until any client sends MSG_UNREGISTER_CLIENT. onDestroy writes a log file only while
	 * it is 1, and one client's stop clears it for all.
	 */
	int mHasProblem = 1;

	// Setting for Messenger(Handler)
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	/**
	 * These codes are shared with NexLogRecorder. MSG_SET_VALUE travels in both directions.
	 */
	static final int MSG_SET_VALUE = 3;
	
	@Override
	public void onCreate()
	{
		Log.d(LOG_TAG, "onCreate() is called");
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}
	
	
	@Override
	public void onDestroy()
	{
		Log.d(LOG_TAG, new String().concat(NexLogService.class.getSimpleName()).concat(" is destroyed"));  
	
		// In this case, we assume that onDestroy() is only a place that can detect any problem that occurred in the process
		// If the client use stopLogging() successfully without any problem, the NexLogService will stop and unbind without saving the recorded log
		if(mHasProblem == 1)
		{
			// Open stream & save log
			BufferedWriter bw = null;
			try
			{
				// make a dir if the directory is not exists
				new File(NexLogRecorder.getInstance().getLogPath()).mkdirs();
				// Directory, file name and buffer size come from the recorder singleton, the same
				// ones its crash handler uses.
				bw = new BufferedWriter(new FileWriter(NexLogRecorder.getInstance().getLogPath() + NexLogRecorder.getInstance().getLogFileName()), NexLogRecorder.getInstance().BUFFER_SIZE);
			}
			catch (IOException e)
			{
				Log.e(LOG_TAG, e.getMessage());
			}		
			
			// logging Whole Log again for getting latest information.
			NexLogRecorder.getInstance().startLogRecorder("-d");
			NexLogRecorder.getInstance().recordWholeLog();
	
			// save the log into opened stream(file)
			NexLogRecorder.getInstance().writeRecordedLogToStream(NexLogRecorder.getInstance().getLog(), bw);

			Toast.makeText(this, "Because of sudden crash, NexPlayerEngine has recorded logs for debugging...", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/*
	* Binding related methods
	*/
	
	@Override
	public IBinder onBind(Intent intents)
	{
		/*
		 * When a client is binding to the service, 
		 * this retrieves the IBinder that the service uses to communicate with the client.
		 */	
		return mMessenger.getBinder(); // intent is ignored in this case
	}
	

	
	/**
	 * Every binding client gets the binder of this same Messenger.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	
	// Handles messages sent by clients
	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// A client that registers twice is listed twice. ArrayList.remove(Object) removes only
			// one occurrence.
			case MSG_REGISTER_CLIENT:
	 
				// Adding who is connecting to service - client
				mClients.add(msg.replyTo);
				break;
				
				
			case MSG_UNREGISTER_CLIENT:
				// Represent who is disconnecting from service - client
				mClients.remove(msg.replyTo);
	
				// mHasProblem's default value is 1. 
				// In this case, we set this variable to 0.
				// So that, we can know in onDestroy() that client uses stopLogging() successfully without any problem.
				mHasProblem = 0;
				
				break;

				
			case MSG_SET_VALUE:
				mValue = msg.arg1;
				// Iterates backwards so that remove(i) does not shift entries not yet visited.
				for (int i = mClients.size() - 1; i >= 0; i--)
				{
					try
					{
						// Send data as an integer
						((Messenger) mClients.get(i)).send(Message.obtain(null, MSG_SET_VALUE, mValue, 0));
					}
					catch (RemoteException e)
					{
						// The client is gone, so it is removed from the list.
						// The client list is a simple example.
						// More advanced implementations would have some notion of being "alive", "dead" etc.
						mClients.remove(i);
					}
				}
				break;
				
			default:
				super.handleMessage(msg);
			}
		}
	}

}
