/*
 * Runs inside the running game. It plays a new game with the trial clock one second short of
 * 2100000 ms, confirms the night sleep screen, and checks that the game saves, expires the trial,
 * records a history entry and closes.
 */
import junit.framework.TestCase;

import org.junit.runner.RunWith;

@RunWith(Emulator.Live.class)
public class DailyLimitTest extends TestCase
{

    public void testAt21OClockTheSleepScreenSavesRecordsAndCloses() throws Exception
    {
        Play.newRoom();
        TrialTimer.elapsedTime = 2100000L - 1000L;
        Play.screen(11);
        assertTrue(PetGameCanvas.nightTime);
        // Records are deleted first, so a save found afterwards can only come from this select.
        SaveManager.deleteAllRecords();
        Emulator.press(Emulator.SELECT);
        Play.until(new Emulator.Condition() { public boolean holds() { return org.microemu.MIDletBridge.getCurrentMIDlet() == null; } });
        assertTrue(SaveManager.loadGameAndCheck());
        assertTrue(TrialTimer.isExpired());
        // Only the end of this escaped string is readable: the pet's name, Bear.
        assertEquals("\u5ba0\u7269\u59d3\u540d\u662f\uff1aBear", ((String[]) SaveManager.historyRecords.lastElement())[0]);
    }
}
