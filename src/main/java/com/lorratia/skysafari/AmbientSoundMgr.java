/*
 * Plays one looping ambient sound from an app asset through a single shared MediaPlayer, and lets
 * callers pause it now, pause it after a one-second delay, or cancel that delay and resume. All
 * state is static, so every caller shares one player, one pending delayed pause and one user-pause
 * flag. The flag separates a pause the user asked for from a timed pause: cancelling the timer
 * resumes playback only when the user has not paused it. init() stops and frees the player so the
 * next playAmbientSound() builds a new one from its asset.
 */
package com.lorratia.skysafari;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

public class AmbientSoundMgr
{
  private static MediaPlayer ambientSoundPlayer;

  private static Handler pauseTimer;
  private static Runnable pauseRunnable;

  /**
   * Set only by pauseAmbientSound() and cleared when playback starts, so
   * cancelDelayedPauseAmbientSound() will not override a pause the user chose.
   */
  private static boolean pausedByUser;

  public static void cancelDelayedPauseAmbientSound()
  {
    // Is the pause timer running?
    if ( AmbientSoundMgr.pauseTimer != null && AmbientSoundMgr.pauseRunnable != null)
    {
      // Cancel the timer
      AmbientSoundMgr.pauseTimer.removeCallbacks( AmbientSoundMgr.pauseRunnable);
      // Clearing both fields marks that no delayed pause is pending, so a second cancel call skips
      // the removal.
      AmbientSoundMgr.pauseTimer = null;
      AmbientSoundMgr.pauseRunnable = null;
    }

    // Is ambient music playing?
    if ( AmbientSoundMgr.ambientSoundPlayer != null && !AmbientSoundMgr.ambientSoundPlayer.isPlaying() && !AmbientSoundMgr.pausedByUser)
    {
      // Resume play
      AmbientSoundMgr.ambientSoundPlayer.start();
    }
  }

  public static void delayedPauseAmbientSound( )
  {
    // The timed pause leaves pausedByUser unchanged, which lets cancelDelayedPauseAmbientSound()
    // restart playback afterwards; the null check covers the player being released before the
    // second passes.
    AmbientSoundMgr.pauseRunnable = new Runnable()
    {
      public void run()
      {
        // Verify that the sound is not done
        if ( AmbientSoundMgr.ambientSoundPlayer != null)
        {
          // Pause the sound
          AmbientSoundMgr.ambientSoundPlayer.pause();
        }
      }
    };
    // A Handler built with no arguments posts to the calling thread's Looper, so this must be
    // called from a thread that has one; the runnable fires about 1000 ms later.
    AmbientSoundMgr.pauseTimer = new Handler();
    AmbientSoundMgr.pauseTimer.postDelayed( AmbientSoundMgr.pauseRunnable, 1000);
  }

  private static void discardPlayer( )
  {
    if ( AmbientSoundMgr.ambientSoundPlayer != null)
    {
      AmbientSoundMgr.ambientSoundPlayer.release();
      AmbientSoundMgr.ambientSoundPlayer = null;
    }
  }

  public static boolean hasAmbientSound( )
  {
    return AmbientSoundMgr.ambientSoundPlayer != null;
  }

  public static void init( )
  {
    // Release the ambient music player
    if ( AmbientSoundMgr.ambientSoundPlayer != null)
    {
      AmbientSoundMgr.ambientSoundPlayer.stop();
      AmbientSoundMgr.discardPlayer();
      AmbientSoundMgr.pauseTimer = null;
      AmbientSoundMgr.pauseRunnable = null;
      // These resets run only when a player existed; with no player, a pending timer and the pause
      // flag stay as they were.
      AmbientSoundMgr.pausedByUser = false;
    }
  }

  public static void pauseAmbientSound( )
  {
    AmbientSoundMgr.pausedByUser = true;
    if ( AmbientSoundMgr.ambientSoundPlayer != null)
      AmbientSoundMgr.ambientSoundPlayer.pause();
  }

  public static void playAmbientSound( Context context, String filename)
  {
    // Is ambient music active?
    if ( AmbientSoundMgr.ambientSoundPlayer != null)
    {
      // Just resume play
      AmbientSoundMgr.ambientSoundPlayer.start();
      // An explicit play request cancels any earlier user pause.
      AmbientSoundMgr.pausedByUser = false;
    }

    // Create and start the ambient audio player
    else
    {
      try
      {
        AssetFileDescriptor afd = context.getAssets().openFd( filename);
        AmbientSoundMgr.ambientSoundPlayer = new MediaPlayer();
        AmbientSoundMgr.ambientSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // Looping keeps the ambient track repeating until it is paused or released.
        AmbientSoundMgr.ambientSoundPlayer.setLooping(true);
        AmbientSoundMgr.ambientSoundPlayer.prepare();
        AmbientSoundMgr.ambientSoundPlayer.start();
        AmbientSoundMgr.pausedByUser = false;
      }

      catch ( IllegalArgumentException exception)
      {
        System.out.println(exception);
        // Releasing the half-built player leaves ambientSoundPlayer null, so hasAmbientSound()
        // reports false and the next call tries to build the player again.
        AmbientSoundMgr.discardPlayer();
      }

      catch ( IllegalStateException exception)
      {
        System.out.println(exception);
        AmbientSoundMgr.discardPlayer();
      }

      catch ( IOException exception)
      {
        System.out.println(exception);
        AmbientSoundMgr.discardPlayer();
      }
    }
  }
}
