// Stand-in for Umeng's log switch.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}
