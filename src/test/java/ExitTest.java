/*
 * Choosing the title's last entry, reached by LEFT from the first, ends the MIDlet, so its
 * emulator context is gone.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

    @Test
    public void leavingFromTheTitleEndsTheMidlet() throws Exception {
        start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        press(LEFT);
        press(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
