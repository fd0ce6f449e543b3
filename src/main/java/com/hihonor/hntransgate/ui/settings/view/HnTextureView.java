/*
 * Plays a video from a URI through a MediaPlayer drawn onto this TextureView. initMediaPlayer
 * needs both the URI and the surface texture. It runs only from onSurfaceTextureAvailable, so
 * setVideoUri must come before the surface is created. Preparation is asynchronous, and onPrepared
 * starts playback with the stored looping flag. When the surface is destroyed the player is
 * released and set to null, and after that every method that uses it returns without effect.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class HnTextureView extends TextureView
        implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "HnTextureView";

    private Uri mUri;

    private SurfaceTexture mSurfaceTexture;

    private boolean mIsLooping;

    /**
     * Created eagerly and set to null only in onSurfaceTextureDestroyed.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    public HnTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setSurfaceTextureListener(this);
    }

    private void initMediaPlayer() {
        // Both the URI and the surface must be present; otherwise nothing is set up.
        if (mUri == null || mSurfaceTexture == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        if (mMediaPlayer == null) {
            return;
        }

        String msg = null;
        try {
            mMediaPlayer.setDataSource(context, mUri);

            Surface surface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();
            mMediaPlayer.prepareAsync();

            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            return;
        } catch (IOException e) {
            msg = "Unable to init media player: IOException";
        } catch (IllegalStateException e) {
            msg = "Unable to init media player: IllegalStateException";
        }
        // On either failure the message is logged and any playback is paused.
        Log.w(TAG, msg);
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError what = " + what + ", extra = " + extra);
        // Returns false, so the error is reported as not handled here.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.start();
        // Looping is applied after start from the value stored by setLooping.
        mMediaPlayer.setLooping(mIsLooping);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        initMediaPlayer();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceTexture = null;
        stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setLooping(boolean isLooping) {
        this.mIsLooping = isLooping;
    }

    /**
     * Set video source to play.
     *
     * @param uri Target video uri.
     */
    public void setVideoUri(Uri uri) {
        this.mUri = uri;
    }

    /**
     * Start play video.
     */
    public void start() {
        if (mMediaPlayer == null) {
            return;
        }

        // Pause, seek to 0, then start, so each call replays from the beginning.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mMediaPlayer.seekTo(0);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(mIsLooping);
    }

    /**
     * Stop play video.
     */
    public void stop() {
        if (mMediaPlayer == null) {
            return;
        }

        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }
}
