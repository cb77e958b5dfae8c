// Stand-in for Umeng's follow result: carries nothing.
package com.umeng.socialize.bean;

public class MultiStatus {
}
