/*
 * Runs a timed ten-question multiple-choice quiz as numbered screen states kept on a small state
 * stack. navigate pushes or pops stateStack, then calls exitState for the previous state and
 * enterState for the new one; each frame, updateState and render dispatch through tickState and
 * drawState. The level menu (4), subject menu (7) and unit menu (15) set selection, subjectIndex
 * and itemIndex. These pick the quiz state through unitLevels, the question set, the time limit
 * and the score multiplier. All quiz states share the static counters answeredCount, needsLoad and
 * waitFrames, the startTime/lastTick clock and scoreTable, and after ten answers or a timeout they
 * go on to result state 8, which scores the run and may unlock the next unit.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MathQuizScreen {
    /**
     * After a pop this is the state just below the current one on the stack, or -1 when the
     * current state is at the bottom; after a push it is the state that was left. navigate passes
     * it to exitState.
     */
    public static int prevState;
    /**
     * Current state number. tickState dispatches on this while render reads stateStack[stackTop];
     * navigate sets both together so they match.
     */
    public static int state;
    /**
     * States entered so far, bottom at index 0, with room for 15 entries.
     */
    private static int[] stateStack = new int[15];
    /**
     * -1 means the stack is empty; render indexes stateStack[stackTop], so navigate must run once
     * before the first render.
     */
    private static int stackTop = -1;

    /**
     * Level menu entry, kept in 0..1 by handleLevelMenuInput; it indexes tipTexts and unitLevels
     * and is passed to showOverlay.
     */
    public static int selection = 0;
    /**
     * Offset passed to TextRenderer.drawScrolling for the tip text; drawLevelMenu lowers it one
     * step per frame while the text is taller than its box, and a new selection resets it to 15.
     */
    public static int cooldown = 15;
    /**
     * Result of computeScore for the last finished quiz, drawn in drawResult.
     */
    public static int score = 0;
    public static PositionedSprite questionSprite;
    /**
     * Points per correct answer for subjects 0, 1 and 2; computeScore doubles them for a fast
     * finish.
     */
    public static final int[] scoreMultipliers = {10, 20, 30};
    /**
     * subjectIndex (0..2) selects the scoreTable row, time limit, multiplier and question set;
     * itemIndex (0..9) is the unit chosen in state 15.
     */
    private static int subjectIndex = 0, itemIndex = 0;
    /**
     * Per subject, the highest itemIndex that may be started. All start at 0, so only the first
     * unit is open, and enterResult raises each to at most 10.
     */
    public static int[] unlockedLevels = new int[3];
    /**
     * Ten unit descriptions, one per itemIndex 0..9, drawn in the text cell of drawSelect.
     */
    public static String[] unitTexts = {

        "  \u7b2c\u4e00\u5355\u5143\uff1a\u9664\u6cd5\u3002 \u7406\u89e3\u638c\u63e1\u6574\u767e\u6570\u9664\u4ee5\u4e00\u4f4d\u6570\u7684\u53e3\u7b97\u65b9\u6cd5\uff0c\u5728\u7406\u89e3\u7b97\u7406\u7684\u57fa\u7840\u4e0a\uff0c\u521d\u6b65\u638c\u63e1\u4e09\u4f4d\u6570\u9664\u4ee5\u4e00\u4f4d\u6570\u7684\u7b14\u7b97\u65b9\u6cd5\u3002 ",
        "  \u7b2c\u4e8c\u5355\u5143\uff1a\u8ba4\u6570\u3002\u8fdb\u4e00\u6b65\u8ba4\u8bc6\u8ba1\u6570\u5355\u4f4d\u201c\u767e\u201d\uff0c\u521d\u6b65\u8ba4\u8bc6\u8ba1\u6570\u5355\u4f4d\u201c\u5343\u201d\uff0c\u5e76\u80fd\u8bf4\u51fa\u4e2a\u4f4d\u3001\u5341\u4f4d\u3001\u767e\u4f4d" +
        "\u3001\u5343\u4f4d\u7684\u6570\u4f4d\u987a\u5e8f\u3002",
        " \u7b2c\u4e09\u5355\u5143\uff1a\u514b\u548c\u5343\u514b\u3002\u77e5\u9053\u548c\u4e86\u89e3\u514b\u4e0e\u5343\u514b\u7684\u91cd\u91cf\uff0c\u80fd\u5224\u65ad\u5e38\u7528" +
        "\u7269\u4f53\u5927\u6982\u6709\u591a\u91cd\u3002\u638c\u63e1\u514b\u4e0e\u5343\u514b\u7684\u6362\u7b97\u5173\u7cfb\u3002",
        " \u7b2c\u56db\u5355\u5143\uff1a\u52a0\u548c\u51cf\u3002\u672c\u5355\u5143\u4e3b\u8981\u6559\u5b66\u53e3\u7b97\u4e24\u4f4d\u6570\u52a0\u3001\u51cf\u4e24\u4f4d\u6570\uff08\u548c\u4e0d\u8d85\u8fc7100\uff09\uff0c" +
        "\u89e3\u51b3\u4e0e\u201c\u500d\u201d\u6216\u201c\u5dee\u201d\u6709\u5173\u7684\u4e24\u6b65\u8ba1\u7b97\u5b9e\u9645\u95ee\u9898\u3002",
        " \u7b2c\u4e94\u5355\u5143\uff1a24\u65f6\u8ba1\u65f6\u6cd5\u3002\u5b66\u4e6024\u65f6\u8ba1\u65f6\u6cd5\u3002\u521d\u6b65\u8ba4\u8bc624\u65f6\u8ba1\u65f6\u6cd5\u65f6\u501f\u52a9\u949f\u8868\u6a21\u578b\uff0c\u4e86\u89e3\u81ea\u5df1\u4ec0\u4e48\u65f6\u5019\u5728\u5e72\u561b\u3002",
        " \u7b2c\u516d\u5355\u5143\uff1a\u957f\u65b9\u5f62\u548c\u6b63\u65b9\u5f62\u3002\u638c\u63e1\u957f\u65b9\u5f62\u548c\u6b63\u65b9\u5f62\u7684\u7279\u5f81\uff0c\u5224\u65ad\u7269\u4f53\u662f\u5426\u6709\u957f\u65b9\u5f62\u6216\u8005\u6b63\u65b9\u5f62\u7684\u9762\uff0c\u53d1\u5c55\u7a7a\u95f4\u601d\u7ef4\u6982\u5ff5\u3002",
        " \u7b2c\u4e03\u5355\u5143\uff1a\u4e58\u6cd5\u3002\u4e09\u4f4d\u6570\u4e58\u4e00\u4f4d\u6570\u65f6\uff0c\u4e00\u4f4d\u6570\u9664\u4e86\u4f9d\u6b21\u4e0e\u4e09\u4f4d\u6570\u4e2a\u4f4d\u3001\u5341\u4f4d\u4e0a\u7684\u6570\u76f8\u4e58\u5916\uff0c\u8fd8\u8981\u7ee7\u7eed\u4e0e\u767e\u4f4d\u4e0a\u7684\u6570\u4e58\uff0c" +
        "\u5373\u8fd8\u8981\u8fdb\u884c\u51e0\u767e\u4e58\u4e00\u4f4d\u6570\u7684\u8fd0\u7b97\u3002",
        " \u7b2c\u516b\u5355\u5143\uff1a\u7edf\u8ba1\u548c\u53ef\u80fd\u6027\u3002 \u5229\u7528\u5b66\u751f\u5df2\u6709\u7684\u7edf\u8ba1\u77e5\u8bc6\uff0c\u8fdb\u4e00\u6b65\u63d0\u9ad8\u7edf\u8ba1\u80fd\u529b\u3002\u628a\u53ef\u80fd\u6027\u7684\u6559\u5b66\u4e0e\u7edf\u8ba1\u65b9\u6cd5" +
        "\u5bc6\u5207\u7ed3\u5408\u3002",
        " \u7b2c\u4e5d\u5355\u5143\uff1a\u8ba4\u8bc6\u5206\u6570\u3002\u521d\u6b65\u7406\u89e3\u5206\u6570\u7684\u610f\u4e49\uff0c\u8ba4\u3001\u8bfb\u3001\u5199\u7b80\u5355\u7684\u5206\u6570\u3002\u5b66\u4f1a\u51e0\u5206\u4e4b\u4e00\uff0c" +
        "\u51e0\u5206\u4e4b\u51e0\uff0c\u540c\u5206\u6bcd\u5206\u6570\uff08\u5206\u6bcd\u5c0f\u4e8e10\uff09\u7684\u52a0\u51cf\u8ba1\u7b97\u3002",
        " \u6bcf\u5341\u5355\u5143\uff1a\u6574\u7406\u4e0e\u590d\u4e60\u3002\u603b\u590d\u4e60\uff0c\u671f\u672b\u6d4b\u8bd5\u9884\u6f14\u3002\u795d\u4f60\u53d6\u5f97\u597d\u6210\u7ee9\uff01"
    };
    /**
     * Two tips, one per level-menu selection, scrolled inside cell 5 of screen 4.
     */
    public static String[] tipTexts = {
        "\u2460\u4e1b\u6797\u5c04\u624b\uff1a\u4e1b\u6797\u91cc\u6709\u5f88\u591a\u987d\u76ae\u7684\u5c0f\u7334\u5b50\uff0c\u62a2\u8d70\u4e86\u4eba\u6c11\u7684\u751c\u74dc\u3002\u6253\u8d25\u7334\u5b50\uff0c\u593a\u56de\u751c\u74dc\u3002\u5c0f\u7334\u5b50\u5934\u9876\u7684\u751c\u74dc\u4e0a\u76841\u30012\u30013\u5206\u522b\u5bf9\u5e94\u7b54\u6848\u9009\u9879\u76841\u30012\u30013\u3002\u65b9\u5411\u952e\u5de6\u53f3\u6216\u6570\u5b57\u952e4/6\u79fb\u52a8\u5f13\u7bad\u7784\u51c6\uff0c\u63095\u952e\u6216\u8005\u786e\u5b9a\u952e,\u5c04\u51fb\u3002\u4f7f\u75280\u952e\u7ffb\u9875\uff0c*\u53f7\u548c\u53f3\u952e\u8df3\u8fc7\u3002",
        "\u2461\u7a7f\u8d8a\u5357\u6781\uff1a\u5c0f\u4f01\u9e45\u8981\u7a7f\u8d8a\u5357\u6781\uff0c\u53ea\u6709\u5b8c\u6210\u6240\u6709\u9898\u76ee\u624d\u53ef\u4ee5\uff0c\u4e0d\u7136\u5c31\u4f1a\u6389\u8fdb\u6c34\u91cc\u51bb\u6210\u51b0\u68cd\u4e86\u3002\u62ff\u8d77\u4f60\u7684\u94c5\u7b14\uff0c\u9009\u4e2d\u6b63\u786e\u7684\u7b54\u6848\u7136\u540e\u63095\u952e\u6216\u8005\u786e\u5b9a\u952e\u7b54\u9898\u3002\u4e00\u5b9a\u8981\u6df1\u601d\u719f\u8651\uff0c\u5c0f\u4f01\u9e45\u7684\u547d\u8fd0\u5c31\u5728\u4f60\u7684\u624b\u4e2d\u4e86\u3002\u4f7f\u75280\u952e\u7ffb\u9875\uff0c*\u53f7\u548c\u53f3\u952e\u8df3\u8fc7\u3002",

    };


    /**
     * Question bank index of the current question, always copied from
     * randomQuestions[answeredCount].
     */
    public static int questionIndex = 0;
    /**
     * Current question split into lines by wrapText; lineScroll picks which single line is drawn
     * when there is more than one.
     */
    public static String[] wrappedLines = null;
    public static int lineScroll = 0;
    /**
     * While either flag is set, the draw methods paint feedbackSprite over the quiz.
     */
    public static boolean answeredCorrect = false;
    public static boolean answeredWrong = false;
    /**
     * Highlighted option 0..2. In state 10 it is set only on submit, and is -1 when the cursor
     * slot holds no option.
     */
    public static int choiceCursor = 0;
    /**
     * True from an answer (or quiz start) until the next question is loaded. The run methods wait
     * 20 frames before loading, and the draw methods hide the question text during that wait.
     */
    public static boolean needsLoad = false;
    /**
     * Questions answered, skipped or timed out so far; reaching 10 ends the quiz.
     */
    public static int answeredCount = 0;
    /**
     * Row per subject: [0] correct answers, [1] wrong, skipped or timed-out answers, [2] seconds
     * used, written when the quiz ends.
     */
    public static int[][] scoreTable = new int[3][3];
    /**
     * Animated option buttons: three in states 9 and 13, nine in the grid of state 10, and one in
     * result state 8.
     */
    public static PositionedSprite[] choiceSprites;
    /**
     * Start of the quiz clock. It is pushed forward by each paused span so that (now - startTime)
     * counts only time spent answering. lastTick marks when the current pause began.
     */
    public static long startTime = 0L;
    public static long lastTick = 0L;
    public static long elapsedSeconds = 0L;
    /**
     * Seconds allowed per subject. The same values scale the timer bar and set the half-time
     * threshold in computeScore.
     */
    public static final int[] timeLimits = {180, 300, 480};
    public static Image clockImage;
    public static PositionedSprite feedbackSprite = null;
    public static PositionedSprite characterSprite = null;
    public static PositionedSprite pointerSprite = null;
    /**
     * Ten question indices taken from the front of a shuffle of 40; answeredCount walks through
     * them.
     */
    public static int[] randomQuestions = new int[10];
    /**
     * Answer streak memory. wasWrong is true when the last answer was correct, and wasCorrect
     * holds the previous value of wasWrong, so both are true after two correct answers in a row.
     */
    private static boolean wasCorrect = false;
    private static boolean wasWrong = false;
    /**
     * Frame counter for the 20-frame gap before a question loads, and for the gap after the tenth
     * answer before the quiz leaves.
     */
    private static int waitFrames = 0;
    /**
     * When false, the run methods stop updating elapsedSeconds; it is false while a question is
     * being loaded.
     */
    private static boolean timing = true;
    /**
     * Gates the submit and skip keys; it is set when a question has loaded and cleared on each
     * answer.
     */
    private static boolean answering;
    /**
     * Grid slot (0..8) holding each of the three options in state 10, refilled for every question.
     */
    public static int[] choiceOrder = new int[3];
    /**
     * Grid slot under the cursor in state 10. Slots form three rows of three, so the slots 0, 3
     * and 6 share a column.
     */
    private static int cursorSlot = 0;
    /**
     * Frames since the current question loaded in state 10; answering opens only after 200.
     */
    private static int idleFrames = 0;
    public static PositionedSprite arrowSprite = null;
    /**
     * Offset added to the arrow sprite's base position (20, 60), growing by 22 and 2 with each
     * correct answer.
     */
    private static int bonusX = 0, bonusY = 0;
    private static PositionedSprite extraSprite;
    private static Font font;
    /**
     * Quiz state entered for each level-menu selection: 13 for selection 0 and 11 for selection 1.
     */
    private static int[] unitLevels = {13, 11};

    /**
     * Runs one tick of logic for the current state.
     */
    public static final void updateState() {
        tickState(state);
    }

    /**
     * Clears the screen, limits drawing to 240x320, and draws whichever state is on top of the
     * stack.
     */
    public static final void render(Graphics graphics) {
        PetGameCanvas.fillScreen(graphics, 0);
        ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(FontHolder.font);
        drawState(graphics, stateStack[stackTop]);
    }

    // 状态栈：目标已在栈中则回退到它，否则入栈
    public static final void navigate(int target) {
        // Example: with stack [4, 7, 15] and target 7, the loop finds 7 at index 1, so stackTop
        // becomes 1, state 7 and prevState 4, and then exitState(4) and enterState(7) run. With
        // target 9 nothing is found, so the stack becomes [4, 7, 15, 9] with prevState 15.
        int found = 0;
        int index = 0;
        while (index <= stackTop) {
            if (stateStack[index] != target) {
                ++index;
            } else {
                found = 1;
                stackTop = index;
                state = stateStack[stackTop];
                if (stackTop > 0) {
                    prevState = stateStack[stackTop - 1];
                    break;
                }
                prevState = -1;
                break;
            }
        }

        // Push case: the state being left becomes prevState, and the target goes on top.
        if (found == 0) {
            prevState = state;
            state = target;
            ++stackTop;
            stateStack[stackTop] = state;
        }

        // The exit hook runs before the enter hook. Several states share
        // PetGameCanvas.fingerImage, so an exit that nulls it (state 4) is followed by an enter
        // that reloads it (state 7).
        exitState(prevState);
        enterState(state);
    }

    /**
     * Per-state setup on entry; states without a case need none. Case 11 runs enterArrow and then
     * falls through to the shared return.
     */
    private static void enterState(int newState) {
        switch (newState) {
            case 4:
                loadFingerCursor();
                return;
            case 7:
                loadCursorArrow();
                return;
            case 8:
                enterResult();
                return;
            case 9:
                enterQuizTwo();
                return;
            case 10:
                enterQuizMulti();
                return;
            case 11:
                enterArrow();
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            default:
                return;
            case 13:
                enterQuizThree();
                return;
            case 15:
                enterSelect();
                return;
        }
    }

    /**
     * Loads the finger image only when the shared fingerImage slot is empty. Other states put the
     * "arror" image in the same slot, so the matching exit must null it first.
     */
    private static void loadFingerCursor() {
        if (PetGameCanvas.fingerImage == null) {
            PetGameCanvas.fingerImage = GraphicsUtil.loadImage("Finger");
        }

    }

    /**
     * Per-state teardown that releases what the state's enter hook or its play created; leaving
     * loading state 21 releases the loading resources.
     */
    private static void exitState(int oldState) {
        switch (oldState) {
            case 4:
                releaseFingerCursor();
                return;
            case 7:
                releaseCursor();
                return;
            case 8:
                leaveLevel();
                return;
            case 9:
                exitQuizTwo();
                return;
            case 10:
                exitQuizMulti();
                return;
            case 11:
                exitArrow();
                return;
            case 12:
                exitFinal();
                return;
            case 13:
                exitQuizThree();
                return;
            case 15:
                exitSelect();
                return;
            case 20:
                clearFlags();
                return;
            case 21:
                PetGameCanvas.releaseLoading();
                return;
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            default:
        }
    }

    /**
     * Clearing the slot lets the next state's enter hook load its own cursor image.
     */
    private static void releaseFingerCursor() {
        if (PetGameCanvas.fingerImage != null) {
            PetGameCanvas.fingerImage = null;
        }

    }

    /**
     * Per-tick logic dispatch. State 8 runs handleResultKey and then falls through to the break,
     * and state 21 advances the loading bar.
     */
    private static void tickState(int currentState) {
        switch (currentState) {
            case 4:
                handleLevelMenuInput();
                return;
            case 7:
                handleSubjectMenuInput();
                return;
            case 8:
                handleResultKey();
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            default:
                break;
            case 9:
                runQuiz();
                return;
            case 10:
                runQuizMulti();
                return;
            case 11:
                runArrow();
                return;
            case 13:
                runQuizThree();
                return;
            case 15:
                handleSelectInput();
                return;
            case 21:
                updateLoading();
        }

    }

    /**
     * Loading state 21: moves progress forward one step per tick, capped at loadTarget.
     */
    private static void updateLoading() {
        ++PetGameCanvas.loadProgress;
        PetGameCanvas.loadProgress = Math.min(PetGameCanvas.loadTarget, PetGameCanvas.loadProgress);
        // Progress rises by exactly one per tick, so it equals 80 on a single tick and the
        // animation banks and sprites are built once. If loadTarget stays below 80, this branch
        // never runs.
        if (PetGameCanvas.loadProgress == 80) {
            ResourceLoader.loadAnimation("/bin/animation.bin", new int[]{12, 25}, DataLoader.spriteBanks, DataLoader.spriteGroups);
            feedbackSprite = new PositionedSprite(DataLoader.spriteBanks[25], 0, 0, 0);
            feedbackSprite.addFlag(8);
            characterSprite = new PositionedSprite(DataLoader.spriteBanks[12], 0, 0, 0);
            characterSprite.addFlag(8);
            characterSprite.startAction(0);
        }

        // Both the target and the progress must reach 100 before the screen jumps to the quiz
        // state picked by selection.
        if (PetGameCanvas.loadTarget >= 100 && PetGameCanvas.loadProgress >= 100) {
            navigate(unitLevels[selection]);
        }

    }

    /**
     * Level menu with two entries. KeyInput 4 and 8 step the selection, 8192 leaves the screen, and
     * 20480 opens the subject menu.
     */
    private static void handleLevelMenuInput() {
        if (KeyInput.isPressed(8192)) {
            PetGameCanvas.changeScreen(4);
            KeyInput.reset();
        } else if (KeyInput.isPressed(4)) {
            KeyInput.reset();
            selection--;
            // Resetting the scroll offset restarts the newly selected tip from its starting
            // position.
            cooldown = 15;
        } else if (KeyInput.isPressed(8)) {
            KeyInput.reset();
            selection++;
            cooldown = 15;
        } else if (KeyInput.isPressed(20480)) {
            navigate(7);
            KeyInput.reset();
        }

        // Keeps selection in 0..1 with wraparound: from 0, key 4 gives -1, which becomes 1; from
        // 1, key 8 gives 2, and 2 % 2 is 0.
        if (selection < 0) {
            selection += 2;
        }

        selection %= 2;
    }

    /**
     * Drawing dispatch that mirrors tickState. State 8 draws the result and falls through to
     * break, and state 21 draws the loading screen.
     */
    private static void drawState(Graphics graphics, int currentState) {
        switch (currentState) {
            case 4:
                drawLevelMenu(graphics);
                return;
            case 7:
                drawMenuCursor(graphics);
                return;
            case 8:
                drawResult(graphics);
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            default:
                break;
            case 9:
                drawQuiz(graphics);
                return;
            case 10:
                return;
            case 11:
                drawArrow(graphics);
                return;
            case 13:
                drawQuizThree(graphics);
                return;
            case 15:
                drawSelect(graphics);
                return;
            case 21:
                CMIDlet.screen.drawLoading(graphics);
        }

    }

    /**
     * Draws screen 4's cells, with the selected option's cell (6 + selection) drawn as a sprite,
     * then the scrolling tip and the finger cursor.
     */
    private static void drawLevelMenu(Graphics graphics) {
        int textHeight = 0;

        for (int index = 0; index < GameUi.cells[4].length; ++index) {
            if (index == 6 + selection) {
                GameUi.drawSpriteAt(graphics, 4, index, null);
            } else {
                GameUi.drawCell(graphics, 4, index);
            }
        }

        graphics.setColor(0);

        // Cell rectangles are {x, y, width, height} in layout space; subtracting the scroll
        // offsets turns them into screen coordinates.
        short[] textRect = GameUi.getCellRect(4, 5);
        textRect[0] -= GameUi.scrollX;
        textRect[1] -= GameUi.scrollY;
        Rect textArea = new Rect(textRect[0], textRect[1], textRect[2], textRect[3]);
        GraphicsUtil.fillRectPolygon(graphics, textRect[0], textRect[1], textRect[2], textRect[3], -14184507);
        // drawScrolling returns the full text height. Example: with a 60 px box and 200 px of
        // text, cooldown falls 15, 14, ... each frame until it reaches -201, when -cooldown
        // exceeds 200 and the reset below restarts it at 60.
        if ((textHeight = TextRenderer.drawScrolling(graphics, tipTexts[selection], cooldown, textArea, Graphics.TOP | Graphics.LEFT, 16776960, -1)) > textArea.height) {
            --cooldown;
        }

        if (-cooldown > textHeight) {
            cooldown = textArea.height;
        }

        // The finger sits at the horizontal centre of the selected option cell, a third of the way
        // down.
        short[] fingerRect = GameUi.getCellRect(4, 6 + selection);
        fingerRect[0] -= GameUi.scrollX;
        fingerRect[1] -= GameUi.scrollY;
        PetGameCanvas.drawSlidingImage(graphics, PetGameCanvas.fingerImage, fingerRect[0] + fingerRect[2] / 2, fingerRect[1] + fingerRect[3] / 3);
    }

    /**
     * Releases what a quiz session holds: the choice sprites, the loaded questions, and the five
     * sprite banks that handleSelectInput loaded.
     */
    private static void leaveLevel() {
        for (int index = 0; index < choiceSprites.length; ++index) {
            choiceSprites[index] = null;
        }

        QuestionBank.clearQuestions();
        ResourceLoader.releaseSpriteSet(new int[]{12, 25, 15, 18, 27}, DataLoader.spriteBanks, DataLoader.spriteGroups);
    }

    /**
     * Entering the result: loads the digit image and builds the result sprites, then scores the
     * run, credits the pet, and may unlock the next unit and an achievement.
     */
    private static void enterResult() {
        PetGameCanvas.levelNumImage = GraphicsUtil.loadImage("levelNum");
        choiceSprites = new PositionedSprite[1];
        choiceSprites[0] = new PositionedSprite(GameUi.resources[0]);
        questionSprite = new PositionedSprite(DataLoader.spriteBanks[27]);
        // computeScore reads only scoreTable and subjectIndex, so both calls give the same value,
        // which is shown and also added to PetActor.score.
        score = computeScore();
        PetActor.score += computeScore();
        PetGameCanvas.currentPet.stats[3] += 10;
        // A unit is unlocked only by passing the newest open unit with at least 6 correct.
        // Example: unlockedLevels 3, itemIndex 3 and 7 correct raise it to 4, while replaying unit
        // 2 with 10 correct changes nothing.
        if (scoreTable[subjectIndex][0] >= 6 && itemIndex == unlockedLevels[subjectIndex] && unlockedLevels[subjectIndex] < 10) {
            ++unlockedLevels[subjectIndex];
        }

        // Grade animation from the correct count: below 6 is action 0, 6–7 is action 1, 8–9 is
        // action 2, and 10 is action 3, the only grade that also calls Rewards.grant.
        if (scoreTable[subjectIndex][0] < 6) {
            questionSprite.startAction(0);
        } else if (scoreTable[subjectIndex][0] >= 6 && scoreTable[subjectIndex][0] <= 7) {
            questionSprite.startAction(1);
        } else if (scoreTable[subjectIndex][0] > 7 && scoreTable[subjectIndex][0] <= 9) {
            questionSprite.startAction(2);
        } else if (scoreTable[subjectIndex][0] > 9) {
            questionSprite.startAction(3);
            // Only subject 2 with a full score unlocks an achievement, chosen by the menu
            // selection: archery (0) 16, Antarctic (1) 11.
            if (subjectIndex == 2) {
                if (selection == 0 && !AchievementLog.unlocked[16]) {
                    AchievementLog.unlock(16);
                } else if (selection == 2 && !AchievementLog.unlocked[13]) {
                    AchievementLog.unlock(13);
                } else if (selection == 1 && !AchievementLog.unlocked[11]) {
                    AchievementLog.unlock(11);
                } else if (selection == 4 && !AchievementLog.unlocked[15]) {
                    AchievementLog.unlock(15);
                } else if (selection == 5 && !AchievementLog.unlocked[14]) {
                    AchievementLog.unlock(14);
                }
            }

            Rewards.grant();
        }

    }

    /**
     * The exit key leaves for canvas screen 4 and releases the quiz resources.
     */
    private static void handleResultKey() {
        if (KeyInput.isPressed(8192)) {
            PetGameCanvas.changeScreen(4);
            leaveLevel();
        }

    }

    /**
     * Shows the animated cell 1, the other result cells, then the correct count (cell 10), seconds
     * used (cell 11) and score (cell 12) as image digits, and the grade sprite in cell 2.
     */
    private static void drawResult(Graphics graphics) {
        PetGameCanvas.drawBackdrop(graphics);
        GameUi.playAnimOn(graphics, 8, 1, choiceSprites[0], false);

        int index;
        for (index = 0; index < GameUi.cells[8].length; ++index) {
            if (index != 1) {
                GameUi.drawCell(graphics, 8, index);
            }
        }

        drawCenteredNumber(graphics, PetGameCanvas.levelNumImage, "" + scoreTable[subjectIndex][0], 8, 10, Graphics.VCENTER | Graphics.HCENTER, 10);
        drawCenteredNumber(graphics, PetGameCanvas.levelNumImage, "" + scoreTable[subjectIndex][2], 8, 11, Graphics.VCENTER | Graphics.HCENTER, 10);
        drawCenteredNumber(graphics, PetGameCanvas.levelNumImage, "" + score, 8, 12, Graphics.VCENTER | Graphics.HCENTER, 10);
        placeSprite(graphics, 8, 2, questionSprite);
    }

    /**
     * Draws digits from the image strip centred on the cell, shifted 5 px right; glyphCount tells
     * drawNumberString how many glyphs the strip holds.
     */
    public static final void drawCenteredNumber(Graphics graphics, Image image, String text, int screen, int cell, int anchor, int glyphCount) {
        short[] rect = GameUi.getCellRect(screen, cell);
        GraphicsUtil.drawNumberString(graphics, image, text, rect[0] + rect[2] / 2 - GameUi.scrollX + 5, rect[1] + rect[3] / 2 - GameUi.scrollY, anchor, glyphCount);
    }

    /**
     * Doubles the points when the seconds used are at most half the subject's limit. Example for
     * subject 0 (limit 180, 10 points): 8 correct in 85 s gives 8*2*10 = 160, and in 100 s gives
     * 80.
     */
    public static final int computeScore() {
        return scoreTable[subjectIndex][2] <= timeLimits[subjectIndex] / 2 ? scoreTable[subjectIndex][0] * 2 * scoreMultipliers[subjectIndex] : scoreTable[subjectIndex][0] * scoreMultipliers[subjectIndex];
    }

    /**
     * Subject and unit menus use the "arror" image in the shared cursor slot.
     */
    private static void loadCursorArrow() {
        if (PetGameCanvas.fingerImage == null) {
            PetGameCanvas.fingerImage = GraphicsUtil.loadImage("arror");
        }

    }

    private static void releaseCursor() {
        if (PetGameCanvas.fingerImage != null) {
            PetGameCanvas.fingerImage = null;
        }

    }

    /**
     * Subject menu. KeyInput 1 and 2 cycle subjectIndex through 0..2, and 20480 opens unit selection.
     */
    private static void handleSubjectMenuInput() {
        // State 4 sits below this one on the stack, so going back pops to it.
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            navigate(4);
        }

        if (KeyInput.isPressed(1)) {
            KeyInput.reset();
            // Wraps from 0 to 2.
            subjectIndex = subjectIndex <= 0 ? 2 : subjectIndex - 1;
        } else if (KeyInput.isPressed(2)) {
            KeyInput.reset();
            subjectIndex = subjectIndex >= 2 ? 0 : subjectIndex + 1;
        }

        if (KeyInput.isPressed(20480)) {
            KeyInput.reset();
            navigate(15);
        }

    }

    /**
     * Places the cursor at the right edge of the subject cell 5 + subjectIndex, a third of the way
     * down.
     */
    private static void drawMenuCursor(Graphics graphics) {
        PetGameCanvas.drawBackdrop(graphics);
        drawItems(graphics, 7);
        short[] rect = GameUi.getCellRect(7, 5 + subjectIndex);
        rect[0] -= GameUi.scrollX;
        rect[1] -= GameUi.scrollY;
        PetGameCanvas.drawSlidingImage(graphics, PetGameCanvas.fingerImage, rect[0] + rect[2], rect[1] + rect[3] / 3);
    }

    /**
     * Shows the overlay for the chosen level and starts each visit at the first unit.
     */
    private static void enterSelect() {
        if (PetGameCanvas.fingerImage == null) {
            PetGameCanvas.fingerImage = GraphicsUtil.loadImage("arror");
        }

        PetGameCanvas.showOverlay(selection);
        itemIndex = 0;
    }

    private static void exitSelect() {
        if (PetGameCanvas.fingerImage != null) {
            PetGameCanvas.fingerImage = null;
        }

    }

    /**
     * Unit menu: moves the cursor over the ten units, goes back to the subject menu, or starts an
     * unlocked unit.
     */
    private static void handleSelectInput() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            navigate(7);
        }

        if (KeyInput.isPressed(4)) {
            KeyInput.reset();
            // Keys 4 and 8 step through 0..9 with wraparound, for example 0 back to 9.
            itemIndex = itemIndex <= 0 ? 9 : --itemIndex;
        } else if (KeyInput.isPressed(8)) {
            KeyInput.reset();
            itemIndex = itemIndex >= 9 ? 0 : ++itemIndex;
        } else if (KeyInput.isPressed(2)) {
            KeyInput.reset();
            // Keys 2 and 1 jump four units without wraparound; from 7, a jump to 11 would be out
            // of range, so the cursor stays.
            if (itemIndex + 4 <= 9) {
                itemIndex += 4;
            }
        } else if (KeyInput.isPressed(1)) {
            KeyInput.reset();
            if (itemIndex - 4 >= 0) {
                itemIndex -= 4;
            }
        }

        if (KeyInput.isPressed(20480)) {
            KeyInput.reset();
            // Units above the subject's unlockedLevels entry are locked and ignore the confirm
            // key.
            if (itemIndex > unlockedLevels[subjectIndex]) {
                return;
            }

            // All five banks are loaded before navigate because the enter hooks use them:
            // enterArrow builds arrowSprite from bank 18, and the quiz states use pointerSprite
            // from bank 15 and the result uses bank 27.
            ResourceLoader.loadAnimation("/bin/animation.bin", new int[]{12, 25, 15, 18, 27}, DataLoader.spriteBanks, DataLoader.spriteGroups);
            feedbackSprite = new PositionedSprite(DataLoader.spriteBanks[25], 0, 0, 0);
            feedbackSprite.addFlag(8);
            characterSprite = new PositionedSprite(DataLoader.spriteBanks[12], 0, 0, 0);
            characterSprite.addFlag(8);
            characterSprite.startAction(0);
            pointerSprite = new PositionedSprite(DataLoader.spriteBanks[15], 0, 0, 0);
            pointerSprite.addFlag(8);
            // The question set is loaded after navigate. This order works because the enter hooks
            // only pick question indices, and QuestionBank.loadQuestion first runs in the quiz
            // tick after the 20-frame wait.
            navigate(unitLevels[selection]);
            if (subjectIndex == 0) {
                QuestionBank.loadTongbuSet(itemIndex);
            }

            if (subjectIndex == 1) {
                QuestionBank.loadDanyuanSet(itemIndex);
            }

            if (subjectIndex == 2) {
                QuestionBank.loadTiaozhanSet(itemIndex);
            }
        }

    }

    /**
     * Draws the unit grid with unlocked units highlighted, the description of the unit under the
     * cursor, and the cursor.
     */
    private static void drawSelect(Graphics graphics) {
        int index;
        if (selection == 5) {
            GameUi.drawCell(graphics, 15, 1);
            if (unlockedLevels[subjectIndex] + 2 >= 9) {
                GameUi.drawSpriteAt(graphics, 15, 9, null);
            } else {
                GameUi.drawCell(graphics, 15, 9);
            }

            GameUi.drawCell(graphics, 15, 12);
        } else {
            for (index = 0; index < GameUi.cells[15].length; ++index) {
                // Units map to cells 2..11. Example: unlockedLevels 3 highlights cells 2 through
                // 5, which are units 0 to 3.
                if (index >= 2 && index <= unlockedLevels[subjectIndex] + 2) {
                    GameUi.drawSpriteAt(graphics, 15, index, null);
                } else {
                    GameUi.drawCell(graphics, 15, index);
                }
            }
        }

        graphics.setColor(0);

        short[] textRect = GameUi.getCellRect(15, 12);
        textRect[0] -= GameUi.scrollX;
        textRect[1] -= GameUi.scrollY;
        // The text starts 5 px below the filled background, which keeps the full cell.
        Rect textArea = new Rect(textRect[0], textRect[1] + 5, textRect[2], textRect[3]);
        GraphicsUtil.fillRectPolygon(graphics, textRect[0], textRect[1], textRect[2], textRect[3], -14184507);
        graphics.setFont(FontHolder.font);
        TextRenderer.drawInRect(graphics, unitTexts[itemIndex], textArea, 16776960, -1);
        short[] cursorRect = GameUi.getCellRect(15, 2 + itemIndex);
        cursorRect[0] -= GameUi.scrollX;
        cursorRect[1] -= GameUi.scrollY;
        PetGameCanvas.drawSlidingImage(graphics, PetGameCanvas.fingerImage, cursorRect[0] + cursorRect[2] / 2, cursorRect[1] + cursorRect[3] / 3);
    }

    /**
     * Sets up state 9. Unlike the other quiz states, the clock starts with timing false, so
     * elapsedSeconds stays 0 until the first question loads.
     */
    private static void enterQuizTwo() {
        answeredWrong = false;
        answeredCorrect = false;
        choiceSprites = new PositionedSprite[3];

        for (int index = 0; index < choiceSprites.length; ++index) {
            choiceSprites[index] = new PositionedSprite(GameUi.resources[0]);
        }

        // The ten questions for this run are the first ten entries of a shuffle of 40 bank
        // indices.
        int[] shuffled = QuestionBank.shuffledIndices(40);

        for (int index = 0; index < 10; ++index) {
            randomQuestions[index] = shuffled[index];
            System.out.println("radomQustionnums[i]:" + randomQuestions[index]);
        }

        needsLoad = true;
        if (clockImage == null) {
            clockImage = GraphicsUtil.loadImage("time");
        }

        elapsedSeconds = 0L;
        startTime = System.currentTimeMillis();
        lastTick = System.currentTimeMillis();
        answering = false;
        waitFrames = 0;
        timing = false;
        answeredCount = 0;
        questionIndex = randomQuestions[answeredCount];

        // Clears the rows for all three subjects, not just the current one.
        for (int row = 0; row < scoreTable.length; ++row) {
            for (int column = 0; column < scoreTable[row].length; ++column) {
                scoreTable[row][column] = 0;
            }
        }

        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
    }

    /**
     * Leaves state 9 by dropping the option sprites and the timer image, hiding the overlay and
     * clearing the feedback flags.
     */
    private static void exitQuizTwo() {
        int index;
        for (index = 0; index < choiceSprites.length; ++index) {
            if (choiceSprites[index] != null) {
                choiceSprites[index] = null;
            }
        }

        clockImage = null;
        int length = choiceSprites.length;

        for (index = 0; index < length; ++index) {
            choiceSprites[index] = null;
        }

        PetGameCanvas.hideOverlay();
        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
    }

    /**
     * Tick for state 9: it handles the finished quiz, waits for the intro, loads each question
     * after 20 frames, runs the clock, reads keys and applies the time limit.
     */
    public static final void runQuiz() {
        if (answeredCount >= 10) {
            System.out.println("\u505a\u5b8c\u4e86\u8be5\u5e74\u7ea7\u7684\u6240\u6709\u8bed\u6587\u9898\u76ee\u4e86\uff0c\u8fd4\u56de\u4e0a\u4e00\u4e2a\u72b6\u6001");
            // Records the seconds used on every tick of the finished phase, so drawResult and
            // computeScore see the final value.
            scoreTable[subjectIndex][2] = (int) elapsedSeconds;
            // A resumed game leaves for canvas screen 26 instead of the result state.
            if (PetGameCanvas.resumedGame) {
                if (waitFrames++ > 20) {
                    PetGameCanvas.changeScreen(26);
                }

                return;
            }

            if (waitFrames++ > 20) {
                navigate(8);
            }

            return;
        }

        // Nothing advances until the character sprite has flag 4; drawQuiz keeps animating the
        // character until then.
        if (!characterSprite.hasFlag(4)) {
            return;
        }

        // waitFrames is compared before it is incremented, so after an answer (when it is 0) the
        // question loads on the 21st tick. The && skips the increment while nothing needs loading.
        if (needsLoad && waitFrames++ == 20) {
            choiceCursor = 0;
            needsLoad = false;
            waitFrames = 0;
            answering = true;
            QuestionBank.loadQuestion(questionIndex);
            // Wraps the question to the width of cell 2 on screen 9.
            wrappedLines = wrapText(QuestionBank.getQuestion(), 9, 2);
            lineScroll = 0;
            // Drops the paused span from the clock. Example: an answer at 50 s of play sets
            // lastTick; if the load comes 1 s later, startTime moves 1000 ms forward and
            // elapsedSeconds stays 50.
            startTime += System.currentTimeMillis() - lastTick;
            timing = true;
            return;
        }

        if (answeredCount != 10) {
            if (timing) {
                elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
            }
        }

        if (answering) {
            // Keys 1 and 4 move to the previous option and keys 2 and 8 to the next; the wrap at
            // the end of the tick keeps the cursor in 0..2.
            if (KeyInput.isPressed(1) || KeyInput.isPressed(4)) {
                --choiceCursor;
            } else if (KeyInput.isPressed(2) || KeyInput.isPressed(8)) {
                ++choiceCursor;
            } else if (KeyInput.isPressed(16)) {
                // Cycles through the wrapped lines, returning to the first after the last.
                lineScroll = lineScroll >= wrappedLines.length - 1 ? 0 : ++lineScroll;
            } else if (KeyInput.isPressed(16384) && !needsLoad && answeredCount < 10) {
                if (QuestionBank.isCorrect(choiceCursor) && QuestionBank.getOptions() != null) {
                    System.out.println("\u7b54\u5bf9\u4e86");
                    scoreTable[subjectIndex][0]++;
                    // Action 2 plays only on a third correct answer in a row. From false/false,
                    // the first correct answer sets wasWrong true, the second makes both true, and
                    // the third sees both true.
                    if (wasCorrect && wasWrong) {
                        feedbackSprite.startAction(2);
                    } else {
                        feedbackSprite.startAction(1);
                    }

                    answeredCorrect = true;
                    wasCorrect = wasWrong;
                    wasWrong = answeredCorrect;
                    SoundPlayer.playLooped(2, 1);
                } else {
                    System.out.println("\u7b54\u9519\u4e86");
                    feedbackSprite.startAction(0);
                    scoreTable[subjectIndex][1]++;
                    answeredWrong = true;
                    wasCorrect = wasWrong;
                    wasWrong = false;
                    SoundPlayer.playLooped(3, 1);
                }

                // Advances to the next pre-picked question; after the tenth answer questionIndex
                // is left as it is.
                ++answeredCount;
                if (answeredCount < 10) {
                    questionIndex = randomQuestions[answeredCount];
                    System.out.println("question_index:" + questionIndex);
                }

                needsLoad = true;
                // Starts a pause: the clock stops until the next question loads and adds this span
                // back.
                lastTick = System.currentTimeMillis();
                timing = false;
                answering = false;
                System.out.println("have_donumber= " + answeredCount);
            } else if (answering && KeyInput.isPressed(1024) && !needsLoad && answeredCount < 10) {
                KeyInput.reset();
                scoreTable[subjectIndex][1]++;
                feedbackSprite.startAction(0);
                ++answeredCount;
                if (answeredCount < 10) {
                    questionIndex = randomQuestions[answeredCount];
                }

                needsLoad = true;
                SoundPlayer.playLooped(3, 1);
                answeredWrong = true;
                wasCorrect = wasWrong;
                wasWrong = false;
                System.out.println("have_donumber= " + answeredCount);
                timing = false;
                answering = false;
                lastTick = System.currentTimeMillis();
            }
        }

        // Timeout: the clock is clamped to the limit and every unanswered question counts as
        // wrong. Example: limit 180 with 6 answered adds 4 wrong answers, and answeredCount
        // becomes 10 so the next tick takes the finished branch.
        if (elapsedSeconds > timeLimits[subjectIndex]) {
            elapsedSeconds = timeLimits[subjectIndex];

            for (int index = 0; index < 10 - answeredCount; ++index) {
                ++scoreTable[subjectIndex][1];
            }

            answeredCount = 10;
            needsLoad = true;
            System.out.println("\u505a\u9898\u65f6\u95f4\u5230");
            timing = false;
        }

        // Wraps the cursor so that moving past option 2 returns to 0, and moving below 0 goes to
        // 2.
        choiceCursor = choiceCursor > 2 ? 0 : choiceCursor;
        choiceCursor = choiceCursor < 0 ? 2 : choiceCursor;
        // Clears all input every tick, because the key branches above do not reset it themselves.
        KeyInput.reset();
    }

    /**
     * Draws screen 9 without cell 12 (the timer) and cells 5–7 (the animated options), which are
     * painted separately.
     */
    private static void drawQuiz(Graphics graphics) {
        PetGameCanvas.fillScreen(graphics, 0);
        PetGameCanvas.drawOverlay(graphics);

        int index;
        for (index = 0; index < GameUi.cells[9].length; ++index) {
            if (index != 12 && (index < 5 || index > 7)) {
                GameUi.drawCell(graphics, 9, index);
            }
        }

        // Until the intro ends, only the character is shown, centred at (120, 160).
        if (!characterSprite.hasFlag(4)) {
            ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
            characterSprite.posX = 120;
            characterSprite.posY = 160;
            characterSprite.advance();
            characterSprite.paint(graphics);
        } else {
            for (index = 0; index < choiceSprites.length; ++index) {
                if (index == choiceCursor) {
                    GameUi.playAnimOn(graphics, 9, 5 + index, choiceSprites[index], true);
                } else {
                    GameUi.playAnimOn(graphics, 9, 5 + index, choiceSprites[index], false);
                }
            }

            // The counter shows the question being answered, so after 3 answers it reads "4 / 10".
            if (answeredCount >= 10) {
                drawLabel(graphics, "10 / 10", 9, 3, 2, 5387589);
            } else {
                drawLabel(graphics, answeredCount + 1 + " / 10", 9, 3, 0, 5387589);
            }

            drawTimerBar(graphics, 9, 12, timeLimits[subjectIndex]);
            if (answeredCorrect || answeredWrong) {
                drawFeedback(graphics);
            }

            // During the 20-frame wait before a load, the old question and options stay hidden.
            if (needsLoad && waitFrames <= 20) {
                return;
            }

            // Long questions show one wrapped line at a time, chosen by lineScroll.
            if (wrappedLines != null && wrappedLines.length > 1) {
                drawWrappedLine(graphics, wrappedLines, 9, 2, lineScroll, 3, 5387589);
            } else {
                drawLabel(graphics, QuestionBank.getQuestion(), 9, 2, 2, 5387589);
            }

            for (index = 0; index < 3; ++index) {
                drawLabel(graphics, QuestionBank.getOptions()[index], 9, 8 + index, 2, 5387589);
            }

        }
    }

    /**
     * Sets up grid quiz state 10 with nine option cells and the clock running from the start.
     */
    private static void enterQuizMulti() {
        if (PetGameCanvas.fingerImage == null) {
            PetGameCanvas.fingerImage = GraphicsUtil.loadImage("Finger");
        }

        choiceSprites = new PositionedSprite[9];

        for (int index = 0; index < 9; ++index) {
            choiceSprites[index] = new PositionedSprite(GameUi.resources[0]);
        }

        int[] shuffled = QuestionBank.shuffledIndices(40);

        for (int index = 0; index < 10; ++index) {
            randomQuestions[index] = shuffled[index];
            System.out.println("radomQustionnums[i]:" + randomQuestions[index]);
        }

        needsLoad = true;
        if (clockImage == null) {
            clockImage = GraphicsUtil.loadImage("time");
        }

        elapsedSeconds = 0L;
        startTime = System.currentTimeMillis();
        lastTick = System.currentTimeMillis();
        answering = false;
        waitFrames = 0;
        timing = true;
        answeredCount = 0;
        questionIndex = randomQuestions[answeredCount];
        cursorSlot = 0;
        answeredWrong = false;
        answeredCorrect = false;
        idleFrames = 0;

        for (int row = 0; row < scoreTable.length; ++row) {
            for (int column = 0; column < scoreTable[row].length; ++column) {
                scoreTable[row][column] = 0;
            }
        }

        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
    }

    private static void exitQuizMulti() {
        if (PetGameCanvas.fingerImage != null) {
            PetGameCanvas.fingerImage = null;
        }

        choiceSprites = new PositionedSprite[9];

        for (int index = 0; index < 9; ++index) {
            choiceSprites[index] = null;
        }

        if (clockImage != null) {
            clockImage = null;
        }

        PetGameCanvas.hideOverlay();
        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
    }

    /**
     * Tick for state 10: the three options are scattered over a 3x3 grid of slots, and the player
     * moves a cursor over the slots.
     */
    private static void runQuizMulti() {
        if (answeredCount >= 10) {
            System.out.println("\u505a\u5b8c\u4e86\u8be5\u5e74\u7ea7\u7684\u6240\u6709\u8bed\u6587\u9898\u76ee\u4e86\uff0c\u8fd4\u56de\u4e0a\u4e00\u4e2a\u72b6\u6001");
            scoreTable[subjectIndex][2] = (int) elapsedSeconds;
            if (waitFrames++ > 20) {
                navigate(8);
            }

            return;
        }

        if (!characterSprite.hasFlag(4)) {
            return;
        }

        if (needsLoad && waitFrames++ == 20) {
            // The first three entries of a shuffle of nine slots say where options 0, 1 and 2 sit
            // for this question.
            int[] shuffled = QuestionBank.shuffledIndices(9);

            for (int index = 0; index < 3; ++index) {
                choiceOrder[index] = shuffled[index];
            }

            choiceCursor = 0;
            needsLoad = false;
            waitFrames = 0;
            QuestionBank.loadQuestion(questionIndex);
            // Wraps the question to the width of cell 13 on screen 10.
            wrappedLines = wrapText(QuestionBank.getQuestion(), 10, 13);
            lineScroll = 0;
            startTime += System.currentTimeMillis() - lastTick;
            timing = true;
            cursorSlot = 0;
            idleFrames = 0;
            return;
        }

        if (answeredCount != 10) {
            if (timing) {
                elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
            }
        }

        // 题目出现后等待一段时间才接受输入
        if (idleFrames++ > 200) {
            answering = true;
        } else {
            answering = false;
        }

        // answering is recomputed each tick and stays false for about 200 ticks after each load or
        // answer, so grid moves and submits are ignored during that time.
        if (answering) {
            if (KeyInput.isPressed(4)) {
                KeyInput.reset();
                // Keys 4 and 8 step through the slots in order 0..8, wrapping at both ends.
                cursorSlot = cursorSlot <= 0 ? 8 : --cursorSlot;
            } else if (KeyInput.isPressed(8)) {
                KeyInput.reset();
                cursorSlot = cursorSlot >= 8 ? 0 : ++cursorSlot;
            } else if (KeyInput.isPressed(2)) {
                KeyInput.reset();
                // Key 2 moves down a column and wraps to its top, and key 1 moves up: for example,
                // 4 goes to 7 and then to 1, and 0 goes up to 6.
                if (cursorSlot != 0 && cursorSlot != 6 && cursorSlot != 3) {
                    if (cursorSlot != 1 && cursorSlot != 4 && cursorSlot != 7) {
                        if (cursorSlot == 2 || cursorSlot == 5 || cursorSlot == 8) {
                            KeyInput.reset();
                            cursorSlot = cursorSlot >= 8 ? 2 : cursorSlot + 3;
                        }
                    } else {
                        KeyInput.reset();
                        cursorSlot = cursorSlot >= 7 ? 1 : cursorSlot + 3;
                    }
                } else {
                    cursorSlot = cursorSlot >= 6 ? 0 : cursorSlot + 3;
                }
            } else if (KeyInput.isPressed(1)) {
                if (cursorSlot != 0 && cursorSlot != 6 && cursorSlot != 3) {
                    if (cursorSlot != 1 && cursorSlot != 4 && cursorSlot != 7) {
                        if (cursorSlot == 2 || cursorSlot == 5 || cursorSlot == 8) {
                            KeyInput.reset();
                            cursorSlot = cursorSlot <= 2 ? 8 : cursorSlot - 3;
                        }
                    } else {
                        KeyInput.reset();
                        cursorSlot = cursorSlot <= 1 ? 7 : cursorSlot - 3;
                    }
                } else {
                    KeyInput.reset();
                    cursorSlot = cursorSlot <= 0 ? 6 : cursorSlot - 3;
                }
            } else if (answering && KeyInput.isPressed(16384) && !needsLoad && answeredCount < 10) {
                KeyInput.reset();

                // Maps the cursor slot back to an option index; if no option sits in that slot,
                // choiceCursor ends as -1 and the answer counts as wrong.
                for (int index = 0; index < 3; ++index) {
                    if (choiceOrder[index] == cursorSlot) {
                        choiceCursor = index;
                        break;
                    }

                    choiceCursor = -1;
                }

                if (choiceCursor >= 0 && QuestionBank.isCorrect(choiceCursor) && QuestionBank.getOptions() != null) {
                    System.out.println("\u7b54\u5bf9\u4e86");
                    scoreTable[subjectIndex][0]++;
                    if (wasCorrect && wasWrong) {
                        feedbackSprite.startAction(2);
                    } else {
                        feedbackSprite.startAction(1);
                    }

                    answeredCorrect = true;
                    wasCorrect = wasWrong;
                    wasWrong = answeredCorrect;
                    SoundPlayer.playLooped(2, 1);
                } else {
                    System.out.println("\u7b54\u9519\u4e86");
                    feedbackSprite.startAction(0);
                    scoreTable[subjectIndex][1]++;
                    answeredWrong = true;
                    wasCorrect = wasWrong;
                    wasWrong = false;
                    SoundPlayer.playLooped(3, 1);
                }

                ++answeredCount;
                if (answeredCount < 10) {
                    questionIndex = randomQuestions[answeredCount];
                    System.out.println("question_index:" + questionIndex);
                }

                needsLoad = true;
                lastTick = System.currentTimeMillis();
                timing = false;
                answering = false;
                idleFrames = 0;
                System.out.println("have_donumber= " + answeredCount);
            }
        }

        // Line scrolling and skipping are checked outside the answering gate, so they work during
        // the 200-frame delay; a skip still needs a loaded question.
        if (KeyInput.isPressed(16)) {
            KeyInput.reset();
            lineScroll = lineScroll >= wrappedLines.length - 1 ? 0 : ++lineScroll;
        }

        if (KeyInput.isPressed(1024) && !needsLoad && answeredCount < 10) {
            KeyInput.reset();
            scoreTable[subjectIndex][1]++;
            answeredWrong = true;
            wasCorrect = wasWrong;
            wasWrong = false;
            SoundPlayer.playLooped(3, 1);
            feedbackSprite.startAction(0);
            ++answeredCount;
            if (answeredCount < 10) {
                questionIndex = randomQuestions[answeredCount];
            }

            needsLoad = true;
            System.out.println("have_donumber= " + answeredCount);
            timing = false;
            answering = false;
            idleFrames = 0;
            lastTick = System.currentTimeMillis();
        }

        // Same timeout rule as runQuiz: clamp the clock, count each unanswered question as wrong,
        // and end the quiz.
        if (elapsedSeconds > timeLimits[subjectIndex]) {
            elapsedSeconds = timeLimits[subjectIndex];

            for (int index = 0; index < 10 - answeredCount; ++index) {
                ++scoreTable[subjectIndex][1];
            }

            answeredCount = 10;
            needsLoad = true;
            System.out.println("\u505a\u9898\u65f6\u95f4\u5230");
            timing = false;
        }

        KeyInput.reset();
    }

    /**
     * Sets up state 13; the option cursor starts on the middle choice.
     */
    private static void enterQuizThree() {
        choiceSprites = new PositionedSprite[3];

        for (int index = 0; index < 3; ++index) {
            choiceSprites[index] = new PositionedSprite(GameUi.resources[0]);
        }

        int[] shuffled = QuestionBank.shuffledIndices(40);

        for (int index = 0; index < 10; ++index) {
            randomQuestions[index] = shuffled[index];
            System.out.println("radomQustionnums[i]:" + randomQuestions[index]);
        }

        needsLoad = true;
        if (clockImage == null) {
            clockImage = GraphicsUtil.loadImage("time");
        }

        elapsedSeconds = 0L;
        startTime = System.currentTimeMillis();
        lastTick = System.currentTimeMillis();
        answering = false;
        waitFrames = 0;
        timing = true;
        answeredCount = 0;
        questionIndex = randomQuestions[answeredCount];

        for (int row = 0; row < scoreTable.length; ++row) {
            for (int column = 0; column < scoreTable[row].length; ++column) {
                scoreTable[row][column] = 0;
            }
        }

        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
        choiceCursor = 1;
    }

    private static void exitQuizThree() {
        for (int index = 0; index < 3; ++index) {
            choiceSprites[index] = null;
        }

        PetGameCanvas.hideOverlay();
        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
    }

    /**
     * Tick for state 13, which follows runQuiz but has no streak tracking and plays a pointer
     * animation on submit.
     */
    private static void runQuizThree() {
        if (answeredCount >= 10) {
            System.out.println("\u505a\u5b8c\u4e86\u8be5\u5e74\u7ea7\u7684\u9898\u76ee\u4e86\uff0c\u8fd4\u56de\u4e0a\u4e00\u4e2a\u72b6\u6001");
            scoreTable[subjectIndex][2] = (int) elapsedSeconds;
            if (waitFrames++ > 20) {
                navigate(8);
            }

            return;
        }

        if (!characterSprite.hasFlag(4)) {
            return;
        }

        if (needsLoad && waitFrames++ == 20) {
            choiceCursor = 1;
            needsLoad = false;
            waitFrames = 0;
            answering = true;
            QuestionBank.loadQuestion(questionIndex);
            // Wraps the question to the width of cell 3 on screen 13.
            wrappedLines = wrapText(QuestionBank.getQuestion(), 13, 3);
            lineScroll = 0;

            for (int index = 0; index < wrappedLines.length; ++index) {
                System.out.println(wrappedLines[index]);
            }

            // Clearing the feedback flags when the next question loads hides the previous answer's
            // feedback; runQuiz leaves the flags set instead.
            answeredWrong = false;
            answeredCorrect = false;
            startTime += System.currentTimeMillis() - lastTick;
            timing = true;
            return;
        }

        if (answeredCount != 10) {
            if (timing) {
                elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
            }
        }

        if (answering) {
            if (KeyInput.isPressed(1) || KeyInput.isPressed(4)) {
                KeyInput.reset();
                --choiceCursor;
            } else if (KeyInput.isPressed(2) || KeyInput.isPressed(8)) {
                KeyInput.reset();
                ++choiceCursor;
            } else if (KeyInput.isPressed(16)) {
                KeyInput.reset();
                lineScroll = lineScroll >= wrappedLines.length - 1 ? 0 : ++lineScroll;
            } else if (KeyInput.isPressed(16384) && !needsLoad && answeredCount < 10) {
                KeyInput.reset();
                // Plays the pointer's action 1 for every submit, whether the answer is right or
                // wrong.
                pointerSprite.startAction(1);
                if (QuestionBank.isCorrect(choiceCursor) && QuestionBank.getOptions() != null) {
                    System.out.println("\u7b54\u5bf9\u4e86");
                    scoreTable[subjectIndex][0]++;
                    feedbackSprite.startAction(1);
                    answeredCorrect = true;
                    SoundPlayer.playLooped(2, 1);
                } else {
                    System.out.println("\u7b54\u9519\u4e86");
                    feedbackSprite.startAction(0);
                    scoreTable[subjectIndex][1]++;
                    answeredWrong = true;
                    SoundPlayer.playLooped(3, 1);
                }

                ++answeredCount;
                if (answeredCount < 10) {
                    questionIndex = randomQuestions[answeredCount];
                    System.out.println("question_index:" + questionIndex);
                }

                needsLoad = true;
                lastTick = System.currentTimeMillis();
                timing = false;
                answering = false;
                System.out.println("have_donumber= " + answeredCount);
            } else if (answering && KeyInput.isPressed(1024) && !needsLoad && answeredCount < 10) {
                KeyInput.reset();
                scoreTable[subjectIndex][1]++;
                feedbackSprite.startAction(0);
                ++answeredCount;
                if (answeredCount < 10) {
                    questionIndex = randomQuestions[answeredCount];
                }

                answeredWrong = true;
                SoundPlayer.playLooped(3, 1);
                needsLoad = true;
                System.out.println("have_donumber= " + answeredCount);
                timing = false;
                answering = false;
                lastTick = System.currentTimeMillis();
            }
        }

        if (elapsedSeconds > timeLimits[subjectIndex]) {
            elapsedSeconds = timeLimits[subjectIndex];

            for (int index = 0; index < 10 - answeredCount; ++index) {
                ++scoreTable[subjectIndex][1];
            }

            answeredCount = 10;
            needsLoad = true;
            System.out.println("\u505a\u9898\u65f6\u95f4\u5230");
            timing = false;
        }

        // Wraps the cursor so that past option 2 it returns to 0, and below 0 it goes to 2.
        choiceCursor = choiceCursor > 2 ? 0 : choiceCursor;
        choiceCursor = choiceCursor < 0 ? 2 : choiceCursor;
    }

    /**
     * Draws screen 13, skipping option cells 8–10, pointer cell 11 and timer cell 14, which are
     * painted separately.
     */
    private static void drawQuizThree(Graphics graphics) {
        PetGameCanvas.drawOverlay(graphics);

        int index;
        for (index = 0; index < GameUi.cells[13].length; ++index) {
            if ((index < 8 || index > 11) && index != 14) {
                GameUi.drawCell(graphics, 13, index);
            }
        }

        if (!characterSprite.hasFlag(4)) {
            ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
            characterSprite.posX = 120;
            characterSprite.posY = 160;
            characterSprite.advance();
            characterSprite.paint(graphics);
        } else {
            // The pointer follows the cursor across cells 11, 12 and 13.
            placeSprite(graphics, 13, 11 + choiceCursor, pointerSprite);

            for (index = 0; index < 3; ++index) {
                if (index == choiceCursor) {
                    GameUi.playAnimOn(graphics, 13, 8 + index, choiceSprites[index], true);
                } else {
                    GameUi.playAnimOn(graphics, 13, 8 + index, choiceSprites[index], false);
                }
            }

            short[] counterRect = GameUi.getCellRect(13, 7);
            counterRect[0] -= GameUi.scrollX;
            counterRect[1] -= GameUi.scrollY;
            // Fills a background behind the question counter before writing the counter text.
            GraphicsUtil.fillRectPolygon(graphics, counterRect[0], counterRect[1], counterRect[2], counterRect[3], 2147426352);
            if (answeredCount >= 10) {
                drawLabel(graphics, "10 / 10", 13, 7, 0, 5387589);
            } else {
                drawLabel(graphics, answeredCount + 1 + " / 10", 13, 7, 0, 5387589);
            }

            drawTimerBar(graphics, 13, 14, timeLimits[subjectIndex]);
            if (answeredCorrect || answeredWrong) {
                drawFeedback(graphics);
            }

            if (needsLoad && waitFrames <= 20) {
                return;
            }

            if (wrappedLines != null && wrappedLines.length > 1) {
                drawWrappedLine(graphics, wrappedLines, 13, 3, lineScroll, 3, 5387589);
            } else {
                drawLabel(graphics, QuestionBank.getQuestion(), 13, 3, 0, 5387589);
            }

            for (index = 0; index < 3; ++index) {
                drawLabel(graphics, QuestionBank.getOptions()[index], 13, 4 + index, 0, 5387589);
            }

        }
    }

    /**
     * Sets up arrow quiz state 11: the arrow sprite from bank 18, the cursor image, the ten
     * questions and the clock, with the arrow offset reset to the start.
     */
    private static void enterArrow() {
        if (arrowSprite == null) {
            arrowSprite = new PositionedSprite(DataLoader.spriteBanks[18]);
        }

        if (PetGameCanvas.fingerImage == null) {
            PetGameCanvas.fingerImage = GraphicsUtil.loadImage("arror");
        }

        int[] shuffled = QuestionBank.shuffledIndices(40);

        for (int index = 0; index < 10; ++index) {
            randomQuestions[index] = shuffled[index];
            System.out.println("radomQustionnums[i]:" + randomQuestions[index]);
        }

        needsLoad = true;
        if (clockImage == null) {
            clockImage = GraphicsUtil.loadImage("time");
        }

        elapsedSeconds = 0L;
        startTime = System.currentTimeMillis();
        lastTick = System.currentTimeMillis();
        answering = false;
        waitFrames = 0;
        timing = true;
        answeredCount = 0;
        questionIndex = randomQuestions[answeredCount];
        bonusY = 0;
        bonusX = 0;

        for (int row = 0; row < scoreTable.length; ++row) {
            for (int column = 0; column < scoreTable[row].length; ++column) {
                scoreTable[row][column] = 0;
            }
        }

        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
    }

    private static void exitArrow() {
        if (PetGameCanvas.fingerImage != null) {
            PetGameCanvas.fingerImage = null;
        }

        PetGameCanvas.hideOverlay();
        if (arrowSprite != null) {
            arrowSprite = null;
        }

        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
    }

    /**
     * Unlike the other quizzes, the cursor keys work even while answering is false; paging the
     * question waits for it to load.
     */
    private static void runArrow() {
        if (answeredCount >= 10) {
            System.out.println("\u505a\u5b8c\u4e86\u8be5\u5e74\u7ea7\u7684\u9898\u76ee\u4e86\uff0c\u8fd4\u56de\u4e0a\u4e00\u4e2a\u72b6\u6001");
            scoreTable[subjectIndex][2] = (int) elapsedSeconds;
            if (waitFrames++ > 20) {
                navigate(8);
                // Resetting waitFrames after leaving means a later quiz does not start with a
                // leftover count.
                waitFrames = 0;
            }

            return;
        }

        if (!characterSprite.hasFlag(4)) {
            return;
        }

        // Same 21st-tick load as runQuiz, with the feedback flags cleared and the question wrapped
        // to cell 3 on screen 11.
        if (needsLoad && waitFrames++ == 20) {
            choiceCursor = 0;
            needsLoad = false;
            waitFrames = 0;
            answering = true;
            answeredWrong = false;
            answeredCorrect = false;
            QuestionBank.loadQuestion(questionIndex);
            wrappedLines = wrapText(QuestionBank.getQuestion(), 11, 3);
            lineScroll = 0;

            for (int index = 0; index < wrappedLines.length; ++index) {
                System.out.println(wrappedLines[index]);
            }

            startTime += System.currentTimeMillis() - lastTick;
            timing = true;
            return;
        }

        if (answeredCount != 10) {
            if (timing) {
                elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
            }
        }

        if (KeyInput.isPressed(1) || KeyInput.isPressed(4)) {
            KeyInput.reset();
            --choiceCursor;
        } else if (KeyInput.isPressed(2) || KeyInput.isPressed(8)) {
            KeyInput.reset();
            ++choiceCursor;
        } else if (answering && KeyInput.isPressed(16)) {
            KeyInput.reset();
            lineScroll = lineScroll >= wrappedLines.length - 1 ? 0 : ++lineScroll;
        } else if (answering && KeyInput.isPressed(16384) && !needsLoad && answeredCount < 10) {
            KeyInput.reset();
            pointerSprite.startAction(1);
            if (QuestionBank.isCorrect(choiceCursor) && QuestionBank.getOptions() != null) {
                System.out.println("\u7b54\u5bf9\u4e86");
                // Each correct answer moves the arrow 22 px right and 2 px down. After 3 correct
                // answers it is drawn at (20+66, 60+6) = (86, 66).
                bonusX += 22;
                bonusY += 2;
                scoreTable[subjectIndex][0]++;
                feedbackSprite.startAction(1);
                answeredCorrect = true;
                SoundPlayer.playLooped(2, 1);
            } else {
                System.out.println("\u7b54\u9519\u4e86");
                scoreTable[subjectIndex][1]++;
                feedbackSprite.startAction(0);
                answeredWrong = true;
                SoundPlayer.playLooped(3, 1);
                // A wrong answer plays the arrow's action 1 and leaves it in place.
                arrowSprite.startAction(1);
                arrowSprite.addFlag(8);
            }

            ++answeredCount;
            if (answeredCount < 10) {
                questionIndex = randomQuestions[answeredCount];
                System.out.println("question_index:" + questionIndex);
            }

            needsLoad = true;
            lastTick = System.currentTimeMillis();
            timing = false;
            answering = false;
            System.out.println("have_donumber= " + answeredCount);
        } else if (answering && KeyInput.isPressed(1024) && !needsLoad && answeredCount < 10) {
            KeyInput.reset();
            scoreTable[subjectIndex][1]++;
            feedbackSprite.startAction(0);
            ++answeredCount;
            if (answeredCount < 10) {
                questionIndex = randomQuestions[answeredCount];
            }

            answeredWrong = true;
            SoundPlayer.playLooped(3, 1);
            needsLoad = true;
            System.out.println("have_donumber= " + answeredCount);
            timing = false;
            answering = false;
            lastTick = System.currentTimeMillis();
        }

        if (elapsedSeconds > timeLimits[subjectIndex]) {
            elapsedSeconds = timeLimits[subjectIndex];

            for (int index = 0; index < 10 - answeredCount; ++index) {
                ++scoreTable[subjectIndex][1];
            }

            answeredCount = 10;
            needsLoad = true;
            System.out.println("\u505a\u9898\u65f6\u95f4\u5230");
            timing = false;
        }

        choiceCursor = choiceCursor > 2 ? 0 : choiceCursor;
        choiceCursor = choiceCursor < 0 ? 2 : choiceCursor;
    }

    /**
     * Draws screen 11 (except timer cell 14), the moving arrow, the counter, the timer, the
     * feedback, the question, the options and the cursor.
     */
    private static void drawArrow(Graphics graphics) {
        PetGameCanvas.drawOverlay(graphics);

        int index;
        for (index = 0; index < GameUi.cells[11].length; ++index) {
            if (index != 14) {
                GameUi.drawCell(graphics, 11, index);
            }
        }

        if (!characterSprite.hasFlag(4)) {
            ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
            characterSprite.posX = 120;
            characterSprite.posY = 160;
            characterSprite.advance();
            characterSprite.paint(graphics);
        } else {
            // Once arrowSprite has flag 4, it is restarted on action 0.
            if (arrowSprite.hasFlag(4)) {
                arrowSprite.startAction(0);
            }

            // The arrow's position is its base point (20, 60) plus the offset built up by correct
            // answers.
            arrowSprite.posX = 20 + bonusX;
            arrowSprite.posY = 60 + bonusY;
            ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
            arrowSprite.advance();
            arrowSprite.paint(graphics);
            if (answeredCount >= 10) {
                drawLabel(graphics, "10 / 10", 11, 7, 0, 5387589);
            } else {
                drawLabel(graphics, answeredCount + 1 + " / 10", 11, 7, 0, 5387589);
            }

            drawTimerBar(graphics, 11, 10, timeLimits[subjectIndex]);
            if (answeredCorrect || answeredWrong) {
                drawFeedback(graphics);
            }

            if (needsLoad && waitFrames <= 20) {
                return;
            }

            if (wrappedLines != null && wrappedLines.length > 1) {
                drawWrappedLine(graphics, wrappedLines, 11, 3, lineScroll, 3, 5387589);
            } else {
                drawLabel(graphics, QuestionBank.getQuestion(), 11, 3, 0, 5387589);
            }

            for (index = 0; index < 3; ++index) {
                drawLabel(graphics, QuestionBank.getOptions()[index], 11, 4 + index, 0, 5387589);
            }

            short[] cursorRect = GameUi.getCellRect(11, 4 + choiceCursor);
            cursorRect[0] -= GameUi.scrollX;
            cursorRect[1] -= GameUi.scrollY;
            // The cursor sits 10 px inside the right edge of the selected option cell, halfway
            // down.
            PetGameCanvas.drawSlidingImage(graphics, PetGameCanvas.fingerImage, cursorRect[0] + cursorRect[2] - 10, cursorRect[1] + cursorRect[3] / 2);
        }
    }

    /**
     * Teardown for state 12: it drops the first four choice sprites and extraSprite and clears the
     * feedback flags.
     */
    private static void exitFinal() {
        if (PetGameCanvas.fingerImage == null) {
            PetGameCanvas.fingerImage = null;
        }

        for (int index = 0; index < 4; ++index) {
            choiceSprites[index] = null;
        }

        if (extraSprite != null) {
            extraSprite = null;
        }

        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
    }

    /**
     * Teardown for state 20, which only clears the feedback and streak flags.
     */
    private static void clearFlags() {
        answeredWrong = false;
        answeredCorrect = false;
        wasCorrect = false;
        wasWrong = false;
    }

    /**
     * Centres the sprite on a cell in screen coordinates, advances its animation one frame and
     * paints it.
     */
    public static final void placeSprite(Graphics graphics, int screen, int cell, PositionedSprite sprite) {
        short[] rect = GameUi.getCellRect(screen, cell);
        int centerX = rect[0] + rect[2] / 2 - GameUi.scrollX;
        int centerY = rect[1] + rect[3] / 2 - GameUi.scrollY;
        sprite.posX = centerX;
        sprite.posY = centerY;
        ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
        sprite.advance();
        sprite.paint(graphics);
    }

    /**
     * Paints the current feedback animation at the centre of the 240x320 area, on top of whatever
     * was drawn before.
     */
    public static final void drawFeedback(Graphics graphics) {
        ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
        feedbackSprite.posX = 120;
        feedbackSprite.posY = 160;
        feedbackSprite.advance();
        feedbackSprite.paint(graphics);
    }

    // 剩余时间越少，时钟条截取的宽度越短
    public static final void drawTimerBar(Graphics graphics, int screen, int cell, int limit) {
        // The bar image is cropped from the right as time passes. Example: a 120 px bar, limit 180
        // and 90 s elapsed give 120 - 90*120/180 = 60 px; at the limit the width is 0.
        short[] rect = GameUi.getCellRect(screen, cell);
        ImageTransformer.drawRotated(graphics, clockImage, 0, 0, clockImage.getWidth() - Integer.parseInt("" + elapsedSeconds) * clockImage.getWidth() / limit, clockImage.getHeight(), rect[0] - GameUi.scrollX, rect[1] - GameUi.scrollY + 1, Graphics.TOP | Graphics.LEFT, 0);
    }

    /**
     * Draws outlined text centred on the cell, with the baseline at height/divisor, or at
     * four-fifths of the height when divisor is 0. Example: a 30 px cell gives +15 with divisor 2
     * and +24 with divisor 0.
     */
    private static void drawLabel(Graphics graphics, String text, int screen, int cell, int divisor, int color) {
        short[] rect = GameUi.getCellRect(screen, cell);
        int x = rect[0] + rect[2] / 2 - GameUi.scrollX;
        int y;
        if (divisor != 0) {
            y = rect[1] + rect[3] / divisor - GameUi.scrollY;
        } else {
            y = rect[1] + rect[3] * 4 / 5 - GameUi.scrollY;
        }

        GraphicsUtil.drawOutlinedText(graphics, text, x, y, Graphics.BASELINE | Graphics.HCENTER, color, -1);
    }

    /**
     * Draws every cell of a screen with no highlighting.
     */
    public static final void drawItems(Graphics graphics, int screen) {
        for (int index = 0; index < GameUi.cells[screen].length; ++index) {
            GameUi.drawCell(graphics, screen, index);
        }

    }

    // 按单元格宽度把文本拆成多行
    public static final String[] wrapText(String text, int screen, int cell) {
        // A null question gives null, and drawQuiz then falls back to drawing the unwrapped
        // question.
        if (text == null) {
            return null;
        } else {
            font = FontHolder.font;
            Vector lines = new Vector(5);
            int length = text.length();
            int lineWidth = 0;
            int lineCount = 0;
            short[] rect = GameUi.getCellRect(screen, cell);
            // A line may use the cell width minus 20 px.
            int maxWidth = rect[2] - 20;
            StringBuffer buffer = new StringBuffer();

            int index;
            for (index = 0; index < length; ++index) {
                lineWidth += font.stringWidth("" + text.charAt(index));
                buffer.append(text.charAt(index));
                // The character that reaches the limit stays on the line it closes. Example: with
                // a 100 px limit and 12 px characters, the ninth character brings the width to
                // 108, so a nine-character line is emitted.
                if (lineWidth >= maxWidth) {
                    lines.setSize(lineCount++);
                    System.out.println("j:" + lineCount);
                    lines.addElement(buffer.toString());
                    buffer.delete(0, buffer.length());
                    lineWidth = 0;
                }
            }

            // The remaining text is always added as the last line, so the result has at least one
            // entry and lineScroll 0 is always valid.
            lines.setSize(lineCount++);
            System.out.println("j:" + lineCount);
            lines.addElement(buffer.toString());
            buffer.delete(0, buffer.length());
            if (lines.size() < 1) {
                String[] single = new String[1];
                single[0] = text;
                return single;
            } else {
                String[] result = new String[lines.size()];
                index = lines.size();

                for (int line = 0; line < index; ++line) {
                    result[line] = (String) lines.elementAt(line);
                }

                return result;
            }
        }
    }

    /**
     * Draws one wrapped line centred on the cell. The baseline is at 2/divisor of the cell height,
     * for example two-thirds with divisor 3, or at the bottom of the cell when divisor is not
     * positive.
     */
    public static final void drawWrappedLine(Graphics graphics, String[] lines, int screen, int cell, int lineIndex, int divisor, int color) {
        short[] rect = GameUi.getCellRect(screen, cell);
        int x = rect[0] + rect[2] / 2 - GameUi.scrollX;
        int y;
        if (divisor > 0) {
            y = rect[1] + rect[3] * 2 / divisor - GameUi.scrollY;
        } else {
            y = rect[1] + rect[3] - GameUi.scrollY;
        }

        GraphicsUtil.drawOutlinedText(graphics, lines[lineIndex], x, y, Graphics.BASELINE | Graphics.HCENTER, color, -1);
    }

    /**
     * Marks the start of a pause in the quiz states so the matching resumeTimer can add the pause
     * back.
     */
    public static final void pauseTimer() {
        if (state == 9 || state == 12 || state == 10 || state == 13 || state == 11 || state == 20) {
            lastTick = System.currentTimeMillis();
        }

    }

    /**
     * Pushes startTime forward by the paused span, so elapsedSeconds does not count it. Example: a
     * 5 s pause moves startTime 5000 ms later. Calling this without a prior pauseTimer adds the
     * time since the last answer.
     */
    public static final void resumeTimer() {
        if (state == 9 || state == 12 || state == 10 || state == 13 || state == 11 || state == 20) {
            startTime += System.currentTimeMillis() - lastTick;
        }

    }
}
