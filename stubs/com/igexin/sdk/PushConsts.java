// Stand-in for the Getui push SDK's PushConsts: the key of the command in a push broadcast and the
// commands' distinct values.
package com.igexin.sdk;

public class PushConsts {

	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;
}
