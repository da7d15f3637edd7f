/*
 * Plays a frame animation described by an XML resource of item elements, each naming a raw image
 * resource and a duration. A background thread reads every item's bytes, then posts the frame list
 * to the main thread. There showFrame displays one frame at a time: it recycles the previous
 * frame's bitmap, sets a timer for the current frame's duration and decodes the next frame on
 * another thread. Frame.decoded is a meeting flag between that timer and that decoder: whichever
 * finishes first sets it, and the second one advances. After the last frame's duration the end
 * callback runs.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML解析帧动画
 */
public class FrameAnimator {

    /**
     * Starts at index zero; frame zero is not decoded ahead of time, so showFrame decodes it.
     */
    private static void startFrames(final List<Frame> frames, final ImageView imageView, final Runnable runnable) {
        showFrame(frames, imageView, runnable, 0);
    }

    private static void showFrame(final List<Frame> frames, final ImageView imageView,
                                  final Runnable runnable, final int index) {
        final Frame f = frames.get(index);
        // Frame zero has no predecessor and no earlier decode, so it is decoded here on the
        // calling thread.
        if (index == 0) {
            f.drawable = new BitmapDrawable(imageView.getContext().getResources(), BitmapFactory.decodeByteArray(f.data, 0, f.data.length));
        } else {
            // The previous frame is off screen by now, so its bitmap is recycled and its flag
            // reset to false.
            Frame prev = frames.get(index - 1);
            ((BitmapDrawable) prev.drawable).getBitmap().recycle();
            prev.drawable = null;
            prev.decoded = false;
        }
        imageView.setImageDrawable(f.drawable);
        // The no-argument Handler binds to the calling thread's looper; showFrame is reached
        // through main-looper posts, so these timers fire on the main thread.
        Handler handler = new Handler();
        //在当前帧显示的时间之后切换到下一帧
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //如果显示的还是当前帧，下一帧已解码则显示，否则标记由解码完成后显示
                if (imageView.getDrawable() == f.drawable) {
                    if (index + 1 < frames.size()) {
                        Frame next = frames.get(index + 1);
                        if (next.decoded) {
                            showFrame(frames, imageView, runnable, index + 1);
                        } else {
                            next.decoded = true;
                        }
                    } else {
                        // After the last frame's duration the end runnable runs; the last frame's
                        // bitmap is not recycled here.
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }
            }
        }, f.duration);
        //解码下一帧
        if (index + 1 < frames.size()) {
            // Decoding runs off the main thread, but the flag is read and written only inside the
            // main-looper post.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Frame next = frames.get(index + 1);
                    next.drawable = new BitmapDrawable(imageView.getContext().getResources(), BitmapFactory.decodeByteArray(next.data, 0, next.data.length));
                    new Handler(imageView.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Whichever event arrives second advances. With a 100 ms frame and a
                            // 30 ms decode, the decoder sets the flag at 30 ms and the timer shows
                            // the next frame at 100 ms. With a 150 ms decode, the timer sets the
                            // flag and the decoder advances at 150 ms.
                            if (next.decoded) {
                                showFrame(frames, imageView, runnable, index + 1);
                            } else {
                                next.decoded = true;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 从xml载入动画
     *
     * @param resId     帧动画xml资源
     * @param imageView 动画容器
     * @param onLoad    动画开始时回调runnable
     * @param onEnd     动画结束时回调runnable
     */
    public static void animateResource(int resId, final ImageView imageView, final Runnable onLoad, final Runnable onEnd) {
        // onLoad runs on the main thread just before frame zero is decoded and shown.
        loadFrames(resId, imageView.getContext(), new FramesCallback() {
            @Override
            public void onLoaded(List<Frame> frames) {
                if (onLoad != null) {
                    onLoad.run();
                }
                FrameAnimator.startFrames(frames, imageView, onEnd);
            }
        });
    }

    private static void parseFrames(final int resId, final Context context, final FramesCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Frame> frames = new ArrayList<>();
                XmlResourceParser parser = context.getResources().getXml(resId);
                Frame frame;
                try {
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            // Only item start tags become frames; other tags are skipped.
                            if (parser.getName().equals("item")) {
                                byte[] data = null;
                                // Duration falls back to 1000 ms when the attribute is absent or
                                // cannot be read as an int.
                                int duration = 1000;
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (parser.getAttributeName(i).equals("drawable")) {
                                        // Compiled XML gives a resource reference as "@" followed
                                        // by its decimal id, so dropping the first character
                                        // leaves the number.
                                        int resId = Integer.parseInt(parser.getAttributeValue(i).substring(1));
                                        try {
                                            // If reading fails, data stays null and the frame is
                                            // still added.
                                            data = StreamUtil.getByte(context.getResources().openRawResource(resId));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (parser.getAttributeName(i).equals("duration")) {
                                        duration = parser.getAttributeIntValue(i, 1000);
                                    }
                                }
                                frame = new Frame();
                                frame.data = data;
                                frame.duration = duration;
                                frames.add(frame);
                            }
                        }
                        eventType = parser.next();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    parser.close();
                }
                // The callback is posted even when parsing threw, so it receives whatever frames
                // were collected, possibly none.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(frames);
                        }
                    }
                });
            }
        }).start();
    }

    private static void loadFrames(int resId, Context context, FramesCallback callback) {
        parseFrames(resId, context, callback);
    }

    /**
     * data and duration are set once on the parse thread, drawable on the decode thread, and
     * decoded is toggled on the main thread.
     */
    public static class Frame {
        byte[] data;
        int duration;
        Drawable drawable;
        boolean decoded = false;
    }

    /**
     * Receives the parsed frames on the main thread.
     */
    public interface FramesCallback {
        void onLoaded(List<Frame> frames);
    }
}
