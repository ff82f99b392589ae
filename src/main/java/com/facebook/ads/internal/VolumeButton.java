/*
 * Round mute toggle for a video player. A click sets the volume to 0 when audible and to 1 when
 * muted. The icon follows the player's volume through volume events and after each click. attach
 * sets the player and subscribes; detach unsubscribes and clears it. With no player, clicks and
 * icon updates do nothing.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

public class VolumeButton extends ImageView implements PlayerAttachable {

    /**
     * 4dp is converted to pixels using the system display metrics, once, when the class loads.
     */
    private final static int PADDING = (int) (4 * Resources.getSystem().getDisplayMetrics().density);

    private AdsBaseVideoView player;
    private final Paint circlePaint;
    private final VolumeListener volumeListener = new VolumeListener() {
        @Override
        public void onEvent(VolumeEvent event) {
            updateIcon();
        }
    };

    public VolumeButton(Context context) {
        super(context);
        circlePaint = new Paint();
        circlePaint.setColor(0x99000000);
        setColorFilter(Color.WHITE);

        setPadding(PADDING, PADDING, PADDING, PADDING);
        // The sound-on icon shows until an attached player reports a volume of zero.
        showSoundOnIcon();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }

                // Only a volume of exactly 0 counts as muted. Any nonzero volume is audible, so
                // the click mutes it.
                if (isMuted()) {
                    player.setVolume(1);
                } else {
                    player.setVolume(0);
                }
                // The icon is refreshed here directly as well as by the volume event.
                updateIcon();
            }
        });
    }

    private boolean isMuted() {
        return player != null && player.getVolume() == 0;
    }

    private void showSoundOnIcon() {
        setImageBitmap(Icons.getIcon(IconType.SOUND_ON));
    }

    @Override
    public void detach(AdsBaseVideoView player) {
        // The argument is ignored; the stored player is the one unsubscribed.
        if (this.player != null) {
            this.player.getEventBus().unsubscribe(volumeListener);
        }
        this.player = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The radius is the smaller half-side, so a 48x40 view gives radius 20 centered at (24,
        // 20).
        int radius = Math.min(centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        // The circle is drawn before the base draw so the icon appears over it.
        super.onDraw(canvas);
    }

    public final void updateIcon() {
        if (player == null) {
            return;
        }

        if (isMuted()) {
            setImageBitmap(Icons.getIcon(IconType.SOUND_OFF));
        } else {
            showSoundOnIcon();
        }
    }

    @Override
    public void attach(AdsBaseVideoView player) {
        // A null player is stored as-is, leaving clicks and icon updates inert.
        this.player = player;
        if (this.player != null) {
            this.player.getEventBus().subscribe(volumeListener);
        }
    }

}
