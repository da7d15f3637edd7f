/*
 * Chooses the ArgCreator for a media type: 2 gives the audio creator, 1 the image creator, any
 * other value the default; a null mediaType throws NullPointerException.
 */
package com.alibaba.mobileim.channel.upload.args;

/**
 * 生成服务器端通道参数的工厂类
 */
public class ChunkUploadArgFactory {

	/**
	 * 生成服务器端通道参数的方法
	 * 
	 * @param mediaType 2为语音, 1为图片, 其他为默认
	 */
	public static ArgCreator fetchArgCreator(Integer mediaType) {
		ArgCreator argCreator;
		if (mediaType.intValue() == 2) {
			argCreator = new AudioArgCreator();
		} else if (mediaType.intValue() == 1) {
			argCreator = new ImageArgCreator();
		} else {
			argCreator = new DefaultArgCreator();
		}
		return argCreator;
	}
}
