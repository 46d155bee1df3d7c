/*
 * Launches the game on the saves directory and replays a script file, one step per line. A step's
 * line is echoed only after the step has run, and the loop stops as soon as the game has ended the
 * process. In every case the game's files are then written to the saves directory, so a later run
 * can start from them.
 */
package com.rentenex.CMO;

import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MrGame under Robolectric at 480x800 and plays a script of user actions, one a
 * line (see README.md), printing one line per step. Run on demand only:
 * mvn -q test -Dtest=Play -Dscript=FILE -Dshots=DIR -Dsaves=DIR
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        File shots = new File(System.getProperty("shots", "shots"));
        File saves = new File(System.getProperty("saves", "saves"));
        GameHost host = GameHost.launch(saves, 480, 800);
        // Reports whether the activity came up and drew more than two frames within 30 s, without
        // failing if it did not, so the script still runs and the printed line shows the outcome.
        System.out.println("started: " + (host.waitFor(() -> MrGame.activityInited && host.frames > 2, 30000) ? "game running" : "no game"));
        for (String line : Files.readAllLines(new File(System.getProperty("script", "play/example.txt")).toPath())) {
            String[] w = line.trim().split("\\s+");
            // A blank line trims and splits to one empty word, and a line starting with # is a
            // comment; both are skipped without output.
            if (w[0].isEmpty() || w[0].startsWith("#"))
                continue;
            switch (w[0]) {
            case "tap": host.tap(num(w[1]), num(w[2])); break;
            case "drag": host.drag(num(w[1]), num(w[2]), num(w[3]), num(w[4])); break;
            // Key names are written without their prefix, e.g. "key BACK" sends KEYCODE_BACK.
            case "key": host.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
            case "wait": host.runFor(num(w[1])); break;
            case "shot": host.shot(new File(shots, w[1])); break;
            case "pause": host.pause(); break;
            case "resume": host.resume(); break;
            case "ring": host.call(TelephonyManager.CALL_STATE_RINGING); break;
            case "hangup": host.call(TelephonyManager.CALL_STATE_IDLE); break;
            case "size": host.size(num(w[1]), num(w[2])); break;
            // A missing argument throws ArrayIndexOutOfBoundsException and a non-numeric one a
            // NumberFormatException from num, so any bad line stops the run as well as an unknown
            // step.
            default: throw new IllegalArgumentException("unknown step: " + line);
            }
            System.out.println("> " + line.trim());
            if (host.ended())
                break;
        }
        // Gives the game a further 500 ms after the last step to end the process before the files
        // are saved.
        if (host.ended() || host.waitFor(host::ended, 500))
            System.out.println("the game ended the process");
        host.saveFiles(saves);
    }

    static int num(String s) {
        return Integer.parseInt(s);
    }
}
