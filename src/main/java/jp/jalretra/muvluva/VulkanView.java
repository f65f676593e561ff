/*
 * Hosts a SurfaceView whose render loop runs in native code on its own thread. The first view
 * created in the process starts VKThread, which calls the native mainloop, and later views share
 * that thread. Surface lifecycle callbacks and touch input are forwarded to static native methods,
 * and each touch event is sent as a batch framed by marker points.
 */
package jp.jalretra.muvluva;

import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/* The Render Surface implementation */
public class VulkanView extends SurfaceView implements SurfaceHolder.Callback {
	// VKThread は mainloop()を呼ぶだけのクラス
	static class VKThread extends Thread {
		@Override
		public void run() {
			// スレッド名をセット
			this.setName("VKThread " + this.getId());

			mainloop();
		}
	}
	/**
	 * Static, so one render thread serves the whole process and is not restarted here once set.
	 */
	static VKThread _thread;

// インスタンスメソッド
    public VulkanView(Context context) {
        super(context);
        init();
    }

    // 各コンストラクタから呼ばれる共通の初期化処理
    void init() {
		// 画面イベントを受け取るためのコールバック指定
		getHolder().addCallback(this);

		// Only the first init starts the thread; a later view registers its callback and shares
		// the running loop.
		if(_thread == null) {
			// メインループスレッド初期化
			_thread = new VKThread();
			// VKAPIメインループ開始
			_thread.start();
		}
    }

    // VulkanViewの画面変更コールバック SurfaceHolder.Callback の実装メソッド
    public void surfaceCreated(SurfaceHolder holder) {
		// Surface を取得して
		Surface surface = holder.getSurface();
		// 制御スレッドへ渡す
		onSurfaceCreated(surface);
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// サイズ変更通知を制御スレッドへ渡す
		onSurfaceChanged(width, height);
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 終了通知を制御スレッドへ渡す
		onSurfaceDestroyed();
	}

	//  アクティビティ制御から必要な場合に呼ばれるメソッド群
    public void onResume() {
		// 空実装
    }

    public void onPause() {
		// 空実装
    }

	// View (=SurfaceView) で指が触れた通知を受け取る
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each call sends a start marker with id -1, then one point per pointer, then an end
		// marker with id -2 that carries the last pointer's code.
		int action = event.getActionMasked();
		int pointerCount = event.getPointerCount();
		// Event time is uptime in milliseconds, narrowed to int for the native call.
		int time = (int) event.getEventTime();
		int tact = 0;

		// invalidMark は区間の区切り用
		setTouchPoint(
				0,
				-1,
				0.0f,
				0.0f,
				time);

		// Codes sent: 1 for down, 2 for up, 3 for move or unchanged, 4 for cancel; unlisted
		// actions give 0 and send no point.
		for (int i = 0; i < pointerCount; ++i) {
			tact = 0;
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					tact = 1;
					break;
				case MotionEvent.ACTION_MOVE:
					tact = 3;
					break;
				case MotionEvent.ACTION_UP:
					tact = 2;
					break;

				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_DOWN: {
					// Only the pointer at the action index changes state, and the others report 3;
					// with two fingers down and the second lifting, pointer 0 sends 3 and pointer
					// 1 sends 2.
					if (event.getActionIndex() == i) {
						if (action == MotionEvent.ACTION_POINTER_DOWN) {
							tact = 1;
						} else {
							tact = 2;
						}
					}
					else {
						tact = 3;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					tact = 4;
					break;
			}
			if (tact != 0) {
				setTouchPoint(
						tact,
						event.getPointerId(i),
						event.getX(i),
						event.getY(i),
						time);
			}
		}
		// invalidMark は区間の区切り用
		setTouchPoint(
				tact,
				-2,
				0.0f,
				0.0f,
				time);

        // Returning true consumes every event, so the rest of each gesture keeps arriving at this
        // view.
        return true;
    }


	//ネイティブメソッド類
	static native void mainloop();
	static native void onSurfaceChanged(int width, int height);
	static native void onSurfaceDestroyed();
	static native void setTouchPoint(int action, int touchid, float x, float y, int time);
	static native void onSurfaceCreated(Surface surface);
}
