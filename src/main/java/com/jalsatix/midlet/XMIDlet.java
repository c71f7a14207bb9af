/*
 * Entry point of the MIDlet: it keeps a UrlLauncher for itself in a static field, and on first
 * start builds the game loop and runs it on its own thread.
 */
package com.jalsatix.midlet;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.UrlLauncher;

public final class XMIDlet extends MIDlet
{
	/**
     * 应用上下文，持有游戏主循环及其线程
     */
	public static UrlLauncher appContext;

    /**
     * 本类的构造函数，以本实例创建应用上下文
     */
    public XMIDlet()
    {
        appContext = new UrlLauncher(this);
    }
    
    /**
     * 启动MIDlet，首次启动时创建游戏主循环并在新线程中运行
     */
    protected final void startApp()
    {
    	UrlLauncher context = appContext;
    	// Later startApp calls, such as one after a pause, find the loop already set and start no
    	// second thread.
    	if (context.gameLoop == null) {
    		context.gameLoop = new GameLoop(70);
    		UrlLauncher.getDisplay().setCurrent(GameCanvas.getInstance());
    		context.worker = new Thread(context.gameLoop);
    		context.worker.start();
    	}
    }
    
    /**
     * 暂停MIDlet
     */
    protected final void pauseApp()
    {
    }
    
    /**
     * 销毁MIDlet，其中，unconditional表明MIDlet是否同意被销毁
     */
    protected final void destroyApp(boolean unconditional)
    {
    	appContext = null;
    }
}
