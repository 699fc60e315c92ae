/*
 * Waits through the splash to screen 1, answers with SOFT_RIGHT, then reaches screen 2, where
 * SELECT and DOWN move the archive menu.
 */
import junit.framework.TestCase;

import org.junit.runner.RunWith;

@RunWith(Emulator.Live.class)
public class StartTest extends TestCase
{

    public void testSplashThenSoundQuestionThenMainMenu() throws Exception
    {
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.screenState == 1; } }, 30000);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.screenState == 2; } }, 5000);
        // Answering screen 1 with SOFT_RIGHT leaves sound off.
        assertFalse(PetGameCanvas.soundEnabled);
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.archiveMenu.actionId == 1 && PetGameCanvas.archiveMenu.hasFlag(4); } }, 10000);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.archiveMenu.actionId == 3; } }, 10000);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, PetGameCanvas.menuIndex);
    }
}
