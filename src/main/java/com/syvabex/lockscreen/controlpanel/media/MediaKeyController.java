package com.syvabex.lockscreen.controlpanel.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.syvabex.lockscreen.LockerApp;

import java.lang.reflect.Method;

/**
 * Sends media key presses to the active player.
 */
public class MediaKeyController {

    private Context context;

    private AudioManager audioManager;

    MediaKeyController(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isMusicActive() {
        return audioManager.isMusicActive();
    }

    public void play() {
        sendKey(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public void pause() {
        sendKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public void next() {
        sendKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void previous() {
        sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * A press is a DOWN event, then an UP event 200ms later, posted on the app's handler.
     */
    private void sendKey(final int keyCode) {
        dispatchKey(keyCode, KeyEvent.ACTION_DOWN);
        LockerApp.postDelayed(new Runnable() {

            @Override
            public void run() {
                dispatchKey(keyCode, KeyEvent.ACTION_UP);

            }
        }, 200);
    }

    private void dispatchKey(int keyCode, int keyAction) {
        // Both down and up times are set 1ms in the past.
        long eventTime = SystemClock.uptimeMillis() - 1;
        KeyEvent event = new KeyEvent(eventTime, eventTime,
                keyAction, keyCode, 0);

        // Below API 19 there is no public AudioManager.dispatchMediaKeyEvent, so hidden framework
        // classes are reached by reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat: dispatch through the hidden audio service, else fall back to a media button broadcast
            boolean success = false;
            try {
                Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                Method getServiceMethod = serviceManagerClass.getDeclaredMethod("checkService", String.class);

                IBinder audioBinder = (IBinder) getServiceMethod.invoke(null, Context.AUDIO_SERVICE);
                Class<?> audioServiceClass = Class.forName("android.media.IAudioService$Stub");
                Method asInterfaceMethod = audioServiceClass.getDeclaredMethod("asInterface", IBinder.class);

                Object audioService = asInterfaceMethod.invoke(null, audioBinder);

                Class<?> iAudioServiceClass = Class.forName("android.media.IAudioService");
                Method dispatchEventMethod = iAudioServiceClass.getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class);

                dispatchEventMethod.invoke(audioService, event);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fallback used when any reflection step throws. It broadcasts the key to media button
            // receivers.
            if (!success) {
                Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                downIntent.putExtra(Intent.EXTRA_KEY_EVENT, event);
                context.sendOrderedBroadcast(downIntent, null);
            }
        } else {
            audioManager.dispatchMediaKeyEvent(event);
        }
    }
}
