package com.pelvelia.nexlogger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

/*
 * Must be shared among the process
 */

public class NexLogRecorder implements Thread.UncaughtExceptionHandler
{
	final String LOG_TAG = NexLogRecorder.class.getSimpleName();
	private final String LOG_PATH = "/sdcard/Android/data/NexPlayer/";
	private final String LOGCAT_CMD = "logcat";
	private final String SPACE = " ";
	private final String NEW_LINE = "\n";
	private BufferedReader mBufferedReader;
	private Context mContext;
	/**
	 * Used in chars as the logcat reader buffer here, and by NexLogService as its file writer
	 * buffer size.
	 */
	public final int BUFFER_SIZE = 80000;
	Messenger mService = null;
	private boolean mIsBound;
	private StringBuilder mLog;
	/**
	 * Sent as arg1 of MSG_SET_VALUE. The service stores it and sends it back to every registered
	 * client.
	 */
	private final int DUMMY_VALUE = 1;
	/**
	 * The one shared instance handed out by getInstance. NexLogService reaches the same object
	 * through it.
	 */
	private static NexLogRecorder obj;
	private Thread.UncaughtExceptionHandler mDefaultUEH;
	

	/**
	 * Passed as replyTo so the service can reply. The no-argument Handler binds to the Looper of
	 * the thread that first calls getInstance, so that thread must have one.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	
	// Receives messages sent back from NexLogService
	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Replies from the service are accepted and dropped. Other codes go to the base
			// Handler.
			case NexLogService.MSG_SET_VALUE:
				break;
				
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	
	/**
	* LogCat provides log level. It helps you filter the log.
	* Some of the most frequently used LOG_LEVELs are these.
	*/
	public enum LOG_LEVEL
	{
	    V,
		D,
		I,
		W,
		E
	};
	
	
	/*
	* To filter a logcat log, 3 things are needed which are
	*  1. Client(Caller who uses log-related functionalities)
	*  2. Log-related methods
	*  3. LogFilter <- this class!
	* 
	* Client can limit the scope of log by using this class and 
	* LOG_LEVEL is useful for it <- So This class is powerful when used with LOG_LEVEL
	*
	*/
	public static class LogFilter
	{
		/**
		 * Only the public constructor creates this vector. Entries made by registerFilter hold
		 * just a level and tag, and their vector stays null.
		 */
		private Vector mFilterVector;
		private LOG_LEVEL mLogLevel;
		private String mLogTag;

		
		public LogFilter()
		{
			mFilterVector = new Vector();
		}
		
		
		private LogFilter(LOG_LEVEL logLevel, String logTag)
		{
			mLogLevel = logLevel;
			mLogTag = logTag;
		}
		

		public void registerFilter(LOG_LEVEL logLevel, String logTag)
		{
			mFilterVector.add(new LogFilter(logLevel, logTag));
		}
		

		final Vector getRegisteredFilter()
		{
			return mFilterVector;
		}

		
		final LOG_LEVEL getLogLevel()
		{
			return mLogLevel;		
		}

		
		final String getLogTag()
		{
			return mLogTag;
		}
	}
	
	
	public void setContext(Context context)
	{
		mContext = context;
	}

	
	public static NexLogRecorder getInstance()
	{
		if(obj == null)
		{
			obj = new NexLogRecorder();
			return obj;
		}
		
		else
			return obj;
	}
	
	
	// Binding
	public ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			/* This is called when the connection with the service has been established.
			 * Because we have established connection with a concrete class,
			 * we can wrap the IBinder object in a Messenger object which is mainly used for sending and receiving messages(Handler object)
			 * The messages are received in mMessenger
			 */
			
			
			mService = new Messenger(service);

			try
			{
				// Register before sending MSG_SET_VALUE. The service echoes that value only to
				// clients already in its list, so this order lets the reply reach mMessenger.
				Message msg = Message.obtain(null, NexLogService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
				
				msg = Message.obtain(null, NexLogService.MSG_SET_VALUE, DUMMY_VALUE, 0);
				mService.send(msg);
			} 
			catch (RemoteException e)
			{
			    Log.e(LOG_TAG, e.getMessage());
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};
	
	
	// Constructor should be defined in private
	private NexLogRecorder()
	{
		mLog = new StringBuilder();

	}


	/**
	 * MONTH is zero-based, hence the +1. Fields are not zero-padded. Two calls in the same second
	 * give the same name, and FileWriter then overwrites that file.
	 */
	public String getLogFileName()
	{

		String logFileName = new String();
		logFileName = logFileName.concat("NexLog_");
		
		Calendar now = Calendar.getInstance();

		logFileName = logFileName.concat(String.valueOf(now.get(Calendar.YEAR))).concat("-");
		logFileName = logFileName.concat(String.valueOf(now.get(Calendar.MONTH)+1)).concat("-");
		logFileName = logFileName.concat(String.valueOf(now.get(Calendar.DATE))).concat("-");
	
		logFileName = logFileName.concat(String.valueOf(now.get(Calendar.HOUR_OF_DAY))).concat("h");	
		logFileName = logFileName.concat(String.valueOf(now.get(Calendar.MINUTE))).concat("m");
		logFileName = logFileName.concat(String.valueOf(now.get(Calendar.SECOND))).concat("s");
		logFileName = logFileName.concat(".txt");
		
		return logFileName;
	}
	
	
	/**
	 * stopLogging runs first. Its unregister message clears the service's mHasProblem, so the
	 * service's onDestroy does not write a second file for the same crash.
	 */
	public void uncaughtException(Thread thread, Throwable ex)
	{

		StringWriter stack = new StringWriter();
		PrintWriter pw = new PrintWriter(stack);
		BufferedWriter bw = null;

		// Stop logging
		stopLogging();
		
		try
		{
			new File(LOG_PATH).mkdirs();
			bw = new BufferedWriter(new FileWriter(LOG_PATH + getLogFileName()));
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, e.getMessage());
		}

		// "-d" makes logcat dump its current buffer and exit, so recordWholeLog reaches end of
		// stream instead of waiting for new lines.
		startLogRecorder("-d");
		recordWholeLog();

		mLog.append("**************************** Exception **************************\n");
		ex.printStackTrace(pw);
		mLog.append(stack.toString());

		writeRecordedLogToStream(mLog, bw);
		
		// NexLogService already does this job... but just in case...
		try
		{
			Toast.makeText(mContext, "Because of sudden crash, NexPlayerEngine has recorded logs for debugging...", Toast.LENGTH_LONG).show();
		}
		catch (RuntimeException e)
		{
			Log.e(LOG_TAG, "Toast could not be shown on this thread", e);
		}
		
		// After the dump, the exception goes on to the handler that was the default before
		// startLogging.
		mDefaultUEH.uncaughtException(thread, ex);
		thread.getThreadGroup().destroy();
		
	}
	
	
	/**
	 * The option follows "logcat " on the command line. Each call replaces mBufferedReader.
	 * Without "-d", logcat keeps running and reads wait for new output.
	 */
	public boolean startLogRecorder(String option)
	{

		Process process = null;

		process = runLogcatCmd(option);
		
		try
		{
			// When exec failed, process is null; the resulting exception lands here and the method
			// returns false.
			mBufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), BUFFER_SIZE);

		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.getMessage());
			return false;
		}
		
		
		Log.e(LOG_TAG, "startLogRecorder() success!");

		return true;
	}	
	
	
	public String getLogPath()
	{
		return LOG_PATH;
	}
	
	
	/* requirement for using this method
	 *  1. Android Manifest 
	 *     - allows writing external storage
	 * 		<uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
	 *     - declaring Service
	 * 		<service android:name="com.pelvelia.nexlogger.NexLogService" />
	 *  2. import com.pelvelia.nexlogger.*
	 */
	public void startLogging(Context context)
	{	
		// Saved so uncaughtException can pass the exception on after writing the log.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(this);
		
		setContext(context);
		
		// Service connection
		Intent intent = new Intent(context, NexLogService.class);
		Context callerContext = context;
		// Binding completes asynchronously. mService stays null until onServiceConnected runs.
		callerContext.bindService(intent, getInstance().mConnection, Context.BIND_AUTO_CREATE);
		
		Log.d(LOG_TAG, "binding to NexLogService");
		
		// Start logging from external NexPlayerEngine
		doBindService();
	}
	
	
	/**
	 * Reads and discards lines until one contains some registered "<level>/<tag>", or the stream
	 * ends (then null). With no registered filters, every line is consumed and the result is null.
	 */
	public String getFilteredOneLineOfLog(LogFilter logFilter)
	{
		String tmpOneLineOfLog;
		
		while (true)
		{
			
			tmpOneLineOfLog = getOneLineOfLog();
	
			if (tmpOneLineOfLog == null)
				return null;
			
			Iterator<LogFilter> iter = logFilter.getRegisteredFilter().iterator();
					
			while(iter.hasNext())
			{
				LogFilter tmp = iter.next();
				
				// For level E and tag NexLogRecorder, this is "E/NexLogRecorder". It is a
				// substring test, so a tag matches any longer tag it begins with.
				String compareStr = String.valueOf(tmp.getLogLevel())+"/"+tmp.getLogTag();
				if(tmpOneLineOfLog.contains(compareStr))
				{	
					return tmpOneLineOfLog;
				}
			}
		}
	}
	
	
	/**
	 * Returns at most logLineNumber lines, and fewer when the stream ends. Zero or a negative
	 * count gives an empty vector.
	 */
	public Vector getGivenNumberOfFilteredLogLine(LogFilter logFilter, int logLineNumber)
	{
		String tmp;
		Vector v = new Vector();
		int i;
		
		for(i = 0; i < logLineNumber; i++)
		{
			tmp = getFilteredOneLineOfLog(logFilter);
			
			if(tmp == null)
				break;
			else
				v.add(tmp);
		}
		
		
		
		return v;
	}
	
	
	/**
	 * Requires startLogRecorder first. Any read failure, including a missing reader, returns null
	 * just like end of stream.
	 */
	public String getOneLineOfLog()
	{
		String oneLineOfLog = null;

		try
		{
			oneLineOfLog = mBufferedReader.readLine(); // does it have null value at the end of the log? 
			
			// the value of oneLineOfLog is null when it doesn't have to log any more in the reader...
			
		}catch (Exception e)	
		{
		}			

		return oneLineOfLog;
	}
	

	public Vector getGivenNumberOfLogLine(int logLineNumber)
	{
		String tmp;
		Vector v = new Vector();
		int i;
		
		for(i = 0; i < logLineNumber; i++)
		{
			tmp = getOneLineOfLog();
			
			if(tmp == null)
				break;
			else
				v.add(tmp);
		}
		
		return v;
	}
		
	
	/**
	 * The writer is flushed but not closed. Any exception, including a null writer, gives false.
	 */
	public boolean writeRecordedLogToStream(StringBuilder logBuffer, BufferedWriter bufferedWriter)
	{

		try
		{
			bufferedWriter.write(logBuffer.toString());
			bufferedWriter.flush();

		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.getMessage());
			return false;
		}

		return true;
	}

	
	/**
	 * Clears mLog, then adds a "\n" after each line because readLine strips it. The loop ends only
	 * at end of stream, so start the reader with "-d".
	 */
	public void recordWholeLog()
	{

		String line = null;

		if (mLog != null)
			mLog.delete(0, mLog.length());

		try
		{
			while (true)
			{
				line = mBufferedReader.readLine(); // does it have null value at the end of the log?
				
				if (line == null)
				{
					Log.d(LOG_TAG, "Logging whole logcat log finished");
					break;
				}
				
				mLog.append(line + NEW_LINE);
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.getMessage());
		}
	}

	
	public void recordWholeLogFilteredBy(LogFilter logFilter)
	{

    	 String line = null;
    
    	 if(mLog != null)
    		 mLog.delete(0, mLog.length());  
    
    	 try
    	 {
    		 while(true)
    		 {
    			 line = getFilteredOneLineOfLog(logFilter);

    			 if(line == null)
    				 break;  
    			 
    			 // Lines go in without a separator.
    			 mLog.append(line);
    		 }
    	 } catch (Exception e){  
    		 Log.e(LOG_TAG, e.getMessage());
    	 }
	}
	
	
	public StringBuilder getLog()
	{		
		return mLog;
		
	}

	
	/**
	 * Clears both the local buffer and the device's logcat buffers. Returns true as soon as the
	 * process starts, without waiting for it to finish.
	 */
	public boolean cleanLog()
	{
		// The -c option(clear) flushes all of the current logcat buffers.
		
		mLog.delete(0, mLog.length());
		
		if (runLogcatCmd("-c") == null)
			return false;
		else
			return true;
	}


	private Process runLogcatCmd(String option)
	{
		Process process = null;

		try
		{
			// A null option runs bare logcat, which keeps streaming.
			if(option != null)
				process = Runtime.getRuntime().exec(LOGCAT_CMD + SPACE + option);
			else
				process = Runtime.getRuntime().exec(LOGCAT_CMD);
		} catch (IOException e)	{
			Log.e(LOG_TAG, e.getMessage());
			process = null;
		}

		return process;
	}


	public void doBindService()
	{
		mIsBound = true;	
	}
	
	
	public void stopLogging()
	{
		// mIsBound keeps unbindService from running twice. The unregister message tells the
		// service that this was a normal stop.
		if (mIsBound)
		{
			if (mService != null)
			{

				try
				{
					Message msg = Message.obtain(null, NexLogService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				}
				catch (RemoteException e)
				{
					// If Service crashes, the system will remove client automatically.
					Log.d(LOG_TAG, "Service has already been disconnected");
				}
			}
			
			mContext.unbindService(mConnection);

			mIsBound = false;
		}
	}
}
