/*
 * Tracks one bound configuration service for the whole process and reports its lifecycle to a
 * shared static listener list. The connected instance and the "connection pending" flag are static
 * and guarded by mConfigurationSync. One background HandlerThread runs two timed checks: a start
 * timeout that reports not-ready if nothing connected, and a health check that pings the binder
 * every DELAY_HEALTH ms. Typical order: checkConnection reserves the attempt and starts the
 * thread, DoStartTask creates the service and arms the timeout, and onServiceConnected records the
 * instance and starts the health loop. If initThread has not run, every back* call silently drops
 * its runnable.
 */
package com.pelrelio.configuration;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ConfigurationServiceBase implements ServiceConnection{
	
	private static final String DTAG="ConfigurationServiceBase";
	private static final boolean LOG=false;

	/**
	 * Each flag is a distinct bit, so flags can be ORed into one int and tested with a mask.
	 */
	public final static int FS_FREE = 0x00000001;
	public final static int FS_FILTER = 0x00000002;
	public final static int FS_ADD_PLAYSTORE = 0x00000080;
	public final static int FS_DNS_ENABLED = 0x00000100;
	
	/**
	 * Delays in milliseconds for postDelayed: the health check interval and the wait after a start
	 * before not-ready is reported.
	 */
	public final static int DELAY_HEALTH = 1000;
	public final static int DELAY_START_WAIT = 10000;

	protected  boolean callbackRegistered=false;
	protected Context parent=null;
	protected IBinder binder=null;
	protected IInterface service=null;
	
	
	/**
	 * Static and shared by all instances; every doOn* method walks it with an Enumeration.
	 */
	protected final static Vector<LauncherServiceListener> listeners=new Vector<LauncherServiceListener>();
	
	private static final Object mConfigurationSync=new Object();
	/**
	 * The instance whose connection last succeeded, or null; the waiting flag keeps a second
	 * connect attempt from starting while one is pending.
	 */
	private static ConfigurationServiceBase mConfigurationService=null;
	private static boolean mConfigurationServiceConnectionWaiting=false;

	/**
	 * Created lazily by initThread and nulled by stopThread; while mBackHandler is null, posts and
	 * cancels do nothing.
	 */
	private static HandlerThread mHandlerThread=null;
	private static Handler mBackHandler=null;
	private static Looper mLooper=null;
	private static final Object mBackHandlerSync=new Object();
	
	/**
	 * Single shared Runnable instances, so removeCallbacks can find and cancel them by identity.
	 */
	private static CheckServiceStartConnection mWaitConnection=new CheckServiceStartConnection();
	private static final CheckServiceConnection mHealthStatus=new CheckServiceConnection();

	/**
	 * Reads any binder saved in the bundle under "Launcher_Service", lets the subclass create the
	 * service with it, then arms the start timeout; any exception is swallowed.
	 */
	public static abstract class DoStartTask implements Runnable{
		
		final Activity mActivity;
		final Bundle mSavedInstanceState;
		

		public DoStartTask(Activity context,	Bundle savedInstanceState) {
			mSavedInstanceState=savedInstanceState;
			mActivity=context;
		}
		
		@Override
		public void run() {
			try{
				IBinder binder=null;
				if(mSavedInstanceState!=null) binder=mSavedInstanceState.getBinder("Launcher_Service");
				createService(mActivity, binder);
				// Using the "only one" variant restarts the timer instead of queuing a second
				// copy, so repeated starts give one timeout DELAY_START_WAIT ms after the last
				// start.
				backExecuteOnlyOne(getWaitConnection(),DELAY_START_WAIT);

			}catch (Exception e) {
			}
		
		
		}
		

		public abstract void createService(Activity mActivity2, IBinder binder);


	
	}
	
	/**
	 * Runs when the start timeout expires and reports not-ready only if no instance has connected
	 * by then.
	 */
	public static class CheckServiceStartConnection implements Runnable{
		@Override
		public void run() {
			try{
				synchronized (getConfigurationSync()) {
					if(getConfigurationService()==null)
						doOnLauncherNotReady(null);
				}
			}catch (Exception e) {}
		
		
		}
	}
	
	/**
	 * Health loop: while the ping succeeds it re-posts itself every DELAY_HEALTH ms. A failed ping
	 * reports binder death but leaves the static instance in place. A missing instance reports
	 * disconnection. Either outcome ends the loop because nothing is re-posted.
	 */
	public static class CheckServiceConnection implements Runnable{
		@Override
		public void run() {
			try{
				synchronized (getConfigurationSync()) {
					if (getConfigurationService() != null){
						if (getConfigurationService().needConnection()){
							notifySyncBinderDeath();
						}else{
							backExecute(getHealthStatus(),DELAY_HEALTH);
						}
					}else{
							notifyLauncherDisconnected();
					}
				}
			}catch (Exception e) {		}
		
		
		}
	}

	public static void backExecute(Runnable runnable) {
		synchronized (mBackHandlerSync) {
			if(mBackHandler!=null) mBackHandler.post(runnable);
		}
	}

	/**
	 * Removing before posting ensures at most one pending copy of this runnable.
	 */
	public static void backExecuteOnlyOne(Runnable runnable) {
		synchronized (mBackHandlerSync) {
			if(mBackHandler!=null){
				mBackHandler.removeCallbacks(runnable);
				mBackHandler.post(runnable);
			}
		}
	}

	public static void backExecute(Runnable runnable, int delay) {
		synchronized (mBackHandlerSync) {
			if(mBackHandler!=null) mBackHandler.postDelayed(runnable, delay);
		}
	}

	public static void backExecuteOnlyOne(Runnable runnable, int delay) {
		synchronized (mBackHandlerSync) {
			if(mBackHandler!=null){
				mBackHandler.removeCallbacks(runnable);
				mBackHandler.postDelayed(runnable, delay);
			}
		}
	}

	public static ConfigurationServiceBase getConfigurationService() {
		return mConfigurationService;
	}

	public static Object getConfigurationSync() {
		return mConfigurationSync;
	}
	

	public static void backCancel(Runnable runnable){
		synchronized (mBackHandlerSync) {
			if(mBackHandler!=null) mBackHandler.removeCallbacks(runnable);
		}
	}
	
	public static CheckServiceConnection getHealthStatus() {
		return mHealthStatus;
	}
	
	/**
	 * Returns true only to the first caller while nothing is connected and nothing is pending. For
	 * example, two calls in a row give true and then false, until a connect, not-ready, death or
	 * stopThread resets the flag. It also makes sure the background thread exists.
	 */
	public static boolean checkConnection(){
		try{
			initThread();
			synchronized (mConfigurationSync) {
				if ((mConfigurationService==null)&&(mConfigurationServiceConnectionWaiting==false)) {
						mConfigurationServiceConnectionWaiting=true;
						return true;
				}else{
						return false;
				}
			}
		}catch (Exception e) {}
		return false;
	}
	

	public static CheckServiceStartConnection getWaitConnection() {
		return mWaitConnection;
	}

	
	/**
	 * Clears the static instance and the pending flag, cancels both timed checks, then tells every
	 * listener OnBinderDeath.
	 */
	private static void doOnBinderDeath(ConfigurationServiceBase configurationServiceBase){
		
		try{
			synchronized (mConfigurationSync) {
				mConfigurationServiceConnectionWaiting=false;
				mConfigurationService=null;
				}
			
			backCancel(mWaitConnection);
			backCancel(mHealthStatus);
			
			final Enumeration<LauncherServiceListener> list = listeners.elements();
			while (list.hasMoreElements()) {
					LauncherServiceListener act = list.nextElement();
					act.OnBinderDeath();
			}
		}catch (Exception e) {}
	
	}
	
	private static void doOnLauncherConnected(ConfigurationServiceBase configurationServiceBase){
		try{
			backCancel(mWaitConnection);
			// Starts the periodic health loop now that an instance is connected.
			backExecute(mHealthStatus,DELAY_HEALTH);
			
			final Enumeration<LauncherServiceListener> list = listeners.elements();
			while (list.hasMoreElements()) {
					LauncherServiceListener act = list.nextElement();
					act.OnServiceConfigConnected(configurationServiceBase);
			}
		}catch (Exception e) {}
	
	}
	
	/**
	 * Same steps as doOnLauncherConnected, but listeners receive OnServiceConfigContinue.
	 */
	private static void doOnLauncherContinue(ConfigurationServiceBase configurationServiceBase){
		try{
			backCancel(mWaitConnection);
			backExecute(mHealthStatus,DELAY_HEALTH);
			
			final Enumeration<LauncherServiceListener> list = listeners.elements();
			while (list.hasMoreElements()) {
					LauncherServiceListener act = list.nextElement();
					act.OnServiceConfigContinue(configurationServiceBase);
			}
		}catch (Exception e) {}
	
	}

	
	private static void doOnLauncherDisconnected(ConfigurationServiceBase configurationServiceBase){
		try{
			backCancel(mWaitConnection);
			backCancel(mHealthStatus);
			
			final Enumeration<LauncherServiceListener> list = listeners.elements();
			while (list.hasMoreElements()) {
					LauncherServiceListener act = list.nextElement();
					act.OnServiceConfigDisconnected(configurationServiceBase);
			}
		}catch (Exception e) {}
	
	}	
	
	/**
	 * Listeners hear nothing if an instance is already set, so a timeout that fires after a
	 * successful connect is silent. The pending flag here is written outside the lock.
	 */
	public static void doOnLauncherNotReady(ConfigurationServiceBase configurationServiceBase){
		try{
			mConfigurationServiceConnectionWaiting=false;
			backCancel(mWaitConnection);
			if(mConfigurationService==null){
				final Enumeration<LauncherServiceListener> list = listeners.elements();
				while (list.hasMoreElements()) {
					LauncherServiceListener act = list.nextElement();
					act.OnServiceConfigNotReady();
				}
			}
		}catch (Exception e) {}
	}
	 
	/**
	 * Like doOnBinderDeath, but the static instance and pending flag are left unchanged.
	 */
	private static void doOnSyncBinderDeath(ConfigurationServiceBase configurationServiceBase){
		
		try{

			backCancel(mWaitConnection);
			backCancel(mHealthStatus);
			
			final Enumeration<LauncherServiceListener> list = listeners.elements();
			while (list.hasMoreElements()) {
					LauncherServiceListener act = list.nextElement();
					act.OnBinderDeath();
			}
		}catch (Exception e) {}
	
	}
	
	public static void notifyLauncherDisconnected(){
		doOnLauncherDisconnected(null);
	}
	
	public static void notifySyncBinderDeath(){
		doOnSyncBinderDeath(null);
	}
	
	 
	/**
	 * A received binder with no service interface counts as a dead connection.
	 */
	public void checkConnectionHealth(){
		synchronized (this) {
			if(
				(binder!=null)&&
				(service==null)
				) doBinderDeath();
		}
	 }

	
	/**
	 * Does nothing if the thread already exists. HandlerThread.getLooper waits until the looper is
	 * ready, so the Handler is never built on a null looper.
	 */
	public static void initThread(){
		synchronized (mBackHandlerSync) {
			if(mHandlerThread==null){
				mHandlerThread=new HandlerThread("ConfigExtension",1);
		    	mHandlerThread.start();
				mLooper=mHandlerThread.getLooper();
		    	mBackHandler=new Handler(mLooper);
			}
		}
    }

	
	/**
	 * Drops every pending runnable, quits the looper and resets the static connection state; the
	 * next initThread builds a fresh thread.
	 */
	public static void stopThread(){
		synchronized (mBackHandlerSync) {
	    	try{
	    		if(mBackHandler!=null){
	    			mBackHandler.removeCallbacksAndMessages(null);
	    			try{
	    				mLooper.quit();
	    			}catch (Exception e) {}
	    			mHandlerThread.quit();
	    		}
	    	}catch (Exception e) {}
			mBackHandler=null;
	    	mLooper=null;
	    	mHandlerThread=null;
	    	mConfigurationService=null;
			mConfigurationServiceConnectionWaiting=false;
		}
	}
	
	/**
	 * Unregisters and optionally unbinds only when a service interface is set. It always stops the
	 * thread and clears the static state, and notifies no listener.
	 */
	public void disconnect(boolean unbindService){
		try{
			if (service != null) {
				unregisterCallback(null);
				service = null;
				if(unbindService){
					if(parent != null){
						parent.unbindService(this);
					}
				}
			}
			stopThread();
			mConfigurationService=null;
			mConfigurationServiceConnectionWaiting=false;
		}catch (Exception e) {
		}
	}
	
	/**
	 * Unbinds only while some instance is recorded as connected, then always runs the death
	 * notification.
	 */
	public void doBinderDeath() {    
		try{
			synchronized (mConfigurationSync) {
				if (mConfigurationService!=null){
					if(parent != null){
						parent.unbindService(this);
					}
				}
			}
		}catch (Exception e) {
		}
		try{
			ConfigurationServiceBase.doOnBinderDeath(this);
		}catch (Exception e) {}
	}
	
	public abstract void addEvent(String name, String value);


	public abstract int getInternetConfig();
	
	public abstract void registerCallback(IInterface callback);

	public abstract void unregisterCallback(IInterface callback);

	
	public IBinder getService() {
		return binder;
	}

	public boolean getIsCallbackRegistered() {
		return callbackRegistered;
	}
	
	/**
	 * Records this instance and reports Continue rather than Connected; doOnLauncherContinue also
	 * restarts the health loop.
	 */
	public void markAsConnected(ConfigurationServiceBase configurationServiceBase) {
		synchronized (mConfigurationSync) {
			mConfigurationServiceConnectionWaiting=false;
		    mConfigurationService=this;
		}
		ConfigurationServiceBase.doOnLauncherContinue(this);
	}

	/**
	 * Because the instance is cleared first, doOnLauncherNotReady then always notifies the
	 * listeners.
	 */
	public void markAsDisconnected() {
		synchronized (mConfigurationSync) {
			mConfigurationServiceConnectionWaiting=false;
		    mConfigurationService=null;
		}
		ConfigurationServiceBase.doOnLauncherNotReady(null);
	}

	/**
	 * Returns true when there is no service interface or the ping fails; if the ping throws, death
	 * handling runs first and true is still returned.
	 */
	public boolean needConnection() {
		try{
			if(service!=null) 	return !service.asBinder().pingBinder();
		}catch (Exception e) {
			doBinderDeath();
		}
		return true;
	}
	
	@Override
	public void onBindingDied(ComponentName name) {
		// Listener callbacks run under this process's identity rather than the caller's; the
		// finally block restores it even if a callback throws.
		final long origId=Binder.clearCallingIdentity();
		try{
			doOnBinderDeath(this);
		}finally{
			Binder.restoreCallingIdentity(origId);
		}
	
	}

	@Override
	public void onNullBinding(ComponentName name) {
		try{
			mConfigurationServiceConnectionWaiting=false;
			ConfigurationServiceBase.backCancel(ConfigurationServiceBase.getWaitConnection());
			final long origId=Binder.clearCallingIdentity();
			try{
				if(parent != null){
					parent.unbindService(this);
				}
				
				synchronized (mConfigurationSync) {
					mConfigurationServiceConnectionWaiting=false;
				    mConfigurationService=null;
				}
				ConfigurationServiceBase.doOnLauncherNotReady(null);
			}finally{
				Binder.restoreCallingIdentity(origId);
			}
		}catch (Exception e) {}
	}


	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is stored before listeners are notified, so getService already returns it
		// inside their callbacks.
		this.binder=binder;
		final long origId=Binder.clearCallingIdentity();
		try{
			synchronized (mConfigurationSync) {
				mConfigurationServiceConnectionWaiting=false;
			    mConfigurationService=this;
			}
			ConfigurationServiceBase.doOnLauncherConnected(this);
		}finally{
			Binder.restoreCallingIdentity(origId);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		final long origId=Binder.clearCallingIdentity();
		try{
			ConfigurationServiceBase.doOnLauncherDisconnected(this);
		}finally{
			Binder.restoreCallingIdentity(origId);
		}
	}
	

	public abstract void sendCurrentTabs(String capture, String jsonObject, boolean b);

	public abstract void onTabCapture(String capture, String jsonObject);

	public abstract String getCloseUrl();

	public abstract String getSharedPatterns();

	public abstract String getShared();

	public abstract String getBookmarks();

	public abstract String getBlocked();

	public abstract String getBlackList();

	public abstract String getWords();

	public abstract String getWordsPlus();

	public abstract String getTempFilter();

	public abstract void sendTabs(String capture, String jsonObject);

	public abstract boolean sendFilterChanged(String filterString, long filter);

	public abstract long getFilterSecuence();

}
