/*
 * Checks the quiz's scoring, unit unlocking, question parsing and random draw on its own copy of
 * the game's classes.
 */
import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The quiz's scoring, unlocking and questions. */
@RunWith(Emulator.Fresh.class)
public class QuizRulesTest extends TestCase
{

    /**
     * Uses reflection so that a test can set a static int even where the field is not public.
     */
    private static void set(String name, int value) throws Exception
    {
        java.lang.reflect.Field field = MathQuizScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }

    /**
     * Eight right answers give 160. With a time entry of 150 the score doubles to 320; at 151 it
     * stays 160.
     */
    public void testTheScoreDoublesWithinHalfTheTimeLimit() throws Exception
    {
        set("subjectIndex", 1);
        MathQuizScreen.scoreTable[1][0] = 8;
        MathQuizScreen.scoreTable[1][2] = 150;
        assertEquals(320, MathQuizScreen.computeScore());
        MathQuizScreen.scoreTable[1][2] = 151;
        assertEquals(160, MathQuizScreen.computeScore());
    }

    /** Ends a run of the unit with so many right answers, and leaves its result. */
    private static void result(int unit, int right) throws Exception
    {
        // Bank 27 and the unit's question set must be loaded before the result screen can be
        // reached.
        ResourceLoader.loadAnimation("/bin/animation.bin", new int[] {27}, DataLoader.spriteBanks, DataLoader.spriteGroups);
        QuestionBank.loadTongbuSet(unit);
        set("itemIndex", unit);
        MathQuizScreen.scoreTable[0][0] = right;
        // Moves to state 8 and then 4 with the right-answer count in scoreTable[0][0].
        MathQuizScreen.navigate(8);
        MathQuizScreen.navigate(4);
    }

    /**
     * On unit 0, the highest open unit, 5 right answers open nothing and 6 open unit 1;
     * questionSprite's action follows the count. Once unit 1 is open, 10 right answers on unit 0
     * open nothing more.
     */
    public void testSixRightOnTheHighestOpenUnitOpensTheNext() throws Exception
    {
        DataLoader.getInstance().loadConfig();
        PetGameCanvas.currentPet = new PetActor();
        set("subjectIndex", 0);
        result(0, 5);
        assertEquals(0, MathQuizScreen.unlockedLevels[0]);
        assertEquals(0, MathQuizScreen.questionSprite.actionId);
        result(0, 6);
        assertEquals(1, MathQuizScreen.unlockedLevels[0]);
        assertEquals(1, MathQuizScreen.questionSprite.actionId);
        result(0, 10);
        assertEquals(1, MathQuizScreen.unlockedLevels[0]);
    }

    public void testConfirmingASubjectOpensItsUnitsWithoutStartingOne() throws Exception
    {
        DataLoader.getInstance().loadConfig();
        new GameUi();
        MathQuizScreen.navigate(4);
        MathQuizScreen.navigate(7);
        // A select press (bit 16384) is set directly, as the frame loop would set it.
        KeyInput.pressedKeys = 16384;
        MathQuizScreen.updateState();
        assertEquals(15, MathQuizScreen.state);
        // the phone may paint again before the next key is read
        MathQuizScreen.updateState();
        assertEquals(15, MathQuizScreen.state);
    }

    /**
     * '@' becomes '/' and '|' separates the question, three options and the answer, giving five
     * parts. '&' and '#' also split a line, and an empty line gives null.
     */
    public void testAQuestionLineSplitsIntoTheQuestionItsOptionsAndTheAnswer()
    {
        String parts[] = QuestionBank.splitText("1@4+2@4=(?|3@4|3@8|1@2|3@4", FontHolder.font, 1000);
        assertEquals(5, parts.length);
        assertEquals("1/4+2/4=(?", parts[0].substring(0, 10));
        assertEquals("3/4", parts[4]);
        assertEquals(3, QuestionBank.splitText("a&b#c", FontHolder.font, 1000).length);
        assertNull(QuestionBank.splitText("", FontHolder.font, 1000));
    }

    /**
     * Each of set 3's first 40 questions must have exactly one of its three options accepted as
     * correct.
     */
    public void testOnlyTheOptionThatIsTheAnswerIsCorrect()
    {
        QuestionBank.loadDanyuanSet(3);
        for (int q = 0; q < 40; q++)
        {
            QuestionBank.loadQuestion(q);
            int right = 0;
            for (int i = 0; i < 3; i++)
                if (QuestionBank.isCorrect(i))
                    right++;
            assertEquals(1, right);
        }
    }

    public void testTheDrawIsAPermutation()
    {
        // Every index from 0 to 39 must appear exactly once; a negative count gives null.
        int drawn[] = QuestionBank.shuffledIndices(40);
        boolean seen[] = new boolean[40];
        for (int i = 0; i < drawn.length; i++)
        {
            assertFalse(seen[drawn[i]]);
            seen[drawn[i]] = true;
        }
        assertEquals(40, drawn.length);
        assertNull(QuestionBank.shuffledIndices(-1));
    }
}
