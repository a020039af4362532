/*
 * Replaces SocketEngine's TCP transport with a NatTraveral object. openConnect hands it a device
 * number, host, port and mode, and on success starts a thread that polls GetRecvData and feeds the
 * ServerBase. Both sendMessage overrides pass bytes to NatTraveral.SendData instead of a socket
 * stream. closeSocketConnection and the receive loop coordinate through the inherited
 * m_bStopSocket flag. The overridden StopSocketRunning destroys the NatTraveral object, after
 * which sends return false and openConnect returns -1.
 */
package com.beldevo.network;

import java.io.UnsupportedEncodingException;

public class TraversalSocket  extends SocketEngine
{	
	private	final int	BYTESIZE	= 51024 ;
	private ServerBase m_iServerBase = null;
	private	NatTraveral	 m_iNatTraveral = null;
	private boolean m_bStartThread = false;
	
	/**
	 * These are separate from SocketEngine's private fields of the same names and serve only the
	 * traversal receive path.
	 */
	private byte[] byteReceive	= null;

	private Thread	 thread 	= null;
	private Login	m_iLoginItem = null;
/**
 * 穿透模式的远程连接号
 * @param pcamera ServerBase类
 * @param iNatTraveral 穿透对象
 */
	public TraversalSocket(ServerBase pcamera, NatTraveral iNatTraveral) 
	{
		super(pcamera, iNatTraveral);
		m_iServerBase = pcamera; 
		m_iNatTraveral = iNatTraveral;
		byteReceive		= new byte[BYTESIZE];
	}
 
	@Override
	public void SetLoginItem( Login login )
	{
		m_iLoginItem = login;
	}

	@Override
	public void SetServerBase( ServerBase pcamera )
	{
		m_iServerBase = pcamera;
	}
	
	public int openConnect( String pDeviceNO,String pIP,int iDirectType )
	{
		// Splits "host:port", with 80 as the port when there is no colon; a non-numeric port
		// throws NumberFormatException.
		int iPort = 80;
		
		String strIP = pIP;
		
		int iIndex = strIP.indexOf(":");
		if(iIndex != -1)
		{
			strIP = pIP.substring(0, iIndex);
			String strportTemp = pIP.substring(iIndex + ":".length() );
			iPort = Integer.parseInt( strportTemp );
		}
		else
		{
			strIP = pIP;
			iPort = 80;
		}
		
		int iResult = -1;
		if( m_iNatTraveral != null )
		{
			// Only a 0 result from SetContent starts the receive thread; any other value, or -1
			// when no NatTraveral is set, goes back to the caller.
			iResult = m_iNatTraveral.SetContent(pDeviceNO, strIP, iPort,iDirectType );
			if( iResult == 0 )
			{
				thread = new Thread(null,ReceiveDataThread, "SocketThread");
		    	thread.start();
			}
		}
		return iResult;
	}
	
	/**
	 * 向服务器发送数据的重载
	 */
	public boolean sendMessage( byte[] data ,int iDataLen)
	{
		// Returns true whenever a NatTraveral object is present.
		boolean bRes = true;
		if( m_iNatTraveral != null )
		{
			m_iNatTraveral.SendData( data, iDataLen );			
		}
		else
		{
			bRes = false;
		}
		return bRes;
	}
	
	/**
	 * 向服务器发送数据的重载
	 * @param strMessage
	 * @return
	 */
	public boolean sendMessage( String strMessage )
	{
		boolean bRes = true;
	
		if( m_iNatTraveral != null )
		{
			 try 
			 {
				byte[] data = strMessage.getBytes("ISO-8859-1");
				int iBufferLength = data.length;
				m_iNatTraveral.SendData( data, iBufferLength );
					
			 } 
			 catch (UnsupportedEncodingException e) 
			 {
					// Every Java platform must support ISO-8859-1, so this catch is not expected
					// to run; bRes stays true either way.
					e.printStackTrace();
			}		
		}
		else
		{
			bRes = false;
		}
		return bRes;
	}
	/**
	 * 线程启动接收数据
	 */
	public Runnable ReceiveDataThread = new Runnable() 
	{
		public void run() 
		{			
			ReceiveData();
		}

	};
	
	public void ReceiveData( )
	{
		m_bStartThread = true;
		// Cleared at start so that a stop request left from an earlier session does not end this
		// loop at once.
		m_bStopSocket = false;
		if( m_iServerBase != null )
		{
			byte[] dataBuf = m_iServerBase.getDataBuf();
			while( m_bStartThread && !m_bStopSocket && m_iNatTraveral != null )
			{		
				ServerBase server = m_iServerBase;
				if( server == null || dataBuf == null )
				{
					continue;
				}
				int bufOffSet = server.getBufOffset();
				int byteCount = 0;
				// Asks for at most 51024 bytes, or fewer when less room remains after the offset:
				// with a 100000-byte buffer and offset 60000, byteCount is 40000.
				if( (dataBuf.length - bufOffSet) > BYTESIZE )
				{
					byteCount = BYTESIZE;
				}
				else
				{
					byteCount = dataBuf.length - bufOffSet; 
				}
		
				int iBufferLength = m_iNatTraveral.GetRecvData( byteReceive, byteCount);
				
				if( iBufferLength > 0  )
				{	
					 
					if( byteReceive != null )
					{
						try
						{
							// If the data would run past dataBuf's end the copy throws, the catch
							// below logs it, and the loop goes on.
							System.arraycopy(byteReceive ,0, dataBuf , bufOffSet, iBufferLength);
							m_iServerBase.onReceive( this, byteReceive, iBufferLength);
						}
						catch (Exception e)
						{
							System.out.println("onReceive Data Error "+e.toString());
							e.printStackTrace();
						}
					}
					else
					{
						System.out.println("error--------------------");
					}
				}
				else if( iBufferLength == 0)
				{
					try
					{
						Thread.sleep(5);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}	
				}
				else if( iBufferLength < 0)
				{
					if( m_iServerBase != null )
					{
						m_iServerBase.onSocketDisconnect(false);
					}
					System.out.println("Receive Data Length Error,the length is "+iBufferLength);
					break;
				}
		
			}
		
			// On exit, destroys the NatTraveral object, then clears m_bStopSocket so that a
			// waiting closeSocketConnection returns.
			StopSocketRunning();
			m_bStopSocket = false;
		}
		
		
	}
	/**
	 * 
	 * 关掉跟当前camera的连接
	 */
	public void closeSocketConnection()
	{
		// Waits at least about 300 ms for the receive thread to finish before dropping the
		// references; with no receive thread, NatTraveral is destroyed here.
		m_bStopSocket = thread != null;
		m_bStartThread = false;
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
		if( thread == null )
		{
			StopSocketRunning();
		}
		if( m_iServerBase != null )
		{
			m_iServerBase = null;
		}
		if( m_iLoginItem != null )
		{
			m_iLoginItem = null;
		}
	}
	
	/**
	 * Overrides the base flag-and-wait version, so for this class stopping means destroying
	 * NatTraveral and clearing the reference; a second call does nothing.
	 */
	void StopSocketRunning()
	{	
		if( m_iNatTraveral != null )
		{
			m_iNatTraveral.Destroy();
			m_iNatTraveral = null;
		}
	}
	
}
