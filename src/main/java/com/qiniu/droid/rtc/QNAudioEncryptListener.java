package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

import org.qnwebrtc.CalledByNative;

/**
 * 音频加密相关回调
 */
public interface QNAudioEncryptListener {

    /**
     * 创建 encryptor 之后的回调，可在此将 extraData 传入 buf，用于 processor 解密
     *
     * @param extraData：额外数据 buf
     * @param bufferSize：extraData 的大小
     * @return 实际返回的长度
     */
    @CalledByNative
    int onPutExtraData(ByteBuffer extraData, int bufferSize);

    /**
     * 设置最大加密长度，在创建 encryptor 加密器后调用，返回值设置长度的大小
     *
     * @param encryptedLength：加密长度
     * @return 加密长度
     */
    @CalledByNative
    int onSetMaxEncryptSize(int encryptedLength);

    /**
     * 加密完成后，数据返回到此回调，实际返回的长度为该回调的返回值
     *
     * @param encryptedData：返回已加密的数据 buf
     * @param encryptedLength：返回已加密的数据长度
     * @param newEncryptBuf：返回新的加密数据 buf
     * @return 实际加密后的长度
     */
    @CalledByNative
    int onEncrypt(ByteBuffer encryptedData, int encryptedLength, ByteBuffer newEncryptBuf);

}
