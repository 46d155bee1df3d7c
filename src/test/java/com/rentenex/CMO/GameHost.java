/*
 * Runs MrGame under Robolectric behind a SurfaceHolder that draws into a bitmap: the constructor
 * sets up the activity, installs itself as the game's holder and calls the view's created and
 * changed callbacks itself. The game locks a canvas over the screen bitmap for each frame and
 * posts it, which counts a frame; the lock it holds meanwhile is also taken by shot and size, so a
 * copy or a swap of the bitmap waits for the frame in progress. Input methods call the activity's
 * touch and key handlers directly and then settle, which waits for the key queue to drain and two
 * more frames while waitFor keeps idling the main looper.
 */
package com.rentenex.CMO;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host's part of a run under Robolectric, shared by Play and the tests: launches MrGame,
 * gives it a display (a SurfaceHolder whose canvas draws into a bitmap), and passes it touches,
 * keys and lifecycle events, keeping the UI thread's queue running while it waits.
 */
public class GameHost implements SurfaceHolder {
    public final ActivityController<MrGame> controller;
    public final MrGame game;
    public Bitmap screen;
    /**
     * Held from lockCanvas to unlockCanvasAndPost, so one frame's drawing cannot overlap shot or a
     * bitmap swap in size.
     */
    private final ReentrantLock drawing = new ReentrantLock();
    /**
     * Raised on the drawing thread at each post and read from the test thread; tests compare it
     * with a saved value to see new frames.
     */
    public volatile int frames;

    public GameHost(int width, int height) {
        // setup runs the whole launch sequence, create through resume, so the activity is live
        // before the surface callbacks below.
        controller = Robolectric.buildActivity(MrGame.class).setup();
        game = controller.get();
        screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The holder is installed before the callbacks fire, and the game's view then gets created
        // and changed with the bitmap's size.
        MrGame.mSurfaceHolder = this;
        callback().surfaceCreated(this);
        callback().surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
    }

    /** Launches the game with the saved files of folder saves (the device's storage), if any. */
    public static GameHost launch(File saves, int width, int height) throws IOException {
        // Copying before the activity is built puts the saved files in place for the game to read
        // at start.
        copyFiles(saves, RuntimeEnvironment.getApplication().getFilesDir());
        return new GameHost(width, height);
    }

    public void saveFiles(File saves) throws IOException {
        copyFiles(game.getFilesDir(), saves);
    }

    static void copyFiles(File from, File to) throws IOException {
        File[] files = from.listFiles();
        // listFiles gives null when from is not a readable folder; then nothing is copied and to
        // is not created.
        if (files == null)
            return;
        to.mkdirs();
        // Only plain files at the top level are copied, replacing any of the same name; subfolders
        // are skipped.
        for (File f : files)
            if (f.isFile())
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private SurfaceHolder.Callback callback() {
        // The game view must implement SurfaceHolder.Callback, or this cast throws
        // ClassCastException.
        return (SurfaceHolder.Callback) (View) MrGame.p_android_mrgView;
    }

    /** Runs the UI thread's queue until cond holds or ms pass; tells whether it holds. */
    public boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            // Idling the main looper between checks runs work the game posts to the UI thread,
            // which cond may depend on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 5 ms sleep lets the game thread run; an interrupt ends the wait with false.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // One more idle runs what was posted by the step that made cond true.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Waits until the game thread has taken the queued input and painted a frame after it. */
    public boolean settle() {
        // A key counter of 0 is taken as the game thread having taken all queued input.
        if (!waitFor(() -> MrGame.p_keyCounter == 0, 5000))
            return false;
        int f = frames;
        // Two frames past the saved count means at least one frame began after the input was
        // taken; saved 10, it waits for 12. An ended process also ends the wait.
        return waitFor(() -> frames > f + 1 || ended(), 5000);
    }

    public void runFor(int ms) {
        long end = System.currentTimeMillis() + ms;
        // The wait is on the clock alone, and the extra second of timeout keeps waitFor from
        // returning before end.
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    public boolean ended() {
        // The game counts as ended once Robolectric has recorded a kill of this process.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        game.onTouch(MrGame.p_android_mrgView, e);
        // The event is recycled once the handler returns, so it must not be kept by the game.
        e.recycle();
    }

    public void press(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        settle();
    }

    public void release(int x, int y) {
        touch(MotionEvent.ACTION_UP, x, y);
        settle();
    }

    public void tap(int x, int y) {
        press(x, y);
        release(x, y);
    }

    public void drag(int x1, int y1, int x2, int y2) {
        press(x1, y1);
        for (int i = 1; i <= 8; i++) {
            // Eight moves, each settled; from y 600 to 400 they go 575, 550 and so on to 400.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
            settle();
        }
        release(x2, y2);
    }

    public void key(int keyCode) {
        // Down and up are settled separately, so the game takes them in different frames.
        game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        settle();
        game.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    public void pause() {
        controller.pause();
        // The wait is for the game's own paused flag, up to 2 seconds; its result is ignored.
        waitFor(() -> MrGame.p_paused, 2000);
    }

    public void resume() {
        controller.resume();
        settle();
    }

    public void call(int state) {
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow notifies its registered listener, and the idle runs anything that listener
        // posts to the main thread.
        shadowOf(tm).setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void size(int width, int height) {
        drawing.lock();
        try {
            // The new bitmap is swapped in under the lock, so a frame being drawn finishes on the
            // old one.
            screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } finally {
            drawing.unlock();
        }
        // The changed callback runs outside the lock, so the game thread can draw while it waits
        // for the game to take the size.
        callback().surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
        int f = frames;
        // The game must report the new resolution and post two more frames; the result is ignored.
        waitFor(() -> MrGame.dynamic_X_RES == width && MrGame.dynamic_Y_RES == height && frames > f + 1, 5000);
    }

    /** A copy of the screen as last painted. */
    public Bitmap shot() {
        drawing.lock();
        try {
            // The copy is immutable and taken under the lock, so it never holds half a frame.
            return screen.copy(Bitmap.Config.ARGB_8888, false);
        } finally {
            drawing.unlock();
        }
    }

    public void shot(File png) throws IOException {
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            shot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // SurfaceHolder: the canvas draws into the screen bitmap.
    @Override public Canvas lockCanvas() {
        drawing.lock();
        // The lock stays held until unlockCanvasAndPost; each frame gets a new Canvas over the
        // current bitmap.
        return new Canvas(screen);
    }

    @Override public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override public void unlockCanvasAndPost(Canvas canvas) {
        // frames rises before the unlock, so a test that sees the new count and then calls shot
        // gets at least that frame.
        frames++;
        drawing.unlock();
    }

    /**
     * These are no-ops: the size comes only from the constructor and size, and the callbacks are
     * called directly.
     */
    @Override public void addCallback(SurfaceHolder.Callback callback) {}
    @Override public void removeCallback(SurfaceHolder.Callback callback) {}
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) {}
    @Override public void setFixedSize(int width, int height) {}
    @Override public void setSizeFromLayout() {}
    @Override public void setFormat(int format) {}
    @Override public void setKeepScreenOn(boolean screenOn) {}
    /**
     * The frame follows the current bitmap, so it changes after size.
     */
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
    @Override public Surface getSurface() { return null; }
}
