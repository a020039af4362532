/*
 * Wraps a native NAT traversal library behind a long handle that the constructor obtains and every
 * instance method passes back to a native function. The value -1 marks an instance with no usable
 * handle. In that state SetContent, SendData and GetRecvData return 0 without calling native code,
 * while the other wrappers forward the handle unchecked. Destroy frees the native side and resets
 * the handle to -1.
 */
package com.beldevo.network;

import unnamed.Logger;

public class NatTraveral {
    private long handle = -1;

    String content;
    
    public  NatTraveral(){
          // Initialize must run before registerCallBack, because the registration is given the
          // handle it just returned.
          handle = Initialize();
          registerCallBack(handle);
    }

    public int SetContent(String gtStrIP, String gtStrContent, int btPort ,int nProxyType) {
        // The IP argument is stored in content before the handle check, so it is kept even when
        // the call returns 0.
        content = gtStrIP;
        if(handle == -1)
            return 0;
        return SetValue(handle, content, gtStrContent, btPort, nProxyType);
    }

    public int SendData(byte[] gACBuf, int nSize) {
        if(handle == -1)
            return 0;
        return SendData(handle, gACBuf, nSize);
        
    }

    public int GetRecvData(byte[] gACBuf, int nSize) {
        if(handle == -1)
            return 0;
        return RecvData(handle, gACBuf, nSize);
    }

    public void Destroy() {
        // The native result is discarded, and the handle becomes -1 so later SetContent, SendData
        // and GetRecvData calls return 0.
        Destroy(handle);
        handle = -1;
    }
    
    public int GetHandle() {
        // The long handle is narrowed to int, so only its low 32 bits are returned.
        return (int)handle;
    }
	public void    SetNatLogLevel(int nLevel)
	{
		SetLogInfoLevel(handle, nLevel);
	}
    public int GetVersionType(String gtStrIP, String gtStrContent, int btPort, byte[] gtByLoginInfo, 
                          boolean bWithP2PInfo, int nOnLineID , boolean bSurpportYST, String strP2PVersion, 
                          String strYSTProjectVersion, String strCMSProjectVersion,
                          String strPurjectVersion, String strCustomerVersion) {
        int test=-1;;
    	// The native side takes an int here, so true becomes 1 and false becomes 0.
    	int nWithP2PInfo = bWithP2PInfo? 1:0;
        test = GetVersionType(
                       handle, gtStrIP, gtStrContent, btPort, gtByLoginInfo, 
                       nWithP2PInfo, nOnLineID, bSurpportYST,
                       strP2PVersion, strYSTProjectVersion, strCMSProjectVersion, strPurjectVersion, strCustomerVersion);
        return test; 
    }

    public int GetErrorCode() {
        return GetErrorCode(handle);
    }

	public long  GetLastRecvTime()
	{
		return GetLastRecvTime(handle);
	}
	
	public int GetTraversalMode()
	{
		return GetTraversalMode(handle);
	}

	public int SetConnectTraversalMode(int int_TraversalMode)
	{
		return SetConnectTraversalMode(handle, int_TraversalMode);
	}

	public int GetConnectType()
	{
		return GetConnectType(handle);
	}

    static
    {
        // Runs once at class initialisation, before the constructor can reach Initialize, so the
        // native methods below can be resolved.
        System.loadLibrary("NatTraveral");
    }
    
    private static native long Initialize();

    private static native int Destroy(long lHandle); 
    
    private static native int GetVersionType(long lHandle, String view2,  String fileName, int nMS, byte[] serverDate, int startTime, int endTime, boolean isRegNat,
    		 String str1,  String str2,  String str3, String str4, String str5);
    
    private native int registerCallBack(long lHandle);
    
    private static native int SetValue(long lHandle, String strNode, String str, int nPort, int TimeOut);
     
    private static native int SendData(long lHandle, byte[] pBuffer, int allLen);
    
    private static native int RecvData(long lHandle, byte[] pBuffer, int pAllLen);

    private static native int GetErrorCode(long lHandle);
    
    /**
     * Receives a code and a message, but only the message is logged, at info level.
     */
    public void NatLoggingTransCallback(int nErrCode, String strErrMsg)
    {
    	Logger.info(strErrMsg);
    }

    private native int  SetLogInfoLevel(long lHandle, int nLevel);

	private static native long GetLastRecvTime(long lHandle);
	
	private static native int GetTraversalMode(long lHandle);
	
	private static native int SetConnectTraversalMode(long lHandle, int int_TraversalMode);
	
	private static native int GetConnectType(long lHandle);
	
}
