package com.beldevo.push;

/**
 * The push service's state: the push server it uses ("host:port"), as last set through the main
 * activity's notifyChanged; "" until then.
 */
public class PushMessageService {
    public static String serverAddress = "";
}
