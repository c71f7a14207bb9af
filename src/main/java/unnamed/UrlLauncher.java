/*
 * Opens a URL with MIDlet.platformRequest. The constructor keeps the MIDlet and resets GameCanvas
 * and font defaults. openUrl stops the game loop when pausing is asked for, hands the URL to the
 * application context, and stops the loop again on success. launchUrl and run share the result
 * field: -1 while pending, 1 when the platform needs the MIDlet to exit, and 0 otherwise.
 */
package unnamed;

import com.jalsatix.midlet.XMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class UrlLauncher implements Runnable{
	private boolean asynchronous = false;
	private boolean pauseDisplay = false;
	private int result = -1;

	private String url = "";

	public Thread worker;
	public GameLoop gameLoop;

	private MIDlet midlet;

	public UrlLauncher(XMIDlet midlet) {
		this.midlet = midlet;

		// specify default value;

		// 是否异步启动
		this.asynchronous = false;

		// 是否暂停显示
		this.pauseDisplay = false;

		// 是否使用系统字体
		BitmapFont.setUseSystemFont(false);

		// 屏幕尺寸
		GameCanvas.onSizeChanged(false, -1, -1);

		// 当前画笔
		GameCanvas.refreshPainter(false);

		// 重置按键
		GameCanvas.resetFlags(false, false, false);

		// 加载软键映像
		GameCanvas.loadKeyMapping(null, null);

		GameCanvas.setPausable(true);

		GameCanvas.onIdle(true, 176, 208);
	}

	public static MIDlet getMidlet() {
		return XMIDlet.appContext.midlet;
	}

	public static Display getDisplay() {
		return Display.getDisplay(XMIDlet.appContext.midlet);
	}

	public static boolean openUrl(String url, boolean pauseMenu) {
		if (pauseMenu) {
			GameLoop.stopLoop();
		}

		System.out.println("[URL] = " + url);

		// 请求成功后停止循环
		boolean success;
		if (success = XMIDlet.appContext.launchUrl(url, pauseMenu)) {
			GameLoop.stopLoop();
		}

		return success;
	}

	private boolean launchUrl(String url, boolean pauseMenu) {
		this.url = url;

		result = -1;

		// In asynchronous mode, run executes on a new thread while this thread polls every 500 ms,
		// with no timeout, until result leaves -1.
		if (asynchronous) {
			// 以独立的线程执行此调用
			Thread t = new Thread(this);
			t.start();

			// 等待调用结果
			while (result == -1) {
				GameUtils.sleep(500L);
			}
		} else {
			if (pauseDisplay) {
				GameCanvas.setFullScreen(false);
			}

			run();

			if (pauseDisplay) {
				GameCanvas.setFullScreen(true);
			}
		}

		// Returns true when the platform requires an exit; otherwise returns pauseMenu.
		return (result == 1) ? true : pauseMenu;
	}

	public final void run() {
		result = -1;

		// 启动默认浏览器，使其打开指定链接
		boolean mustExit = false;

		try {
			// An exception leaves mustExit false, so result becomes 0.
			mustExit = midlet.platformRequest(url);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// 记录请求结果
		if (mustExit) {
			result = 1;
		} else {
			result = 0;
		}
	}
}
