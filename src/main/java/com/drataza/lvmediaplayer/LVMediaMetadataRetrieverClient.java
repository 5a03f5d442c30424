/*
 * Client side of a bound-service protocol that fetches media metadata on a service worker thread.
 * connectToService binds to LVMediaMetadataRetrieverService, and once bound, ServiceLink stores
 * the service's Messenger and reports METADATA_MSG_SERVICE_AVAILABLE through the abstract
 * onMetadataServiceEvent. Only after that may process, pause, resume or flush be called, since
 * each throws IllegalStateException while that Messenger is null. Requests carry replyMessenger,
 * so the service's answers arrive in ReplyHandler and are forwarded to onMetadataServiceEvent with
 * the request id in arg1.
 */
package com.drataza.lvmediaplayer;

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

public abstract class LVMediaMetadataRetrieverClient {
	public static final int METADATA_MSG_SERVICE_AVAILABLE = 0;
	public static final int METADATA_MSG_RETRIEVED = 1;
	public static final int METADATA_MSG_FAILED = 2;
	private final Context context;
	private ServiceConnection connection;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the client, which must have one; replies are delivered on that thread.
	 */
	final class ReplyHandler extends Handler {
		final LVMediaMetadataRetrieverClient client;
		private ReplyHandler(LVMediaMetadataRetrieverClient client) {
			super();
			this.client = client;
		}
		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what) {
			case METADATA_MSG_RETRIEVED:
			{
				// Forwards a new Message instead of msg, because the Looper recycles msg once
				// handleMessage returns. arg1 keeps the request id and obj the metadata, which is
				// null for a failure reply.
				Message m = Message.obtain(null, LVMediaMetadataRetrieverClient.METADATA_MSG_RETRIEVED, msg.arg1, 0, msg.obj);
				client.onMetadataServiceEvent(m);
				break;
			}
			case METADATA_MSG_FAILED:
			{
				Message m = Message.obtain(null, LVMediaMetadataRetrieverClient.METADATA_MSG_FAILED, msg.arg1, 0, msg.obj);
				client.onMetadataServiceEvent(m);
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}
	};
	private final Messenger replyMessenger = new Messenger(new ReplyHandler(this));
	Messenger serviceMessenger = null;
	private boolean bound;
	private static final String TAG="LVMediaMetadataRetrieverClient";
	final class ServiceLink implements ServiceConnection {
		final LVMediaMetadataRetrieverClient client;
		private ServiceLink(LVMediaMetadataRetrieverClient client) {
			super();
			this.client = client;
		}
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// called when service is bound
			client.serviceMessenger = new Messenger(service);
			Message message = Message.obtain(null, METADATA_MSG_SERVICE_AVAILABLE);
			onMetadataServiceEvent(message);
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
        }
	};
	public LVMediaMetadataRetrieverClient(Context context) {
		super();
		Log.i(TAG, "Constructor");
		this.context = context;
		Log.i(TAG, "createServiceConnection");
		connection = new ServiceLink(this);
	}
	/**
	 * Binds and later unbinds on the application context. bound records whether bindService
	 * accepted, so disconnectFromService unbinds only in that case. A true result does not yet
	 * mean the Messenger is set; that waits for onServiceConnected.
	 */
	public boolean connectToService() {
        Log.i(TAG, "Binding.");
        boolean result = context.getApplicationContext().bindService(
        		new Intent(context, LVMediaMetadataRetrieverService.class),
        		connection,
        		    Context.BIND_AUTO_CREATE);
        bound = result;
        return result;
	}
	public void disconnectFromService(){
		 if (bound) {
			 // Detach our existing connection.
			 context.getApplicationContext().unbindService(connection);
			 bound = false;
			 Log.i(TAG,"Unbinding.");
		 }
	 }
	/**
	 * Sends ADD_SCAN_REQUEST with the thumbnail width in arg1 and height in arg2, and a zero in
	 * either asks for no thumbnail. A RemoteException is only logged, so that request then gets no
	 * event at all.
	 */
	public void process(String path, int requestId, int width, int height) {
		if(serviceMessenger == null){
			Log.i(TAG,"process: service is not available");
			throw new IllegalStateException();
		}
		try {
			Message msg = Message.obtain(null, LVMediaMetadataRetrieverService.ADD_SCAN_REQUEST, width, height, new ScanRequest(requestId, path));
			msg.replyTo=replyMessenger ;
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			Log.i(TAG,"process: service failure");
		}
	}
	/**
	 * STOP_PROCESSING makes the service wait for its worker to end. Unfinished requests stay
	 * queued, and resume restarts them from the one that was interrupted.
	 */
	public void pause() {
		if(serviceMessenger == null){
			Log.i(TAG,"pause: service is not available");
			throw new IllegalStateException();
		}
		try {
			Message msg = Message.obtain(null, LVMediaMetadataRetrieverService.STOP_PROCESSING);
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			Log.i(TAG,"pause: service failure");
		}
	}
	public void resume() {
		if(serviceMessenger == null){
			Log.i(TAG,"resume: service is not available");
			throw new IllegalStateException();
		}
		try {
			Message msg = Message.obtain(null, LVMediaMetadataRetrieverService.START_PROCESSING);
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			Log.i(TAG,"resume: service failure");
		}
	}
	/**
	 * FLUSH_COMMANDS stops the worker and then discards every queued request, so none of them gets
	 * a reply.
	 */
	public void flush() {
		if(serviceMessenger == null){
			Log.i(TAG,"flush: service is not available");
			throw new IllegalStateException();
		}
		try {
			Message msg = Message.obtain(null, LVMediaMetadataRetrieverService.FLUSH_COMMANDS);
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			Log.i(TAG,"flush: service failure");
		}
	}
	/**
	 * Receives SERVICE_AVAILABLE from the binding callback and RETRIEVED or FAILED from
	 * ReplyHandler; for the latter two, arg1 is the request id.
	 */
	public abstract void onMetadataServiceEvent(Message message);
}
