/*
 * Keeps a single lazily created instance that records this process's id and can stop a background
 * LogcatCatcher thread. The catcher runs its command as an external process, reads the output line
 * by line and, when output is set, appends each non-empty line prefixed by LogTimestamp.now().
 * Stopping only raises a flag; the reader thread then keeps reading for up to 30 seconds and
 * releases the process, reader and file itself.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatHelper
{
	private static LogcatHelper INSTANCE = null;

	private static String command;

	private int pid;

	private LogcatCatcher catcher = null;

	private LogcatHelper()
	{
		super();

		pid = android.os.Process.myPid();
	}

	public static LogcatHelper getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new LogcatHelper();
		}
		return INSTANCE;
	}

	public void stopCatcher()
	{
		// Nulling the field makes a second stopCatcher call do nothing; the thread finishes on its
		// own later.
		if (catcher != null)
		{
			catcher.stopCatching();
			catcher = null;
		}
	}

	class LogcatCatcher extends Thread
	{
		private FileOutputStream output;

		private Process process;

		private BufferedReader reader;

		private String pidText;

		private boolean timedOut;

		private boolean running = true;

		long startTime;

		/**
		 * Passed to Runtime.exec in run, so it must be set before the thread starts; the stop log
		 * line prints the outer static command instead.
		 */
		String command;

		public void stopCatching()
		{
			running = false;
			// Marks the stop request; the loop in run measures its 30-second grace period from
			// this time.
			startTime = System.currentTimeMillis();
			Log.d("LogcatHelper", "startADBCatcheLog1----->stopLogs " + LogcatHelper.command);
		}

		@Override
		public void run()
		{
			try
			{
				process = Runtime.getRuntime().exec(command);
				String line = null;
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
				Log.d("LogcatHelper", "startADBCatcheLog1----->line " + line);
				Log.d("LogcatHelper", "startADBCatcheLog1----->mPID " + pidText);

				// While running is true this never ends by itself; after a stop, timedOut is set
				// only by the check below, so the loop leaves through that break or an
				// IOException.
				while (running || !timedOut)
				{
					// after stopCatching() keep reading for at most 30 seconds
					if (!running && System.currentTimeMillis() - startTime > 30 * 1000)
					{
						timedOut = true;
						break;
					}

					line = reader.readLine();

					// Empty or null lines are skipped without writing.
					if (CommonUtils.isEmptyString(line))
					{
						continue;
					}
					if (null != output)
					{
						output.write((LogTimestamp.now() + "  " + line + "\n").getBytes());
					}
				}
			}
			catch (IOException e)
			{
				Log.d("LogcatHelper", "startADBCatcheLog1----->error " + e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				Log.d("LogcatHelper", "startADBCatcheLog1----->end ");
				// Runs after a normal exit and after an IOException: the process is destroyed and
				// reader and output are closed, each nulled once released.
				if (process != null)
				{
					process.destroy();
					process = null;
				}
				if (reader != null)
				{
					try
					{
						reader.close();
						reader = null;
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (null != output)
				{
					try
					{
						output.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					output = null;
				}
			}
		}
	}
}
