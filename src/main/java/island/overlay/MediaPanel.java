/*
 * Drives the overlay's pop-up panels for media playback, calls, a single-view panel and a generic
 * overlay, filling each panel's text and icons from the public title, description and drawable
 * fields. A caller sets those fields and viewState, then calls one of the four show methods. Each
 * method picks its own views from the HPDisplay and writes the text, then switches on viewState to
 * hide, show or pulse the panel; the call and media variants also wire touch handlers. The static
 * hideDelay times every automatic collapse and pulse stop. In the media state, ProgressUpdater
 * polls the first active media session once a second to refresh the seek bar and times, until
 * state 1 removes it.
 */
package island.overlay;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartatra.island.HPDisplay;
import com.gartatra.island.NotiService;
import com.island.appnextg.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * Holds the content to show and the shared timing state; the show methods change title and
 * description in place, so suffixes and fallbacks persist into later calls.
 */
public final class MediaPanel {
    /**
     * Host context and owner of every panel view; views are looked up by id on each call, so their
     * layouts must already be inflated before any show method runs.
     */
    public HPDisplay display;
    /**
     * Chooses what each show method does after filling content: 1 hides the panel in every method,
     * 0 hides it in showOverlay and showMinimal, 2 shows it temporarily there, 3 pulses and starts
     * progress polling in showMediaControls, 4 pulses in showPanel; a value a method does not list
     * leaves the visibility it set earlier.
     */
    public int viewState;
    public AudioManager audioManager;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this object; construct the panel on the main thread so posted view updates run there.
     */
    public Handler handler = new Handler();
    /**
     * A single shared instance, which lets handler.removeCallbacks in state 1 cancel every pending
     * post of it.
     */
    public ProgressUpdater progressUpdater = new ProgressUpdater();

    public String title;
    public String subtitle;
    public String description;
    public Notification.Action[] actions;
    public Drawable placeholderIcon;
    public Drawable albumArt;
    public Drawable fallbackIcon;
    public int progressPercent;
    public int progressMax;
    /**
     * Refreshed on each tick; falls back to 1 ms when the session lookup fails.
     */
    public long durationMs;
    public long positionMs;
    public PendingIntent contentIntent;
    public String packageName;

    /**
     * Static, so every panel instance shares it; state 1 in showOverlay and showMinimal resets it
     * to 5000 ms, and each delayed collapse or pulse stop reads it when it is scheduled.
     */
    public static int hideDelay = 5000;

    /**
     * Polls the first active media session and mirrors its duration and position into the expanded
     * music view; it reposts itself at the end of every run, so the loop stops only when
     * handler.removeCallbacks removes it.
     */
    public final class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            Context context = MediaPanel.this.display;
            long duration = 1L;
            // Any failure in this chain keeps 1 ms: no sessions (get(0) throws), null metadata, or
            // the SecurityException getActiveSessions raises when NotiService is not an enabled
            // notification listener.
            try {
                duration = ((MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE))
                        .getActiveSessions(new ComponentName(context.getApplicationContext(), NotiService.class)).get(0)
                        .getMetadata().getLong("android.media.metadata.DURATION");
            } catch (Exception e) {
                // No active media session: keep the default duration
            }
            MediaPanel.this.durationMs = duration;
            long position = 0L;
            // Same lookup for the position; a failure leaves 0, so with the 1 ms fallback duration
            // the panel shows 0% and "00:00" for both times.
            try {
                position = ((MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE))
                        .getActiveSessions(new ComponentName(context.getApplicationContext(), NotiService.class)).get(0)
                        .getPlaybackState().getPosition();
            } catch (Exception e) {
                // No active media session: keep the default position
            }
            MediaPanel.this.positionMs = position;
            long currentDuration = MediaPanel.this.durationMs;
            // Metadata without a DURATION key reads as 0, so the view update is skipped while
            // polling continues.
            if (currentDuration > 0) {
                MediaPanel.this.progressMax = 100; // Representing percentage
                // The float cast avoids integer truncation to 0: position 90000 over duration
                // 180000 gives 0.5, times 100 is 50.
                MediaPanel.this.progressPercent = (int)((float)MediaPanel.this.positionMs / currentDuration * 100);
                int progress = MediaPanel.this.progressPercent;
                int max = MediaPanel.this.progressMax;
                String totalTime = MediaPanel.this.formatTime(currentDuration);
                String currentTime = MediaPanel.this.formatTime(MediaPanel.this.positionMs);
                // The expanded music view must contain these ids; they are looked up on every tick
                // rather than cached.
                TextView endText = (TextView) MediaPanel.this.display.musicExpandView.findViewById(R.id.recording_player_end);
                endText.setText(totalTime);
                TextView startText = (TextView) MediaPanel.this.display.musicExpandView.findViewById(R.id.recording_player_start);
                startText.setText(currentTime);
                RelativeLayout rlMusic = (RelativeLayout) MediaPanel.this.display.musicExpandView.findViewById(R.id.rlMusic);
                // The progress row is made visible only once a positive duration is known.
                rlMusic.setVisibility(View.VISIBLE);
                SeekBar seekBar = (SeekBar) MediaPanel.this.display.musicExpandView.findViewById(R.id.recording_player_seek);
                seekBar.setProgress(progress);
                seekBar.setMax(max);
            }
            // Rescheduled on every run, even when no session was found.
            MediaPanel.this.handler.postDelayed(MediaPanel.this.progressUpdater, 1000L);
        }
    }

    /**
     * Pads minutes and seconds to at least two digits; longer values keep every digit, so 100
     * minutes prints as "100".
     */
    public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

    /**
     * Differs from expandedParams only by FLAG_LAYOUT_NO_LIMITS and FLAG_LAYOUT_IN_SCREEN, which
     * let the window extend past the screen insets; the accessibility overlay type needs an
     * accessibility service's context to be added, and the window never takes key focus.
     */
    public static final WindowManager.LayoutParams collapsedParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, 
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | 
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | 
            WindowManager.LayoutParams.FLAG_FULLSCREEN | 
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | 
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, 
            PixelFormat.TRANSPARENT);

    /**
     * Same type and flags without the two layout-extent flags, so the window is kept within the
     * normal layout area.
     */
    public static final WindowManager.LayoutParams expandedParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, 
            WindowManager.LayoutParams.WRAP_CONTENT, 
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | 
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | 
            WindowManager.LayoutParams.FLAG_FULLSCREEN | 
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, 
            PixelFormat.TRANSPARENT);

    public MediaPanel(HPDisplay display) {
        this.display = display;
        // Used by the media buttons to send key events and to read whether music is playing.
        audioManager = (AudioManager) display.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reads drawables held on the display's islandState, not this panel's own drawable fields; any
     * state other than 0, 1 or 2 gives null.
     */
    public final Drawable getStateIcon(int state) {
        switch (state) {
            case 0:
                return display.islandState.albumArt;
            case 1:
                return display.islandState.placeholderIcon;
            case 2:
                return display.islandState.fallbackIcon;
            default:
                return null;
        }
    }

    /**
     * Copies the same title, description and album art into both overlay views, then applies
     * viewState; no touch handlers are set here.
     */
    public final void showOverlay() {
        View callPopupView = display.popupView;
        View callExpandView = display.popupExpandView;

        int maxLength = 22;
        // A title of exactly 22 characters gets "..." appended; other lengths are untouched, and a
        // 22-character title already ending in "..." is left alone.
        if (title != null && title.length() == maxLength && !title.endsWith("...")) {
            title = title + "...";
        }

        // Same rule at exactly 150 characters for the description.
        int maxLengthDescription = 150;
        if (description != null && description.length() == maxLengthDescription && !description.endsWith("...")) {
            description = description + "...";
        }

        TextView callPopupText = callPopupView.findViewById(R.id.label);
        callPopupText.setText(title);
        TextView callPopupDescText = callPopupView.findViewById(R.id.description);
        callPopupDescText.setText(description);
        CircleImageView callImageView = callPopupView.findViewById(R.id.icon);
        callImageView.setImageDrawable(albumArt);

        TextView callExpandText = callExpandView.findViewById(R.id.label);
        callExpandText.setText(title);
        TextView callExpandDescText = callExpandView.findViewById(R.id.description);
        callExpandDescText.setText(description);
        CircleImageView callExpandImageView = callExpandView.findViewById(R.id.icon);
        callExpandImageView.setImageDrawable(albumArt);

        // These fallbacks run after the views were filled, so a null or one-character value is
        // replaced in the field and the two-space text shows on the next show call.
        if (subtitle == null) {
            subtitle = "";
        }
        if (title == null) {
            title = "  ";
        } else if (title.length() <= 1) {
            title = "  ";
        }
        if (description == null) {
            description = "  ";
        } else if (description.length() <= 1) {
            description = "  ";
        }

        switch (viewState) {
            case 0:
                callPopupView.setVisibility(View.GONE);
                break;
            case 1:
                hideDelay = 5000;
                callPopupView.setVisibility(View.GONE);
                break;
            // Shows the popup, schedules the expanded view to hide after hideDelay, and pulses the
            // popup in the meantime.
            case 2:
                callPopupView.setVisibility(View.VISIBLE);
                Handler handler1 = new Handler();
                handler1.postDelayed(() -> 
                    callExpandView.setVisibility(View.GONE), hideDelay);
                // Shrinks to 80% and back in 800 ms legs, repeating until the delayed cancel.
                ObjectAnimator scaleOut = ObjectAnimator.ofPropertyValuesHolder(callPopupView, 
                    PropertyValuesHolder.ofFloat("scaleX", 0.8f), 
                    PropertyValuesHolder.ofFloat("scaleY", 0.8f));
                scaleOut.setDuration(800L);
                scaleOut.setRepeatCount(ValueAnimator.INFINITE);
                scaleOut.setRepeatMode(ValueAnimator.REVERSE);
                scaleOut.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Restore the normal size once the pulse stops
                        callPopupView.setScaleX(1.0f);
                        callPopupView.setScaleY(1.0f);
                    }
                    @Override
                    public void onAnimationCancel(Animator animator) {}
                    @Override
                    public void onAnimationRepeat(Animator animator) {}
                });
                scaleOut.start();
                // cancel() fires onAnimationCancel and then onAnimationEnd, so the end listener
                // restores full scale after hideDelay, for example 5000 ms.
                new Handler().postDelayed(() -> scaleOut.cancel(), hideDelay);
                break;
        }
    }

    /**
     * Call-style panel: the popup shows a fixed contact photo with albumArt as the small app icon,
     * and touch handlers switch between the popup and expanded views.
     */
    public final void showPanel() {
        View callPopupView = display.callPopupView;
        View callExpandView = display.callExpandView;
        callPopupView.setVisibility(View.VISIBLE);
        callExpandView.setVisibility(View.GONE);

        int maxLength = 22;
        if (title != null && title.length() == maxLength && !title.endsWith("...")) {
            title = title + "...";
        }

        int maxLengthDescription = 150;
        if (description != null && description.length() == maxLengthDescription && !description.endsWith("...")) {
            description = description + "...";
        }

        TextView callPopupText = callPopupView.findViewById(R.id.label);
        callPopupText.setText(title);
        TextView callPopupDescText = callPopupView.findViewById(R.id.description);
        callPopupDescText.setText(description);
        CircleImageView callImageView = callPopupView.findViewById(R.id.icon);
        callImageView.setImageDrawable(display.getResources().getDrawable(R.drawable.ic_contact_photo));
        CircleImageView appImageView = callPopupView.findViewById(R.id.appIcon);
        appImageView.setImageDrawable(albumArt);

        TextView callExpandText = callExpandView.findViewById(R.id.label);
        callExpandText.setText(title);
        TextView callExpandDescText = callExpandView.findViewById(R.id.description);
        callExpandDescText.setText(description);

        // A tap opens the launcher activity of packageName through launchApp.
        callPopupView.setOnClickListener(v -> launchApp(display, packageName));
        // Both delays count from the press, so with a 5000 ms hideDelay the popup slides out, the
        // expanded view appears at 400 ms and stays about 4.6 s before the popup returns.
        callPopupView.setOnLongClickListener(v -> {
            callPopupView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_out_down_bottom));
            new Handler().postDelayed(() -> {
                callPopupView.setVisibility(View.GONE);
                callExpandView.setVisibility(View.VISIBLE);
                callExpandView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_in_up_bottom));
            }, 400L);
            new Handler().postDelayed(() -> {
                callPopupView.setVisibility(View.VISIBLE);
                callExpandView.setVisibility(View.GONE);
                callPopupView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_in_up_bottom));
            }, hideDelay);
            return true;
        });

        // Tapping the expanded view collapses it early with the same 400 ms slide timing; a
        // pending hideDelay swap from an earlier long press still runs afterwards.
        callExpandView.setOnClickListener(v -> {
            callExpandView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_out_down_bottom));
            new Handler().postDelayed(() -> {
                callPopupView.setVisibility(View.VISIBLE);
                callExpandView.setVisibility(View.GONE);
                callPopupView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_in_up_bottom));
            }, 400L);
        });

        ImageView cancelButton = callExpandView.findViewById(R.id.action_cancel);
        // Ends the current call, then gives a 100 ms vibration as feedback whether or not ending
        // succeeded.
        cancelButton.setOnClickListener(v -> {
            // Kill the phone call
            Object telephonyManager = display.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            android.telecom.TelecomManager telecomManager;

            // TelecomManager.endCall exists from API 28 and needs the ANSWER_PHONE_CALLS
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                telecomManager = (android.telecom.TelecomManager) display.getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    telecomManager.endCall();
                }
            } else {
                // Gets the hidden ITelephony interface from the telephony service and calls its
                // endCall; any reflection failure is printed and the vibration still follows.
                try {
                    // Older releases: end the call through the hidden telephony interface
                    Method getService = Class.forName("android.telephony.TelephonyManager").getDeclaredMethod("getITelephony");
                    getService.setAccessible(true);
                    Class<?> iTelephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
                    Method endCall = iTelephonyClass.getDeclaredMethod("endCall");
                    Object iTelephony = getService.invoke(telephonyManager);
                    endCall.invoke(iTelephony);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Vibrate for a short duration to indicate the action has been taken
            android.os.Vibrator vibrator = (android.os.Vibrator) display.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // VibrationEffect exists from API 26; older releases use the plain millisecond
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(android.os.VibrationEffect.createOneShot(100, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(100);
                }
            }
        });

        if (subtitle == null) {
            subtitle = "";
        }
        if (title == null) {
            title = "  ";
        } else if (title.length() <= 1) {
            title = "  ";
        }
        if (description == null) {
            description = "  ";
        } else if (description.length() <= 1) {
            description = "  ";
        }

        // Only states 1 and 4 act here; any other value leaves the popup visible as set at the
        // top.
        switch (viewState) {
            case 1:
                callPopupView.setVisibility(View.GONE);
                break;
            case 4:
                // Start pulse animation if the view state is 4
                startPulse(callPopupView);
                break;
        }
    }

    /**
     * Fills label, description and app icon in the display's chargingView, with no touch handlers,
     * then applies viewState with the same rules as showOverlay.
     */
    public final void showMinimal() {
        View chargingView = display.chargingView;

        int maxLength = 22;
        if (title != null && title.length() == maxLength && !title.endsWith("...")) {
            title = title + "...";
        }

        int maxLengthDescription = 150;
        if (description != null && description.length() == maxLengthDescription && !description.endsWith("...")) {
            description = description + "...";
        }

        TextView callPopupText = chargingView.findViewById(R.id.label);
        callPopupText.setText(title);
        TextView callPopupDescText = chargingView.findViewById(R.id.description);
        callPopupDescText.setText(description);
        ImageView appImageView = chargingView.findViewById(R.id.appIcon);
        appImageView.setImageDrawable(albumArt);

        if (subtitle == null) {
            subtitle = "";
        }
        if (title == null) {
            title = "  ";
        } else if (title.length() <= 1) {
            title = "  ";
        }
        if (description == null) {
            description = "  ";
        } else if (description.length() <= 1) {
            description = "  ";
        }

        switch (viewState) {
            case 0:
                chargingView.setVisibility(View.GONE);
                break;
            case 1:
                hideDelay = 5000;
                chargingView.setVisibility(View.GONE);
                break;
            case 2:
                chargingView.setVisibility(View.VISIBLE);
                // Show, then hide the same view after hideDelay.
                new Handler().postDelayed(() -> chargingView.setVisibility(View.GONE), hideDelay);
                break;
        }
    }

    /**
     * Music panel: same content copying and touch handling as showPanel, plus transport buttons on
     * the expanded view and, in state 3, album art and progress polling.
     */
    public final void showMediaControls() {
        View callPopupView = display.musicPopupView;
        View callExpandView = display.musicExpandView;
        callPopupView.setVisibility(View.VISIBLE);
        callExpandView.setVisibility(View.GONE);

        int maxLength = 22;
        if (title != null && title.length() == maxLength && !title.endsWith("...")) {
            title = title + "...";
        }

        int maxLengthDescription = 150;
        if (description != null && description.length() == maxLengthDescription && !description.endsWith("...")) {
            description = description + "...";
        }

        TextView callPopupText = callPopupView.findViewById(R.id.label);
        callPopupText.setText(title);
        TextView callPopupDescText = callPopupView.findViewById(R.id.description);
        callPopupDescText.setText(description);
        CircleImageView callImageView = callPopupView.findViewById(R.id.icon);
        callImageView.setImageDrawable(albumArt);

        TextView callExpandText = callExpandView.findViewById(R.id.label);
        callExpandText.setText(title);
        TextView callExpandDescText = callExpandView.findViewById(R.id.description);
        callExpandDescText.setText(description);

        CircleImageView callExpandImageView = callExpandView.findViewById(R.id.icon);
        callExpandImageView.setImageDrawable(albumArt);

        callPopupView.setOnClickListener(v -> launchApp(display, packageName));
        callPopupView.setOnLongClickListener(v -> {
            callPopupView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_out_down_bottom));
            new Handler().postDelayed(() -> {
                callPopupView.setVisibility(View.GONE);
                callExpandView.setVisibility(View.VISIBLE);
                callExpandView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_in_up_bottom));
            }, 400L);
            new Handler().postDelayed(() -> {
                callPopupView.setVisibility(View.VISIBLE);
                callExpandView.setVisibility(View.GONE);
                callPopupView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_in_up_bottom));
            }, hideDelay);
            return true;
        });

        callExpandView.setOnClickListener(v -> {
            callExpandView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_out_down_bottom));
            new Handler().postDelayed(() -> {
                callPopupView.setVisibility(View.VISIBLE);
                callExpandView.setVisibility(View.GONE);
                callPopupView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_in_up_bottom));
            }, 400L);
        });

        // Each button sends a key-down then key-up pair, which together form one press for the
        // active media session.
        ImageView nextButton = callExpandView.findViewById(R.id.next);
        nextButton.setOnClickListener(v -> {
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        });

        ImageView prevButton = callExpandView.findViewById(R.id.previous);
        prevButton.setOnClickListener(v -> {
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        });

        ImageView playPauseButton = callExpandView.findViewById(R.id.play_pause);
        // Selected stands for playing; it is read once here and then flipped only by this button's
        // clicks.
        playPauseButton.setSelected(audioManager.isMusicActive());
        playPauseButton.setOnClickListener(v -> {
            // Sends PAUSE or PLAY depending on whether audio is playing, rather than a toggle key.
            if (audioManager.isMusicActive()) {
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
                playPauseButton.setSelected(false);
            } else {
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                playPauseButton.setSelected(true);
            }
        });

        if (subtitle == null) {
            subtitle = "";
        }
        if (title == null) {
            title = "  ";
        } else if (title.length() <= 1) {
            title = "  ";
        }
        if (description == null) {
            description = "  ";
        } else if (description.length() <= 1) {
            description = "  ";
        }

        switch (viewState) {
            // Hiding also stops the once-a-second progress polling.
            case 1:
                callPopupView.setVisibility(View.GONE);
                if (handler != null && progressUpdater != null) {
                    handler.removeCallbacks(progressUpdater);
                }
                break;
            // Pulses the popup, puts the bitmap from display.getAlbumArt() in both main icon
            // slots, shows albumArt as the small app icon, and starts polling after 1 s.
            case 3:
                // Start pulse animation
                startPulse(callPopupView);
                // With no bitmap the main icons keep the albumArt drawable set above and the app
                // icon slots are left as they were.
                if (display.getAlbumArt() != null) {
                    CircleImageView img_icon = display.musicPopupView.findViewById(R.id.icon);
                    img_icon.setImageBitmap(display.getAlbumArt());

                    CircleImageView img_icon_expand = display.musicExpandView.findViewById(R.id.icon);
                    img_icon_expand.setImageBitmap(display.getAlbumArt());

                    CircleImageView img_appIcon = display.musicPopupView.findViewById(R.id.appIcon);
                    img_appIcon.setVisibility(View.VISIBLE);
                    img_appIcon.setImageDrawable(albumArt);

                    CircleImageView img_appIcon_expand = display.musicExpandView.findViewById(R.id.appIcon);
                    img_appIcon_expand.setImageDrawable(albumArt);
                }
                // Each state-3 call posts the runnable again; one removeCallbacks in state 1
                // clears all pending posts of it.
                handler.postDelayed(progressUpdater, 1000L);
                break;
        }
    }

    public final String formatTime(long milliseconds) {
        // Integer division drops the milliseconds: 185999 ms is 185 s, which is 3 minutes and 5
        // seconds, giving "03:05".
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        seconds %= 60;
        return twoDigitFormat.format(minutes) + ":" + twoDigitFormat.format(seconds);
    }

    public final void launchApp(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher entry returns without doing anything.
        if (launchIntent == null) {
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the target
        // in its task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // Any failure from startActivity is printed and swallowed, so a tap cannot throw out
            // of the click handler.
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for hideDelay, then cancels; the cancel resets the view to its full scale.
     */
    public final void startPulse(final View view) {
        // Single-value holders animate from the view's current scale to 0.8; with REVERSE and
        // INFINITE repeat, each 800 ms leg alternates shrinking and growing.
        final ObjectAnimator scaleOut = ObjectAnimator.ofPropertyValuesHolder(view, 
            PropertyValuesHolder.ofFloat("scaleX", 0.8f), 
            PropertyValuesHolder.ofFloat("scaleY", 0.8f));
        scaleOut.setDuration(800L);
        scaleOut.setRepeatCount(ValueAnimator.INFINITE); // Pulsing effect
        scaleOut.setRepeatMode(ValueAnimator.REVERSE);   // Reverse the animation
        // Only the cancel callback acts; onAnimationEnd also fires after a cancel but does nothing
        // here.
        scaleOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        scaleOut.start();
        // Stop the pulse animation after the hide delay
        new Handler().postDelayed(() -> scaleOut.cancel(), hideDelay);
    }
}
