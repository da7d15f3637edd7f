package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

import org.qnwebrtc.CalledByNative;

/**
 * 音频解密相关回调
 */
public interface QNAudioDecryptListener {

    /**
     * 创建 decryptor 之后的回调，可在此获取 extraData 的大小
     *
     * @param extraData：额外数据 buf
     * @param bufferSize：extraData 的大小
     */
    @CalledByNative
    void onGetExtraData(ByteBuffer extraData, int bufferSize);

    /**
     * 设置最大解密长度，在创建 decryptor 解密器后调用，返回值设置长度的大小
     *
     * @param decryptedLength：解密长度
     * @return 解密长度
     */
    @CalledByNative
    int onSetMaxDecryptSize(int decryptedLength);

    /**
     * 解密完成后，数据返回到此回调，实际返回的长度为该回调的返回值
     *
     * @param decryptedData：返回已解密的数据 buf
     * @param decryptedLength：返回已解密的数据长度
     * @param newDecryptBuf：返回新的解密数据 buf
     * @return 实际解密后的长度
     */
    @CalledByNative
    int onDecrypt(ByteBuffer decryptedData, int decryptedLength, ByteBuffer newDecryptBuf);

}
