// Stand-in for Umeng's service kinds.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
