/*
 * Each test opens the running game's main menu, enters one screen by its row, and leaves it with
 * the right soft key.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Image;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The main menu's achievements, album, history and settings. */
@RunWith(Emulator.Live.class)
public class MenusTest extends TestCase
{

    /**
     * Eight rows are unlocked and given times, so the list holds 8 entries.
     */
    public void testTheAchievementListScrollsFiveRowsAtATime() throws Exception
    {
        Play.mainMenu();
        for (int i = 0; i < 8; i++)
        {
            AchievementLog.unlocked[i] = true;
            AchievementLog.unlockTimes[i] = Calendar.getInstance();
        }
        Play.choose(2);
        Play.screen(20);
        assertEquals(8, PetGameCanvas.listLength);
        for (int i = 0; i < 7; i++)
            Emulator.press(Emulator.DOWN);
        assertEquals(7, PetGameCanvas.selectionIndex);
        // With five rows shown, row 7 at the bottom puts the top row at 7 - 5 + 1 = 3.
        assertEquals(3, PetGameCanvas.scrollOffset);
        Emulator.press(Emulator.DOWN);
        // Down on the last row stays there instead of wrapping.
        assertEquals(7, PetGameCanvas.selectionIndex);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(2);
    }

    public void testTheAlbumShowsTheSavedPhotosInTurn() throws Exception
    {
        Play.mainMenu();
        // Records and photos in memory are cleared, so the album opens empty.
        SaveManager.deleteAllRecords();
        PetGameCanvas.photoList.removeAllElements();
        Play.choose(3);
        Play.screen(21);
        assertEquals(0, PetGameCanvas.photoList.size());
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(2);
        for (int i = 0; i < 2; i++)
            PetGameCanvas.photoList.addElement(Image.createRGBImage(new int[10000], 100, 100, false));
        SaveManager.savePhotos();
        // The in-memory list is emptied after saving, so the two photos counted next must be read
        // back from the store.
        PetGameCanvas.photoList.removeAllElements();
        Emulator.press(Emulator.SELECT);
        Play.screen(21);
        assertEquals(2, PetGameCanvas.photoList.size());
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        // Two presses to the right end at index 1, the last photo, so the album does not wrap.
        assertEquals(1, PetGameCanvas.photoIndex);
        Emulator.press(Emulator.LEFT);
        assertEquals(0, PetGameCanvas.photoIndex);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(2);
    }

    public void testTheHistoryShowsFiveRowsAndWraps() throws Exception
    {
        Play.mainMenu();
        // One record is added, so the history is never empty, whatever earlier tests stored.
        SaveManager.addHistory(new String[] {"a", "b", "c"});
        Play.choose(4);
        Play.screen(22);
        assertTrue(SaveManager.historyRecords.size() >= 1);
        Emulator.press(Emulator.UP);
        // Up from row 0 wraps to row 4, the last of five rows, and down from there wraps back to
        // 0.
        assertEquals(4, PetGameCanvas.selectionIndex);
        Emulator.press(Emulator.DOWN);
        assertEquals(0, PetGameCanvas.selectionIndex);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(2);
    }

    /** The sound setting's second icon, right of centre on its cell: green when on, red when off. */
    private static void soundIcon() throws InterruptedException
    {
        // Polls one point of the 240 x 320 screen until its colour matches the current sound
        // setting, which proves the icon was repainted.
        Play.until(new Emulator.Condition() { public boolean holds() { return Play.pixel(146, 260) == (PetGameCanvas.soundEnabled ? 0x5ac85a : 0xc85a5a); } });
    }

    /**
     * The settings list has three rows: help on row 0, about on row 1 and sound on the last row.
     */
    public void testSettingsShowHelpAboutAndTurnTheSoundOnAndOff() throws Exception
    {
        Play.mainMenu();
        Play.choose(5);
        Play.screen(23);
        assertEquals(3, PetGameCanvas.menuLabels.length);
        Emulator.press(Emulator.SELECT);
        Play.screen(9);
        assertTrue(HelpScreen.pageCount > 1);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, HelpScreen.pageIndex);
        Emulator.press(Emulator.LEFT);
        assertEquals(0, HelpScreen.pageIndex);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(23);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Play.screen(10);
        assertEquals(HelpScreen.strAbout[0].substring(0, 4), HelpScreen.pageItems[0].substring(0, 4));
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(23);
        // Coming back from the about screen resets the selection to row 0.
        assertEquals(0, PetGameCanvas.selectionIndex);
        // Up from row 0 wraps to the sound row, which opens screen 13.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        Play.screen(13);
        boolean sound = PetGameCanvas.soundEnabled;
        // Each select flips the setting; two presses restore the value the test started with.
        Emulator.press(Emulator.SELECT);
        assertEquals(!sound, PetGameCanvas.soundEnabled);
        soundIcon();
        Emulator.press(Emulator.SELECT);
        assertEquals(sound, PetGameCanvas.soundEnabled);
        soundIcon();
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(23);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(2);
    }
}
