/*
 * Checks the start: the splash gives way to the title, the title opens help and about and returns,
 * and a pause and resume of the MIDlet leave one game loop thread. The tests share one started
 * game, so each sets what it relies on, such as titleChoice.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest extends GameHarness {

    @BeforeClass
    public static void boot() throws Exception {
        start();
    }

    @Test
    public void splashGivesWayToTitle() throws Exception {
        assertEquals(2, game.state);
        assertEquals(0, canvas.splashTimer);
    }

    @Test
    public void titleOpensHelpAndAboutAndComesBack() throws Exception {
        canvas.titleChoice = 0;
        // The four title entries wrap: LEFT from 0 gives 3, and two RIGHTs from 3 pass 0 to reach
        // 1.
        press(LEFT);
        assertEquals(3, canvas.titleChoice);
        press(RIGHT);
        press(RIGHT);
        assertEquals(1, canvas.titleChoice);

        press(FIRE);
        assertEquals(13, game.state);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(2, canvas.helpPage);
        press(UP);
        assertEquals(1, canvas.helpPage);
        press(RIGHT_SOFT);
        assertEquals(2, game.state);

        press(RIGHT);
        press(FIRE);
        assertEquals(10, game.state);
        press(RIGHT_SOFT);
        assertEquals(2, game.state);
    }

    @Test
    public void aPauseAndResumeKeepOneGameLoop() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        access.pauseApp();
        access.startApp();
        int loops = 0;
        // Counts the threads with RPGMidlet.run on their stack; a resume that started a second
        // loop would make it 2.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("RPGMidlet") && frame.getMethodName().equals("run")) {
                    loops++;
                }
            }
        }
        assertEquals(1, loops);
    }
}
