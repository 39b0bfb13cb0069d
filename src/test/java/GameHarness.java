import java.util.Random;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode (one per test class: surefire forks a JVM
 * for each) and drives it with keys on the emulator's event thread, as a phone would.
 */
public abstract class GameHarness {

    /**
     * These codes go straight to keyPressed as arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;
    static GameEngine game;

    static void start() throws Exception {
        // 240 by 320 matches the 15 by 20 cells of 16 pixels. The system class loader lets the
        // tests and the MIDlet share one set of classes, so static fields such as
        // GameEngine.random reach the game.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "RPGMidlet"});
        waitFor("the canvas", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != null
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas;
            }
        });
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        game = canvas.mainCanvas;
        waitFor("the title", new Condition() {
            public boolean holds() {
                return game.state == 2;
            }
        });
    }

    /** A random source whose nextInt() always gives value: 0 starts encounters and escapes, 1 never. */
    static Random fixed(final int value) {
        // Only nextInt() is fixed. Other Random methods still vary.
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /** Runs r on the event thread, between paints, and waits for it. */
    static void onEventThread(final Runnable r) throws Exception {
        // An array lets the inner class set the flag, and the same array serves as the lock.
        final boolean[] ran = {false};
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    // This runs in finally so that a throwing r still releases the waiting thread.
                    synchronized (ran) {
                        ran[0] = true;
                        ran.notifyAll();
                    }
                }
            }
        });
        synchronized (ran) {
            while (!ran[0]) {
                // The 5-second wait only re-checks the flag. The method returns only after r has
                // run.
                ran.wait(5000);
            }
        }
    }

    /** Gives the game loop (a frame each 100 to 180 ms) time to ask for the next frame, and lets it paint. */
    static void settle() throws Exception {
        // 300 ms is longer than the slowest 180 ms frame.
        Thread.sleep(300);
        onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    static void press(final int code) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                // Press and release go out in one event, so the game sees a tap and not a held
                // key.
                canvas.keyPressed(code);
                canvas.keyReleased(code);
            }
        });
        settle();
    }

    /** Holds the key down until the condition holds. */
    static void hold(final int code, String what, Condition until) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(code);
            }
        });
        try {
            waitFor(what, until);
        } finally {
            onEventThread(new Runnable() {
                public void run() {
                    canvas.keyReleased(code);
                }
            });
        }
        settle();
    }

    interface Condition {
        boolean holds();
    }

    static Condition afterMillis(long millis) {
        final long end = System.currentTimeMillis() + millis;
        return new Condition() {
            public boolean holds() {
                return System.currentTimeMillis() >= end;
            }
        };
    }

    static void waitFor(String what, Condition c) throws Exception {
        // 300 checks, 50 ms apart, wait about 15 seconds.
        for (int i = 0; i < 300; i++) {
            if (c.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + " (state " + game.state + ", battleState " + game.battleState + ")");
    }

    static void waitForState(final int state) throws Exception {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return game.state == state;
            }
        });
    }

    /** From the title, New Game; the walk that the map starts with is let go, and no battle comes. */
    static void newGame() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                // Tests in one class share a game, so a battle left from an earlier test is
                // cleared first.
                if (game.battle != null) {
                    game.clearBattle();
                }
                // A roll of 1 never starts an encounter.
                GameEngine.random = fixed(1);
                GameEngine.walking = false;
                game.setState((byte) 2);
                canvas.titleChoice = 0;
                game.selectedMember = 0;
                game.tab = 0;
            }
        });
        press(FIRE);
        waitForState(5);
        waitFor("the opening walk", new Condition() {
            public boolean holds() {
                return canvas.mapEntryFrames > 13;
            }
        });
        onEventThread(new Runnable() {
            public void run() {
                // DOWN is released so no held key carries on from the opening walk.
                canvas.keyReleased(DOWN);
            }
        });
        settle();
    }

    /** Puts the leader on a cell of the current level, facing dir. */
    static void place(final int x, final int y, final int dir) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                Actor leader = game.party[0];
                leader.tileX = x;
                leader.tileY = y;
                leader.direction = dir;
                // Focus and camera follow the placed leader, as move() does.
                game.map.focusX = x;
                game.map.focusY = y;
                game.map.centerCamera();
            }
        });
    }

    static void changeLevel(final int level, final int x, final int y, final int dir) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                game.changeMap(level, 0, 0, x, y, dir);
            }
        });
        settle();
    }

    /** Confirms through the current dialogue until the state changes. */
    static void talkThrough() throws Exception {
        // The limit of 40 stops a dialogue that never ends from hanging the test.
        for (int i = 0; i < 40 && game.state == 4; i++) {
            press(FIRE);
        }
    }
}
