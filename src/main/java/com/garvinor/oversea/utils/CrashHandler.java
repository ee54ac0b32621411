/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It writes each
 * stack trace as UTF-8 to a file in the app's files directory, named with the prefix and a
 * millisecond timestamp. It then passes the exception to the handler that was the default before.
 * init must run first, since it sets the context used for the files directory. setCrashFilePrefix
 * should be called before a crash happens.
 */
package com.garvinor.oversea.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常捕获：把异常堆栈写入以前缀命名的文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * One shared instance. init and setCrashFilePrefix configure it.
	 */
	private final static CrashHandler INSTANCE = new CrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private String crashFilePrefix;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Keeps a repeated init from recording this handler as its own predecessor. Without the
		// check, uncaughtException would call itself endlessly.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void setCrashFilePrefix(String prefix) {
		crashFilePrefix = prefix;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		// Example: prefix "app" at 1234 ms gives app-1234.log. If the prefix was never set, the
		// name starts with "null".
		File file = new File(context.getFilesDir(), crashFilePrefix + "-" + System.currentTimeMillis() + ".log");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(writer.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The previous handler runs only after the log file is closed. When there was none,
		// handling simply ends here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
