/*
 * Writes the game state, history rows and album photos through SaveManager, clears or removes them
 * in memory, and reads them back from the record stores. setUp empties both stores first, so each
 * test sees only what it writes.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Image;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The record stores: the game, its history and its album. */
@RunWith(Emulator.Fresh.class)
public class SaveManagerTest extends TestCase
{

    protected void setUp()
    {
        SaveManager.deleteAllRecords();
        try
        {
            // Deleting a store that does not exist throws, which is ignored, so setUp works on a
            // first run too.
            javax.microedition.rms.RecordStore.deleteRecordStore("GAMEHISTORY");
        }
        catch (Exception e)
        {
        }
    }

    public void testTheGameComesBackAsItWasSaved()
    {
        PetGameCanvas.petName = "Bear";
        PetGameCanvas.ageFlag = true;
        TrialTimer.elapsedTime = 123456L;
        TrialTimer.phase = 3;
        PetActor.score = 4321L;
        SaveManager.defaultState.stats[2] = 66;
        SaveManager.defaultState.stats[5] = 3;
        AchievementLog.unlock(9);
        // The unlock time is kept to the millisecond so the reloaded value can be compared
        // exactly.
        long unlockedAt = AchievementLog.unlockTimes[9].getTime().getTime();
        MathQuizScreen.unlockedLevels[1] = 4;
        SaveManager.saveGame();

        PetGameCanvas.petName = null;
        PetGameCanvas.ageFlag = false;
        TrialTimer.elapsedTime = 0L;
        TrialTimer.phase = 1;
        PetActor.score = 0L;
        SaveManager.defaultState.stats[2] = 0;
        AchievementLog.reset();
        MathQuizScreen.unlockedLevels[1] = 0;
        assertTrue(SaveManager.loadGameAndCheck());

        assertEquals("Bear", PetGameCanvas.petName);
        assertTrue(PetGameCanvas.ageFlag);
        assertEquals(123456L, TrialTimer.elapsedTime);
        assertEquals(3, TrialTimer.phase);
        assertEquals(4321L, PetActor.score);
        assertEquals(66, SaveManager.defaultState.stats[2]);
        assertEquals(3, SaveManager.defaultState.stats[5]);
        assertTrue(AchievementLog.unlocked[9]);
        // Achievement 8 was never unlocked and must stay locked after reset and reload.
        assertFalse(AchievementLog.unlocked[8]);
        assertEquals(unlockedAt, AchievementLog.unlockTimes[9].getTime().getTime());
        assertEquals(4, MathQuizScreen.unlockedLevels[1]);
    }

    public void testTheHistoryKeepsTheFiveNewestRowsAndUpdatesAPetsOwnRow()
    {
        String name = "\u5ba0\u7269\u59d3\u540d\u662f\uff1a";
        for (int i = 0; i < 6; i++)
            SaveManager.addHistory(new String[] {name + "pet" + i, "level 0", i + " days"});
        SaveManager.historyRecords.removeAllElements();
        SaveManager.loadHistory();
        assertEquals(5, SaveManager.historyRecords.size());
        // Six rows go in but five come back from the store, the oldest dropped, so pet1 comes
        // first.
        assertEquals(name + "pet1", ((String[]) SaveManager.historyRecords.elementAt(0))[0]);
        // Replacing pet3's row updates it in place: pet1, pet2, pet3 puts it at index 2.
        SaveManager.replaceHistory("pet3", new String[] {name + "pet3", "level 2", "9 days"});
        SaveManager.loadHistory();
        String row[] = (String[]) SaveManager.historyRecords.elementAt(2);
        assertEquals("level 2", row[1]);
        assertEquals("9 days", row[2]);
    }

    public void testPhotosComeBackAs100By100Pixels()
    {
        int pixels[] = new int[10000];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = 0xff000000 | i * 97;
        PetGameCanvas.photoList.removeAllElements();
        PetGameCanvas.photoList.addElement(Image.createRGBImage(pixels, 100, 100, false));
        SaveManager.savePhotos();
        PetGameCanvas.photoList.removeAllElements();
        SaveManager.loadPhotos();
        assertEquals(1, PetGameCanvas.photoList.size());
        int back[] = new int[10000];
        ((Image) PetGameCanvas.photoList.elementAt(0)).getRGB(back, 0, 100, 0, 0, 100, 100);
        for (int i = 0; i < pixels.length; i++)
            assertEquals(pixels[i], back[i]);
    }
}
