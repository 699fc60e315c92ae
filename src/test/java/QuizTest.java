/*
 * Drives the quiz with emulator key presses and checks the static fields of MathQuizScreen,
 * PetActor, PetGameCanvas and AchievementLog that each step changes. The helpers chain: quiz()
 * reaches the level menu, run() walks from there through entry, subject and unit to a started run,
 * and answer() settles one question. Every key that should move the screen is followed by a wait
 * on a state or counter, so the next press lands where intended. Some tests preset fields such as
 * unlockedLevels or startTime to force a case.
 */
import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The math quiz, from the room's study item to the result. */
@RunWith(Emulator.Live.class)
public class QuizTest extends TestCase
{

    private static void state(final int state) throws InterruptedException
    {
        Play.until(new Emulator.Condition() { public boolean holds() { return MathQuizScreen.state == state; } });
    }

    /** The result screen once drawn: navigate sets the state before the screen scores the run. */
    private static void result() throws InterruptedException
    {
        // The sprite is read once into grade, so the null check and the posX read see the same
        // object even if the field changes between them.
        Play.until(new Emulator.Condition() { public boolean holds() { PositionedSprite grade = MathQuizScreen.questionSprite; return MathQuizScreen.state == 8 && grade != null && grade.posX != 0; } });
    }

    /** The quiz's level menu, opened with the room's study item. */
    private static void quiz() throws Exception
    {
        Play.room();
        // Cleared so that result() cannot accept the grade sprite of an earlier run before this
        // one draws its own.
        MathQuizScreen.questionSprite = null;
        Play.slot(2);
        Play.screen(15);
        state(4);
    }

    /** Starts a run of the entry (0 archery, 1 Antarctic) in the subject's first unit. */
    private static void run(int entry, int subject) throws Exception
    {
        quiz();
        while (MathQuizScreen.selection != entry)
            Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.SELECT);
        state(7);
        while (subjectIndex() != subject)
            Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        state(15);
        Emulator.press(Emulator.SELECT);
        // Starting a unit from state 15 puts the run in a state that depends on the entry: 13 for
        // entry 0 and 11 for entry 1.
        state(entry == 0 ? 13 : 11);
    }

    /**
     * getInt(null) works because the field is static; setAccessible lifts the access check on the
     * private field.
     */
    private static int subjectIndex() throws Exception
    {
        java.lang.reflect.Field field = MathQuizScreen.class.getDeclaredField("subjectIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }

    /** Waits for the next question and answers it, right or wrong. */
    private static void answer(boolean right) throws InterruptedException
    {
        // The count is taken before waiting, so the last wait sees the increment made by this
        // answer and not an earlier one.
        final int count = MathQuizScreen.answeredCount;
        Play.until(new Emulator.Condition() { public boolean holds() { return !MathQuizScreen.needsLoad; } });
        Thread.sleep(200);
        String options[] = QuestionBank.getOptions();
        int choice = 0;
        // Picks the first option whose match with the answer equals right. Example: options {3, 5,
        // 7} with answer 5 give choice 1 for a right answer and 0 for a wrong one.
        while (options[choice].equals(QuestionBank.getAnswer()) != right)
            choice++;
        while (MathQuizScreen.choiceCursor != choice)
            Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.SELECT);
        Play.until(new Emulator.Condition() { public boolean holds() { return MathQuizScreen.answeredCount == count + 1; } });
    }

    public void testTheStudyItemOpensTheQuizAndBackReturnsToTheRoom() throws Exception
    {
        quiz();
        assertEquals(0, MathQuizScreen.selection);
        Play.until(new Emulator.Condition() { public boolean holds() { return MathQuizScreen.cooldown < 0; } });
        Emulator.press(Emulator.LEFT);
        assertEquals(1, MathQuizScreen.selection);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(4);
    }

    public void testUpAndDownCycleTheThreeSubjects() throws Exception
    {
        quiz();
        Emulator.press(Emulator.SELECT);
        state(7);
        int first = subjectIndex();
        Emulator.press(Emulator.UP);
        // UP steps back one and DOWN forward one, modulo 3: from subject 0, UP gives 2 and two
        // DOWNs then give 1.
        assertEquals((first + 2) % 3, subjectIndex());
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals((first + 1) % 3, subjectIndex());
        Emulator.press(Emulator.SOFT_RIGHT);
        state(4);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(4);
    }

    public void testOnlyOpenUnitsStartARun() throws Exception
    {
        quiz();
        Emulator.press(Emulator.SELECT);
        state(7);
        Emulator.press(Emulator.SELECT);
        state(15);
        // Only the first unit stays open, so SELECT on the second leaves the state at 15, while UP
        // back to the first still starts a run.
        MathQuizScreen.unlockedLevels[subjectIndex()] = 0;
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        assertEquals(15, MathQuizScreen.state);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        state(13);
        // Each question is settled with '*' once it loads; afterwards all ten sit in column 1, no
        // unit has opened and the grade actionId is 0.
        for (int i = 0; i < 10; i++)
        {
            final int count = i;
            Play.until(new Emulator.Condition() { public boolean holds() { return !MathQuizScreen.needsLoad; } });
            Emulator.press('*');
            Play.until(new Emulator.Condition() { public boolean holds() { return MathQuizScreen.answeredCount == count + 1; } });
        }
        result();
        assertEquals(10, MathQuizScreen.scoreTable[subjectIndex()][1]);
        assertEquals(0, MathQuizScreen.unlockedLevels[subjectIndex()]);
        assertEquals(0, MathQuizScreen.questionSprite.actionId);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(4);
    }

    public void testAPerfectChallengeRunPaysTwiceOpensTheNextUnitAndUnlocksTheArcheryAchievement() throws Exception
    {
        run(0, 2);
        long lemons = PetActor.score;
        int study = PetGameCanvas.currentPet.stats[3];
        for (int i = 0; i < 10; i++)
            answer(true);
        Play.until(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.showAchievement; } });
        final long paid = lemons;
        // Lemons are read before answering, so the total must reach that amount plus twice the
        // quiz score.
        Play.until(new Emulator.Condition() { public boolean holds() { return PetActor.score == paid + 2 * MathQuizScreen.score; } });
        assertEquals(8, MathQuizScreen.state);
        assertEquals(10, MathQuizScreen.scoreTable[2][0]);
        assertEquals(3, MathQuizScreen.questionSprite.actionId);
        assertEquals(MathQuizScreen.computeScore(), MathQuizScreen.score);
        assertEquals(study + 10, PetGameCanvas.currentPet.stats[3]);
        assertEquals(1, MathQuizScreen.unlockedLevels[2]);
        assertTrue(AchievementLog.unlocked[16]);
        assertFalse(AchievementLog.unlocked[11]);
        Emulator.press(Emulator.SELECT);
        Play.screen(5);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(15);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(4);
    }

    public void testTheAntarcticWalkerGoesOnWithRightAnswersAndMissesOnWrongOnes() throws Exception
    {
        run(1, 0);
        answer(true);
        assertEquals(1, MathQuizScreen.scoreTable[0][0]);
        answer(false);
        assertEquals(1, MathQuizScreen.arrowSprite.actionId);
        assertEquals(1, MathQuizScreen.scoreTable[0][1]);
        Play.until(new Emulator.Condition() { public boolean holds() { return !MathQuizScreen.needsLoad; } });
        Emulator.press('0');
        // Moves startTime back 181 seconds so the run passes its time limit; column 2 then records
        // 180.
        MathQuizScreen.startTime -= 181000L;
        result();
        assertEquals(180, MathQuizScreen.scoreTable[0][2]);
        // Column 1 ends at 9, so the eight unanswered questions count with the one wrong answer,
        // and score over scoreMultipliers[0] leaves the single right answer.
        assertEquals(9, MathQuizScreen.scoreTable[0][1]);
        assertEquals(1, MathQuizScreen.score / MathQuizScreen.scoreMultipliers[0]);
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(4);
    }

    public void testAPauseDuringARunDoesNotCountAgainstItsTime() throws Exception
    {
        run(0, 0);
        Play.until(new Emulator.Condition() { public boolean holds() { return !MathQuizScreen.needsLoad; } });
        // elapsedSeconds is sampled while paused; after three seconds and a resume with SOFT_RIGHT
        // it may have grown by at most one.
        CMIDlet.instance.pauseApp();
        long before = MathQuizScreen.elapsedSeconds;
        Thread.sleep(3000);
        Emulator.press(Emulator.SOFT_RIGHT);
        Thread.sleep(300);
        assertTrue(MathQuizScreen.elapsedSeconds <= before + 1);
        // Pushing startTime back 200 seconds ends the run, so result() returns without further
        // answers.
        MathQuizScreen.startTime -= 200000L;
        result();
        Emulator.press(Emulator.SOFT_RIGHT);
        Play.screen(4);
    }
}
