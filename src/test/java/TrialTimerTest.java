/*
 * Checks TrialTimer's day: 2100000 ms of play span hours 7 to 21, one game hour per 150000 ms and
 * one minute per 2500 ms. Tests set the timer fields directly, then call the tick, date and
 * play-time methods.
 */
import java.lang.reflect.Method;
import java.util.Calendar;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The daily limit: a game day runs from 07:00 to 21:00 in 35 minutes of play. */
@RunWith(Emulator.Fresh.class)
public class TrialTimerTest extends TestCase
{

    protected void setUp()
    {
        SaveManager.deleteAllRecords();
        TrialTimer.reset();
    }

    public void testTheClockRunsFrom7To21In35Minutes()
    {
        assertEquals(7, TrialTimer.getRemainingTime()[0]);
        assertEquals(0, TrialTimer.getRemainingTime()[1]);
        // 2500 ms short of the end is one game minute early: 20:59.
        TrialTimer.elapsedTime = 2100000L - 2500L;
        assertFalse(TrialTimer.isExpired());
        assertEquals(20, TrialTimer.getRemainingTime()[0]);
        assertEquals(59, TrialTimer.getRemainingTime()[1]);
        TrialTimer.elapsedTime = 2100000L;
        assertTrue(TrialTimer.isExpired());
        assertEquals(21, TrialTimer.getRemainingTime()[0]);
    }

    public void testNightFallsAfter20OClock()
    {
        // 1950000 ms is 13 hours past 7, so 20:00; the tick reports true only after it.
        TrialTimer.elapsedTime = 1950000L - 1000L;
        TrialTimer.resetTick();
        assertFalse(TrialTimer.tickTrial());
        TrialTimer.elapsedTime = 1950001L;
        assertTrue(TrialTimer.tickTrial());
    }

    public void testASpentDayStaysSpentUntilTheDateChanges()
    {
        TrialTimer.startTime = System.currentTimeMillis();
        TrialTimer.elapsedTime = 2100000L;
        SaveManager.saveGame();
        TrialTimer.checkTrialDate();
        assertTrue(TrialTimer.isTrialValid());
        // Moving startTime back 24 hours changes the date, which resets elapsedTime and clears
        // isTrialValid.
        TrialTimer.startTime -= 86400000L;
        SaveManager.saveGame();
        TrialTimer.checkTrialDate();
        assertEquals(0L, TrialTimer.elapsedTime);
        assertFalse(TrialTimer.isTrialValid());
    }

    public void testTheSameDateInAnotherMonthIsAnotherDay() throws Exception
    {
        Calendar january = Calendar.getInstance();
        january.set(2024, Calendar.JANUARY, 5);
        Calendar april = Calendar.getInstance();
        april.set(2024, Calendar.APRIL, 5);
        Method sameDay = TrialTimer.class.getDeclaredMethod("isSameDay", new Class[] {Calendar.class, Calendar.class});
        sameDay.setAccessible(true);
        // Equal day numbers in different months count as different days.
        assertEquals(Boolean.FALSE, sameDay.invoke(null, new Object[] {january, april}));
    }

    public void testTheGameSavesEachTimePlayPassesA75SecondMark()
    {
        TrialTimer.elapsedTime = 1000L;
        TrialTimer.resetTick();
        TrialTimer.tickTrial();
        assertFalse(SaveManager.loadGameAndCheck());
        TrialTimer.elapsedTime = 75000L - 5L;
        // lastTick 20 ms back makes the tick add about 20 ms, crossing 75000 from 74995 and
        // saving.
        TrialTimer.lastTick = System.currentTimeMillis() - 20L;
        TrialTimer.tickTrial();
        assertTrue(SaveManager.loadGameAndCheck());
        assertTrue(TrialTimer.elapsedTime > 75000L);
    }

    public void testTheTenthDayOfPlayUnlocksItsAchievement()
    {
        // Five ms short of ten full days; the tick crosses it, raising playLevel to 10 and
        // unlocking only achievement 1.
        TrialTimer.playTime = 10 * 2100000L - 5L;
        TrialTimer.playLevel = 9;
        TrialTimer.lastTick = System.currentTimeMillis() - 20L;
        TrialTimer.updatePlayTime();
        assertEquals(10, TrialTimer.playLevel);
        assertTrue(AchievementLog.unlocked[1]);
        assertFalse(AchievementLog.unlocked[2]);
    }
}
