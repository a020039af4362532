/*
 * Carries a device connection over a NatTraveral native object instead of a plain socket, feeding
 * received bytes to a ServerClient from its own thread. openChannel configures the traversal from
 * a host:port address and, when SetContent returns 0, starts runReceiveLoop on a new thread. The
 * loop polls GetRecvData, copies data into the ServerClient's receive buffer at its current
 * offset, calls onDataReceived, and ends on a read error or timeout after reporting
 * onConnectionChanged(false, code). close stops the loop through running2 and the inherited busy
 * flag, and the traversal is destroyed through the overridden waitForStop.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.beldevo.network.NatTraveral;

import java.io.UnsupportedEncodingException;

/**
 * NAT连接器
 * @function: NAT遍历引擎
 */
public class NatTraversalSocket extends SocketEngine {
	private NatTraveral traversal;
	/**
	 * Loop flag for this class, separate from SocketEngine.running; set true when the loop starts
	 * and false by close.
	 */
	private boolean running2 = false;
	/**
	 * Size of recvBuffer2 and the most any single GetRecvData call may read.
	 */
	private final int bufferSize = 10240;
	private byte[] recvBuffer2 = null;
	private ServerClient listener;
	private Thread workerThread = null;
	private DeviceConnector reporter = null;
	/**
	 * traversalMode and connectType are read after a successful SetContent and select the timeout
	 * checks in runReceiveLoop.
	 */
	private int traversalMode = 0;
	private int connectType = 0;
	/**
	 * Turns true once the first 64 bytes have arrived and stays true; before that, a connectType 2
	 * link with no data for 5 s is dropped.
	 */
	private boolean ready64 = false;
	/**
	 * Stops growing once it reaches 64, so long sessions cannot overflow it.
	 */
	private int receivedBytes = 0;
	/**
	 * Milliseconds of the last received data, or of openChannel when nothing has arrived yet.
	 */
	private long lastRecvTime = 0;

	public NatTraversalSocket(ServerClient engine, NatTraveral engineC) {
		super(engine, engineC);
		this.listener = null;
		this.traversal = null;
		this.running2 = false;
		this.recvBuffer2 = null;
		this.listener = engine;
		this.traversal = engineC;
		recvBuffer2 = new byte[bufferSize];
	}

	@Override
	public int openChannel(String DeviceSN, String addr, int mode) {
		this.host = DeviceSN;
		String address = addr;
		int iPort = 80;
		int iPos = address.indexOf(":");
		if (iPos != -1) {
			address = address.substring(0, iPos);
			iPort = Integer.parseInt(addr.substring(iPos + ":".length()));
		}
		int result = -1;
		if (traversal != null) {
			traversal.SetConnectTraversalMode(mode);
			result = traversal.SetContent(DeviceSN, address, iPort, mode);
			if (result == 0) {
				traversalMode = traversal.GetTraversalMode();
				connectType = traversal.GetConnectType();
				this.lastRecvTime = System.currentTimeMillis();
				Log.i("Nat_Traversal", "APP TraversalSocket open connect"
						+ " DeviceSN=" + this.host + ",mTraversalMode="
						+ traversalMode);
				workerThread = new Thread(null, recvTask, "SocketThread");
				workerThread.start();
			}
		}
		return result;
	}

	@Override
	public boolean sendBytes(final byte[] buff, final int length) {
		// On the main thread the send is handed to DeviceManager2.post and true is returned before
		// any data goes out; buff is captured, not copied, so its contents must not change until
		// then. Off the main thread SendData's own result is ignored.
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
			if (traversal != null) {
				traversal.SendData(buff, length);
				return true;
			}
			return false;
		}

	}

	@Override
	public boolean sendString(final String buff) {
		if (Looper.getMainLooper().getThread().getId() == Thread
				.currentThread().getId()) {
			DeviceManager2.getInstance().post(0, 0, new ResultCallback() {
				@Override
				public void onResult(int code) {
					sendString(buff);
				}
			});
			return true;
		} else {
			if (traversal != null) {
				try {
					// ISO-8859-1 turns each char up to 0xFF into one byte of the same value; chars
					// above that become '?'.
					byte[] temp = buff.getBytes("ISO-8859-1");
					int length = temp.length;
					traversal.SendData(temp, length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return true;
			}
			return false;
		}

	}

	public Runnable recvTask = new Runnable() {
		@Override
		public void run() {
			runReceiveLoop();
		}
	};

	/***
	 * 接收循环
	 */
	public void runReceiveLoop() {
		running2 = true;
		busy = false;
		if (listener == null) {
			return;
		}
		while (true) {
			// close sets busy to true and running2 to false, so either one ends the loop before
			// the next read.
			if (running2 == false || busy == true) {
				break;
			}
			if (traversal == null) {
				break;
			}
			// A null owner or buffer skips the pass without sleeping and is checked again at once.
			ServerClient current = listener;
			if (current == null) {
				continue;
			}
			byte[] byteBuffer = current.getRecvBuffer();
			if (byteBuffer == null) {
				continue;
			}
			int len = current.getRecvOffset();
			int iReadLength = 0;
			int avaliable = 0;
			// Reads no more than the space left after the owner's offset, capped at bufferSize: a
			// 20000-byte buffer at offset 15000 allows 5000 bytes, and at offset 0 it allows
			// 10240.
			if (byteBuffer.length - len > bufferSize) {
				avaliable = bufferSize;
			} else {
				avaliable = byteBuffer.length - len;
			}
			iReadLength = traversal.GetRecvData(recvBuffer2, avaliable);
			if (iReadLength > 0) {
				try {
					if (recvBuffer2 != null) {
						// The data is copied into the owner's buffer at its offset, while
						// onDataReceived is handed recvBuffer2 and the count; an exception from
						// either is printed and the loop goes on.
						System.arraycopy(recvBuffer2, 0, byteBuffer, len,
								iReadLength);
						listener.onDataReceived(
								NatTraversalSocket.this,
								recvBuffer2,
								iReadLength);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (receivedBytes < 64) {
					receivedBytes += iReadLength;
				}
				if (!ready64 && receivedBytes >= 64) {
					ready64 = true;
					Log.i("Nat_Traversal", "Receive 64 byte mDeviceSN = "
							+ host);
				}
				lastRecvTime = System.currentTimeMillis();
				SystemClock.sleep(1);
				continue;
			} else {
				// For connectType 2, -1 reports code -3 and ends the loop, and 0 ends it with code
				// -3 when 64 bytes have not yet arrived and more than 5 s have passed since the
				// last data or openChannel.
				if (connectType == 2) {
					if (iReadLength == -1) {
						if (listener != null) {
							listener.onConnectionChanged(false, -3);
						}
						Log.e("Nat_Traversal",
								"APP tcp type receive length = -1 DeviceSN="
										+ host);
						break;
					} else if (iReadLength == 0) {
						if (!ready64
								&& (System.currentTimeMillis() - lastRecvTime) > 5000) {
							if (listener != null) {
								Log.e("Nat_Traversal",
										"APP tcp type 5 seconds receive length = 0 DeviceSN="
												+ host);
								listener.onConnectionChanged(false, -3);
								break;
							}
						}
					}
				}

				// For product code 23410 outside connectMode 4, with traversalMode 1,
				// GetLastRecvTime is treated as seconds; if it lies more than 5000 ms before now
				// the link is reported with code -2 and the loop ends.
				if (ScreenMetrics.connectMode != 4 && ScreenMetrics.productCode.equals("23410")) {
					if (traversalMode == 1) {
						long recvLastTime = traversal.GetLastRecvTime();
						if (System.currentTimeMillis() - (recvLastTime * 1000) > 5000) {
							Log.e("Nat_Traversal",
									"APP TraversalSocket recvLastTime DeviceSN="
											+ host + ",mTraversalMode="
											+ traversalMode + " over 5 second");
							if (listener != null) {
								listener.onConnectionChanged(false, -2);
							}
							break;
						}
					}
				}

				// A 0 read idles 1 ms; a negative read that passed the checks above reports code
				// -1 and ends the loop.
				if (iReadLength == 0) {
					SystemClock.sleep(1);
				} else if (iReadLength < 0) {
					Logger.debug("Nat_Traversal",
							"APP TraversalSocket connect broken DeviceSN="
									+ host + ",mTraversalMode="
									+ traversalMode + " read length = -1");
					Logger.debug("strAddress:" + host
							+ ",read length = -1", new Object[0]);
					if (listener != null) {
						listener.onConnectionChanged(false, -1);
					}
					break;
				}

			}
		}

		// The loop destroys the traversal itself and only then clears busy, which is what close is
		// polling for.
		waitForStop();
		busy = false;
	}

	@Override
	public void close() {
		// Waits up to about 300 ms for the loop to clear busy; the traversal is destroyed by the
		// loop, or here when no loop was started.
		busy = workerThread != null;
		this.running2 = false;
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
		if (workerThread == null) {
			waitForStop();
		}
		// The loop's connection callbacks check listener for null, so dropping it silences a loop
		// that is still finishing.
		if (listener != null == true) {
			listener = null;
		}

		if (reporter != null) {
			reporter = null;
		}
	}

	@Override
	void waitForStop() {
		Logger.info(host + " Stop Traversal socket running ,m_iNatTraveral == null is "
				+ (traversal == null));
		if (traversal != null) {
			traversal.Destroy();
			traversal = null;
		}

	}
}
