/*
 * Hosts the game activity and keeps a static reference to it that the promotion helpers read
 * through getActivity. Lifecycle callbacks are passed on to the in-app billing, AppsFlyer and ad
 * wrappers, and activity results go first to the billing wrapper and then to Utils. The back key
 * is routed to the GL view.
 */
package com.fenrorel.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BaseActivity extends Cocos2dxActivity {
	
	/**
	 * Null until onCreate runs, so any caller of getActivity before then gets null.
	 */
	private static BaseActivity mainActivity = null;
	
	public static final BaseActivity getActivity() {
		return mainActivity;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState){
		// Set before DeviceUtils.init runs, because init builds a WebView from getActivity and
		// would otherwise get null.
		mainActivity = this;
		DeviceUtils.init();
        super.onCreate(savedInstanceState);
    }  
    
    protected void onResume() {   
        super.onResume();
        GoogleIabWrapper.getInstance().onResume();
        AppsFlyerWrapper.onResume();
        GADWrapper.getInstance().onResume();
    }
    
    protected void onPause() {
        super.onPause();
        GoogleIabWrapper.getInstance().onPause();
        AppsFlyerWrapper.onPause();
        GADWrapper.getInstance().onPause();
    }
    
    @Override
    protected void onDestroy() {
		GoogleIabWrapper.getInstance().onDestroy();
		super.onDestroy();
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleIabWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        Utils.handleOnActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            // Hand the back key to the GL view instead of finishing the activity
            getGLSurfaceView().requestFocus();
            dispatchKeyEvent(event);
            // Returning true marks the key as handled, so the default back handling does not
            // finish the activity.
            ret = true;
        }
        else {
        	ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }
}
