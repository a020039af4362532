/*
 * Keeps one TCP connection to a server on behalf of a ServerBase. openConnection connects, wraps
 * the socket in data streams and starts a thread running backgroundThreadProcessing, which reads
 * into the ServerBase's buffer and reports through onReceive or onSocketDisconnect. Both
 * sendMessage overloads write to the same output stream. An optional timer started by
 * CreateUrgentData probes the server with a fresh connection every 10 seconds.
 * closeSocketConnection stops the reader through the isSocketRunning and m_bStopSocket flags,
 * closes the socket and streams and cancels the timer; TraversalSocket overrides openConnect, the
 * sends and the setters to use another transport.
 */
package com.beldevo.network;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class SocketEngine
{
	/**
	 * The ServerBase that gets data and disconnect reports; closeSocketConnection sets it to null,
	 * and from then on the receive loop and the probe skip their callbacks.
	 */
	private ServerBase  						m_Camera		 	= null;
	
	private Socket 							   m_Socket			 	= null;
	private DataInputStream 	 			   m_Reader			 	= null;
	private DataOutputStream 	 			   m_DataOut		 	= null;
	private Thread							   thread				= null;				
	
	 /**
	  * Keeps the receive loop running; the loop sets it at start and StopSocketRunning clears it,
	  * and volatile lets the reader thread see the change.
	  */
	 volatile boolean 								   isSocketRunning		= false;

	int m_iPlayerIndex 									= -1; 
	

	private Timer								m_CheckTimer 		= null;
	private TimerTask							m_CheckTask			= null;	
	
	final int MAX_UDP_SIZEX 							= 10000;
	byte[] 										m_Databuf3 			= new byte[100000];
	byte[] 										m_Databuf1 			= new byte[MAX_UDP_SIZEX]; 
	byte[] 										m_OneFrameDate 		= new byte[MAX_UDP_SIZEX*5];  
	byte[] 										m_AudioDate 		= new byte[50*1000]; 
	int 										m_DataBufferReadIndex	= 0;
	int 										m_DataBufferWriteIndex	= 0;

	SocketEngine(ServerBase pcamera,NatTraveral iNatTraveral)
	{
		m_Camera = pcamera;
		// A reference to this instance, handed to ServerBase.onReceive from inside the receive
		// loop.
		m_SoketEngine = this;
		
		// Passed to onReceive along with each read length; the receive loop sets it to null when
		// it ends.
		byteReceive		= new byte[51024];
	}

	private SocketEngine m_SoketEngine;
	private byte[] byteReceive = null;
	/**
	 * 关闭server连接
	 */
	public void closeSocketConnection()
	{
		// Stops the receive loop before the camera reference and streams are dropped; this can
		// wait up to about 300 ms for the loop to acknowledge.
		StopSocketRunning();
		
    	if ( m_Camera != null)
    	{
    		m_Camera = null;
    	}  
    	
    	if ( m_Socket != null )
    	{
	    	try 
	    	{
	    		// If any shutdown or close throws, the remaining closes are skipped, but finally
	    		// still closes the socket and drops both stream references.
	    		m_Socket.shutdownInput();
				m_Socket.shutdownOutput();
				
				if(m_Socket != null)
				{
					m_Socket.close();
				}
				if(m_Reader != null)
				{
					m_Reader.close();
				}
				
				if(m_DataOut != null)
				{
					m_DataOut.close();
				}
				
			} catch (IOException e) 
			{
			}
			finally
			{
			    try { m_Socket.close(); } catch (IOException e) { }
			    m_Reader = null;
			    m_DataOut = null;
			}

    	}
    	
    	StopUrgentData();
    	  	
	    System.gc();
	}

	/**
	 * Receive loop on the thread started by openConnection. A positive count goes to onReceive and
	 * 0 sleeps 10 ms and retries. End of stream (-1) or a read exception (mapped to -2) reports
	 * onSocketDisconnect(false) and ends the loop. An exception from onReceive also reports a
	 * disconnect, but the loop keeps reading.
	 */
	public void backgroundThreadProcessing() 
    {
        if(m_Camera != null)
        {
			isSocketRunning = true;
			byte[] dataBuf = m_Camera.getDataBuf();
			while ( isSocketRunning )   
			{
				try
				{
					if(m_Camera == null)
					{
						
						continue;
					}
					
					int iReadLength = 0;
					try
					{
						int bufOffSet = m_Camera.getBufOffset();

						// Reads straight into the ServerBase's buffer from its current offset to
						// the end: with a 100000-byte buffer and offset 30000, up to 70000 bytes
						// land at index 30000. If the offset is not advanced between reads, the
						// next read overwrites the same region.
						iReadLength =  m_Reader.read(dataBuf, bufOffSet, dataBuf.length - bufOffSet);

					}
					catch ( Exception e) 
					{
						System.out.println("SocketEngine.backgroundThreadProcessing 5 -----"+e.toString());
						iReadLength = -2;
						
						if(m_Camera != null)
						{
							m_Camera.onSocketDisconnect(false);												
						}
						
					}

					if(iReadLength == -2)
					{
						// 读取异常已报告断开，结束接收线程
						break;
					}
					if(iReadLength == -1)//断开
					{	
						try 
						{
							if(m_Camera != null)
							{
								System.out.println("backgroundThreadProcessing m_iReconnectCount = 2");
								m_Camera.onSocketDisconnect(false);
							}
							Thread.sleep( 10 );
							// 连接已断开，结束接收线程
							break;
						}
						catch (Exception e) 
						{
							System.out.println( "SocketEngine.backgroundThreadProcessing 4 -----" + e.toString() );
						}
		                    				
					}
					else if(iReadLength == 0)
					{
						Thread.sleep(10);
					}
					else
					{
						try
						{		
							if(m_Camera != null)
							{
								// Passes byteReceive and the count; the bytes from this read were
								// placed in the ServerBase's own buffer at its offset.
								m_Camera.onReceive(m_SoketEngine,byteReceive,iReadLength);
							}
						}
						catch(Exception e)
						{
							if(m_Camera != null)
							{
								m_Camera.onSocketDisconnect(false);
							}
							Log.e("SocketEngine.backgroundThreadProcessing 1",m_Camera.GetServerAddress()+"-----"+e.toString());
						}
					}
				}
				catch(Exception e)
				{
					if( m_Camera != null )
					{
						Log.e("SocketEngine.backgroundThreadProcessing 2",
								m_Camera.GetServerAddress()+"-----"+e.toString());
					}
					else
					{
						Log.e("SocketEngine.backgroundThreadProcessing 3",e.toString());
					}
				}
			}
			byteReceive = null; 
			// Clearing m_bStopSocket is the signal that ends the wait in StopSocketRunning.
			m_bStopSocket = false;
        }
    }

	
	/**
	 * Returns false on any IOException, including a connect that takes longer than 20 s. A
	 * non-numeric port in either argument throws NumberFormatException to the caller, since only
	 * IOException is caught.
	 */
	boolean openConnection(String strServerAddress,String strPort)
	{
		try
		{	
			synchronized(this)
			{
				int iIndex = strServerAddress.indexOf(":");
				
				if(iIndex != -1)
				{
					// The port after the colon, or 80 when there is none, is kept only for the
					// CheckSocketClient probe; the connection itself uses strPort. For "host:8000"
					// with strPort "9000" the session goes to port 9000 and the probe to 8000.
					m_strServerAddress = strServerAddress.substring(0, iIndex);
					String strportTemp = strServerAddress.substring(iIndex + ":".length());
					m_iServerPort = Integer.parseInt( strportTemp );
				}
				else
				{
					m_strServerAddress = strServerAddress;
					m_iServerPort = 80;
				}
				
				
				m_Socket = new Socket();	
				
				SocketAddress ip = new InetSocketAddress( m_strServerAddress, Integer.parseInt( strPort ) );
				
				if ( m_Socket == null )
				{
					return false;
				}
				int connectTimeOut = 20000;
				m_Socket.connect(ip, connectTimeOut);
				
				try 
				{
					m_Reader = new DataInputStream(m_Socket.getInputStream());
				} catch (NullPointerException e) 
				{
					System.out.println("SocketEngine.openConnection  failed,m_Reader is null");
					return false;
				}
				
				m_DataOut = new DataOutputStream(m_Socket.getOutputStream());
				
				thread = new Thread(null, doBackgroundThreadProcessing, "SocketThread");
		    	thread.start();

			}
	        	        
		}
		catch(java.io.IOException e)
		{
			return false;
		}
		
		return true;
	}
	public Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {
			backgroundThreadProcessing();
		}
	};
	
	String m_strServerAddress = "";
	int m_iServerPort = 0;//服务器端口号
	
	boolean m_bConnected = true;
	
	volatile boolean m_bStopSocket = false;
	
	public void setPlayerIndex(  int value )
	{
		m_iPlayerIndex = value;
	}

	public int getPlayerIndex()
	{
		return m_iPlayerIndex;
	}	 
	 
	  //实施反馈网络状态时，调用此方法启线程
	  public void CreateUrgentData()
	  {

	    	m_CheckTimer = new Timer( "CreateUrgentData");
	    	m_CheckTask = new TimerTask()
			{
				public void run() 
				{
				    CheckSocketClient();					
				}            
			};    	
	    	
			// First probe after 1 s, then every 10 s, on the timer's own thread.
			m_CheckTimer.schedule( m_CheckTask, 1000,1000*10 );//10秒	 
			
	  }
	  
	  /**
	   * Opens and closes a separate short connection to the saved address and probe port, with a 5
	   * s timeout, and leaves m_Socket alone. Returns true when the connect succeeds; otherwise it
	   * reports onSocketDisconnect(false) and returns false.
	   */
	  public boolean CheckSocketClient() 
	  {
		  boolean bResultError = false;
		  
	      try 
	      {
	        Socket server = new Socket();
	        final SocketAddress ip = new InetSocketAddress(m_strServerAddress, m_iServerPort);

	        final int SOCKET_TIME_OUT = 5000;

	        server.connect(ip, SOCKET_TIME_OUT);
			server.close();
			bResultError = true;

	      } 
	      catch (UnknownHostException e)
		  {
			  if (m_Camera != null)
			  {
			   	m_Camera.onSocketDisconnect(false);
			  }
		  }
	      catch (IOException e)
	      {
			if (m_Camera != null)
			{
				 m_Camera.onSocketDisconnect(false);
			}	            
	      }
	      return bResultError;
	   }	
	  
	  //取消启动线程
	  private void StopUrgentData() 
	  {
			// Does nothing when CreateUrgentData was never called, since both references are then
			// null.
			if(m_CheckTimer != null)
			{
				m_CheckTimer.cancel();
				m_CheckTimer = null;
			}
			if( m_CheckTask != null)
			{
				m_CheckTask.cancel();
				m_CheckTask = null;
			}

	  }
	
	/**
	 * 向server发送指令
	 * @param strMessage 指令
	 */
	boolean sendMessage( String strMessage )
	{
		boolean bRes = true;

		try
        {
			if ( m_DataOut != null )
			{
				// Each char up to 0xFF is written as a single byte. With no stream nothing is
				// sent, yet the method still returns true.
				m_DataOut.write( strMessage.getBytes("ISO-8859-1") );
				m_DataOut.flush();
			}
			else
			{
				System.out.println("------SocketEngine.sendMessage fail---");
			}
		}
        catch(Exception e)
        {
			bRes = false;
			Log.e( "SocketEngine.sendMessage", e.toString());
		}
		return bRes;
	}
	
	
	
	/**
	 * Writes the first iDataLen bytes of data. It returns false when there is no stream or when
	 * the write or flush throws.
	 */
	boolean sendMessage( byte[] data ,int iDataLen)
	{
		boolean bRes = m_DataOut != null;

        try 
        {
        	if ( m_DataOut != null )
        	{
        		m_DataOut.write( data, 0, iDataLen );  
        		m_DataOut.flush();  
        	}
		}
        catch (Exception e) 
        {
			bRes = false;
		}
		return bRes;
	}
	
	/**
	 * 关掉跟当前camera的连接
	 */
	void StopSocketRunning()
	{
		// Polls every 1 ms until the receive loop clears m_bStopSocket on exit, giving up after
		// about 300 polls. A reader blocked in read only checks isSocketRunning after read
		// returns, so the wait can run to its limit.
		isSocketRunning = false;
		m_bStopSocket = true;
		
		int iCount = 0;
		while( m_bStopSocket )
		{
			try
			{
				Thread.sleep(1);
			}
			catch( InterruptedException ex)
			{
				
			}
			iCount++;
			if( iCount > 300 )
			{
				break;
			}
		}
	}

	/**
	 * IP和TCP互为备份的远程连接号
	 * @param pDeviceNO 设备号
	 * @param pIP 设备IP:Port
	 * @param iDirectType 直连模式 
	 * @return	0 成功
	 */
	public int openConnect( String pDeviceNO,String pIP,int iDirectType )
	{
		// The base class makes no such connection and reports 0; TraversalSocket overrides this
		// and the two setters below.
		return 0;
	}
	
	public void SetServerBase( ServerBase pcamera )
	{
		
	}
	public void SetLoginItem( Login login )
	{
		
	}
	
}
