// Stand-in for Umeng's QQ share content.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
