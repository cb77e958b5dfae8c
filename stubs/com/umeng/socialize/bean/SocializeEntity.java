// Stand-in for Umeng's share entity: carries nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
