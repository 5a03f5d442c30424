/*
 * Runs metadata requests from bound clients one at a time on a background thread. IncomingHandler
 * receives client messages: it appends each request as a ScanTask to the shared tasks list and
 * starts ProcessThread, or it stops, restarts or flushes that thread. ProcessThread works through
 * the list from its head with one LVMediaMetadataRetriever. It replies to each task's Messenger
 * with RETRIEVED and an LVMediaMetadata, or with FAILED when the path cannot be opened. Every
 * access to tasks synchronizes on the list because the handler thread and the worker both change
 * it, and the list exists only after onCreate.
 */
package com.drataza.lvmediaplayer;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public class LVMediaMetadataRetrieverService extends Service {
	static final int ADD_SCAN_REQUEST=3;
	static final int START_PROCESSING=4;
	static final int STOP_PROCESSING=5;
	static final int FLUSH_COMMANDS=6;
	private static final String TAG="LVMediaMetadataRetrieverService";
	/**
	 * Static, so one worker reference is shared across service instances; startProcessThread and
	 * stopProcessing are its only writers.
	 */
	private static ProcessThread processThread = null;
	/**
	 * Pending ScanTask objects. The worker leaves its current task at index 0 until done, so a
	 * task interrupted by a stop is redone on restart.
	 */
	ArrayList tasks = null;
	boolean started = false;
	final class IncomingHandler extends Handler {
		final LVMediaMetadataRetrieverService service;
		private IncomingHandler(LVMediaMetadataRetrieverService service) {
			super();
			this.service = service;
		}
		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what) {
			case ADD_SCAN_REQUEST:
			{
				// A request without a ScanRequest object is dropped with no reply.
				if(null != msg.obj)
				{
					ScanRequest request=(ScanRequest) msg.obj;
					ScanTask info = new ScanTask(service);
					info.path = request.getPath();
					info.requestId = (int) request.getRequestId();
					info.replyTo=msg.replyTo;
					info.width=msg.arg1;
					info.height=msg.arg2;
					synchronized(service.tasks)
					{
						service.tasks.add(info);
					}
					service.startProcessThread();
				}
				break;
			}
			 case START_PROCESSING:
				 if(!service.startProcessThread())
				 {
					 Log.i(TAG,"IncomingHandler: processing task is not started");
				 }
				break;
			 case STOP_PROCESSING:
				 Log.i(TAG,"IncomingHandler: STOP_PROCESSING event");
				 // stopProcessing joins the worker, so this handler blocks until the worker's
				 // current native calls return.
				 if(!LVMediaMetadataRetrieverService.stopProcessing())
				 {
					 Log.i(TAG,"IncomingHandler: processing task is not stopped");
				 }
				break;
			case FLUSH_COMMANDS:
				 Log.i(TAG,"IncomingHandler: FLUSH_COMMANDS event");
				 if(!LVMediaMetadataRetrieverService.stopProcessing())
				 {
					 Log.i(TAG,"IncomingHandler: processing task is not stopped");
				 }
				// Stopping first means the worker is no longer reading the list when it is
				// cleared.
				if(!service.clearTasks())
				{
					 Log.i(TAG,"IncomingHandler: commands are not flushed");
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	final class ProcessThread extends Thread {
        private volatile boolean stopped = false;
        private volatile boolean finished = false;
        final LVMediaMetadataRetrieverService service;
		public ProcessThread(LVMediaMetadataRetrieverService service) {
			super();
			this.service = service;
		}
		@Override
        public final void run() {
			LVMediaMetadataRetriever mData = null;
			ScanTask s = null;
			// Peeks at the head without removing it. An empty list marks the thread finished,
			// though a retriever is still built before the loop is skipped.
			synchronized(service.tasks) {
				if(service.tasks.size() == 0)
				{
					Log.w(TAG+".processThread", "Error, no scanner info in list");
					finished = true;
				}
				else
					s= (ScanTask)service.tasks.get(0);
			}
			// Returning here leaves finished false, but the thread ends, so startProcessThread
			// sees TERMINATED and builds a new one.
			try {
				mData = new LVMediaMetadataRetriever();
			} catch (IllegalStateException e) {
				return;
			}
			while ((s != null) && (!stopped)) {
				boolean videoOpened = true;
				try {
					mData.open(s.path);
				}
				catch (Exception exception) {
					videoOpened = false;
					Log.e(TAG+".processThread",
							"Error when trying to retrieve info for file '"+ s.path +"'");
					mData.close();
					// A failed open is reported with the request id in arg1 and no object, and
					// only while not stopped. Because videoOpened is false, the retrieval step is
					// skipped but the task is still removed below.
					if (s.replyTo != null && !stopped) {
						Message msg = Message.obtain(null, LVMediaMetadataRetrieverClient.METADATA_MSG_FAILED, s.requestId, 0);
						try {
							s.replyTo.send(msg);
						}
						catch (RemoteException remoteexception) {
							remoteexception.printStackTrace();
						}
					}
				}
				if(true != stopped) 
				{
					if (videoOpened) {
						int duration = mData.getDuration();
						int mediaThumbnailWidth = s.width;
						int mediaThumbnailHeight= s.height;
						Bitmap mediaThumbnail = null;
						// Both dimensions must be non-zero to request a thumbnail; otherwise the
						// metadata carries none.
						if(mediaThumbnailWidth != 0 && mediaThumbnailHeight !=0)
						  mediaThumbnail = mData.getVideoThumbnail(mediaThumbnailWidth,mediaThumbnailHeight);
						LVMediaInfos mediaInfos = mData.getMediaInfos();
						DRMInfos drmInfos = mData.getDRMInfos();
						mData.close();
						LVMediaMetadata metadata = new LVMediaMetadata();
						metadata .setMediaDuration(duration);
						if(null != mediaThumbnail)
							metadata .setMediaThumbnail(mediaThumbnail);
						metadata .setMediaInfos(mediaInfos);
						metadata .setMediaDRMInfos(drmInfos);
						if (s.replyTo != null && !stopped) {
							Message msg = Message.obtain(null, LVMediaMetadataRetrieverClient.METADATA_MSG_RETRIEVED, s.requestId, 0, metadata);
							try {
								s.replyTo.send(msg);
							}
							catch (RemoteException remoteexception1) {
								remoteexception1.printStackTrace();
							}
						}
					}
					// With tasks [A, B] after A is done, remove(0) leaves [B] and get(0) picks B.
					// After B the list is empty, so get(0) throws, s becomes null, finished is set
					// and the loop ends. When stopped, nothing is removed and the task stays
					// queued.
					synchronized(service.tasks) {
						// the finished task is still at the head of the list: drop it, then take the next one
						if(!stopped)
							try {
								service.tasks.remove(0);
								s = (ScanTask)service.tasks.get(0);
							}
							catch(IndexOutOfBoundsException exception1) {
								s=null;
								finished = true;
							}
	
					}
				}
			}
			Log.i(TAG+".processThread", "END OF WORKING THREAD FOR METADATAS");
		}
		public final void stopThread()
        {
           stopped = true;
        }
	}
	final boolean startProcessThread() {
		// A Thread can start only once, so a worker that has terminated or flagged finished is
		// replaced. finished is set just before run ends, so the old thread may still be exiting.
		if(processThread == null)
		{
			processThread = new ProcessThread(this);
		}
		else if(processThread.getState() == Thread.State.TERMINATED || processThread.finished)
		{
			processThread = new ProcessThread(this);
		}
		// Guards against starting a running worker again, which would throw
		// IllegalThreadStateException.
		if(!processThread.isAlive())
			processThread.start();
		return true;
	}
	/**
	 * Sets the stop flag, which the worker checks between steps, then joins it. An interrupt only
	 * cuts the wait short, processThread is nulled either way, and the result is always true.
	 */
	static boolean stopProcessing() {
		if (processThread != null) {
			processThread.stopThread();
			try {
				Log.d(TAG, "stopProcessTask: wait for thread");
				processThread.join();
			}
			catch (InterruptedException interruptedexception) {
				interruptedexception.printStackTrace();
			}
			Log.d(TAG, "stopProcessTask: end of thread");
			processThread = null;
		}
		return true;
	}
	final boolean clearTasks() {
		synchronized(tasks)
		{
			tasks.clear();
		}
		return true;
	}
	private final Messenger messenger=new Messenger(new IncomingHandler(this));
	public LVMediaMetadataRetrieverService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG,"onBind");
		IBinder iBinder=messenger.getBinder();
		return iBinder;
	}
	@Override
	public void onCreate() {
		Log.v(TAG,"onCreate");
		tasks = new ArrayList(0);
	}
	@Override
	public void onDestroy() {
		Log.v(TAG,"onDestroy:");
		// Stops and joins the worker when the service is destroyed.
		LVMediaMetadataRetrieverService.stopProcessing();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG,"onStartCommand:");
		return START_STICKY;
	}
}
