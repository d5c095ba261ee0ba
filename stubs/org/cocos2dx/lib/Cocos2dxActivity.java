/*
 * Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxActivity (the engine is not part of this project):
 * a GL view that fills the content and takes the back key, and one "GL thread" that runs what
 * runOnGLThread is given, in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GLThread");
            t.setDaemon(true);
            return t;
        }
    });

    private GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new GLSurfaceView(this) {
            // Like the engine's view, it keeps the back key for the game.
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
            }
        };
        mGLSurfaceView.setFocusable(true);
        mGLSurfaceView.setFocusableInTouchMode(true);
        setContentView(mGLSurfaceView);
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }
}
