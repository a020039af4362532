/*
 * Base TCP connection for a ServerClient owner: connect opens a socket with a 20 s timeout and
 * starts runReadLoop on its own thread, which reads straight into the owner's receive buffer at
 * its offset and reports through onDataReceived and onConnectionChanged. Sends made on the main
 * thread are handed to DeviceManager2.post and retried from its callback. Stopping is a handshake:
 * waitForStop clears running, sets busy and polls about 300 ms for the loop to clear busy as it
 * exits, after which close shuts the socket. NatTraversalSocket overrides openChannel, the send
 * methods, close and waitForStop.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;

import com.beldevo.network.NatTraveral;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网络引擎
 * @function: 功能基类
 */
public class SocketEngine {

	/**
	 * Read-loop flag; volatile because close clears it from another thread.
	 */
	volatile boolean running;
	private DataInputStream inputStream;
	private DataOutputStream outputStream;
	private Socket socket;
	private Thread thread;
	boolean connected;
	/**
	 * Stop handshake flag: waitForStop sets it true and the read loop sets it false as it exits;
	 * volatile for the same cross-thread use.
	 */
	volatile boolean busy;
	String host;
	int port;
	private SocketEngine self;
	int type;
	private ServerClient engine;
	private byte[] buffer;
	final int retryLimit = 10;
	byte[] recvBuffer = new byte[100];
	byte[] commandBuffer = new byte[50];
	byte[] replyBuffer = new byte[50];
	int sendCount;
	int recvCount;

	SocketEngine(ServerClient engine, NatTraveral engineC) {
		this.engine = null;
		this.socket = null;
		this.inputStream = null;
		this.outputStream = null;
		this.thread = null;
		this.running = false;
		this.type = -1;
		sendCount = 0;
		recvCount = 0;
		this.host = "";
		this.port = 0;
		this.connected = true;
		this.busy = false;
		this.engine = engine;
		self = this;
		buffer = new byte[51024];
	}

	/**
	 * waitForStop runs first, but a loop blocked in read cannot clear busy, so the wait may run
	 * out after about 300 ms; closing the socket then makes that read throw, and since engine is
	 * already null the loop's catch reports nothing.
	 */
	public void close() {
		waitForStop();
		if (engine != null) {
			engine = null;
		}
		if (socket != null) {
			try {
				// shutdownInput throws on a socket that never connected; the catch ignores it and
				// finally still closes the socket and drops both streams.
				socket.shutdownInput();
				socket.shutdownOutput();
				if (socket != null) {
					socket.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {

			} finally {
				try {
					socket.close();
				} catch (IOException e) {
				}
				inputStream = null;
				outputStream = null;
			}
		}
		cancelTimers();
		engine = null;
	}

	public Runnable workerTask = new Runnable() {
		@Override
		public void run() {
			runReadLoop();
		}
	};

	/***
	 * 读取循环
	 */
	public void runReadLoop() {
		// With no owner the loop never starts and busy is left as it was.
		if (engine ==null) return;
		running = true;
		while (running) {
			// A read that throws reports the drop once and ends the loop, as end of stream does.
			int iReadLength = 0;

			try {
				if (engine == null)
					continue;
				byte[] byteBuffer = engine.getRecvBuffer();
				try {
					// The read is limited to the space after the owner's offset: a 1000-byte
					// buffer at offset 200 takes up to 800 bytes, and a full buffer gives a 0-byte
					// read, which sleeps 10 ms and retries until the owner frees space.
					int offset = engine.getRecvOffset();
					iReadLength = inputStream.read(byteBuffer,
							offset, byteBuffer.length - offset);
				} catch (Exception ex) {
					Logger.debug("SocketEngine.backgroundThreadProcessing 5 -----" + ex.toString(), new Object[0]);
					if (engine != null) {
						engine.onConnectionChanged(false, -1);
					}
					break;
				}
				if (iReadLength == -1) {
					Logger.debug("SocketEngine.backgroundThreadProcessing 5 -----iReadLength == -1", new Object[0]);
					if (engine != null) {
						engine.onConnectionChanged(false, -1);
					}
					SystemClock.sleep(10);
				} else if (iReadLength == 0) {
					SystemClock.sleep(10);
					continue;
				} else {
					try {
						// The bytes were read into the owner's buffer at its offset.
						if (engine != null)
							engine.onDataReceived(self, byteBuffer, iReadLength);
					} catch (Exception ex) {
						// A failure inside onDataReceived is reported as a drop, but the loop
						// keeps reading.
						if (engine != null) {
							Logger.debug("SocketEngine:backgroundThreadProcessing:"
									+ "-onSocketDisconnect," + host + ","
									+ ex.toString(), new Object[0]);
							engine.onConnectionChanged(false, -1);
						}
					}
					SystemClock.sleep(1);
					continue;
				}
			} catch (Exception ex) {
				// Any other exception is ignored and the loop runs again at once.
				continue;
			}
			break;
		}
		// Clearing busy last tells waitForStop that the loop has finished.
		buffer = null;
		busy = false;
	}

	/***
	 * 连接接口
	 */
	boolean connect(String hostAndPort, String portStr) {
		synchronized (this) {
			try {
				int iPos = hostAndPort.indexOf(":");
				if (iPos != -1) {
					this.host = hostAndPort.substring(0, iPos);
				}else{
					this.host=hostAndPort;
				}
				socket = new Socket();
				InetSocketAddress socketAddress = new InetSocketAddress(host,
						Integer.parseInt(portStr));
				port = Integer.parseInt(portStr);
				if (socket != null) {
					socket.connect(socketAddress, 20000);
					try {
						inputStream = new DataInputStream(
								socket.getInputStream());
					} catch (NullPointerException e) {
						return false;
					}
					outputStream = new DataOutputStream(
							socket.getOutputStream());
					thread = new Thread(null, workerTask, "SocketThread");
					thread.start();
				} else {
					return false;
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	/***
	 * 连接测试
	 */
	public boolean testConnection() {
		// Probes the host and port stored by connect with a separate socket and a 5 s timeout,
		// then closes it; the live connection is untouched, and a failure reaches the owner as
		// onConnectionChanged(false, -1).
		Socket socket = null;
		boolean result = false;
		try {
			socket = new Socket();
			InetSocketAddress socketAddress = new InetSocketAddress(host, port);
			socket.connect(socketAddress, 5000);
			result = true;
		} catch (UnknownHostException e) {
			if (engine != null) {
				engine.onConnectionChanged(false, -1);
			}
		} catch (IOException e) {
			if (engine != null) {
				engine.onConnectionChanged(false, -1);
			}

		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/***
	 * 取消计时件器
	 */
	private void cancelTimers() {
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}

		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
	}

	private Timer heartbeatTimer = null;
	private TimerTask heartbeatTask = null;

	/*****
	 * 发送字符串
	 */
	boolean sendString(final String string) {
		// On the main thread true is returned before anything is sent. Elsewhere the string is
		// written as ISO-8859-1 and flushed; with no stream nothing is written, yet true is still
		// returned.
		if (Looper.getMainLooper().getThread().getId() == Thread
				.currentThread().getId()) {
			DeviceManager2.getInstance().post(0, 0, new ResultCallback() {
				@Override
				public void onResult(int code) {
					sendString(string);
				}
			});
			return true;
		} else {
			try {
				if (outputStream != null) {
					outputStream.write(string.getBytes("ISO-8859-1"));
					outputStream.flush();
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}

	/***
	 * 发送数据
	 */
	boolean sendBytes(byte[] buff, int length) {
		// Same main-thread rule as sendString; the deferred call keeps a reference to buff, so its
		// contents must not change before it runs. Returns false with no stream or on a write
		// error.
		if (Looper.getMainLooper().getThread().getId() == Thread
				.currentThread().getId()) {
			DeviceManager2.getInstance().post(0, 0, new ResultCallback() {
				@Override
				public void onResult(int code) {
					sendBytes(buff, length);
				}
			});
			return true;
		} else {
			try {
				if (outputStream == null) {
					return false;
				}
				outputStream.write(buff, 0, length);
				outputStream.flush();
			} catch (Exception ex) {
				return false;
			}
			return true;
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/***
	 * 等待停止
	 */
	void waitForStop() {
		// Polls every 1 ms and gives up after 301 tries, roughly 300 ms; with no read loop running
		// nothing clears busy, so the whole wait passes.
		running = false;
		busy = true;
		int count = 0;
		while (busy) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			} finally {
				count++;
			}
			if (count > 300) {
				break;
			}
		}
	}

	/**
	 * Does nothing here and returns 0; NatTraversalSocket overrides it to open its channel.
	 */
	public int openChannel(String DeviceSN, String strAddress,
			int iNetworkType) {
		return 0;
	}
}
