/*
 * Rewrites an image URL to request the resolution a caller wants shown. It also decides whether a
 * URL asks for the original image, and checks whether a local path exists. The rewriting works
 * only on string markers: non-taobaocdn URLs gain or flip a YWShowOriginal query value, while
 * taobaocdn URLs gain a _Q30g.jpg or _g.jpg suffix after .jpg. For big and original requests, a
 * URL that matches no rule is returned as given. Thumbnails return the preview URL, and any other
 * type yields null.
 */
package com.alibaba.util;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.YWEnum;

import java.io.File;

/**
 * 外在传进来的原始图片等处理类<br/>
 */
public class OriginalImageRelatedBasicProcesser extends OriginalImageRelatedProtocolProcesser {

    /**
     * 根据当前希望展示的图片分辨率和全url，及缩略图url感知出需要请求的url图片
     */
    public static String getURLByShowImageResolutionType(YWEnum.ShowImageResolutionType showImageResolutionType, String mContent, String mPreviewUrl) {
        // Starts from the input, so big or original requests that match no branch below fall
        // through unchanged.
        String uRLByShowImageResolutionType = mContent;
        if (showImageResolutionType == YWEnum.ShowImageResolutionType.BIG_IMAGE) {
            //需要的是显示大图
            if (mContent != null && mContent.startsWith("http") && !mContent.contains("taobaocdn") && mContent.contains("YWOriginalImage")) {
                //不是淘宝cdn，是YWOriginalImage的url
                if (mContent.contains("YWShowOriginal")) {
                    //已经包括了YWShowOriginal，那么要进行转换，变0
                    uRLByShowImageResolutionType = mContent.replace("YWShowOriginal=1", "YWShowOriginal=0");
                } else {
                    //不包括YWShowOriginal，那么添加上
                    StringBuilder sb = new StringBuilder(mContent);
                    if (!mContent.contains("?")) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }
                    sb.append("YWShowOriginal");
                    sb.append("=");
                    sb.append(0);
                    uRLByShowImageResolutionType = sb.toString();
                }
            } else if (mContent != null && mContent.startsWith("http") && mContent.contains("taobaocdn") && !mContent.contains("_Q30g.jpg")) {
                //是淘宝的cdn,但是不包括大图，那么在后方加上，_Q30g.jpg，代表大图
                if (mContent.contains("?YWOriginalImage=1")) {
                    //包含?YWOriginalImage=1，先去掉，然后在.jpg后加上_Q30g.jpg及参数
                    uRLByShowImageResolutionType = mContent.replace("?YWOriginalImage=1", "").replace("?YWOriginalImage=0", "").replace(".jpg", ".jpg_Q30g.jpg?YWOriginalImage=1");
                } else if (mContent.contains("?YWOriginalImage=0")) {
                    uRLByShowImageResolutionType = mContent.replace("?YWOriginalImage=1", "").replace("?YWOriginalImage=0", "").replace(".jpg", ".jpg_Q30g.jpg?YWOriginalImage=0");
                } else if (mContent.contains("&YWOriginalImage=1")) {
                    //包含&YWOriginalImage=1，先去掉，然后在.jpg后加上_Q30g.jpg，参数用&加回末尾
                    uRLByShowImageResolutionType = mContent.replace("&YWOriginalImage=1", "").replace("&YWOriginalImage=0", "").replace(".jpg", ".jpg_Q30g.jpg") + "&YWOriginalImage=1";
                } else if (mContent.contains("&YWOriginalImage=0")) {
                    // An "&" marker is dropped and re-added with "&" at the end, after the query
                    // it belonged to.
                    uRLByShowImageResolutionType = mContent.replace("&YWOriginalImage=1", "").replace("&YWOriginalImage=0", "").replace(".jpg", ".jpg_Q30g.jpg") + "&YWOriginalImage=0";
                }
            }
        } else if (showImageResolutionType == YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE) {
            //需要的是显示缩略图
            uRLByShowImageResolutionType = mPreviewUrl;
        } else if (showImageResolutionType == YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE) {
            //需要的是显示原图
            if (mContent != null && mContent.startsWith("http") && !mContent.contains("taobaocdn") && mContent.contains("YWOriginalImage=1")) {
                //不是淘宝的cdn，且包括了YWOriginalImage=1
                if (mContent.contains("YWShowOriginal")) {
                    //已经包括了YWShowOriginal，那么要进行转换，变1
                    uRLByShowImageResolutionType = mContent.replace("YWShowOriginal=0", "YWShowOriginal=1");
                } else {
                    StringBuilder sb = new StringBuilder(mContent);
                    sb.append("&");
                    sb.append("YWShowOriginal");
                    sb.append("=");
                    sb.append(1);
                    uRLByShowImageResolutionType = sb.toString();
                }
            } else if (mContent != null && mContent.startsWith("http") && mContent.contains(".gif") && mContent.contains("YWShowOriginal=1")) {//是gif动图，而且是要原图，那么直接发送该url图片
                // Reached only by URLs that failed the first test, such as taobaocdn gifs or gifs
                // without YWOriginalImage=1; they are requested as given.
                uRLByShowImageResolutionType = mContent;
            } else if (mContent != null && mContent.startsWith("http") && mContent.contains("taobaocdn") && mContent.contains("YWOriginalImage=1")) {
                //是淘宝cdn，而且要原图，最大请求原图，要把_Q30g.jpg去掉，若前面有YWOriginalImage=1去掉,然后在 .jpg后方加上_g.jpg?YWOriginalImage=1
                if (mContent.contains("?YWOriginalImage=1")) {
                    uRLByShowImageResolutionType = mContent.replace("_Q30g.jpg", "").replace("?YWOriginalImage=1", "").replace(".jpg", ".jpg_g.jpg?YWOriginalImage=1");
                } else {
                    // The marker follows "&" in the query, which stays as it is.
                    uRLByShowImageResolutionType = mContent.replace("_Q30g.jpg", "").replace(".jpg", ".jpg_g.jpg");
                }
            }
        } else {
            // A null or unlisted resolution type returns null rather than the input URL.
            uRLByShowImageResolutionType = null;
        }
        return uRLByShowImageResolutionType;
    }

    /**
     * True when the URL explicitly sets YWShowOriginal=1, or when it is a taobaocdn URL with no
     * _q30, _q50 or _q75 quality marker in either case; e.g. a taobaocdn a.jpg_g.jpg gives true,
     * a.jpg_Q30g.jpg gives false, and null gives false.
     */
    public static boolean isURLAndMeansWantToShowOriginal(String url) {
        boolean weShouldSendOriginal = false;
        if (url != null) {
            weShouldSendOriginal = url.contains("YWShowOriginal=1") || (url.contains("taobaocdn") && !url.contains("_q50") && !url.contains("_Q50") && !url.contains("_q30") && !url.contains("_Q30") && !url.contains("_q75") && !url.contains("_Q75"));
        }
        return weShouldSendOriginal;
    }

    /**
     * Returns false for a null or empty path and for any exception thrown while checking, so false
     * covers more than a missing file.
     */
    public static boolean isFileExist(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                return f.exists();
            }
        } catch (Exception e) {
        }
        return false;
    }
}
