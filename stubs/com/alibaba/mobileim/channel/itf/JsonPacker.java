// Stand-in for the IM SDK's JsonPacker: a request or notice of the IM protocol that packs itself
// into JSON text and reads itself back from it.
package com.alibaba.mobileim.channel.itf;

public interface JsonPacker {
    String packData();

    /** 0 表示成功 */
    int unpackData(String data);
}
