// Stand-in for Umeng's shareable media.
package com.umeng.socialize.media;

public interface UMediaObject {
}
