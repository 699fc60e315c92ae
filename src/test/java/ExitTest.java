/*
 * Drives the running game through its start-up sound question and the main menu's exit row, first
 * backing out of the exit prompt and then confirming it.
 */
import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The sound question turns the sound on; Exit asks, then saves, records and closes. */
@RunWith(Emulator.Live.class)
public class ExitTest extends TestCase
{

    public void testSoundOnThenExitAsksFirstThenSavesAndCloses() throws Exception
    {
        Play.screen(1);
        Emulator.press(Emulator.SOFT_LEFT);
        // A left soft key on screen 1 answers yes, so sound must be on on the main menu.
        Play.screen(2);
        assertTrue(PetGameCanvas.soundEnabled);
        Play.mainMenu();
        Play.choose(6);
        Play.screen(8);
        // The first right soft key leaves the prompt without exiting, returning to screen 2.
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(2);
        // Deleting the records here means loadGameAndCheck can only pass on the save that the
        // confirmed exit writes.
        SaveManager.deleteAllRecords();
        Emulator.press(Emulator.SELECT);
        Play.screen(8);
        Emulator.press(Emulator.SOFT_LEFT);
        Play.until(new Emulator.Condition() { public boolean holds() { return org.microemu.MIDletBridge.getCurrentMIDlet() == null; } });
        assertTrue(SaveManager.loadGameAndCheck());
    }
}
