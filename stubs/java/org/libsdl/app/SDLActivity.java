/*
 * Stand-in for SDL's Android glue (org.libsdl.app.SDLActivity), which is third-party code that no
 * registry here serves. It keeps only the members the app uses: the running activity, a plain
 * surface view, the native state, the getArguments/getLibraries hooks, key input and the path that
 * hands the engine's messages to the app on the UI thread. The engine itself is the stand-in
 * lb.myapp.EmulatorEngine.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import lb.myapp.EmulatorEngine;

public class SDLActivity extends Activity {
	public enum NativeState { INIT, RESUMED, PAUSED }

	public static SDLActivity mSingleton;
	public static NativeState mCurrentNativeState = NativeState.INIT;
	public static ViewGroup mLayout;
	public static View mSurface;
	public static Thread mSDLThread;

	protected static final Handler commandHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mSingleton != null)
				mSingleton.handleCommand(msg);
		}
	};

	public static Context getContext() {
		return mSingleton;
	}

	public static View getSurface() {
		return mSurface;
	}

	/** Called by the engine from any thread; the message reaches handleCommand on the UI thread. */
	public static boolean sendCommand(int command, Object data) {
		Message msg = commandHandler.obtainMessage();
		msg.arg1 = command;
		msg.obj = data;
		return commandHandler.sendMessage(msg);
	}

	/** Messages the glue does not handle itself; the app overrides it. */
	public boolean handleCommand(Message msg) {
		return false;
	}

	protected String[] getArguments() {
		return new String[0];
	}

	protected String[] getLibraries() {
		return new String[] { "SDL2", "main" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSingleton = this;
		mSDLThread = null;
		mCurrentNativeState = NativeState.INIT;
		// Unlike SDL's own onCreate, this loads no native libraries, and the surface is a plain
		// View rather than an SDLSurface.
		mSurface = new View(this);
		mSurface.setBackgroundColor(Color.BLACK);
		mSurface.setFocusable(true);
		mSurface.setFocusableInTouchMode(true);
		mLayout = new RelativeLayout(this);
		mLayout.addView(mSurface, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mLayout);
	}

	/** Starts the engine's main on its own thread, once. */
	public static void handleNativeState() {
		if (mSDLThread == null && mSingleton != null) {
			final String[] arguments = mSingleton.getArguments();
			mCurrentNativeState = NativeState.RESUMED;
			mSDLThread = new Thread(new Runnable() {
				@Override
				public void run() {
					EmulatorEngine.main(arguments);
				}
			}, "SDLThread");
			mSDLThread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mSDLThread != null)
			mCurrentNativeState = NativeState.PAUSED;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSDLThread != null)
			nativeResume();
	}

	public static void nativeResume() {
		mCurrentNativeState = NativeState.RESUMED;
	}

	public static void onNativeKeyDown(int keycode) {
		EmulatorEngine.keyDown(keycode);
	}

	public static void onNativeKeyUp(int keycode) {
		EmulatorEngine.keyUp(keycode);
	}

	/** Key events from the overlay or a keyboard reach the engine, as SDL's surface listener does. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				onNativeKeyDown(keyCode);
				return true;
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onNativeKeyUp(keyCode);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
