/*
 * Application entry that decides, per process, what to initialise. onCreate reads a stored
 * agreement flag. When the flag is set it uses the real current process name; otherwise it uses a
 * fixed name. Main-process setup runs only when that name equals the app's package name, and any
 * other name goes to onSubProcessCreate. Main-process setup initialises Wm and ProtectApp, then
 * caches the main thread, Handler, Looper and instance in static fields that the static getters
 * return; those fields keep their defaults until it runs.
 */
package io.dcloud.activity;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WmApplication extends Application{

	/**
	 * Stays -1 until onMainProcessCreate records the main thread's tid.
	 */
	private static int mMainThreadId = -1;
    private static Thread mMainThread;
    private static Handler mMainThreadHandler;
    private static Looper mMainLooper;
    private static Context mInstance;
	protected Context context;
	
	@Override
    public void onCreate() {
        super.onCreate();
        String packageName;
        if(getSharedPreferences("AGREE_USER_AGREEMENT", 0).getBoolean("agree", false)) {
    		packageName=ProcessUtils.getProcessNameByCurrentProcess(this);
    	} else {
    		//如果没有点击同意协议，则任何地方不可调用壳子代码
    		packageName="com.weimi.mzg.ws";
    	}
        context = this;
        
        // With a null name, onCreate returns after assigning only context, so no Wm setup or
        // static caching happens.
        if (packageName == null) {
            return;
        }
        if (packageName.equals(this.getPackageName())) {
            onMainProcessCreate();
            // Runs after onMainProcessCreate, so Wm.init and the static fields are already set
            // before the config and onApplicationCreate.
            postMainProcessCreated();
        } else {
            onSubProcessCreate(packageName);
        }
    }
    public void onSubProcessCreate(String packageName) {
        // 这里面还是Applicaion的onCreate()
    }
    protected void onMainProcessCreate() {
    	Wm.init();
    	ProtectApp.checkIn(this);
    	mMainThreadId = android.os.Process.myTid();
        mMainThread = Thread.currentThread();
        // new Handler() binds to the calling thread's Looper; because this is called from
        // onCreate, that is the main thread.
        mMainThreadHandler = new Handler();
        mMainLooper = this.getMainLooper();
        mInstance = this;
    }
    private void postMainProcessCreated() {
    	Wm.setConfig(getWmFrameConfig());
    	Wm.onApplicationCreate(this);
    }


    public static Context getApplication() {
        return mInstance;
    }

    public static int getMainThreadId() {
        return mMainThreadId;
    }

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mMainLooper;
    }
    /**
     * Needs onMainProcessCreate to have run first, since mMainThreadHandler is null until then.
     */
    public void runOnUiThread(Runnable r) {
        mMainThreadHandler.post(r);
    }
	/**
	 * Returns null here; a subclass can override it to supply the config passed to Wm.setConfig.
	 */
	protected WmConfig getWmFrameConfig(){
		return null;
	}
}
