/*
 * Plays the room through the emulator: each test sets a stat or presses keys, then waits with
 * Play.until or Play.page until PetGameCanvas and the current PetActor show the expected state,
 * screen or stat. Stats are preset to push the pet across a threshold: stats[0], which food raises
 * by 10, and stats[1], which a bath raises by 10 and medicine by 20. SaveManager's records and
 * history are read back to check what reaches storage.
 */
import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** New game, the pet's room, its items, needs, photo, status, pause menu and Continue. */
@RunWith(Emulator.Live.class)
public class RoomTest extends TestCase
{

    private static PetActor pet()
    {
        return PetGameCanvas.currentPet;
    }

    public void testNewGameAsksBeforeDeletingThenTellsTheStoryAndNamesThePet() throws Exception
    {
        Play.mainMenu();
        // A save exists first; SOFT_RIGHT declines and it survives, then SELECT asks again and
        // SOFT_LEFT accepts, after which no save loads.
        SaveManager.saveGame();
        Play.choose(0);
        Play.until(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.confirmDelete; } });
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(PetGameCanvas.confirmDelete);
        assertTrue(SaveManager.loadGameAndCheck());
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.SOFT_LEFT);
        Play.screen(12);
        assertFalse(SaveManager.loadGameAndCheck());
        // One '0' keeps screen 12 with storyTimer at most 1; a second moves on to screen 14.
        Emulator.press('0');
        assertTrue(PetGameCanvas.storyTimer <= 1 && PetGameCanvas.screenState == 12);
        Emulator.press('0');
        Play.screen(14);
        // RIGHT then SELECT sets ageFlag; the later pass takes index 0, which leaves it false.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.SELECT);
        Play.screen(16);
        assertTrue(PetGameCanvas.ageFlag);
        // A name of one space is refused; backCommand returns to screen 14 with the selection at
        // 0.
        Play.name(" ");
        assertEquals(16, PetGameCanvas.screenState);
        Play.command("backCommand");
        Play.screen(14);
        assertEquals(0, PetGameCanvas.selectionIndex);
        Emulator.press(Emulator.SELECT);
        Play.screen(16);
        Play.name("Bear");
        Play.screen(3);
        Play.screen(4);
        assertFalse(PetGameCanvas.ageFlag);
        // The newest history row starts with a fixed label followed by the name.
        String row[] = (String[]) SaveManager.historyRecords.lastElement();
        assertEquals("\u5ba0\u7269\u59d3\u540d\u662f\uff1aBear", row[0]);
        assertEquals(1, pet().stats[5]);
    }

    public void testTheRoomKeepsTheClockAndThePetWalksAboutByItself() throws Exception
    {
        Play.newRoom();
        // A new room starts at hour 7; LEFT from slot 0 wraps to 4 and RIGHT wraps back.
        assertEquals(7, TrialTimer.getRemainingTime()[0]);
        assertFalse(PetGameCanvas.nightTime);
        Emulator.press(Emulator.LEFT);
        assertEquals(4, PetGameCanvas.selectionIndex);
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, PetGameCanvas.selectionIndex);
        // Any change of position with no key pressed shows the pet moves by itself.
        final int x = pet().posX, y = pet().posY;
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().posX != x || pet().posY != y; } });
    }

    public void testFoodFliesInAndFeedsThePetOneItemAtATime() throws Exception
    {
        Play.room();
        pet().stats[0] = 50;
        // While item 2 flies, slot 0 does not replace it, and after idling the stat is 60: 50 plus
        // one feed of 10.
        Play.slot(4);
        assertTrue(PetGameCanvas.itemFlying);
        assertEquals(2, PetGameCanvas.selectedItem);
        Play.slot(0);
        assertEquals(2, PetGameCanvas.selectedItem);
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().stats[0] == 60; } });
        Play.idle();
        assertEquals(60, pet().stats[0]);
    }

    public void testMedicineTreatsASickPetAndIsRefusedByAWellOne() throws Exception
    {
        Play.room();
        // On a well pet medicine plays state 9 at (120, 200) and ends in state 0 with no
        // treatment.
        Play.slot(1);
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().state == 9 && pet().showingEffect && pet().isAt(120, 200); } });
        Play.page(new Emulator.Condition() { public boolean holds() { return pet().state == 0; } });
        Play.idle();
        // At 42 the pet enters state 14; at 38 it enters state 6, whose first story line starts
        // with a fixed text, then state 8 and a rise of 20 to 58.
        pet().stats[1] = 42;
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().state == 14 && PetGameCanvas.storyLines != null; } });
        pet().stats[1] = 38;
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().state == 6 && PetGameCanvas.storyLines != null && PetGameCanvas.storyLines[0].startsWith("\u54b3\u54b3"); } });
        Play.page(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.itemFlying || pet().state == 8; } });
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().state == 8; } });
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().stats[1] == 58; } });
    }

    public void testAHungryPetSaysSoAndItsFoodComesByItself() throws Exception
    {
        Play.room();
        pet().stats[0] = 25;
        // At 25 the pet enters state 16 with message 0; item 2 or 3 then flies in unasked and adds
        // 10.
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().state == 16 && pet().showingEffect && pet().isAt(120, 200); } });
        assertEquals(0, PetActor.messageIndex);
        Play.page(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.itemFlying; } });
        assertTrue(PetGameCanvas.selectedItem == 2 || PetGameCanvas.selectedItem == 3);
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().stats[0] == 35; } });
    }

    public void testADirtyPetsDroppingsGoWithABath() throws Exception
    {
        Play.room();
        pet().stats[1] = 42;
        // State 14 carries exactly one child and loads sprite bank 20; item 0 then adds 10 and
        // clears the children.
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().state == 14 && pet().children != null && pet().showingEffect; } });
        assertEquals(1, pet().children.length);
        assertNotNull(DataLoader.spriteBanks[20]);
        Play.page(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.itemFlying; } });
        assertEquals(0, PetGameCanvas.selectedItem);
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().stats[1] == 52; } });
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().children == null; } });
    }

    public void testAStarvedPetRunsAwayAndItsHistoryRowIsKept() throws Exception
    {
        Play.room();
        // At 10 the pet enters state 15; paging leads to screen 24 and SOFT_RIGHT to screen 2, and
        // the history keeps the pet's row.
        pet().stats[0] = 10;
        Play.until(new Emulator.Condition() { public boolean holds() { return pet().state == 15 && pet().showingEffect && pet().isAt(120, 200); } });
        Play.page(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.screenState == 24; } });
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(2);
        String row[] = (String[]) SaveManager.historyRecords.lastElement();
        assertEquals("\u5ba0\u7269\u7b49\u7ea7\u662f\uff1a1", row[1]);
    }

    public void testAPhotoOfThePetGoesToTheAlbumAndTheFirstUnlocksItsAchievement() throws Exception
    {
        Play.newRoom();
        // The first '0' opens the frame and the second takes a 100-pixel-wide shot that unlocks
        // achievement 9.
        Emulator.press('0');
        assertTrue(PetGameCanvas.photoFrameOpen);
        Emulator.press('0');
        Play.until(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.showAchievement; } });
        assertEquals(1, PetGameCanvas.photoList.size());
        assertEquals(100, ((javax.microedition.lcdui.Image) PetGameCanvas.photoList.elementAt(0)).getWidth());
        assertTrue(AchievementLog.unlocked[9]);
        Emulator.press(Emulator.SELECT);
        Play.screen(5);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(4);
    }

    public void testTheAlbumKeepsTheTenNewestPhotos() throws Exception
    {
        Play.room();
        for (int i = 0; i < 11; i++)
        {
            Emulator.press('0');
            Emulator.press('0');
            // Each round waits until the shot is done and screen 21 or an achievement shows; an
            // achievement is dismissed through screen 5.
            Play.until(new Emulator.Condition() { public boolean holds() { return !PetGameCanvas.photoTaken && (PetGameCanvas.screenState == 21 || PetGameCanvas.showAchievement); } });
            if (PetGameCanvas.showAchievement)
            {
                Emulator.press(Emulator.SELECT);
                Play.screen(5);
            }
            // Ten shots fill the album; the eleventh keeps it at ten, and so does reloading from
            // the store.
            if (i == 9)
                assertEquals(10, PetGameCanvas.photoList.size());
            Emulator.press(Emulator.SOFT_RIGHT);
            Play.screen(4);
        }
        SaveManager.loadPhotos();
        assertEquals(10, PetGameCanvas.photoList.size());
    }

    public void testStatusShowsThePetAndBackReturns() throws Exception
    {
        Play.room();
        Emulator.press(Emulator.SOFT_LEFT);
        Play.screen(19);
        assertNotNull(PetGameCanvas.progressImage);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(4);
    }

    public void testThePauseMenuContinuesHelpsAndSavesOnTheWayToTheMainMenu() throws Exception
    {
        Play.room();
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(7);
        Play.row(0);
        Emulator.press(Emulator.SELECT);
        Play.screen(4);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.row(1);
        Emulator.press(Emulator.SELECT);
        Play.screen(9);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(7);
        // Records are wiped first, so the save found after SOFT_LEFT must come from quitting.
        SaveManager.deleteAllRecords();
        Play.row(2);
        Emulator.press(Emulator.SELECT);
        assertTrue(PetGameCanvas.confirmQuit);
        // the backdrop is at least 125 brighter (W3C's brightness difference) than the text 0x5d608a, whose brightness is 100
        Play.until(new Emulator.Condition() { public boolean holds() { int p = Play.pixel(120, 100); return ((p >> 16) * 299 + (p >> 8 & 0xff) * 587 + (p & 0xff) * 114) / 1000 - 100 >= 125; } });
        Emulator.press(Emulator.SOFT_LEFT);
        Play.screen(2);
        assertTrue(SaveManager.loadGameAndCheck());
    }

    public void testContinueBringsBackTheSavedPetOrSaysThereIsNone() throws Exception
    {
        Play.room();
        // Marked values go into the save; score and name are then cleared, so only loading can
        // bring them back.
        pet().stats[2] = 77;
        PetActor.score = 1234;
        Play.mainMenu();
        SaveManager.deleteAllRecords();
        // With no records, Continue raises noSaveFlag, which SOFT_RIGHT clears.
        Play.choose(1);
        assertTrue(PetGameCanvas.noSaveFlag);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(PetGameCanvas.noSaveFlag);
        SaveManager.saveGame();
        PetActor.score = 0;
        PetGameCanvas.petName = null;
        Play.choose(1);
        Play.screen(4);
        assertEquals("Bear", PetGameCanvas.petName);
        assertEquals(77, pet().stats[2]);
        assertEquals(1234, PetActor.score);
    }

    public void testHidingTheGamePausesItUntilRightSoft() throws Exception
    {
        Play.room();
        CMIDlet.instance.pauseApp();
        assertTrue(PetGameCanvas.isPaused);
        // elapsedTime must not move during half a second of pause, and must grow again after
        // SOFT_RIGHT resumes.
        final long clock = TrialTimer.elapsedTime;
        Thread.sleep(500);
        assertEquals(clock, TrialTimer.elapsedTime);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(PetGameCanvas.isPaused);
        Play.until(new Emulator.Condition() { public boolean holds() { return TrialTimer.elapsedTime > clock; } });
    }
}
