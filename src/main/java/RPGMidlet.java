import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Drives the game loop on its own thread; the static instance lets exit() be called from anywhere.
 */
public class RPGMidlet extends MIDlet implements Runnable {

    private static RPGMidlet game;
    public Thread thread;
    public static int tickCount = 0;
    public static int pressedKey = 0;

    private GameCanvas myCanvas = new GameCanvas();

    public RPGMidlet() {
        game = this;
    }

    /**
     * Only the first call starts the loop thread, so a resume after a pause keeps the one loop.
     */
    public void startApp() {
        Display.getDisplay(this);

        Display.getDisplay(this).setCurrent(myCanvas);

        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        thread = null;
    }

    public static void exit() {
        game.destroyApp(true);
        game.notifyDestroyed();
        game = null;
    }

    /**
     * Polls every 100 ms and repaints only when GameCanvas.pd is set, so an idle screen
     * costs no drawing. The loop ends once destroyApp has dropped the thread.
     */
    public void run() {
        try {
            while (thread != null) {
                Thread.sleep(100);
                if (GameCanvas.pd) {
                    if (GameEngine.walking) {
                        // While the leader is walking, the extra 80 ms delay sets the pace of
                        // key-driven movement.
                        Thread.sleep(80);
                        moveLeader();
                    }
                    GameCanvas.pd = false;
                    myCanvas.repaint();
                    // tickCount counts only frames painted while the game is in state 5.
                    if (myCanvas.mainCanvas.state == 5) {
                        tickCount++;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception" + e);
        }
    }

    /**
     * Keypad digits map to move codes: 2 gives 1, 8 gives 2, 4 gives 3, 6 gives 4; any other key
     * does nothing.
     */
    public final void moveLeader() {
        if (GameEngine.walking) {
            // basili tusa (2, 4, 6, 8) gore ilk karakteri hareket ettir
            switch (pressedKey) {
                case 2:
                    myCanvas.mainCanvas.party[0].move(1);
                    break;
                case 4:
                    myCanvas.mainCanvas.party[0].move(3);
                    break;
                case 6:
                    myCanvas.mainCanvas.party[0].move(4);
                    break;
                case 8:
                    myCanvas.mainCanvas.party[0].move(2);
                    break;
            }
        }

    }

}
