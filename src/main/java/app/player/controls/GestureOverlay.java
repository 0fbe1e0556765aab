/*
 * Overlays a web page's video and turns drags into brightness, volume and seek changes, and offers
 * a playback speed button. dispatchTouchEvent sorts each touch into a gestureMode once it passes
 * the slop and updates a centered hint bubble while the finger moves. Every event still reaches
 * the child views. Brightness goes to the host Activity's window and volume to the music stream.
 * Seek and speed run JavaScript in the WebView taken from the controller callback. Call
 * setControllerCallback before setProgressGestureEnabled and setRateEnabled, since both depend on
 * the duration it reads.
 */
package app.player.controls;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import pridelin.blink.R;

import app.dialog.DialogBuilder;
import app.dialog.TextChoiceAdapter;
import app.ui.util.UiUtils;
import app.util.AppUtils;
import app.browser2.BrowserView;

public class GestureOverlay extends FrameLayout {

   /**
    * Listed from fastest to slowest. A dialog row's position indexes this array directly.
    */
   public final static float SPEED_STEPS[] = new float[]{5f, 3f, 2f, 1.5f, 1.25f, 1f, 0.75f, 0.5f};
   public final TextView hintView, speedButton;
   public int startVolume;
   public final int maxVolume;
   public ControllerCallback controllerCallback;
   /**
    * A startBrightness of -1 means the window has no brightness override yet. speed and duration
    * are copied from the controller callback.
    */
   public float startBrightness = -1.0f, speed, duration;
   public boolean progressEnabled, volumeEnabled, brightnessEnabled, hasDuration, rateEnabled;
   public final AudioManager audioManager;
   public final ContentResolver contentResolver;
   public final Runnable hideHintTask = new HideHintTask();
   public final int touchSlop;

   public GestureOverlay(Context context) {
      super(context, null, 0);
      hintView = new TextView(context);
      final int p = UiUtils.dpToPx(context, 16f);
      hintView.setPadding(p, p, p, p);
      hintView.setCompoundDrawablePadding(p / 4);
      hintView.setTextColor(0xFFFFFFFF);
      hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
      hintView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      LayoutParams dim = new LayoutParams(7 * p, LayoutParams.WRAP_CONTENT);
      dim.gravity = Gravity.CENTER;

      final int color = Color.argb(188, 0, 0, 0);
      final GradientDrawable bg = new GradientDrawable();
      bg.setShape(GradientDrawable.RECTANGLE);
      final float r = AppUtils.getPixelSize(getContext(), R.dimen.radius_size);
      bg.setCornerRadii(new float[] {r, r, r, r, r, r, r, r});
      bg.setColor(color);
      ViewCompat.setBackground(hintView, bg);

      hintView.setLayoutParams(dim);
      hintView.setGravity(Gravity.CENTER);
      hintView.setVisibility(GONE);
      addView(hintView, 0);

      audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      contentResolver = context.getContentResolver();

      // Fixed at 12 raw pixels, not scaled by screen density.
      touchSlop = 12;

      speedButton = new TextView(context);
      speedButton.setPadding(0, p / 2, 0, p / 2);
      speedButton.setTextColor(0xFFFFFFFF);
      speedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
      dim = new LayoutParams(3 * p, 3 * p);
      dim.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
      dim.leftMargin = dim.rightMargin = p;
      final GradientDrawable bcr = new GradientDrawable();
      bcr.setShape(GradientDrawable.OVAL);
      bcr.setColor(Color.argb(128, 0, 0, 0));
      ViewCompat.setBackground(speedButton, bcr);
      speedButton.setLayoutParams(dim);
      speedButton.setOnClickListener(new SpeedButtonListener());
      speedButton.setGravity(Gravity.CENTER);
      speedButton.setVisibility(GONE);
      speedButton.setText("1x");
      addView(speedButton, 0);
   }

   /**
    * Shows the hint bubble with a white icon at its start. A resId of 0 shows text only, as the
    * seek gesture does.
    */
   private void setHintDrawable(int resId) {
      Drawable d = null;
      if (resId != 0) {
         final int size = UiUtils.dpToPx(hintView.getContext(), 24f);
         d = ContextCompat.getDrawable(hintView.getContext(), resId);
         if (d != null) {
            d.setBounds(0, 0, size, size);
            d.setTint(0xFFFFFFFF);
         }
      }
      TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(hintView, d, null, null, null);
      AppUtils.showViewAnimated(hintView, 1, true);
   }

   /**
    * @param value the window brightness, from 0.0 (dimmest) to 1.0 (brightest),
    *              or -1 to use the system's brightness setting
    */
   private void setWindowBrightness(float value) {
      // This cast needs the overlay's context to be an Activity.
      Window window = ((Activity)getContext()).getWindow();
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.screenBrightness = value;
      window.setAttributes(lp);
   }

   @Override
   public void onDetachedFromWindow() {
      // Leaving the screen drops the window override and resets the sentinel, so the next
      // brightness gesture starts from the system setting.
      setWindowBrightness(-1.0f);
      startBrightness = -1.0f;
      super.onDetachedFromWindow();
   }

   // 0 idle, 1 passed on to children, 2 brightness, 3 volume, 4 seek
   public int gestureMode = 0;
   public int downX, downY, lastX, lastY;

   /**
    * Shows the speed button and hides it after delayMillis. Removing the pending hide first makes
    * repeated calls restart the timer instead of stacking hides.
    */
   public final void scheduleHide(long delayMillis) {
      if (!rateEnabled || speedButton == null || !isShown())
         return;
      speedButton.removeCallbacks(hideHintTask);
      AppUtils.showViewAnimated(speedButton, 1, true);
      speedButton.postDelayed(hideHintTask, delayMillis);
   }

   public class HideHintTask implements Runnable {
      @Override
      public void run() {
         if (speedButton == null || !speedButton.isShown())
            return;
         AppUtils.animateHide(speedButton, 1, true);
      }
   }

   /**
    * Seconds of the pending seek. It is updated while dragging, and applied and cleared on
    * release.
    */
   public int seekOffset;

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      switch (ev.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            downX = (int)ev.getX();
            downY = (int)ev.getY();
            final int p = UiUtils.dpToPx(getContext(), 48f);
            // A touch that starts within 48dp of the top, 72dp of the bottom, 24dp of the left or
            // 48dp of the right edge is left to the children for the whole touch. For example, at
            // density 2 on an 800px-high view, a down at y 700 is past 800 − 144 = 656 and passes
            // through.
            if (downY < p || downY > getHeight() - p * 3 / 2 || downX < p / 2 || downX > getWidth() - p) {
               gestureMode = 1;
               break;
            }
            gestureMode = 0;
            lastX = downX;
            lastY = downY;
            break;
         case MotionEvent.ACTION_MOVE:
            if (gestureMode == 1)
               break;
            // Deltas are measured from the down point, so the slop and direction tests judge the
            // whole drag so far.
            int deltaX = (int)ev.getX() - downX, deltaY = (int)ev.getY() - downY;
            lastX = (int)ev.getX();
            lastY = (int)ev.getY();
            // The mode is chosen on the first move past the slop. A mostly vertical drag (dy over
            // 1.4 × dx) in the left or right third picks brightness or volume if that side is
            // enabled. A mostly horizontal drag (dx over 3 × dy) picks seek if enabled. A diagonal
            // drag passes the touch on. Any other case stays idle and is tested again on later
            // moves.
            if (gestureMode == 0 && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
               if (Math.abs(deltaY) > 1.4 * Math.abs(deltaX)) {
                  final int _w = getWidth();
                  if ((downX < _w / 3 && brightnessEnabled) || (downX > _w * 2 / 3 && volumeEnabled)) {
                     startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                     // The first brightness gesture starts from the system setting as a 0–1
                     // fraction. Once the window holds its own override, later gestures continue
                     // from that value.
                     startBrightness = startBrightness == -1.0f ? getSystemBrightnessPercent() : getWindowBrightness();
                     final boolean isBrightness = downX < getWidth() / 3;
                     gestureMode = isBrightness ? 2 : 3;
                     setHintDrawable(isBrightness ? R.drawable.svg_sun : R.drawable.svg_volume_loud);
                  }
               } else if (Math.abs(deltaX) > 3 * Math.abs(deltaY)) {
                  if (progressEnabled) {
                     gestureMode = 4;
                     setHintDrawable(0);
                  }
               } else
                  gestureMode = 1;
            }

            if (gestureMode != 3 && gestureMode != 2 && gestureMode != 4)
               break;
            if (gestureMode == 4) {
               float diff = (lastX - downX) / (float)getWidth();
               // A full-width drag seeks by the duration capped at 300 seconds. For example, with
               // a 1200 s duration, dragging half the width right gives 150 s, shown "+02:30".
               // Dragging 0.3 of the width left gives −90 s, shown "-01:30".
               seekOffset = (int)(Math.min(duration, 300f) * diff);
               hintView.setText(String.format("%s%02d:%02d", seekOffset >= 0 ? "+" : "-", Math.abs(seekOffset / 60), Math.abs(seekOffset % 60)));
            } else {
               // Dragging up half the view height adds 1.0, the full range. On a 1000px view,
               // moving up 250px adds 0.5.
               float diff = 2f * (downY - lastY) / getHeight();
               if (gestureMode == 2) {
                  float value = startBrightness + diff;
                  if (value > 1.0f)
                     value = 1.0f;
                  if (value < 0.01f)
                     value = 0.01f;
                  setWindowBrightness(value);
                  hintView.setText((int)(100f * value) + "%");
               } else {
                  // Volume is handled as a fraction of maxVolume and truncated back to a step.
                  // With maxVolume 15 and startVolume 6 the start is 0.4. A diff of 0.3 gives 0.7,
                  // and 15 × 0.7 = 10.5 is set as step 10. The flag 0 requests no system volume
                  // UI.
                  float value = startVolume / (float)maxVolume + diff;
                  if (value < 0.0f)
                     value = 0.0f;
                  if (value > 1.0f)
                     value = 1.0f;
                  hintView.setText((int)(100f * value) + "%");
                  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * value), 0);
               }
            }
            break;
         case MotionEvent.ACTION_UP:
            // A release after a gesture hides the hint and, for seek, applies the offset. A tap
            // that never left idle instead shows the speed button for 3 seconds.
            if (gestureMode == 3 || gestureMode == 2 || gestureMode == 4) {
               AppUtils.animateHide(hintView, 1, true);
               if (gestureMode == 4) {
                  // Seek mode needs progressEnabled, which setProgressGestureEnabled grants only
                  // once a callback with a positive duration is set. That callback must be a
                  // BrowserView.ControllerCallback.
                  WebView webView = ((BrowserView.ControllerCallback)controllerCallback).webView;
                  // The script first takes the fullscreen element if it is a video or autoplays.
                  // Otherwise it takes the page's only video, or else the only video in the last
                  // readable iframe holding exactly one. It adds seekOffset to currentTime,
                  // clamped between 0 and the video's duration, and ignores errors.
                  if (webView != null)
                     webView.loadUrl("javascript:function __blink_get_video(){var a=document.fullscreenElement;if(a&&(\"VIDEO\"==a.tagName||a.getAttribute(\"autoplay\")))return a;a=document.getElementsByTagName(\"video\");if(1==a.length&&a[0])return a[0];for(var c=document.getElementsByTagName(\"iframe\"),b=c.length-1;0<=b;b--)if(c[b])try{if(a=c[b].contentWindow.document.getElementsByTagName(\"video\"),1==a.length&&a[0])return a[0]}catch(d){}return null};(function(){var b=__blink_get_video();if(b)try{var a="
                           + seekOffset + "+b.currentTime,c=b.duration;0>a?a=0:a>c&&(a=c);b.currentTime=a}catch(d){}})();");
                  seekOffset = 0;
               }
               gestureMode = 0;
            } else if (rateEnabled && gestureMode == 0)
               scheduleHide(3000L);
            gestureMode = 0;
      }
      // Events are always forwarded, so child views keep receiving the touch even during a
      // gesture.
      return super.dispatchTouchEvent(ev);
   }

   public int getMaximumScreenBrightness() {
      final int def = 255;
      PowerManager pm = (PowerManager)getContext().getSystemService(Context.POWER_SERVICE);
      if (pm == null)
         return def;
      // Reads the PowerManager instance's BRIGHTNESS_ON field by reflection. 255 is returned when
      // no such field exists or it cannot be read.
      final Field[] fields = pm.getClass().getDeclaredFields();
      for (Field f : fields) {
         if ("BRIGHTNESS_ON".equals(f.getName())) {
            try {
               f.setAccessible(true);
               return (Integer)f.get(pm);
            } catch (IllegalAccessException | SecurityException ignored) {
            }
         }
      }
      return def;
   }

   public int getMinimumScreenBrightnessSetting() {
      int minimumBrightnessValue = 0;
      try {
         // Looks up the framework's minimum brightness setting by resource name. If the lookup
         // throws, 0 is used.
         minimumBrightnessValue = getResources().getInteger(getResources().getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android"));
      } catch (Exception ignore) {
      }

      return minimumBrightnessValue;
   }

   public float getSystemBrightnessPercent() {
      int currentBrightnessValue = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 10);

      int systemMaximum = getMaximumScreenBrightness();

      int systemMinimum = getMinimumScreenBrightnessSetting();

      // Maps the setting, which defaults to 10 when missing, onto 0–1 between minimum and maximum.
      // For example, 128 with minimum 10 and maximum 255 gives 118 / 245 ≈ 0.48.
      return (float)(currentBrightnessValue - systemMinimum) / (float)(systemMaximum - systemMinimum);
   }

   public float getWindowBrightness() {
      // This is -1 while no override is set, which is why the first gesture reads the system value
      // instead.
      return ((Activity)getContext()).getWindow().getAttributes().screenBrightness;
   }

   public void setBrightnessGestureEnabled(boolean brightnessGestureEnabled) {
      this.brightnessEnabled = brightnessGestureEnabled;
   }

   public void setVolumeGestureEnabled(boolean volumeGestureEnabled) {
      this.volumeEnabled = volumeGestureEnabled;
   }

   public void setProgressGestureEnabled(boolean value) {
      // Takes effect only when a callback with a positive duration is already set; otherwise
      // seeking stays off.
      this.progressEnabled = hasDuration && value;
   }

   public void setRateEnabled(boolean rateEnabled) {
      // Uses the same duration gate. Enabling shows the button for 3 seconds; disabling hides it
      // at once.
      this.rateEnabled = hasDuration && rateEnabled;
      if (this.rateEnabled)
         scheduleHide(3000L);
      else
         speedButton.setVisibility(GONE);
   }

   public void setControllerCallback(ControllerCallback callback) {
      controllerCallback = callback;
      if (callback != null) {
         // duration is read from the callback's startRate and speed from its endRate. The callback
         // must be a BrowserView.ControllerCallback.
         duration = ((BrowserView.ControllerCallback)callback).startRate;
         speed = ((BrowserView.ControllerCallback)callback).endRate;
         speedButton.setText(speed + "x");
         hasDuration = duration > 0f;
      } else
         hasDuration = false;
   }

   public class SpeedButtonListener implements OnClickListener {
      @Override
      public void onClick(View v) {
         // The auto-hide is cancelled while the dialog is open. DismissListener posts it again on
         // dismissal.
         speedButton.removeCallbacks(hideHintTask);

         String[] labels = new String[SPEED_STEPS.length];
         int i, current = -1;
         for (i = 0; i < SPEED_STEPS.length; ++i) {
            labels[i] = SPEED_STEPS[i] + "x";
            // Uses an exact float comparison. current stays -1 when speed is not one of the steps,
            // so no row is marked.
            if (SPEED_STEPS[i] == speed)
               current = i;
         }

         DialogBuilder dialogBuilder = DialogBuilder.create(v.getContext());
         dialogBuilder.params.width = UiUtils.dpToPx(v.getContext(), 78f);
         dialogBuilder.params.dismissListener = new DismissListener();
         dialogBuilder.params.itemClickListener = new SpeedItemClickListener();
         final List<String> array = Arrays.asList(labels);
         dialogBuilder.params.adapter = new TextChoiceAdapter(array, new int[] {current}, false);
         dialogBuilder.showAnchored(v);
      }

      public class DismissListener implements DialogInterface.OnDismissListener {
         @Override
         public void onDismiss(DialogInterface dialog) {
            speedButton.postDelayed(hideHintTask, 1500L);
         }
      }

      public class SpeedItemClickListener implements AdapterView.OnItemClickListener {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Does nothing without a callback. Otherwise it sets the chosen step as playbackRate
            // on the same video the seek script finds, then updates the button label.
            if (controllerCallback != null) {
               speed = SPEED_STEPS[position];
               WebView webView = ((BrowserView.ControllerCallback)controllerCallback).webView;
               if (webView != null)
                  webView.loadUrl("javascript:function __blink_get_video(){var a=document.fullscreenElement;if(a&&(\"VIDEO\"==a.tagName||a.getAttribute(\"autoplay\")))return a;a=document.getElementsByTagName(\"video\");if(1==a.length&&a[0])return a[0];for(var c=document.getElementsByTagName(\"iframe\"),b=c.length-1;0<=b;b--)if(c[b])try{if(a=c[b].contentWindow.document.getElementsByTagName(\"video\"),1==a.length&&a[0])return a[0]}catch(d){}return null};(function(){var a=__blink_get_video();if(a)try{a.playbackRate="
                        + speed + "}catch(b){}})();");
               speedButton.setText(speed + "x");
            }
         }
      }
   }

   /**
    * An empty marker type. This class casts it to BrowserView.ControllerCallback to reach webView,
    * startRate and endRate.
    */
   public interface ControllerCallback {
   }
}
