/*
 * Wraps one engine MediaPlayer and forwards each public call to it, one engine call per method.
 * The engine is built once in the constructor from the application context and a PlayerConfig, and
 * every later getter or setter goes through that same instance. Getters return the engine's value
 * unchanged, and setters pass data sources, surfaces and listeners straight through.
 */
package player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.qiniu.qplayer.mediaEngine.MediaPlayer;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import util.Logger;

/**
 * 播放器封装
 */
public class PlayerWrapper
{
    /**
     * The single engine instance shared by every method; it is set only in the constructor.
     */
    private MediaPlayer player;

    private boolean active = true;
    private Map<String, String> options = null;

    public PlayerWrapper(Context context, PlayerConfig config)
    {
        // The application context is passed so the engine holds no reference to the caller's own
        // context, such as an Activity.
        this.player = new MediaPlayer(context.getApplicationContext(), config);
    }

    public long getDuration()
    {
        return player.A();
    }

    public long getCurrentPosition()
    {
        return player.B();
    }

    public BigInteger getDataSize()
    {
        return player.H();
    }

    public HashMap<String, String> getMetadata()
    {
        return player.G();
    }

    public PlayerState getState()
    {
        return player.z();
    }

    public long getVideoWidth()
    {
        return player.E();
    }

    public long getVideoHeight()
    {
        return player.F();
    }

    public long getBufferedPosition()
    {
        return player.C();
    }

    public int getBufferPercent()
    {
        return player.D();
    }

    public void stop() throws IllegalStateException
    {
        player.t();
        // The flag is cleared only after the engine call returns, so it stays true if stop throws.
        active = false;
    }

    public void seekTo(long msec) throws IllegalStateException
    {
        // The long position is narrowed to int, so a value above 2147483647 ms keeps only its low
        // 32 bits.
        player.c((int)msec);
    }

    public void setLooping(boolean looping)
    {
        player.x(looping);
    }

    public void setDataSource(String url) throws IOException
    {
        // Passes null headers so both data-source methods reach the engine through the same call.
        setDataSourceWithHeaders(url, null);
    }

    public void setDataSourceWithHeaders(String url, Map<String, String> headers) throws IOException
    {
        player.j(url, headers);
    }

    public void setDisplay(SurfaceHolder sh)
    {
        player.h(sh);
    }

    public void setMute(boolean isMute)
    {
        player.l(isMute);
    }

    public void setVideoEnabled(boolean videoEnabled) {
        Logger.log("PLMediaPlayer", "not implemented !");
    }

    public void setSurface(Surface surface)
    {
        player.g(surface);
    }

    public void setDisplayKeepOn(boolean display)
    {
        player.v(display);
    }

    public void setOnAudioFrameListener(OnAudioFrameListener listener)
    {
        // Each listener setter calls the same overloaded engine method; Java picks the overload
        // from the parameter's declared type, so these parameter types must stay distinct.
        player.a(listener);
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
        player.a(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener)
    {
        player.a(listener);
    }

    public void setOnErrorListener(OnErrorListener listener)
    {
        player.a(listener);
    }

    public void setOnImageCapturedListener(OnImageCapturedListener listener)
    {
        player.a(listener);
    }

    public void setOnInfoListener(OnInfoListener listener)
    {
        player.a(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener)
    {
        player.a(listener);
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
        player.a(listener);
    }

    public void setOnVideoFrameListener(OnVideoFrameListener listener)
    {
        player.a(listener);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        player.a(listener);
    }

    public void setVolume(float leftVolume, float rightVolume)
    {
        player.b(leftVolume);
    }

    public void setCache(Context context, int cacheSize)
    {
        // Unlike the constructor, this passes the caller's context as given, not its application
        // context.
        player.f(context, cacheSize);
    }
}
