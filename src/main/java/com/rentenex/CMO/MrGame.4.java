package com.rentenex.CMO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import java.lang.reflect.Field;
import java.util.HashMap;

public class MrGame extends Activity implements Runnable, View.OnTouchListener
{
  public static MrGame p_mrgame;

  public static Thread p_thread;
  public static String AndroidGetModelID = Build.MODEL;
  public static boolean and_g1;
  public static boolean and_g2hero;
  public static boolean and_myTouch;
  public static boolean and_droid;
  public static boolean and_eris;
  public static boolean and_behold;
  public static boolean and_galaxy;
  public static boolean and_tattoo;
  public static boolean and_pulse;
  public static boolean and_nexusOne;
  public static boolean and_incredible;

  public static int dynamic_X_RES,dynamic_Y_RES;
  public static String p_android_toastMsg = null;

  public static MrgCallStateListener p_android_mrgCallStateListener = null;

  public static int p_android_device_width;
  public static int p_android_device_height;
  public static int p_android_device_orientation;
  public static int p_android_device_rotation;
  public static int p_android_api_version;

  public static ViewAnimator p_android_viewAnimator;

  public static int p_android_thread_start_status = 0;  // Marks the status so that onResume can start the thread.

  public static byte VC_defaultVolume;              // Default sound volume.

  public static boolean p_paused;
  public static boolean p_andtexinput_doTextinput;

  public static boolean p_processOnSizeChanged = false;

  public static boolean preinit_done = false;
  public static boolean activityInited = false;

  public static int p_lastFreeStream;

  public static int p_sounds[];              // Maps soundID to resourceId
  public static int p_realsounds[];
  public static int p_realsounds_streamID[]; // Maps soundID to stream slot
  public static long p_soundResumePosition[];
  public static int p_streams[];             // Maps stream slot to Android streamID
  public static long p_stream_startTime[];   // Stream start time
  public static long p_stream_playLength[];  // Stream play length
  public static int p_stream_loopCount[];    // Loop count

  public static SoundPool soundPool;
  public static HashMap<Integer, Integer> soundPoolMap;  // Maps sound index to SoundPool soundID
  public static HashMap<Integer, Boolean> soundisLoaded; // Keeps track if sounds are loaded or not

  public static int p_soundLoadTime;

  public static AndroidStatus p_andstatus = new AndroidStatus();

  // App status
  //
  public static int android_appStatus = 0;

  public static boolean p_andvideo_videoPlaying;                 // Keep track of videoView playing state.
  public static boolean p_andvideo_videoCallback_called;         // Waited on until the video callback has run.
  public static int p_andvideo_currentVideoId;                   // Id of the video being played.
  public static VideoView p_andvideo_videoView;                  // Keep a reference to videoView so we can use it elsewhere
  public static VideoCallback p_andvideo_videoCallback;

  public static byte p_options[];
  public static byte p_indexTable1[];             // 1: play
  public static short p_indexTable2[];            // 2: sound file
  public static int  p_indexTable3[];             // 3: playlength


  public static void p_resetRecordStore() {
    String[] files;
    try {
      files = p_mrgame.fileList();

      if (files.length > 0) {
        // some records found, delete all
        //
        for (int r = 0; r < files.length; r++) {
          // Deletes every file in the app's private file area; a file that fails to delete is
          // skipped.
          if (!p_mrgame.deleteFile(files[r])) {
            // Deletion failures are ignored.
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void AndroidVibrate(long time) {
    Vibrator vibrator = (Vibrator) p_mrgame.getSystemService(VIBRATOR_SERVICE);
    vibrator.vibrate(time);
  }

  public static boolean AndroidLaunchBrowser(String url) {
    Intent browserIntent_ = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    p_mrgame.startActivity(browserIntent_);
    return true;
  }

  // Function to retrieve JAD property values.
  //
  public static String AndroidGetJADProperty (String input) {
    Context context = p_mrgame.getApplicationContext();
    Resources resources = context.getResources();

    // Replace minus with underscore.
    String s = input.replace('-', '_');

    // Resource names cannot contain '-', hence the replace above. An unknown name gives id 0, and
    // getString then throws Resources.NotFoundException.
    int _id = resources.getIdentifier(p_mrgame.getPackageName()+":string/"+s,null,null);
    return resources.getString(_id);
  }


  // Set device variables based on device model string.
  //
  public static void AndroidSetDevice() {

    and_g1          = false;
    and_myTouch     = false;
    and_droid       = false;
    and_nexusOne    = false;
    and_eris        = false;
    and_behold      = false;
    and_galaxy      = false;
    and_tattoo      = false;
    and_pulse       = false;
    and_g2hero      = false;
    and_incredible  = false;

    // The checks are independent, so one model string can set several flags. For example, "Droid
    // Incredible" sets both and_droid and and_incredible.
    if ( AndroidGetModelID.contains("G1") || AndroidGetModelID.contains("Dream"))                           { and_g1         = true; }
    if ( AndroidGetModelID.contains("myTouch") || AndroidGetModelID.contains("Magic") || AndroidGetModelID.contains("Sapphire")) { and_myTouch    = true; }
    if ( AndroidGetModelID.contains("G2") || AndroidGetModelID.contains("Hero"))                            { and_g2hero     = true; }
    if ( AndroidGetModelID.contains("Eris"))                                                                { and_eris       = true; }
    if ( AndroidGetModelID.contains("Tattoo"))                                                              { and_tattoo     = true; }
    if ( AndroidGetModelID.contains("Pulse"))                                                               { and_pulse      = true; }
    if ( AndroidGetModelID.contains("Droid") || AndroidGetModelID.contains("Milestone"))                    { and_droid      = true; }
    if ( AndroidGetModelID.contains("Behold"))                                                              { and_behold     = true; }
    if ( AndroidGetModelID.contains("I7500") || AndroidGetModelID.contains("Galaxy"))                       { and_galaxy     = true; }
    if ( AndroidGetModelID.contains("Nexus"))                                                               { and_nexusOne   = true; }
    if ( AndroidGetModelID.contains("Incredible") || AndroidGetModelID.contains("ADR6300"))                 { and_incredible = true; }
  }


  final class MrgDisplay {
    public int getRotation(Display d) {
      return d.getRotation();
    }
  }


  // Function for retrieving playLength.
  //
  public static int sfx_getPlayLength (int index) {
    // Reads the same play length table entry that sfx_playExt_withVolume stores per stream.
    return p_indexTable3[index+25];
  }


  public static void p_sfx_preinit()
  {
    if (preinit_done == true) return;

    //------------------------------------------------------------------------
    // Initialize sound related variables.
    //------------------------------------------------------------------------

    VC_defaultVolume = 16;

    p_sounds = new int[21];
    p_realsounds = new int[21];
    p_realsounds_streamID = new int[21];
    p_soundResumePosition = new long[21];

    p_streams = new int[8];
    p_stream_startTime = new long[8];
    p_stream_playLength = new long[8];
    p_stream_loopCount = new int[8];

    // Reset variables.
    for (int i = 0; i < 21; i++)
    {
      p_sounds[i] = 0;
      p_realsounds[i] = -256;
      p_realsounds_streamID[i] = 0;

      p_soundResumePosition[i] = 0L;
    }

    // Reset stream variables.
    for (int i = 0; i < 8; i++)
    {
      // -255 marks a free stream slot; every stream check compares against it.
      p_streams[i] = -255;
      p_stream_loopCount[i] = 0;
      p_stream_startTime[i] = 0;
      p_stream_playLength[i] = 0;
    }

    p_lastFreeStream = 0;

    // Initialize Android soundPool related variables.
    soundPool = new SoundPool(18, AudioManager.STREAM_MUSIC, 0);
    soundPoolMap = new HashMap<Integer, Integer>();
    soundisLoaded = new HashMap<Integer, Boolean>();

    // Map SFX resources.
    //
    Field[] sfx_fields = R.raw.class.getFields();
    // Loop through all fields in the R.raw class.
    for (Field field : sfx_fields)
    {
      // Find any fields that begin with sfx_ and read resource identifier.
      if (field.getName().length() > 3 && field.getName().substring(0,4).equals("sfx_")) {
        // Get index. (Remove sfx_)
        //
        String sfx_resid_name = field.getName().substring (4);
        // The suffix after "sfx_" must be a decimal number, or this throws outside the try. An
        // index of 21 or more fails inside the try and is silently skipped.
        int sfx_resid = Integer.valueOf(sfx_resid_name).intValue();

        // Get resource identifier for sound and store in p_sounds
        try {
          p_sounds[sfx_resid] = field.getInt(null);
        } catch (Exception e) {
        }
      }
    }

    // The cast keeps only the low 32 bits of the millisecond clock.
    p_soundLoadTime = (int) System.currentTimeMillis();

    preinit_done = true;
  }

  public static void p_sfx_free()
  {
    // p_sounds becomes null here, so later pause and resume calls return early.
    soundPool.release();
    p_sounds = null;
    p_realsounds = null;
    p_streams = null;
    p_soundResumePosition = null;
  }

  // Load a group of sounds into the sound pool.
  //
  public static void sfx_loadGroup(int index)
  {
    if (preinit_done == false) {
      p_sfx_preinit();
    }

    // A group is a run of ids: the start is at index+1282 and the count at index+1280. For
    // example, start 5 and count 3 load ids 5, 6 and 7.
    int soundFile = p_indexTable2[index+1282];
    int soundFileCount = p_indexTable2[index+1280];

    for (int id = soundFile; id < soundFile+soundFileCount; id++) {
      mrg_loading(3, id);

      int realid = (int)p_indexTable2[id+1284];

      try {
        // soundisLoaded is keyed by the SoundPool sample ID, not by realid. It is marked true as
        // soon as load() returns.
        soundPoolMap.put(realid, soundPool.load(p_mrgame.getBaseContext(), p_sounds[realid], 1));
        soundisLoaded.put(soundPoolMap.get(realid), true);
      } catch(Exception ex) {
        ex.printStackTrace();
        // Any load failure is rethrown, and the rest of the group is not loaded.
        throw new RuntimeException(ex);
      }
    }
  }

  // Unload sound from memory.
  //
  public static void sfx_unloadGroup(int index)
  {
    int soundFile = p_indexTable2[index+1282];
    int soundFileCount = p_indexTable2[index+1280];

    for (int id = soundFile; id < soundFile+soundFileCount; id++) {
      // Only entries whose play flag is nonzero are unloaded. This matches the check in
      // sfx_playExt_withVolume.
      if (p_indexTable1[id+1550] != 0){
        int realid = (int)p_indexTable2[id+1284];

        // The containsKey check makes unloading a sound that was never loaded, or was already
        // unloaded, a no-op. The loaded flag is dropped before the map entry, because its key
        // comes from that entry.
        if (soundPoolMap.containsKey(realid))
        {
          if (soundisLoaded.containsKey(soundPoolMap.get(realid)))
          {
            soundisLoaded.remove(soundPoolMap.get(realid));
          }
          soundPool.unload(soundPoolMap.get(realid));
          soundPoolMap.remove(realid);
        }
      }
    }
  }

  // Play sfx_ with default volume.
  //
  public static void sfx_playExt (int index, int priority, int loopCount)
  {
    sfx_playExt_withVolume (index, priority, loopCount, VC_defaultVolume, VC_defaultVolume);
  }

  // Play sfx_ with custom volume.
  //
  public static void sfx_playExt_withVolume (int index, int priority, int loopCount, int volume)
  {
    sfx_playExt_withVolume (index, priority, loopCount, volume, volume);
  }

  // Play sfx_ with custom LeftRight volume.
  //
  public static void sfx_playExt_withVolume (int index, int priority, int loopCount, int volumeLeft, int volumeRight)
  {
    // Check if sounds is enabled and that we have a play state based on index.
    if (p_options[0] == 0 || p_indexTable1[index+1550] == 0) return;

    // Byte check volume
    if (volumeLeft > 50)    {volumeLeft=50;}
    else if (volumeLeft<0)  {volumeLeft=0;}
    if (volumeRight > 50)   {volumeRight=50;}
    else if (volumeRight<0) {volumeRight=0;}

    // Volume 0..50 maps to gain 0.0..1.0 in steps of 0.02. For example, 25 gives 0.5 and the
    // default 16 gives 0.32.
    float volLeft = 0.02f * (volumeLeft);
    float volRight = 0.02f * (volumeRight);

    // Check if sound resources is valid.
    //
    int i;
    int soundResource = p_indexTable2[index+1284];

    if (p_sounds[soundResource] == 0) {
      // nothing to play
      return;
    }

    // -1 resets the resume position for this sound each time it starts.
    p_soundResumePosition[soundResource] = -1;

    try
    {
      // Find next available stream.
      for (i = 0; i < 8; i++) {

        if (p_streams[i] != -255) {
          // get system time, then calculate with stream start time and play length
          long systemTime = System.currentTimeMillis();
          // A stream slot is due to be freed at start time plus play length times loop count. For
          // example, start 1000 ms, length 500 ms and 3 loops frees it from 2500 ms on. Infinite
          // loops (count 0) never expire here.
          long calculatedTime = p_stream_startTime[i] + ( p_stream_playLength[i] * (p_stream_loopCount[i]) );

          if (systemTime >= calculatedTime && p_stream_loopCount[i] != 0) {
            // Free stream
            p_streams[i] = -255;
          }
        }

        // Only the first free slot is tried. If the sound is not marked loaded, nothing plays and
        // the loop still ends. With all 8 slots busy, the call does nothing.
        if (p_streams[i] == -255) {
          // Play on stream number, if the sound is loaded.
          //
          if (soundisLoaded.containsKey(soundPoolMap.get(soundResource)) && soundisLoaded.get(soundPoolMap.get(soundResource)) == true) {
            // The caller's loopCount is the total number of plays, while SoundPool takes extra
            // repeats. So 0 maps to -1 (forever), 1 maps to 0, and n maps to n-1. For example, 3
            // gives 2 repeats, which is 3 plays in all.
            if (loopCount == 0) {
              // Loop forever.
              p_streams[i] = soundPool.play(soundPoolMap.get(soundResource), volLeft, volRight, 1, -1, 1.0f);
            } else if (loopCount == 1) {
              p_streams[i] = soundPool.play(soundPoolMap.get(soundResource), volLeft, volRight, 1, 0, 1.0f);
            } else {
              p_streams[i] = soundPool.play(soundPoolMap.get(soundResource), volLeft, volRight, 1, (loopCount)-1, 1.0f);
            }

            // Only the slot of the latest play is kept per sound, so sfx_stop and sfx_setVolume
            // reach that stream and no earlier one.
            p_realsounds_streamID[soundResource] = i;

            // Reset time and loopCount for stream
            p_stream_startTime[i] = System.currentTimeMillis();
            p_stream_playLength[i] = p_indexTable3[index+25];
            p_stream_loopCount[i] = loopCount;
          }
          break;
        }
      }
    } catch (Exception e) {e.printStackTrace();}
  }

  // Stop playing a sound.
  //
  public static void sfx_stop (int index)
  {
    int soundResource = p_indexTable2[index+1284];
    // Uses the slot recorded by the most recent play of this sound.
    int stream_index = p_realsounds_streamID[soundResource];
    int idx = p_streams[stream_index];

    if (p_sounds[soundResource] == 0 || idx == -255) {
      // Not playing.
      return;
    }

    // Stop and flush sound.
    soundPool.setLoop(idx, 0);
    soundPool.setVolume(idx, 0.0f, 0.0f);

    // Update status.
    //
    p_streams[stream_index] = -255;
  }

  // Stop all sounds.
  //
  public static void sfx_stopAll()
  {
    int idx;
    try
    {
      if (p_sounds == null) return;

      // Stop all sounds and flush.
      //
      for (int i = 0; i < 8; i++)
      {
        // Reset sound resume positions.
        p_soundResumePosition[i] = -1;

        // Check if sound is playing.
        if (p_streams[i] == 0) continue;

        // Stop and flush sound.
        idx = p_streams[i];
        if (soundPool != null) {
          soundPool.setLoop(idx, 0);
          soundPool.setVolume(idx, 0.0f, 0.0f);
        }

        // Update status.
        p_streams[i] = -255;
      }
    } catch (Exception e) {
    }
  }

  // Pause all sounds.
  //
  public static void sfx_pauseAll()
  {
    // These checks let pause be called before preinit or after p_sfx_free without throwing.
    if (p_sounds == null) return;
    if (soundPool == null) return;
    if (p_streams == null) return;

    for (int i = 0; i < 8; i++)
    {
      // Check if sound is playing.
      if (p_streams[i] != -255) {
        soundPool.pause(p_streams[i]);
      }
    }
  }

  // Resume all sounds.
  //
  public static void sfx_unpauseAll()
  {
    if (p_sounds == null) return;
    if (soundPool == null) return;
    if (p_streams == null) return;

    for (int i = 0; i < 8; i++)
    {
      // Check if sound is playing.
      if (p_streams[i] != -255) {
        soundPool.resume(p_streams[i]);
      }
    }
  }

  // Set default volume.
  //
  public static void sfx_setDefaultVolume(int volume)
  {
    // Check if volume range is 0-50.
    //
    if (volume > 50) {volume = 50;}
    else if (volume < 0) {volume = 0;}

    // The value is clamped to 0..50 above, so it always fits in a byte.
    VC_defaultVolume = (byte) (volume);
  }

  // Set volume status for a sound.
  //
  public static void sfx_setVolume(int index, int volume)
  {
    sfx_setVolume(index, volume, volume);
  }

  // Set LeftRight volume status for a sound.
  //
  public static void sfx_setVolume(int index, int volumeLeft, int volumeRight)
  {
    try
    {
      // Byte check volume
      if (volumeLeft > 50)    {volumeLeft=50;}
      else if (volumeLeft<0)  {volumeLeft=0;}
      if (volumeRight > 50)   {volumeRight=50;}
      else if (volumeRight<0) {volumeRight=0;}

      float volLeft = 0.02f * (volumeLeft);
      float volRight = 0.02f * (volumeRight);

      int idx;
      int soundResource = p_indexTable2[index+1284];
      idx = p_streams[p_realsounds_streamID[soundResource]];

      if (p_sounds[soundResource] == 0 || idx == -255) {
        // Not playing.
        return;
      }

      // Set effective gain
      soundPool.setVolume(idx, volLeft, volRight);
    } catch (Exception e) {
    }
  }

  //
  // Video
  //

  // Plays a video through the UI thread and waits until it has finished.
  public static void video_play(int index)
  {
    // This blocks until the video ends, so call it from the game thread. Each loop spins until the
    // UI thread has done its part.
    p_andvideo_currentVideoId = index;
    p_andvideo_videoPlaying = true;
    p_andvideo_videoCallback_called = false;

    // Start the video content using the UI thread.
    p_mrgame.runOnUiThread(p_andvideo_videoCallback);
    while (p_andvideo_videoCallback_called == false) {
      mrp_refresh();
    }
    // Waits in turn for the callback to run, then for playback to begin, then for the position to
    // reach the duration.
    while (p_andvideo_videoView.isPlaying() == false) {
      mrp_refresh();
    }
    while (p_andvideo_videoView.getCurrentPosition() < p_andvideo_videoView.getDuration()) {
      mrp_refresh();
    }
    p_andvideo_videoPlaying = false;
    p_mrgame.runOnUiThread(p_andvideo_videoCallback);
  }

  public static void mrg_toast(String msg)
  {
    if (msg == null) return;
    if (msg.length() == 0) return;
    // The runnable reads this static field when it runs, not at post time. A second call before
    // then shows the newer message.
    p_android_toastMsg = msg;
    Runnable p_toast = new Runnable() {
      public void run() {
        Toast tst = Toast.makeText(p_mrgame.getApplicationContext(), p_android_toastMsg, Toast.LENGTH_LONG);
        tst.show();
        return;
      }
    };
    p_mrgame.runOnUiThread(p_toast);
  }

  public static boolean p_sys_android_netAvailable() {
    ConnectivityManager cm = (ConnectivityManager) p_mrgame.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      if (netInfo != null && netInfo.isConnected()) return true;
    }

    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public static void mrp_refresh() {}

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    float mX = event.getRawX();
    float mY = event.getRawY();

    // A touch outside the screen is clamped to the last valid pixel and sent as a drag followed by
    // a release, ending the gesture. For example, with X_RES 480 a raw X of 500 becomes 479.
    if (mX < 0 || mY < 0 || mX > dynamic_X_RES || mY > dynamic_Y_RES)
    {
      if (mX >= dynamic_X_RES) mX = dynamic_X_RES-1;
      if (mY >= dynamic_Y_RES) mY = dynamic_Y_RES-1;
      if (mX < 0) mX = 0;
      if (mY < 0) mY = 0;

      pointerDragged ((int)(mX), (int)(mY));
      pointerReleased ((int)(mX), (int)(mY));
      return true;
    }

    // Only down, up and move are handled; other actions are left to the system.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pointerPressed ((int)(mX), (int)(mY));
        break;
      case MotionEvent.ACTION_UP:
        pointerReleased ((int)(mX), (int)(mY));
        break;
      case MotionEvent.ACTION_MOVE:
        pointerDragged ((int)(mX), (int)(mY));
        break;
      default:
        return false;
    }
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) { keyPressed(keyCode); return true; }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent msg) {
    keyReleased(keyCode);
    // Volume keys.
    AudioManager mgr = (AudioManager)p_mrgame.getSystemService(Context.AUDIO_SERVICE);
    if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
      mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
    return true;
  }

  public void android_exitApp() {
    freeAccelerometer();
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  @Override
  public void onPause() {
    super.onPause();

    // When finishing, the whole process is killed, so no later lifecycle code runs.
    if (isFinishing()) {
      android_exitApp();
    } else {
      p_paused = true;

      // hideNotify is only called once the game thread has started and the app status is at least
      // 1.
      if ((p_android_thread_start_status == 2) && (android_appStatus >= 1))
      {
        p_mrgame.hideNotify();
      }
    }

    p_andstatus.change(4,4);
  }

  @Override
  public void onResume() {
    super.onResume();

    if(p_paused) {
      p_mrgame.showNotify();
    }

    p_paused = false;

    if (activityInited)
    {
      setContentView(p_android_viewAnimator);
    }
    else
    {
      // The thread is created in onCreate (status 1) and started on the first onResume (status 2).
      // Thread.start cannot run twice, so the status is moved past 1.
      if (p_android_thread_start_status == 1) {
        // Start the main thread.
        p_thread.start();
        p_android_thread_start_status = 2;
      }
    }
  }

  // Function called every time focus switches.
  //
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Call superclass.
    super.onWindowFocusChanged(hasFocus);

    // Update global status variable.
    p_andstatus.change(2,hasFocus?0:2);

    // Only 1 and 3 swap on focus changes; other status values are left as they are.
    if (hasFocus) {
      // Focus gained.
      //
      if (3 == android_appStatus) {
        android_appStatus = 1;
      }
    } else {
      // Focus lost.
      //
      if (1 == android_appStatus) {
        android_appStatus = 3;
      }
    }
  }

  public void onSizeChanged(int newWidth, int newHeight) {
    // The flag is only raised when a dimension actually changes.
    if (newWidth != p_android_device_width || newHeight != p_android_device_height) {

      System.out.println("onSizeChanged() - Previous values: w = "+p_android_device_width+", h = "+p_android_device_height);
      System.out.println("===============================================================");
      p_android_device_width = newWidth;
      p_android_device_height = newHeight;

      p_processOnSizeChanged = true;
    }
  }

  public void getViewSize() {
    WindowManager w = getWindowManager();
    Display d = w.getDefaultDisplay();

    // Display.getRotation exists from API 8. On failure the previous rotation is kept.
    if(p_android_api_version >= 8)
    {
      try
      {
        MrgDisplay mrgDisp = new MrgDisplay();
        p_android_device_rotation = mrgDisp.getRotation(d);
      }
      catch(Exception e)
      {
      }
    }

    p_android_device_width = d.getWidth();
    p_android_device_height = d.getHeight();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setContentView(p_android_viewAnimator);

    if (!p_andtexinput_doTextinput) {

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When activityInited is set, the view is attached in onResume. The telephony listener,
    // p_mrgame and the thread are not set up again.
    if (activityInited)
    {
      p_android_api_version = Build.VERSION.SDK_INT;
      p_andtexinput_doTextinput = false;
      createViews();

      initAccelerometer();
      p_android_viewAnimator.setDisplayedChild(0);

      // Store & check device info.
      Resources res = getResources();
      Configuration config = res.getConfiguration();

      getViewSize();

      dynamic_X_RES = p_android_device_width;
      dynamic_Y_RES = p_android_device_height;

      p_android_device_orientation = 1;

      AndroidSetDevice();
    }
    else
    {
      p_android_api_version = Build.VERSION.SDK_INT;
      p_andtexinput_doTextinput = false;
      createViews();

      initAccelerometer();

      p_android_viewAnimator.setDisplayedChild(0);
      setContentView(p_android_viewAnimator);

      // Store & check device info.
      Resources res = getResources();
      Configuration config = res.getConfiguration();

      getViewSize();

      dynamic_X_RES = p_android_device_width;
      dynamic_Y_RES = p_android_device_height;

      p_android_device_orientation = 1;

      // Listen for call state changes.
      TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      assert (tm != null);

      p_android_mrgCallStateListener = new MrgCallStateListener();
      tm.listen(p_android_mrgCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);

      // p_mrgame must be set before the thread is built, because it is the Runnable and every
      // static helper goes through it.
      p_mrgame = this;
      p_thread = new Thread(p_mrgame, "GameLoop");
      p_android_thread_start_status = 1;

      android_appStatus = 1;
      p_andstatus.change(1,1);
    }
  }

  public void initAccelerometer() {}
  public void registerAccelerometer() {}
  public void freeAccelerometer() {}
}
