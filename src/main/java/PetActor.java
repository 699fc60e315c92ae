/*
 * Runs the pet's behaviour once per frame. update tests its conditions in a fixed order: pause,
 * evolution, critical stats, sickness, children, needs, a rare lucky event, then finish. Only the
 * first match starts a state, and runState then sends that state to its handler. Most handlers
 * walk the pet to a center point, page through a message bubble with key 16384 and launch a flying
 * item through PetGameCanvas. When the item has landed, or the animation sets flag 4, the handler
 * applies stat changes and returns the pet to idle. Much of the state is static and shared with
 * PetGameCanvas, HelpScreen, GameUi and SaveManager, including messageIndex, storyLines and
 * pageIndex.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Builds on ActorSprite and uses its posX, posY, state, actionId, animation and flag helpers.
 * state selects the handler in runState and, for most states, the row of actionTable whose
 * animation is played.
 */
public final class PetActor extends ActorSprite {

    /**
     * actorId2 and aiId2 are read only by playAction's diagnostic print when animation data is
     * missing; aiId2 indexes DataLoader.entrySecond there.
     */
    public int actorId2;
    public int aiId2;
    /**
     * Per-frame step taken from the current animation frame by applyOffsets and added to posX and
     * posY while walking. Handlers zero moveX and moveY when the pet stops at the center point.
     */
    public int moveX;
    public int moveY;
    public int moveZ;
    /**
     * init creates the sprite only when animId is not -1. With -1 and no sprite, animation stays
     * null and draw returns at once.
     */
    public int animId;

    /**
     * Shared scratch box filled by getBox. isAt and updateWalk both overwrite it, so its contents
     * are valid only right after the getBox call that filled it.
     */
    public static short[] bounds = new short[4];
    /**
     * clampStats caps only indices 0 to 3. Index 5 is the level and also indexes levelThresholds;
     * only resetStats writes index 6.
     */
    public int[] stats = new int[7]; // 角色属性 [0]=饱食 [1]=清洁 [2]=心情 [3]=学习 [5]=等级

    /**
     * Static score compared against levelThresholds and the achievement thresholds in checkEvolve;
     * setLevel sets it back to 0.
     */
    public static long score = 0;
    /**
     * Extra drawing data passed unchanged to paintOffset each frame.
     */
    public short[] drawData;
    /**
     * Child sprites drawn after the pet while showChildren is true. createChildren fills the
     * array; updateChildren drops it once stats[1] reaches 45, and finishBath drops it in a
     * resumed game.
     */
    public ActorSprite[] children;

    /**
     * Set by the lucky event in update. updateIdle shows the bubble while celebrateTimer counts
     * down from 20 and ends the celebration on the 21st idle frame, when the counter drops below
     * 0.
     */
    public boolean celebrating = false;
    public int celebrateTimer = 20; // 提示显示剩余帧数

    /**
     * Static; only updateChildren sets it, and draw reads it.
     */
    public static boolean showChildren = false;

    /**
     * Selected by messageIndex and wrapped lazily in paintMessage. Indices 0 to 3 are set by
     * checkNeeds, 4 by eating, 5 by bathing, 6 by play, 7 by sickness, 8 by the poop dialogue, 9
     * by treatment, 10 and 11 by the lucky event, 13 by evolution, 14 by running away, 15 and 16
     * by refusal, and 17 by drinking.
     */
    public String[] messages =
    {
        "咕噜…肚子一直在叫…",
        "需要洗澡：脏死了脏死了… ",
        "玩会儿玩具吧…有点儿无聊",
        "8+6等于？…我该去学习一下功课了呢！",
        "嘿嘿真好吃…  ",
        "滑滑的真舒服… ",
        "嘿嘿，真好玩儿…",
        "咳咳...好像生病了",
        "好多便便...快洗洗", 
        "哎哟好疼呜… ",
        "做点什么好呢… ",
        "到处走走吧",
        "~又可爱了一点 嘿嘿",
        "哒哒哒…好像又长大了呢… ",
        "呜呜...都不理我了...我还是回森林去吧！",
        "怕怕，打针疼！",
        "不.不.不.就是不愿意嘛！",
        "嘿嘿真好喝..."
    };

    public static int messageIndex = -1; // 当前提示语在 messages 中的下标，-1 表示无
    /**
     * Score needed to evolve from level stats[5]. Level 0 needs 0, so it evolves at once; with
     * stats[5] = 2 the pet evolves when score reaches 50000.
     */
    public final int[] levelThresholds = { 0 , 20000, 50000, 100000, 200000};
    /**
     * Set by finishEvolve. While it is true, updateIdle shows message 13 until walkTimer runs out.
     */
    public static boolean evolving = false;

    /**
     * Amount subtracted from stats[index] when TrialTimer.tryReward(index) returns true in
     * checkCritical. The entry is zeroed after it is applied, so each pending amount applies once.
     */
    public int[] pendingDeltas = new int[4];
    /**
     * Set when a need dialogue ends so that update's need branch does not reopen state 16 while
     * the item is on its way. The eat, drink, bath and play handlers clear it again.
     */
    public static boolean waitingAction = false;
    /**
     * True while a handler's dialogue waits for key presses. It is cleared after the last page or
     * when the item lands.
     */
    public static boolean busy = false;
    /**
     * draw paints the message bubble only while this is true and no item is flying.
     */
    public boolean showingEffect = false;

    /**
     * Counted down once per idle frame while evolving. Starting from 30, the evolution message
     * ends on the 30th call, when the counter reaches 0.
     */
    public static int walkTimer = 30;
    /**
     * Idle frames left before updateIdle starts walking. Most handlers set it to 40; finishEvolve
     * sets it to 20.
     */
    public static int moveCooldown = 1;
    public static final int[] walkBoundsNormal =
    {
        45, 135, 175, 240
    }; // 行走范围 {minX, minY, maxX, maxY}
    public static final int[] walkBoundsWide =
    {
        45, 185, 195, 265
    }; // sceneIndex 不为 0 时的行走范围 {minX, minY, maxX, maxY}

    
    /**
     * setAction draws it from 0 to 5. Values 0 to 3 pick a pair of walk animations, and 4 and 5
     * set wandering instead, so two of the six values send the pet back to the center.
     */
    public static int randomPick = 0; // 随机到的行走方向
    public static boolean wandering = false; // 为 true 时走回中心点
    /**
     * Column used when reading actionTable rows. In the idle state, purchased reads subIndex + 1,
     * so row 0 needs a column after subIndex.
     */
    public static int subIndex = 0;
    // 各状态对应的动画编号
    public static int[][] actionTable =
    {
        {
            0, 17
        },
        {
            1, 18, 13, 19, 15, 21, 14, 20
        },
        {
            2
        },
        {
            3
        },
        {
            4
        },
        {
            5
        },
        {
            6
        },
        {
            7
        },
        {
            8
        },
        {
            9
        },
        {
            10
        },
        {
            11
        },
        {
            12
        },
        {
            16
        }
    };
    // 弹窗结束后切换到的状态
    public static byte defaultAction = -1;

    /**
     * Set when a dialogue launches a flying item. While it is true, the handler (or updateIdle and
     * updateWalk) waits for PetGameCanvas.itemFlying to turn false and then starts the follow-up
     * action.
     */
    public boolean inTransition = false;

    /**
     * Static result of checkSick (stats[1] below 40), read by updateWalk.
     */
    public static boolean hungry = false;

    /**
     * Starts the actor at attributes 8 and 9, plays its current action and creates the sprite from
     * the bank for the pet's level when none exists. It then enters idle state 0 and plays its
     * animation.
     */
    @Override
    public final void init()
    {
        moveX = 0;
        moveY = 0;
        moveZ = 0;
        setFlag(0x40400000);
        posX = getAttribute(8);
        posY = getAttribute(9);
        playAction(actionId);
        setFlag(0x40080000);
        if (animation == null && animId != -1)
        {
            animation = new PositionedSprite(DataLoader.spriteBanks[PetGameCanvas.getPetLevelIndex()], posX, posY);
        }
        setAction(0, -1, true);
    }

    /**
     * Selects DataLoader.spriteGroups before painting because paintBubble switches the active
     * groups to GameUi.resourceRefs. Otherwise the pet would draw from the bubble's groups on the
     * next frame. The bubble is painted last so it lies over the pet and the children.
     */
    @Override
    public final void draw(Graphics graphics)
    {
        if (animation == null)
        {
            return;
        }
        ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
        animation.setPosition(posX, posY);
        // The animation advances one frame per draw call, so its speed follows the paint rate.
        animation.advance();
        animation.paintOffset(graphics, drawData);
        if (showChildren && children != null)
        {
            for (int index = 0; index < children.length; index++)
            {
                children[index].draw(graphics);
            }
        }
        // The bubble stays hidden while an item is in the air.
        if (showingEffect && !PetGameCanvas.itemFlying)
        {
            paintBubble(graphics);
        }
    }

    /**
     * Plays cursorPlayer action 41 at 8 px left of and 60 px above the pet. startAction runs only
     * when the action differs, so the bubble animation is not restarted every frame. The text is
     * written only after that animation has set flag 4.
     */
    private void paintBubble(Graphics graphics)
    {
        ResourceLoader.setActiveGroups(GameUi.resourceRefs);
        if (GameUi.cursorPlayer.actionId != 41)
        {
            GameUi.cursorPlayer.addFlag(8);
            GameUi.cursorPlayer.startAction(41);
        }
        GameUi.cursorPlayer.setPosition(this.posX - 8, posY - 60);
        GameUi.cursorPlayer.advance();
        GameUi.cursorPlayer.paint(graphics);
        if (GameUi.cursorPlayer.hasFlag(4))
        {
            // Centers the text block horizontally on the bubble and puts its bottom 70 px above
            // the pet. For example, posX 120 and storyWidths[0] 160 give left 120 - 8 - 80 = 32.
            paintMessage(graphics, this.posX - 8 - PetGameCanvas.storyWidths[0] / 2, posY - PetGameCanvas.storyWidths[1] - 70);
        }
    }

    /**
     * Wraps messages[messageIndex] into PetGameCanvas.storyLines once and reuses it on later
     * frames. Handlers set storyLines to null so the next message is wrapped fresh. The method
     * also sets HelpScreen.pageCount, which the handlers' paging compares against, and shows the
     * two lines of page pageIndex.
     */
    private void paintMessage(Graphics graphics, int left, int top)
    {
        graphics.setColor(11238860);
        if (PetGameCanvas.storyLines == null)
        {
            // With no cached text and no message, nothing is drawn.
            if (messageIndex == -1)
            {
                return;
            }
            PetGameCanvas.storyLines = GraphicsUtil.wrapText(messages[messageIndex], FontHolder.font, PetGameCanvas.storyWidths[0]);
        }
        // 每页显示两行
        HelpScreen.pageCount = (PetGameCanvas.storyLines.length - 1) / 2 + 1;
        // pageCount is (lines - 1) / 2 + 1, so 5 lines give 3 pages. An index outside that range
        // is wrapped: with 3 pages, -1 becomes (-1 + 3) % 3 = 2 and 4 becomes 7 % 3 = 1.
        if (HelpScreen.pageIndex >= HelpScreen.pageCount || HelpScreen.pageIndex < 0)
        {
            HelpScreen.pageIndex = (HelpScreen.pageIndex + HelpScreen.pageCount) % HelpScreen.pageCount;
        }
        int firstLine = HelpScreen.pageIndex * 2;
        // The loop stops at the end of the text, so the last page of an odd line count shows one
        // line.
        for (int line = 0; line < 2 && firstLine + line < PetGameCanvas.storyLines.length; line++)
        {
            GraphicsUtil.drawOutlinedText(graphics, PetGameCanvas.storyLines[firstLine + line], left, top + FontHolder.lineHeight * line, 0, 11238860, -1);
        }
    }

    /**
     * Returns false when paused or when the finish screen opens, and true otherwise. Each branch
     * starts its state only if the pet is not already in it, because the branch is reached again
     * every frame and restarting would reset the animation. Any branch except pause and finish
     * falls through to runState, clampStats and syncSave.
     */
    public final boolean update()
    {
        // While paused, the pet walks back to the center and idles; a need in progress (state 16)
        // is left alone. Returning early skips stat decay, state handlers and the save sync.
        if (PetGameCanvas.pauseFlag)
        {
            // The center point is x 120 with y 200 in scene 0 and y 225 otherwise. Every handler
            // uses the same point.
            int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
            if (isAt(120, centerY))
            {
                moveX = 0;
                moveY = 0;
                if (state != 16)
                {
                    setAction(0, -1, true);
                }
            }
            else
            {
                walkTowards(120, centerY);
            }
            return false;
        }
        // checkEvolve runs every unpaused frame and also unlocks the score achievements. Evolution
        // takes priority over every other condition.
        if (checkEvolve())
        {
            if (state != 13)
            {
                // State 13 plays with flag 8; finishEvolve waits for the animation's flag 4.
                setAction(13, 8, true);
            }
        }
        else if (checkCritical())
        {
            // checkCritical applies pending stat decay as it runs. It is not reached while an
            // evolution is due, so decay waits until then.
            if (state != 15)
            {
                setAction(15, -1, false);
            }
        }
        else if (checkSick())
        {
            // State 8 is the treatment that follows sickness, so the pet is not made sick again in
            // the middle of it.
            if (state != 6 && state != 8)
            {
                // Clears the cached text so that message 7 is wrapped fresh.
                PetGameCanvas.storyLines = null;
                // Sickness comes before the children's own branch, so a pet that falls sick gets
                // its children here, as many as its lower cleanliness spawns.
                updateChildren();
                children = createChildren();
                setAction(6, -1, false);
            }
        }
        else if (updateChildren())
        {
            // State 12 is the bath this branch leads to, so the poop dialogue does not restart
            // during the bath.
            if (state != 14 && state != 12)
            {
                // Keeps the children that sickness has already spawned instead of rolling new
                // positions.
                if (children == null)
                {
                    children = createChildren();
                }
                setAction(14, -1, false);
            }
        }
        else if (checkNeeds() && !waitingAction)
        {
            // checkNeeds has already stored the need's message index. Once at the center, state 16
            // lets handleNeed show it.
            int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
            if (isAt(120, centerY))
            {
                moveX = 0;
                moveY = 0;
                if (state != 16)
                {
                    setAction(16, -1, false);
                }
            }
            else
            {
                walkTowards(120, centerY);
            }
        }
        else if (rollLuckyEvent())
        {
            int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
            if (isAt(120, centerY))
            {
                // The pet shows message 10 or 11 in the bubble. updateIdle plays it while
                // celebrating.
                moveX = 0;
                moveY = 0;
                celebrateTimer = 20;
                celebrating = true;
                messageIndex = 1;
                // GraphicsUtil.randomInRange(1, 5) <= 2 selects message 11, otherwise message 10. The messageIndex = 1
                // set just above is always overwritten.
                if (GraphicsUtil.randomInRange(1, 5) <= 2)
                {
                    messageIndex = 11;
                }
                else
                {
                    messageIndex = 10;
                }
                if (state != 0)
                {
                    // 40 idle frames pass before the next walk.
                    moveCooldown = 40;
                    setAction(0, -1, true);
                }
            }
            else
            {
                walkTowards(120, centerY);
            }
        }
        else if (isFinished())
        {
            // Screen 6 opens when isFinished holds, and this frame skips the state handlers.
            PetGameCanvas.changeScreen(6);
            return false;
        }
        // runState, clampStats and syncSave run in this order so the stats saved include this
        // frame's changes, already capped at 100.
        runState();
        clampStats();
        syncSave();
        return true;
    }

    private boolean isFinished()
    {
        // Finishes when TrialTimer.playTime reaches 360000000 or the level stats[5] reaches 5;
        // either one is enough.
        if (TrialTimer.playTime < 360000000L && stats[5] < 5)
        {
            return false;
        }
        return true;
    }

    private void clampStats()
    {
        // Only the upper bound is enforced. For example, 104 becomes 100, while a value pushed
        // below 0 stays as it is.
        for (int index = 0; index < 4; index++)
        {
            if (stats[index] >= 100)
            {
                stats[index] = 100;
            }
        }
    }

    private boolean rollLuckyEvent()
    {
        // Fires only in idle (0) or walk (1), when a random value from 0 to 1000000 is a multiple
        // of 777. That holds for 1288 of the 1000001 values, about one call in 776.
        if (state != 0 && state != 1 || GraphicsUtil.randomInRange(0, 1000000) % 777 != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Loads sprite bank 20 from /bin/animation.bin the first time it is needed. It then places
     * each child at random at one of four spots, 32 px diagonally from the center (x 88 or 152, y
     * baseY ± 32). Two children can land on the same spot.
     */
    private ActorSprite[] createChildren()
    {
        if (DataLoader.spriteBanks[20] == null)
        {
            ResourceLoader.loadAnimation("/bin/animation.bin", new int[]{20}, DataLoader.spriteBanks, DataLoader.spriteGroups);
        }
        int count;
        // Lower cleanliness spawns more children. Below 35 gives 3; 35 to 39 gives 2; otherwise 1.
        // The last case applies only to 40 to 44, because updateChildren needs stats[1] < 45; the
        // other two are spawned when the pet falls sick (update).
        if (stats[1] < 35)
        {
            count = 3;
        }
        else if (stats[1] >= 35 && stats[1] < 40)
        {
            count = 2;
        }
        else
        {
            count = 1;
        }
        // The method fills the children field as well as returning the array, so callers that
        // assign the result store the same array.
        children = new ActorSprite[count];
        int baseY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
        for (int index = 0; index < count; index++)
        {
            children[index] = new ActorSprite();
            // The four slots are the corners around the pet; randomInRange's upper bound is
            // inclusive.
            int slot = GraphicsUtil.randomInRange(0, 3);
            switch (slot)
            {
                case 0:
                    children[index].posX = 152;
                    children[index].posY = baseY + 32;
                    break;
                case 1:
                    children[index].posX = 88;
                    children[index].posY = baseY + 32;
                    break;
                case 2:
                    children[index].posX = 152;
                    children[index].posY = baseY - 32;
                    break;
                case 3:
                    children[index].posX = 88;
                    children[index].posY = baseY - 32;
                    break;
                default:
                    break;
            }
            // Every child uses bank 20 and starts on animation index 0.
            children[index].animResourceId = 20;
            children[index].animation = new PositionedSprite(DataLoader.spriteBanks[children[index].animResourceId], children[index].posX, children[index].posY);
            children[index].setAnimIndex(0);
        }
        return children;
    }

    /**
     * Sets showChildren when stats[1] is below 45 and returns it. At 45 or above it also drops the
     * array, so the children vanish from draw and are respawned at new positions the next time.
     */
    private boolean updateChildren()
    {
        if (stats[1] < 45)
        {
            showChildren = true;
        }
        else
        {
            showChildren = false;
            children = null;
        }
        return showChildren;
    }

    /**
     * SaveManager.defaultState.stats shares this same array, so later stat changes show up in the saved
     * pet without another sync.
     */
    public final void syncSave()
    {
        // Position is copied every unpaused frame, so the save always holds the pet's latest
        // place.
        SaveManager.defaultState.posX = posX;
        SaveManager.defaultState.posY = posY;
        SaveManager.defaultState.stats = stats;
    }

    /**
     * Needs are checked only when the current animation has finished (flag 4) or during the
     * tutorial. The first need found sets the message index in messageIndex: 0 hunger, 1 cleanliness, 2
     * mood, 3 study.
     */
    public final boolean checkNeeds()
    {
        if (!animation.hasFlag(4) && !PetGameCanvas.resumedGame)
        {
            return false;
        }
        // Thresholds are 30 for indices 0, 2 and 3 and 40 for index 1. Earlier checks win, so
        // stats {25, 35, ...} give message 0, not 1.
        if (stats[0] < 30)
        {
            messageIndex = 0;
            return true;
        }
        if (stats[1] < 40)
        {
            messageIndex = 1;
            return true;
        }
        if (stats[2] < 30)
        {
            messageIndex = 2;
            return true;
        }
        if (stats[3] < 30)
        {
            messageIndex = 3;
            return true;
        }
        return false;
    }

    private boolean checkEvolve()
    {
        // Each achievement is unlocked once; the unlocked flag keeps this from running again every
        // frame.
        if (score >= 5000L && !AchievementLog.unlocked[10])
        {
            AchievementLog.unlock(10);
        }
        if (score >= 20000L && !AchievementLog.unlocked[12])
        {
            AchievementLog.unlock(12);
        }
        // levelThresholds is indexed by stats[5]; at level 5 there is no next level and update()
        // goes on to the finish screen.
        if (stats[5] < levelThresholds.length && score >= levelThresholds[stats[5]])
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as stats[0] or stats[3] is below 20. Returning early skips the decay
     * for the remaining indices that frame. With stats[0] = 15, no decay runs at all, because
     * index 0 is tested before tryReward(0).
     */
    public final boolean checkCritical()
    {
        for (int index = 0; index < 4; index++)
        {
            // Indices 1 and 2 never make the state critical; they only receive decay.
            if (stats[index] < 20 && (index == 3 || index == 0))
            {
                return true;
            }
            // Pending decay for a stat is applied once, when TrialTimer reports it due, and then
            // cleared. The subtraction is not floored, so stats can go negative; clampStats only
            // caps them at 100.
            if (TrialTimer.tryReward(index))
            {
                stats[index] -= pendingDeltas[index];
                pendingDeltas[index] = 0;
            }
        }
        return false;
    }

    /**
     * States 2, 3, 5 and 7, like any other value, have no case here and do nothing beyond update's
     * own branch.
     */
    private void runState()
    {
        switch (state)
        {
            case 0:
                updateIdle();
                return;
            case 1:
                updateWalk();
                return;
            case 4:
                finishPlay();
                return;
            case 6:
                handleSick();
                return;
            case 8:
                finishTreatment();
                return;
            case 9:
                handleRefuse();
                return;
            case 10:
                finishEat();
                return;
            case 11:
                finishDrink();
                break;
            case 12:
                finishBath();
                return;
            case 13:
                finishEvolve();
                return;
            case 14:
                handlePoop();
                return;
            case 15:
                handleRunAway();
                return;
            case 16:
                handleNeed();
                return;
            default:
                break;
        }
    }

    /**
     * Drives state 16. The pet walks to the center, shows the need bubble and advances a page on
     * each press of key 16384. After the last page it launches the item for the need, or opens
     * screen 15 for message 3. Once the item stops flying it starts eating (10), drinking (11),
     * bathing (12) or playing (4) with flag 8.
     */
    private void handleNeed()
    {
        showingEffect = true;
        int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
        if (isAt(120, centerY))
        {
            busy = true;
            moveX = 0;
            moveY = 0;
            // The animation is played only when it changes, so it is not restarted each frame.
            if (actionId != actionTable[0][subIndex])
            {
                playAction(actionTable[0][subIndex]);
            }
            if (KeyInput.isPressed(16384))
            {
                KeyInput.reset();
                // pageCount is written by paintMessage while the bubble is drawn. A press counts
                // as the last page when the incremented index reaches that count.
                if (++HelpScreen.pageIndex >= HelpScreen.pageCount)
                {
                    busy = false;
                    showingEffect = false;
                    PetGameCanvas.storyLines = null;
                    HelpScreen.pageIndex = 0;
                    waitingAction = true;
                    switch (messageIndex)
                    {
                        case 0:
                        {
                            int choice;
                            // A resumed game always takes choice 0 (item 2, leading to eating);
                            // otherwise the choice is 0 or 1 at random.
                            if (PetGameCanvas.resumedGame)
                            {
                                choice = 0;
                            }
                            else
                            {
                                choice = GraphicsUtil.randomInRange(0, 1);
                            }
                            if (choice == 0)
                            {
                                inTransition = true;
                                // The item starts at a random x from 0 to 240 at the height of the
                                // head image. The pet waits in the check below until itemFlying
                                // turns false.
                                PetGameCanvas.cursorPosX = GraphicsUtil.randomInRange(0, 240);
                                PetGameCanvas.cursorPosY = PetGameCanvas.headImage.getHeight();
                                PetGameCanvas.selectedItem = 2;
                                PetGameCanvas.itemFlying = true;
                                break;
                            }
                            inTransition = true;
                            PetGameCanvas.cursorPosX = GraphicsUtil.randomInRange(0, 240);
                            PetGameCanvas.cursorPosY = PetGameCanvas.headImage.getHeight();
                            PetGameCanvas.selectedItem = 3;
                            PetGameCanvas.itemFlying = true;
                            break;
                        }
                        case 1:
                            inTransition = true;
                            PetGameCanvas.cursorPosX = GraphicsUtil.randomInRange(0, 240);
                            PetGameCanvas.cursorPosY = PetGameCanvas.headImage.getHeight();
                            PetGameCanvas.selectedItem = 0;
                            PetGameCanvas.itemFlying = true;
                            break;
                        case 2:
                            inTransition = true;
                            PetGameCanvas.cursorPosX = GraphicsUtil.randomInRange(0, 240);
                            PetGameCanvas.cursorPosY = PetGameCanvas.headImage.getHeight();
                            PetGameCanvas.selectedItem = 4;
                            PetGameCanvas.itemFlying = true;
                            break;
                        case 3:
                            // No item follows the study message, so the message and waitingAction
                            // are cleared here and screen 15 takes over.
                            messageIndex = -1;
                            waitingAction = false;
                            PetGameCanvas.changeScreen(15);
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    busy = false;
                }
            }
            // This runs on a later frame, after the item has landed, and turns the landed item
            // into the matching action.
            if (inTransition && !PetGameCanvas.itemFlying)
            {
                busy = false;
                inTransition = false;
                PetGameCanvas.storyLines = null;
                HelpScreen.pageIndex = 0;
                switch (messageIndex)
                {
                    case 0:
                    {
                        // Item 2 leads to eating (state 10); the other food choice, item 3, leads
                        // to drinking (state 11).
                        if (PetGameCanvas.selectedItem == 2)
                        {
                            setAction(10, 8, true);
                            break;
                        }
                        setAction(11, 8, true);
                        break;
                    }
                    case 1:
                    {
                        setAction(12, 8, true);
                        break;
                    }
                    case 2:
                    {
                        setAction(4, 8, true);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
        }
        else
        {
            walkTowards(120, centerY);
        }
    }

    /**
     * Shows message 15 in scene 0 while sickState is 1 and message 16 otherwise. After the last
     * page the pet returns to idle; no item follows.
     */
    private void handleRefuse()
    {
        if (PetGameCanvas.sceneIndex == 0 && PetGameCanvas.sickState == 1)
        {
            messageIndex = 15;
        }
        else
        {
            messageIndex = 16;
        }
        busy = true;
        showingEffect = true;
        int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
        if (isAt(120, centerY))
        {
            moveX = 0;
            moveY = 0;
            if (actionId != actionTable[9][subIndex])
            {
                playAction(actionTable[9][subIndex]);
            }
            if (KeyInput.isPressed(16384))
            {
                KeyInput.reset();
                if (++HelpScreen.pageIndex >= HelpScreen.pageCount)
                {
                    busy = false;
                    showingEffect = false;
                    PetGameCanvas.storyLines = null;
                    HelpScreen.pageIndex = 0;
                    setAction(0, -1, true);
                    return;
                }
            }
        }
        else
        {
            walkTowards(120, centerY);
        }
    }

    /**
     * Entered from update's critical branch. The pet walks to the center, plays actionTable row 3
     * with message 14 and, after the last page, leaves for screen 24.
     */
    private void handleRunAway()
    {
        messageIndex = 14;
        busy = true;
        showingEffect = true;
        int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
        if (isAt(120, centerY))
        {
            moveX = 0;
            moveY = 0;
            // Clears the sick flag before the run-away dialogue. The final page replaces storyLines
            // with the farewell text, wrapped to width 190, before switching to screen 24.
            PetGameCanvas.sickState = 0;
            if (actionId != actionTable[3][subIndex])
            {
                playAction(actionTable[3][subIndex]);
            }
            if (KeyInput.isPressed(16384))
            {
                KeyInput.reset();
                if (++HelpScreen.pageIndex >= HelpScreen.pageCount)
                {
                    busy = false;
                    showingEffect = false;
                    HelpScreen.pageIndex = 0;
                    PetGameCanvas.storyLines = GraphicsUtil.wrapText("熊宝宝受不了你的粗心大意，| 离家出走了！",
                            FontHolder.font, 190);
                    PetGameCanvas.changeScreen(24);
                    return;
                }
            }
        }
        else
        {
            walkTowards(120, centerY);
        }
    }

    /**
     * State 14 from the children branch. The pet shows message 8 with the idle animation (column 1
     * when purchased), then launches item 0. When the item lands it starts bathing (state 12) with
     * flag 8.
     */
    private void handlePoop()
    {
        messageIndex = 8;
        busy = true;
        showingEffect = true;
        int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
        if (isAt(120, centerY))
        {
            moveX = 0;
            moveY = 0;
            if (PetGameCanvas.purchased)
            {
                if (actionId != actionTable[0][1])
                {
                    playAction(actionTable[0][1]);
                }
            }
            else if (actionId != actionTable[0][0])
            {
                playAction(actionTable[0][0]);
            }
            if (KeyInput.isPressed(16384))
            {
                KeyInput.reset();
                if (++HelpScreen.pageIndex >= HelpScreen.pageCount)
                {
                    busy = false;
                    showingEffect = false;
                    inTransition = true;
                    PetGameCanvas.cursorPosX = GraphicsUtil.randomInRange(0, 240);
                    PetGameCanvas.cursorPosY = PetGameCanvas.headImage.getHeight();
                    PetGameCanvas.selectedItem = 0;
                    PetGameCanvas.itemFlying = true;
                }
            }
            if (inTransition && !PetGameCanvas.itemFlying)
            {
                busy = false;
                inTransition = false;
                PetGameCanvas.storyLines = null;
                HelpScreen.pageIndex = 0;
                setAction(12, 8, true);
                return;
            }
        }
        else
        {
            walkTowards(120, centerY);
        }
    }

    /**
     * State 6, reached from sickness. At the center the pet shows message 7, launches item 1 after
     * the last page and starts treatment (state 8) when the item lands.
     */
    private void handleSick()
    {
        messageIndex = 7;
        busy = true;
        int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
        if (isAt(120, centerY))
        {
            moveX = 0;
            moveY = 0;
            showingEffect = true;
            // While sickState is 1, handleRefuse picks message 15 in scene 0. handleRunAway sets
            // sickState back to 0.
            PetGameCanvas.sickState = 1;
            if (actionId != actionTable[6][subIndex])
            {
                playAction(actionTable[6][subIndex]);
            }
            if (KeyInput.isPressed(16384))
            {
                KeyInput.reset();
                if (++HelpScreen.pageIndex >= HelpScreen.pageCount)
                {
                    busy = false;
                    inTransition = true;
                    showingEffect = false;
                    PetGameCanvas.cursorPosX = GraphicsUtil.randomInRange(0, 240);
                    PetGameCanvas.cursorPosY = PetGameCanvas.headImage.getHeight();
                    PetGameCanvas.selectedItem = 1;
                    PetGameCanvas.itemFlying = true;
                }
            }
            if (inTransition && !PetGameCanvas.itemFlying)
            {
                busy = false;
                inTransition = false;
                showingEffect = false;
                PetGameCanvas.storyLines = null;
                HelpScreen.pageIndex = 0;
                setAction(8, 8, true);
                return;
            }
        }
        else
        {
            walkTowards(120, centerY);
        }
    }

    /**
     * State 11. The bubble with message 17 stays up until the drink animation sets flag 4. The
     * handler then adds 10 to stats[0], releases waitingAction and returns to idle; in a resumed
     * game it then opens screen 26.
     */
    private void finishDrink()
    {
        messageIndex = 17;
        if (this.animation.hasFlag(4))
        {
            // Flag 4 is cleared first so the finished animation is not seen again.
            this.animation.clearFlag(4);
            stats[0] += 10;
            waitingAction = false;
            moveCooldown = 40;
            // Clears every held key so that a key held during the animation does not carry over
            // into idle.
            for (int index = 0; index < PetGameCanvas.keyHeld.length; index++)
            {
                PetGameCanvas.keyHeld[index] = false;
            }
            PetGameCanvas.storyLines = null;
            showingEffect = false;
            HelpScreen.pageIndex = 0;
            setAction(0, -1, true);
            if (PetGameCanvas.resumedGame)
            {
                PetGameCanvas.changeScreen(26);
                return;
            }
        }
        else
        {
            showingEffect = true;
        }
    }

    /**
     * State 10: the same steps as drinking, but with message 4.
     */
    private void finishEat()
    {
        messageIndex = 4;
        if (this.animation.hasFlag(4))
        {
            moveCooldown = 40;
            this.animation.clearFlag(4);
            stats[0] += 10;
            waitingAction = false;
            for (int index = 0; index < PetGameCanvas.keyHeld.length; index++)
            {
                PetGameCanvas.keyHeld[index] = false;
            }
            PetGameCanvas.storyLines = null;
            showingEffect = false;
            HelpScreen.pageIndex = 0;
            setAction(0, -1, true);
            if (PetGameCanvas.resumedGame)
            {
                PetGameCanvas.changeScreen(26);
                return;
            }
        }
        else
        {
            showingEffect = true;
        }
    }

    /**
     * State 12. After the bath animation it adds 10 to stats[1] and 5 to stats[2]. In a resumed
     * game it also drops the children before opening screen 26.
     */
    private void finishBath()
    {
        messageIndex = 5;
        if (this.animation.hasFlag(4))
        {
            moveCooldown = 40;
            stats[1] += 10;
            stats[2] += 5;
            waitingAction = false;
            this.animation.clearFlag(4);
            for (int index = 0; index < PetGameCanvas.keyHeld.length; index++)
            {
                PetGameCanvas.keyHeld[index] = false;
            }
            PetGameCanvas.storyLines = null;
            showingEffect = false;
            HelpScreen.pageIndex = 0;
            setAction(0, -1, true);
            if (PetGameCanvas.resumedGame)
            {
                children = null;
                PetGameCanvas.changeScreen(26);
                return;
            }
        }
        else
        {
            showingEffect = true;
        }
    }

    /**
     * State 8, reached after sickness, with message 9. Adding 20 to stats[1] takes 30 to 50, which
     * clears checkSick (below 40) and updateChildren (below 45) on the next frame.
     */
    private void finishTreatment()
    {
        messageIndex = 9;
        if (this.animation.hasFlag(4))
        {
            moveCooldown = 40;
            this.animation.clearFlag(4);
            stats[1] += 20;
            for (int index = 0; index < PetGameCanvas.keyHeld.length; index++)
            {
                PetGameCanvas.keyHeld[index] = false;
            }
            PetGameCanvas.storyLines = null;
            showingEffect = false;
            HelpScreen.pageIndex = 0;
            setAction(0, -1, true);
            if (PetGameCanvas.resumedGame)
            {
                PetGameCanvas.changeScreen(26);
                return;
            }
        }
        else
        {
            showingEffect = true;
        }
    }

    /**
     * State 4. After the play animation it takes 2 from stats[0] and adds 10 to stats[2].
     */
    private void finishPlay()
    {
        messageIndex = 6;
        if (this.animation.hasFlag(4))
        {
            moveCooldown = 40;
            stats[0] -= 2;
            stats[2] += 10;
            waitingAction = false;
            this.animation.clearFlag(4);
            for (int index = 0; index < PetGameCanvas.keyHeld.length; index++)
            {
                PetGameCanvas.keyHeld[index] = false;
            }
            PetGameCanvas.storyLines = null;
            HelpScreen.pageIndex = 0;
            showingEffect = false;
            setAction(0, -1, true);
            if (PetGameCanvas.resumedGame)
            {
                PetGameCanvas.changeScreen(26);
                return;
            }
        }
        else
        {
            showingEffect = true;
        }
    }

    /**
     * Once the evolve animation has set flag 4, the level goes up through setLevel, which also
     * resets the care stats and the score. The handler then clears purchased, disables TrialTimer,
     * moves TrialTimer.phase to the new level and reloads the sprite bank before saving. The
     * sprite is rebuilt after the load so that it uses the newly loaded bank.
     */
    private void finishEvolve()
    {
        if (this.animation.hasFlag(4))
        {
            moveCooldown = 20;
            setLevel(stats[5] + 1);
            PetGameCanvas.purchased = false;
            TrialTimer.enabled = false;
            // The new level draws from its own bank: the old one is released as a scene load does.
            ResourceLoader.releaseSpriteSet(new int[]{PetGameCanvas.getPetLevelIndex()}, DataLoader.spriteBanks, DataLoader.spriteGroups);
            TrialTimer.phase = stats[5];
            ResourceLoader.loadAnimation("/bin/animation.bin", new int[]{PetGameCanvas.getPetLevelIndex()}, DataLoader.spriteBanks, DataLoader.spriteGroups);
            animation = new PositionedSprite(DataLoader.spriteBanks[PetGameCanvas.getPetLevelIndex()], posX, posY);
            SaveManager.saveGame();
            // evolving makes updateIdle show message 13 and unlock the level achievement when
            // walkTimer runs out.
            evolving = true;
            setAction(0, 8, true);
        }
    }

    /**
     * Resets the four care stats to 50 and the score to 0.
     */
    public final void setLevel(int level)
    {
        stats[5] = level;
        stats[0] = 50;
        stats[1] = 50;
        stats[2] = 50;
        stats[3] = 50;
        // Score starts from 0, so the next evolution needs the full levelThresholds[level]; at
        // level 2 that is 50000.
        score = 0L;
    }

    /**
     * Idle state 0, handled in this order: the evolution message, the celebration message, waiting
     * at the center for a flying item, and otherwise counting moveCooldown down to start a walk.
     */
    private void updateIdle()
    {
        if (evolving)
        {
            messageIndex = 13;
            if (--walkTimer <= 0)
            {
                PetGameCanvas.storyLines = null;
                showingEffect = false;
                evolving = false;
                HelpScreen.pageIndex = 0;
                // The achievement index follows the level: at level 2, achievement 4 is unlocked.
                AchievementLog.unlock(stats[5] + 2);
                SaveManager.saveGame();
                return;
            }
            showingEffect = true;
            return;
        }
        if (celebrating)
        {
            if (--celebrateTimer < 0)
            {
                PetGameCanvas.storyLines = null;
                showingEffect = false;
                celebrating = false;
                return;
            }
            showingEffect = true;
            return;
        }
        if (inTransition)
        {
            int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
            if (isAt(120, centerY))
            {
                moveX = 0;
                moveY = 0;
                if (!PetGameCanvas.itemFlying)
                {
                    inTransition = false;
                    // defaultAction starts at -1, which setAnimIndex rejects. The state then stays
                    // unchanged, but playNow still indexes actionTable[-1] and throws.
                    setAction(defaultAction, 8, true);
                    return;
                }
            }
            else
            {
                walkTowards(120, centerY);
            }
            return;
        }
        // With moveCooldown 40, walking starts on the 40th idle frame.
        if (--moveCooldown <= 0)
        {
            setAction(1, -1, true);
        }
    }

    /**
     * Walk state 1. A quarter of the sprite's box is used as a margin around the current position.
     * If it crosses an edge of the walk area, the pet is pushed back by that quarter and idles for
     * 40 frames. Example: width 40, maxX 175 and posX 166 give 166 + 10 = 176 > 175, so posX
     * becomes 156.
     */
    private void updateWalk()
    {
        getBox(1, bounds);
        int width = bounds[2] - bounds[0];
        int height = bounds[3] - bounds[1];
        if (inTransition)
        {
            int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
            if (isAt(120, centerY))
            {
                moveX = 0;
                moveY = 0;
                if (!PetGameCanvas.itemFlying)
                {
                    inTransition = false;
                    setAction(defaultAction, 8, true);
                    return;
                }
                if (hungry && !PetGameCanvas.itemFlying)
                {
                    inTransition = false;
                    setAction(defaultAction, 8, true);
                    return;
                }
                // While the item is still in flight the pet goes idle, and updateIdle's own
                // inTransition branch keeps waiting for it.
                setAction(0, 8, true);
                return;
            }
            walkTowards(120, centerY);
            return;
        }
        if (wandering)
        {
            int centerY = PetGameCanvas.sceneIndex == 0 ? 200 : 225;
            if (isAt(120, centerY))
            {
                moveX = 0;
                moveY = 0;
                moveCooldown = 40;
                wandering = false;
                setAction(0, -1, true);
                return;
            }
            walkTowards(120, centerY);
            return;
        }
        // Scene 0 uses the normal bounds; any other scene uses the wide ones.
        int[] area = PetGameCanvas.sceneIndex == 0 ? walkBoundsNormal : walkBoundsWide;
        if (posX + width / 4 > area[2])
        {
            moveCooldown = 40;
            posX -= width / 4;
            setAction(0, -1, true);
            return;
        }
        if (posX - width / 4 < area[0])
        {
            moveCooldown = 40;
            posX += width / 4;
            setAction(0, -1, true);
            return;
        }
        if (posY + height / 4 > area[3])
        {
            moveCooldown = 40;
            posY -= height / 4;
            setAction(0, -1, true);
            return;
        }
        if (posY - height / 4 < area[1])
        {
            moveCooldown = 40;
            posY += height / 4;
            setAction(0, -1, true);
            return;
        }
        // The step comes from the walk animation's frame offsets through applyOffsets.
        posX += moveX;
        posY += moveY;
    }

    public final void getBox(int which, short[] box)
    {
        // Box 1 comes from animation.pose[0..3], otherwise from [4..7]. The result is translated
        // to the current position and written into the caller's array.
        int start = which == 1 ? 0 : 4;
        System.arraycopy(animation.pose, start, box, 0, 4);
        GraphicsUtil.moveRect(box, posX, posY);
    }

    /**
     * setLevel has already reset the care stats and the score; stats[6] is cleared here as well.
     */
    public final void resetStats()
    {
        setLevel(1);
        stats[6] = 0;
        score = 0L;
    }

    /**
     * Changes state through setAnimIndex. When playNow is true it adds the given flag (unless -1)
     * and plays the animation for the action. Idle uses column subIndex + 1 when purchased. Walk
     * uses column randomPick * 2, plus 1 when purchased, so pick 2 plays 15, or 21 when purchased.
     * Returns true even when setAnimIndex left the state unchanged.
     */
    public final boolean setAction(int action, int flag, boolean playNow)
    {
        setAnimIndex(action);
        if (playNow)
        {
            if (flag != -1)
            {
                animation.addFlag(flag);
            }
            switch (action)
            {
                case 0:
                    if (PetGameCanvas.purchased)
                    {
                        playAction(actionTable[0][subIndex + 1]);
                        break;
                    }
                    playAction(actionTable[0][subIndex]);
                    break;
                case 1:
                    randomPick = GraphicsUtil.randomInRange(0, 5);
                    if (randomPick > 3)
                    {
                        // No animation is played here; updateWalk sees wandering and walks the pet
                        // to the center.
                        wandering = true;
                        break;
                    }
                    if (PetGameCanvas.purchased)
                    {
                        playAction(actionTable[1][randomPick * 2 + 1]);
                        break;
                    }
                    playAction(actionTable[1][randomPick * 2]);
                    break;
                default:
                    playAction(actionTable[action][subIndex]);
                    break;
            }
        }
        return true;
    }

    /**
     * -1 is rejected with no change. Otherwise the state goes into attribute 3 and the state
     * field, and flag mask 15 is cleared on the sprite, so a finish flag from the previous action
     * does not leak into the new one.
     */
    @Override
    public final boolean setAnimIndex(int newState)
    {
        if (newState == -1)
        {
            return false;
        }
        setAttribute((short) 3, newState);
        state = newState;
        animation.clearFlag(15);
        return true;
    }

    /**
     * actionId is recorded even when nothing plays. With a sprite and bank, the method returns
     * early if flag 0x41000000 is set; otherwise it faces and places the sprite and starts the
     * action. Exceptions are printed, not passed on. Frame offsets are applied only when
     * 0x40400000 was already set, and the flag is set afterwards.
     */
    public final void playAction(int action)
    {
        this.actionId = action;
        if (animation != null && animation.bank != null)
        {
            if (hasFlag(0x41000000))
            {
                return;
            }
            animation.direction = getFacing();
            animation.setPosition(this.posX, posY);
            try
            {
                animation.startAction(action);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if (hasFlag(0x40400000))
            {
                applyOffsets();
            }
            setFlag(0x40400000);
            return;
        }
        // Reached when there is no sprite or no bank; it only prints the actor's ids.
        System.out.println(new StringBuffer().append("actorID>>>").append(actorId2).append(" , aiID>>>").append(DataLoader.entrySecond[aiId2])
                .append(">>>>的动画数据为null").toString());
    }

    public final void applyOffsets()
    {
        // The first three bytes of the current frame give the x, y and z step. When flag
        // 0x80000001 is set, x and z are negated.
        byte[] offsets = animation.getFrameData();
        moveX = offsets[0];
        moveY = offsets[1];
        moveZ = offsets[2];
        if (hasFlag(0x80000001))
        {
            moveX = -moveX;
            moveZ = -moveZ;
        }
    }

    /**
     * True when the position lies in a box the size of sprite box 1, centered on the target. For
     * example, a 40 by 60 box and target (120, 200) give x from 100 to 140 and y from 170 to 230.
     */
    public final boolean isAt(int targetX, int targetY)
    {
        getBox(1, bounds);
        int width = bounds[2] - bounds[0];
        int height = bounds[3] - bounds[1];
        short[] area = {(short) (targetX - width / 2), (short) (targetY - height / 2), (short) (targetX + width / 2), (short) (targetY + height / 2)};
        if (GraphicsUtil.pointInRect(posX, posY, area))
        {
            return true;
        }
        return false;
    }

    /**
     * Picks a direction with a tolerance of 2 and switches to that direction's walk animation (the
     * odd column when purchased), only when it differs from the current one. The pet then steps by
     * moveX and moveY. Within 2 px of the target on both axes it returns without moving.
     */
    private void walkTowards(int targetX, int targetY)
    {
        int direction;
        if ((direction = directionTo(targetX, targetY, 2)) == -1)
        {
            return;
        }
        if (direction == 0)
        {
            if (PetGameCanvas.purchased)
            {
                if (actionId != actionTable[1][1])
                {
                    playAction(actionTable[1][1]);
                }
            }
            else if (actionId != actionTable[1][0])
            {
                playAction(actionTable[1][0]);
            }
        }
        else if (direction == 1)
        {
            if (PetGameCanvas.purchased)
            {
                if (actionId != actionTable[1][3])
                {
                    playAction(actionTable[1][3]);
                }
            }
            else if (actionId != actionTable[1][2])
            {
                playAction(actionTable[1][2]);
            }
        }
        else if (direction == 2)
        {
            if (PetGameCanvas.purchased)
            {
                if (actionId != actionTable[1][5])
                {
                    playAction(actionTable[1][5]);
                }
            }
            else if (actionId != actionTable[1][4])
            {
                playAction(actionTable[1][4]);
            }
        }
        else if (direction == 3)
        {
            if (PetGameCanvas.purchased)
            {
                if (actionId != actionTable[1][7])
                {
                    playAction(actionTable[1][7]);
                }
            }
            else if (actionId != actionTable[1][6])
            {
                playAction(actionTable[1][6]);
            }
        }
        posX += moveX;
        posY += moveY;
    }

    /**
     * Settles x first: y is considered only once posX is within tolerance. Direction 0 means the
     * target is to the right, 1 left, 3 lower on screen and 2 higher. From (100, 180) to (120,
     * 200) the result is 0; from (119, 180) it is 3.
     */
    private int directionTo(int targetX, int targetY, int tolerance)
    {
        int direction = -1;
        if (posX < targetX && (posX < targetX - tolerance || posX > targetX + tolerance))
        {
            direction = 0;
        }
        else if (posX > targetX && (posX < targetX - tolerance || posX > targetX + tolerance))
        {
            direction = 1;
        }
        else if (posY < targetY && (posY < targetY - tolerance || posY > targetY + tolerance))
        {
            direction = 3;
        }
        else if (posY > targetY && (posY < targetY - tolerance || posY > targetY + tolerance))
        {
            direction = 2;
        }
        return direction;
    }

    public final boolean isSick()
    {
        // Calling this also updates the static hungry, like checkSick.
        return checkSick();
    }

    public final void restore()
    {
        score = score;
        // Copies all seven stats from the save one by one; score is left as it is.
        for (int index = 0; index < stats.length; index++)
        {
            stats[index] = SaveManager.defaultState.stats[index];
        }
    }

    /**
     * True when stats[1] is below 40. The result is also stored in the static hungry, which
     * updateWalk reads.
     */
    public final boolean checkSick()
    {
        if (stats[1] < 40)
        {
            hungry = true;
        }
        else
        {
            hungry = false;
        }
        return hungry;
    }

};
