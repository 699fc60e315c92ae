/*
 * Tracks a daily trial allowance and total play time in static millisecond counters. tickTrial()
 * adds wall time since lastTick to elapsedTime and saves on each 75-second boundary.
 * checkTrialDate() zeroes elapsedTime and saves when startTime falls on a different calendar day
 * from now. updatePlayTime() adds the interval since lastTick to playTime, unlocks achievements at
 * fixed play levels and, on screen state 15, steps four reward counters that add random amounts to
 * the current pet's pending deltas. lastTick must be set by resetTick() or reset() before the
 * first tick so that the first interval is meaningful.
 */
import java.util.Calendar;
import java.util.Date;

public final class TrialTimer
{

    /**
     * Compared by calendar day with the current time in checkTrialDate and isTrialValid.
     */
    public static long startTime;
    public static long playTime;
    /**
     * Milliseconds of trial play counted today by tickTrial.
     */
    public static long elapsedTime;
    public static long lastTick;
    /**
     * playTime counted in 35-minute units of 2,100,000 ms.
     */
    public static int playLevel = 0;
    public static int phase = 1;
    public static boolean enabled = false;
    /**
     * Calls to tryReward since each stat's last reward.
     */
    public static int counter0 = 0;
    public static int counter1 = 0;
    public static int counter2 = 0;
    public static int counter3 = 0;
    public static final byte specialIds[] = {
        4, 15
    };

    public static final void checkTrialDate()
    {
        SaveManager.loadGame();
        Date date = new Date(startTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Date date1 = new Date(System.currentTimeMillis());
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        // When startTime is not today, the daily counter restarts at 0 and is saved; startTime
        // itself is not changed here.
        if (!isSameDay(calendar, calendar1))
        {
            elapsedTime = 0L;
            SaveManager.saveGame();
        }
    }

    public static final boolean isExpired()
    {
        // 2,100,000 ms is 35 minutes of play.
        if (elapsedTime >= 2100000L)
            return true;
        return false;
    }

    public static final boolean isTrialValid()
    {
        Date date = new Date(startTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Date date1 = new Date(System.currentTimeMillis());
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        // True when the allowance is used up and startTime is still today, as isSameDay decides.
        if (isExpired() && isSameDay(calendar, calendar1))
            return true;
        return false;
    }

    private static boolean isSameDay(Calendar calendar, Calendar calendar1)
    {
        if (calendar.equals(calendar1))
            return true;
        // Calendar fields 5, 2, 1 and 7 are day of month, month, year and day of week.
        int i = calendar.get(5);
        int j = calendar1.get(5);
        int k = calendar.get(1);
        int l = calendar1.get(1);
        int i1 = calendar.get(7);
        int j1 = calendar1.get(7);
        // Two dates match when the year, month, day of month and day of week all agree.
        if (k == l && calendar.get(2) == calendar1.get(2) && i == j && i1 == j1)
            return true;
        return false;
    }

    public static final boolean tickTrial()
    {
        long before = elapsedTime;
        try
        {
            // Adds the wall time since the last tick, then moves lastTick to now.
            elapsedTime += System.currentTimeMillis() - lastTick;
            lastTick = System.currentTimeMillis();
        }
        catch (Exception e) { }
        // Saves each time elapsed passes a multiple of 75 s.
        if (elapsedTime / 75000L != before / 75000L)
            SaveManager.saveGame();
        long l;
        // Returns true once elapsedTime passes 1,950,000 ms, since 1,050,000 is added before the
        // comparison with 3,000,000.
        if ((l = elapsedTime + 1050000L) > 3000000L)
            return true;
        return false;
    }

    public static final void resetTick()
    {
        lastTick = System.currentTimeMillis();
    }

    public static final int[] getRemainingTime()
    {
        int i = 0;
        int j = 0;
        int ai[] = new int[2];
        long l;
        // Offsets elapsedTime by 1,050,000 ms and runs it 24 times faster to give hours and
        // minutes: 0 gives [7, 0], and 75,000 gives [7, 30].
        if ((l = elapsedTime + 1050000L) * 24L % 3600000L == 0L)
        {
            ai[0] = (int)(l * 24L / 3600000L);
            ai[1] = 0;
        } else
        {
            ai[0] = (int)(l * 24L / 3600000L);
            int k;
            ai[1] = (k = (int)(l * 24L % 3600000L)) / 60000;
        }
        return ai;
    }

    public static final void updatePlayTime()
    {
        int before = playLevel;
        // Uses lastTick without moving it, so in each frame it must run before tickTrial or
        // resetTick to count the interval.
        playTime += System.currentTimeMillis() - lastTick;
        playLevel = (int)(playTime / 2100000L);
        // Achievements fire when the total passes a 35-minute boundary, at levels 10, 50 and 75.
        if (playLevel != before)
        {
            int i;
            // Only the exact level reached fires, so passing level 10 within a single call unlocks
            // nothing.
            switch (i = (int)(playTime / 2100000L))
            {
            case 10:
                if (!AchievementLog.unlocked[1])
                    AchievementLog.unlock(1);
                break;

            case 50:
                if (!AchievementLog.unlocked[2])
                    AchievementLog.unlock(2);
                break;

            case 75:
                if (!AchievementLog.unlocked[3])
                    AchievementLog.unlock(3);
                break;
            }
        }
        // On screen state 15, each call steps all four reward counters.
        if (PetGameCanvas.screenState == 15)
        {
            for (int i = 0; i < 4; i++)
                tryReward(i);

        }
    }

    public static final int getFlagCode()
    {
        // Gives 4 when PetGameCanvas.ageFlag is set, and 0 otherwise.
        if (!PetGameCanvas.ageFlag)
            return 0;
        return 4;
    }

    public static final boolean tryReward(int i)
    {
        // The threshold is 3000 calls on screen state 4 and 8000 otherwise. updatePlayTime calls
        // this only on state 15, where it is 8000.
        int j = PetGameCanvas.screenState != 4 ? 8000 : 3000;
        switch (i)
        {
        case 0:
            // Reaching the threshold adds randomInRange(0, 5) to stat i's pending delta
            // (randomInRange(0, 7) for stat 3), restarts the counter and returns true. Indices
            // outside 0-3 return false.
            if (++counter0 >= j)
            {
                PetGameCanvas.currentPet.pendingDeltas[i] += GraphicsUtil.randomInRange(0, 5);
                counter0 = 0;
                return true;
            }
            break;

        case 1:
            if (++counter1 >= j)
            {
                PetGameCanvas.currentPet.pendingDeltas[i] += GraphicsUtil.randomInRange(0, 5);
                counter1 = 0;
                return true;
            }
            break;

        case 2:
            if (++counter2 >= j)
            {
                PetGameCanvas.currentPet.pendingDeltas[i] += GraphicsUtil.randomInRange(0, 5);
                counter2 = 0;
                return true;
            }
            break;

        case 3:
            if (++counter3 >= j)
            {
                PetGameCanvas.currentPet.pendingDeltas[i] += GraphicsUtil.randomInRange(0, 7);
                counter3 = 0;
                return true;
            }
            break;
        }
        return false;
    }

    public static final boolean isSpecial(int i)
    {
        // A linear scan of specialIds, so only 4 and 15 match.
        for (int j = 0; j < specialIds.length; j++)
            if (i == specialIds[j])
                return true;

        return false;
    }

    public static final void reset()
    {
        // startTime and the reward counters are left as they were.
        lastTick = System.currentTimeMillis();
        elapsedTime = 0L;
        playTime = 0L;
        phase = 1;
    }

}
