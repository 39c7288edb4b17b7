/*
 * Keeps the splash screen up by having its handler repost message 999 to itself each second, then
 * opens the navigation guide and finishes.
 */
package cn.valmetec.deepmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 启动闪屏界面
 */
public class SplashActivity extends BaseActivity {
	// 启动Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 999) {
				// The count goes from 0 to 3 over the immediate message and two one-second
				// repeats; the third repeat, about three seconds in, leaves the screen.
				if (delayCount < 3) {
					delayCount++;
					// 延时发送
					handler.sendEmptyMessageDelayed(999, 1000);

				} else {
					if (delayCount == 3) {
						// 删除消息
						handler.removeMessages(999);

						handler = null;
						// 引导界面
						Intent mIntent = new Intent(SplashActivity.this,
								NavigatActivity.class);
						startActivity(mIntent);
						// 关闭本Activity
						SplashActivity.this.finish();
					}
				}
			}
		}
	};
	private int delayCount;// 延迟计数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		handler.sendEmptyMessage(999);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending repeat so the guide does not open after the splash is destroyed.
		if (handler != null) {
			handler.removeMessages(999);
			handler = null;
		}
	}

}
