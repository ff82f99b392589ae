/*
 * Ties system audio focus to playback events of the attached video view. A seek event requests
 * music-stream focus with a listener that pauses the video when focus is lost. Pause and
 * completion events, and removal from the window, give that focus back. The focus listener is held
 * only weakly, so it is rebuilt on a later seek if it has been collected. Event-bus subscription
 * happens in onAttach and is undone in onDetach.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class AudioFocusPlugin extends BasePlayerView {

    /**
     * This stays null until the first seek. While it is null or cleared, abandon calls pass a null
     * listener.
     */
    private WeakReference<AudioManager.OnAudioFocusChangeListener> focusListener = null;

    public AudioFocusPlugin(Context context) {
        super(context);
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            // Without a video view nothing is subscribed, so focus is never requested.
            videoView.getEventBus().subscribe(seekListener, pauseListener, completionListener);
        }
    }

    private final PauseListener pauseListener = new PauseListener() {
        @Override
        public void onEvent(PauseEvent event) {
            AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(focusListener == null ? null : focusListener.get());
        }
    };

    private final CompletionListener completionListener = new CompletionListener() {
        @Override
        public void onEvent(CompletionEvent event) {
            AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(focusListener == null ? null : focusListener.get());
        }
    };

    private final SeekListener seekListener = new SeekListener() {
        @Override
        public void onEvent(SeekEvent event) {
            if (focusListener == null || focusListener.get() == null) {
                // A new listener is made only when none exists or the last one was collected, so
                // repeated seeks reuse the same object while it is still reachable.
                focusListener = new WeakReference<>(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(final int focusChange) {
                        // Posting to the main looper means the video view is touched on the main
                        // thread, whichever thread delivers the focus change.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Audio focus loss codes are negative and gain codes are positive,
                                // so any kind of loss pauses playback and a regained focus does
                                // nothing.
                                if (getVideoView() != null && focusChange <= 0) {
                                    getVideoView().pause(false);
                                }
                            }
                        });
                    }
                });
            }
            AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested after the listener exists, so the system can call back into it.
            audioManager.requestAudioFocus(focusListener.get(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    };

    @Override
    protected void onDetach() {
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.getEventBus().unsubscribe(completionListener, pauseListener, seekListener);
        }
        // Unsubscribing comes before the base detach, mirroring onAttach, where subscribing
        // follows the base attach.
        super.onDetach();
    }

    @Override
    protected void onDetachedFromWindow() {
        AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Focus is released when the view leaves the window, even if no pause or completion event
        // arrived.
        audioManager.abandonAudioFocus(focusListener == null ? null : focusListener.get());
        super.onDetachedFromWindow();
    }

}
