/*
 * Checks the pet's rules on its own copy of the game's classes, with the config, animation bank 1
 * and scene 0 loaded.
 */
import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The pet's care stats, their decay and its levels. */
@RunWith(Emulator.Fresh.class)
public class PetRulesTest extends TestCase
{

    /**
     * A new pet for each test, with its stats reset and made the canvas's current pet.
     */
    private PetActor pet;

    protected void setUp()
    {
        DataLoader.getInstance().loadConfig();
        ResourceLoader.loadAnimation("/bin/animation.bin", new int[] {1}, DataLoader.spriteBanks, DataLoader.spriteGroups);
        DataLoader.getInstance().loadScene(0);
        pet = new PetActor();
        // The state is -1 while the pet loads and its sprite is attached.
        pet.state = -1;
        pet.load(0, 0, true);
        pet.animation = new PositionedSprite(DataLoader.spriteBanks[1]);
        pet.resetStats();
        // a state with no handler of its own, so that update() runs only the rules
        pet.state = 2;
        PetGameCanvas.currentPet = pet;
    }

    /**
     * Values above 100 are cut to 100 on update: 150 and 101 both become 100.
     */
    public void testCareStatsStopAt100()
    {
        pet.stats[0] = 150;
        pet.stats[3] = 101;
        pet.update();
        assertEquals(100, pet.stats[0]);
        assertEquals(100, pet.stats[3]);
    }

    public void testAStatFallsByItsPendingDecayWhenItIsDue()
    {
        // The counter is one step short of 8000, so this check makes the decay due and resets the
        // counter to 0.
        TrialTimer.counter0 = 7999;
        pet.pendingDeltas[0] = 3;
        assertFalse(pet.checkCritical());
        // The pending 3 is applied and cleared; the check accepts any value from 42 to 47.
        assertTrue(pet.stats[0] >= 42 && pet.stats[0] <= 47);
        assertEquals(0, pet.pendingDeltas[0]);
        assertEquals(0, TrialTimer.counter0);
    }

    /**
     * Stats 1 and 2 at 5 are not critical, but stat 3 at 19 is.
     */
    public void testOnlyLowFoodOrStudyIsCritical()
    {
        pet.stats[1] = 5;
        pet.stats[2] = 5;
        assertFalse(pet.checkCritical());
        pet.stats[3] = 19;
        assertTrue(pet.checkCritical());
    }

    /**
     * 19999 lemons leave the state at 2 and unlock achievement 10. At 20000 the pet enters state
     * 13 and action 16. Once that action plays to flag 4, the pet reaches level 2: bank 1 is
     * freed, bank 2 is attached, the score goes back to 0 and stat 0 to 50.
     */
    public void testLemonsPastTheThresholdEvolveThePetToTheNextLevel()
    {
        PetActor.score = 19999L;
        pet.update();
        assertEquals(2, pet.state);
        assertTrue(AchievementLog.unlocked[10]);
        PetActor.score = 20000L;
        pet.update();
        assertEquals(13, pet.state);
        assertEquals(16, pet.animation.actionId);
        while (!pet.animation.hasFlag(4))
            pet.animation.advance();
        pet.update();
        assertEquals(2, pet.stats[5]);
        assertEquals(2, TrialTimer.phase);
        assertNull(DataLoader.spriteBanks[1]);
        assertSame(DataLoader.spriteBanks[2], pet.animation.bank);
        assertEquals(0L, PetActor.score);
        assertEquals(50, pet.stats[0]);
    }

    public void testAnObjectBeyondTheTwoSpriteSlotsGetsNoSprite()
    {
        // freeHead -1 means no slot is free, so spawnObject returns null.
        PetGameCanvas.freeHead = -1;
        assertNull(PetGameCanvas.spawnObject(0, true));
    }

    public void testAnItemThatLandsOnItsAimPointHasArrived()
    {
        PetGameCanvas.cursorPosX = 120;
        PetGameCanvas.cursorPosY = 180;
        // From cursor 120,180, aim point 120,200 counts as arrived.
        assertTrue(PetGameCanvas.steerItem(120, 200));
    }

    public void testAtLevel5TheGameIsFinished()
    {
        // At level 5, update returns false and the game moves to screen 6.
        pet.stats[5] = 5;
        PetActor.score = 1000000L;
        assertFalse(pet.update());
        assertEquals(6, PetGameCanvas.screenState);
    }
}
