/*
 * Runs a 240x320 virtual-pet game as one full-screen canvas whose current screen is the integer
 * screenState. A thread started in the constructor repaints about every 80 ms. Each paint first
 * handles the pause overlay, the achievement pop-up and the play-time check, then calls the
 * current screen's update method and, if the screen did not change, its draw method. changeScreen
 * runs a leave hook for the old screen and an enter hook for the new one, loading and dropping
 * images so that mostly the current screen's assets stay referenced. Scene loading runs on a
 * second thread that steps loadTarget up to 100 while paint moves loadProgress behind it; at 100
 * the scene objects are spawned into two sprite slots kept in linked free and active lists.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class PetGameCanvas extends FullCanvas implements Runnable, CommandListener {
    public static DataLoader dataLoader;
    public static ImageTransformer drawHelper;
    /**
     * nextLink and prevLink chain the sprite slots into either the free list starting at freeHead
     * or the active list starting at activeHead; -1 ends a list. Both hold one entry per slot in
     * sprites.
     */
    public static int[] nextLink;
    public static int[] prevLink;
    /**
     * Head slot of the active list, or -1 when no sprite is active; spawnObject pushes each new
     * sprite at this end.
     */
    public static int activeHead;
    /**
     * Head of the free list; it becomes negative once both slots are taken, and spawnObject then
     * returns null.
     */
    public static int freeHead;
    /**
     * Per-slot link of the depth-sorted list that drawSprites rebuilds every frame.
     */
    public static int[] drawNext;
    /**
     * Shared cursor: drawSprites walks the sorted list with it, and updateActors stores the next
     * active slot in it before updating the current sprite.
     */
    public static int drawCursor;
    /**
     * Per scene object, the sprite slot it occupies or -1; indexed like DataLoader.segmentStarts.
     */
    public static short[] objectSlots;
    /**
     * Per scene object, the value computeMask gave for its rectangle; updateActors compares it
     * with the screen's mask.
     */
    public static long[] objectMasks;
    /**
     * Fixed pool of two sprite slots; slot numbers index this array and the link arrays.
     */
    public static ActorSprite[] sprites = new ActorSprite[2];
    /**
     * Set false the first time screen 11 is entered from the constructor or from the expiry check
     * in paint, so that jump happens at most once per run.
     */
    public static boolean firstLaunch;
    public static int screenState;
    /**
     * Screen that was current before the last changeScreen; the back actions of several screens
     * return to it, so going back only undoes one step.
     */
    public static int previousScreen;
    public static boolean soundEnabled;
    public static Graphics drawBuffer;
    public static Image offscreenImage;
    public static boolean showAchievement;
    public static Image achievementImage;
    public static boolean resumedGame;
    /**
     * Set when a photo capture starts and cleared when its flash ends, so the photo key cannot
     * start a second capture in between.
     */
    public static boolean photoLocked;
    public static int photoIndex;
    public static int selectedIndex;
    public static boolean purchased;
    public static boolean noCoinsFlag;
    public static boolean notAvailableFlag;
    /**
     * Shop cursor, 0 to 7, laid out as two rows of four.
     */
    public static int selectedShopItem;
    public static final String[] shopItemNames;
    /**
     * Cost of each shop item, parallel to shopItemNames; subtracted from PetActor.score on
     * purchase.
     */
    public static final int[] shopItemCosts;
    public static Image escapeImage;
    public static int sickState;
    public static int scrollOffset;
    public static int listLength;
    public static String[] menuLabels;
    public static int cursorX;
    public static int cursorY;
    public static boolean confirmQuit;
    /**
     * Cursor animation action for each item index passed to startFlyIn; drawGame starts
     * cursorKeys[selectedItem] for the flying icon.
     */
    public static int[] cursorKeys;
    public static int selectedItem;
    public static int scrollPosition;
    public static boolean pauseFlag;
    public static boolean mirrorFlag;
    public static boolean nightTime;
    public static Vector photoList;
    /**
     * Countdown of a photo capture: set to 8 when a photo is taken and decremented on every paint,
     * so it sits below zero while idle.
     */
    public static int transitionTimer;
    public static boolean photoTaken;
    public static boolean uiVisible;
    public static int shakeStep;
    public static boolean itemFlying;
    /**
     * Current position of the flying item icon; startFlyIn sets it and steerItem moves it.
     */
    public static int cursorPosX;
    public static int cursorPosY;
    /**
     * One flag per item index (six, like cursorKeys); startFlyIn sets the item's flag and
     * anyKeyHeld reports whether any flag is set.
     */
    public static boolean[] keyHeld;
    public static boolean photoFrameOpen;
    /**
     * Wrap width for setStoryLines; only the first entry is read in this class.
     */
    public static final int[] storyWidths;
    /**
     * Tile counts across and down, computed by loadBackdrop with a spare tile so the scrolling
     * pattern never shows an edge.
     */
    public static int bgTilesX;
    public static int bgTilesY;
    /**
     * Top-left of the tiled backdrop; drawBackdrop moves it and releaseBackground resets it to 0.
     */
    public static int backdropX;
    public static int backdropY;
    /**
     * Cursor shared by several screens (game item bar, history, achievement list, more menu, age
     * select); their enter hooks set it to 0.
     */
    public static int selectionIndex;
    public static boolean ageFlag;
    public static boolean animPlaying;
    public static Image storyImage1;
    public static Image storyImage2;
    public static Image skipImage;
    public static String[] storyLines;
    /**
     * Frames left on the first and second story page, 150 each, about 12 seconds at 80 ms per
     * frame.
     */
    public static int storyTimer;
    public static int storyTimer2;
    public static String[] mainMenuItems;
    public static String[] pauseMenuItems;
    public static Image saveListBg;
    /**
     * Cursor for mainMenuItems and pauseMenuItems, moved by moveMenuCursor and used directly as
     * the option number.
     */
    public static int menuIndex;
    public static int arrowTick;
    public static boolean confirmDelete;
    public static boolean noSaveFlag;
    public static Image sleepImage;
    public static boolean isPaused;
    public static Image pauseImage;
    public static int keyCode;
    /**
     * Cleared to end the frame loop in run, which then saves and destroys the MIDlet; paint draws
     * nothing once it is false.
     */
    public static boolean running;
    public static PositionedSprite petAnimation;
    private static PositionedSprite cursorAnim;
    public static Image outImage;
    public static Image inImage;
    public static Image backgroundImage;
    public static Image fingerImage;
    public static Image progressImage;
    public static PositionedSprite heartAnimation;
    public static Image uiImage;
    public static Image headImage;
    public static Image heartImage;
    public static Image levelNumImage;
    public static Image dayImage;
    public static Image nightImage;
    public static Image photoImage;
    public static Image loadTopImage;
    public static Image loadBottomImage;
    public static Image loadCodeImage;
    public static Image loadNumImage;
    /**
     * Loading step reached by the loader thread, 0 to 100; runLoadStep does work at some values
     * and increments it on each call.
     */
    public static int loadTarget;
    /**
     * Displayed loading percentage; advanceLoading raises it by one per frame but never above
     * loadTarget.
     */
    public static int loadProgress;
    /**
     * Animation banks to load for the new scene, filled at loading step 25 and loaded at step 59.
     */
    private static int[] loadBankIds;
    private static int[] releaseBankIds;
    /**
     * Scene that was current before the last enterScene, -1 at start; its banks are released at
     * loading step 1.
     */
    public static int previousScene;
    public static int sceneIndex;
    private static Image arrowImage;
    public static PositionedSprite archiveMenu;
    private static Image chooseMusicImage;
    private static Image confirmImage;
    public static int bgOffsetX;
    public static int bgOffsetY;
    private static Form nameForm;
    private static TextField nameField;
    public static String petName;
    private static Command okCommand;
    private static Command backCommand;
    /**
     * Chooses what advanceGameMode does when loading reaches 100: 0 for a new pet, 1 for
     * continuing a save, 2 after the fade between scenes.
     */
    public static byte gameMode;
    public static PetActor currentPet;
    /**
     * Class id that createActor uses when it is called with a negative object index.
     */
    public static int pendingClass;
    public static String[] overlayNames;
    public static Image overlayImage;
    public static Image homeImage;

    static {
        // The link and draw arrays are sized to the two sprite slots in sprites.
        drawHelper = ImageTransformer.getInstance();
        dataLoader = DataLoader.getInstance();
        nextLink = new int[2];
        prevLink = new int[2];
        drawNext = new int[2];
        firstLaunch = true;
        soundEnabled = false;
        showAchievement = false;
        photoLocked = false;
        photoIndex = 0;
        selectedIndex = -1;
        purchased = false;
        noCoinsFlag = false;
        notAvailableFlag = false;
        selectedShopItem = 0;
        shopItemNames = new String[]{"\u7eff\u8272\u5a03\u5a03\u8138\u6c14\u7403\uff1a\u62e5\u6709\u4e00\u5bf9\u53ef\u7231\u7684\u5927\u773c\u775b\uff0c\u9700\u8981\u67e0\u6aac",
                "\u7c89\u8272\u5a03\u5a03\u8138\u6c14\u7403\uff1a\u6709\u4e00\u5bf9\u53ef\u7231\u7684\u5927\u773c\u775b\uff0c\u9700\u8981\u67e0\u6aac",
                "\u751c\u7f8e\u7684\u68d2\u68d2\u7cd6\uff1a\u597d\u5403\u53c8\u597d\u770b\uff0c\u9700\u8981\u67e0\u6aac",
                "\u5f69\u8272\u98ce\u8f66\uff1a\u5927\u98ce\u8f66\u5431\u5440\u5431\u60a0\u60a0\u7684\u8f6c\uff0c\u9700\u8981\u67e0\u6aac",
                "\u5f69\u8272\u6c14\u7403\uff1a2\u79cd\u989c\u8272\u7684\u6c14\u7403\uff0c\u9700\u8981\u67e0\u6aac",
                "\u5f69\u8272\u5a03\u5a03\u8138\u6c14\u7403\uff1a\u62e5\u6709\u4e00\u5bf9\u53ef\u7231\u7684\u5a03\u5a03\u8138\uff0c\u9700\u8981\u67e0\u6aac",
                "\u9ed1\u6846\u773c\u955c\uff1a\u770b\u8d77\u6765\u50cf\u8001\u5e08\u7684\u773c\u955c\uff0c\u9700\u8981\u67e0\u6aac",
                "\u7ea2\u6846\u773c\u955c\uff1a\u5973\u5b69\u5b50\u7684\u773c\u955c\uff0c\u9700\u8981\u67e0\u6aac"};
        // Entries 0 to 7 match the shop cells 14 to 21 that drawShop points at.
        shopItemCosts = new int[]{2000, 2000, 4000, 4000, 4000, 4000, 2000, 2000};
        sickState = 0;
        scrollOffset = 0;
        menuLabels = new String[]{"\u5e2e\u52a9", "\u5173\u4e8e\u6211\u4eec", "\u58f0\u97f3\u8bbe\u7f6e"};
        cursorX = 0;
        cursorY = 0;
        confirmQuit = false;
        cursorKeys = new int[]{60, 57, 59, 58, 61, 62};
        selectedItem = -1;
        scrollPosition = 0;
        pauseFlag = false;
        nightTime = false;
        photoList = new Vector();
        transitionTimer = 0;
        photoTaken = false;
        uiVisible = false;
        shakeStep = 0;
        itemFlying = false;
        cursorPosX = 0;
        cursorPosY = 0;
        keyHeld = new boolean[6];
        photoFrameOpen = false;
        storyWidths = new int[]{100, 50};
        selectionIndex = 0;
        ageFlag = false;
        animPlaying = false;
        // Both story pages start at 150 frames; loadStory resets them on each visit.
        storyTimer = 150;
        storyTimer2 = 150;
        mainMenuItems = new String[]{"\u65b0\u7684\u5f00\u59cb", "\u65e7\u7684\u5386\u7a0b", "\u77a9\u76ee\u6210\u5c31",
                "\u5ba0\u7269\u76f8\u518c", "\u603b\u699c\u6210\u7ee9", "\u7cfb\u7edf\u8bbe\u7f6e", "\u9000\u51fa"};
        pauseMenuItems = new String[]{"\u7ee7    \u7eed", "\u5e2e    \u52a9", "\u56de\u4e3b\u83dc\u5355"};
        arrowTick = 0;
        confirmDelete = false;
        noSaveFlag = false;
        running = true;
        previousScene = -1;
        sceneIndex = 0;
        okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
        backCommand = new Command("\u8fd4\u56de", Command.CANCEL, 1);
        pendingClass = -1;
        overlayNames = new String[]{"hideImage", "crossImage"};
    }

    public PetGameCanvas() {
        this.setFullScreenMode(true);
        dataLoader.loadConfig();
        FontRenderer.loadFont();
        // The offscreen image has the 240x320 size assumed throughout; paint renders into it while
        // a photo is being taken.
        offscreenImage = Image.createImage(240, 320);
        // Both start at -1 so the first changeScreen finds no leave hook to run.
        previousScreen = -1;
        screenState = -1;
        TrialTimer.checkTrialDate();
        // When TrialTimer.isTrialValid() holds on the first launch, the sleep screen 11 opens;
        // otherwise the splash screen 0 starts.
        if (TrialTimer.isTrialValid() && firstLaunch) {
            changeScreen(11);
            firstLaunch = false;
        } else {
            changeScreen(0);
        }

        // GameUi is constructed for its side effects; the instance is not kept.
        new GameUi();
        HelpScreen.init();
        (new Thread(this)).start();
    }

    public final void paint(Graphics g) {
        // Once running is false, run is saving and exiting, so paint draws nothing.
        if (!running) {
            return;
        }

        // Screens draw into target; during a photo capture that is the offscreen image, so the
        // finished frame can be copied and cropped further down.
        Graphics target;
        if (photoTaken) {
            // render into the offscreen buffer so a photo can be cut from it
            target = offscreenImage.getGraphics();
        } else {
            target = g;
        }
        target.setFont(FontHolder.font);
        // drawBuffer keeps the first Graphics paint used and is not replaced afterwards.
        if (drawBuffer == null) {
            drawBuffer = target;
        }

        // The pause overlay replaces every screen: it draws straight onto g and skips all screen
        // updates until the key with mask 8192 is pressed. Leaving it restarts TrialTimer's tick
        // and resumes the quiz timer that hideNotify paused.
        if (isPaused) {
            fillScreen(g, 3313329);
            if (pauseImage == null) {
                pauseImage = GraphicsUtil.loadImage("pause");
            }

            g.setColor(16772864);
            g.drawString("\u6682\u505c", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            drawSoftKeys(g, null, "\u8fd4\u56de", 16772864);

            if (KeyInput.isPressed(8192)) {
                KeyInput.reset();
                pauseImage = null;
                isPaused = false;
                TrialTimer.resetTick();
                MathQuizScreen.resumeTimer();
            }

            return;
        }

        // The achievement pop-up also blocks all screens; any key closes it, releases its image
        // and opens the achievement detail screen 5.
        if (showAchievement) {
            if (achievementImage == null) {
                achievementImage = GraphicsUtil.loadImage("achivement");
            }

            target.drawImage(achievementImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            if (KeyInput.hasPressedKey()) {
                KeyInput.reset();
                showAchievement = false;
                achievementImage = null;
                changeScreen(5);
            }
            return;
        }

        // On screens accepted by TrialTimer.isSpecial, and unless pauseFlag was set by the outdoor
        // night shade, play time advances each frame and tickTrial decides between day and night.
        if (TrialTimer.isSpecial(screenState) && !pauseFlag) {
            TrialTimer.updatePlayTime();
            if (TrialTimer.tickTrial()) {
                nightTime = true;
            } else {
                nightTime = false;
            }
            // Expiry sends the player to the sleep screen, at most once per run because of
            // firstLaunch.
            if (TrialTimer.isExpired() && firstLaunch) {
                changeScreen(11);
                firstLaunch = false;
            }
        }

        // Each case updates first and draws only if the update left screenState unchanged, so a
        // screen that switched away this frame is not drawn after its leave hook released its
        // images.
        switch (screenState) {
            case 0:
                updateSplash();
                if (screenState == 0) {
                    drawSplash(target);
                }
                break;
            case 1:
                updateMusicSelect();
                if (screenState == 1) {
                    drawMusicSelect(target);
                }
                break;
            case 2:
                updateMainMenu();
                if (screenState == 2) {
                    drawMainMenu(target);
                }
                break;
            case 3:
                advanceLoading();
                if (screenState == 3) {
                    drawLoading(target);
                }
                break;
            case 4:
                updateGame();
                if (screenState == 4) {
                    drawGame(target);
                }
                break;
            case 5:
                updateAchievementDetail();
                if (screenState == 5) {
                    drawAchievementDetail(target);
                }
                break;
            case 7:
                updatePauseMenu();
                if (screenState == 7) {
                    drawPauseMenu(target);
                }
                break;
            case 8:
                updateExitConfirm();
                if (screenState == 8) {
                    drawExitConfirm(target);
                }
                break;
            case 9:
                updateHelp();
                if (screenState == 9) {
                    drawTextPage(target);
                }
                break;
            case 10:
                updateAbout();
                if (screenState == 10) {
                    drawTextPage(target);
                }
                break;
            case 11:
                updateSleep();
                if (screenState == 11) {
                    drawSleep(target);
                }
                break;
            case 12:
                updateStory();
                if (screenState == 12) {
                    drawStory(target);
                }
                break;
            case 13:
                updateSoundSettings();
                if (screenState == 13) {
                    drawSoundSettings(target);
                }
                break;
            case 14:
                updateAgeSelect();
                if (screenState == 14) {
                    drawAgeSelect(target);
                }
                break;
            case 15:
                MathQuizScreen.updateState();
                if (screenState == 15) {
                    MathQuizScreen.render(target);
                }
                break;
            case 17:
                updateSceneLoading();
                if (screenState == 17) {
                    drawSceneLoading(target);
                }
                break;
            // Screen 18 has no separate update step; drawFadeOut both draws and advances the fade.
            case 18:
                drawFadeOut(target);
                break;
            case 19:
                updatePetStatus();
                if (screenState == 19) {
                    drawPetStatus(target);
                }
                break;
            case 20:
                updateAchievementList();
                if (screenState == 20) {
                    drawAchievementList(target);
                }
                break;
            case 21:
                updateAlbum();
                if (screenState == 21) {
                    drawAlbum(target);
                }
                break;
            case 22:
                updateHistory();
                if (screenState == 22) {
                    drawHistory(target);
                }
                break;
            case 23:
                updateMoreMenu();
                if (screenState == 23) {
                    drawMoreMenu(target);
                }
                break;
            case 24:
                updateEscape();
                if (screenState == 24) {
                    drawEscape(target);
                }
                break;
            case 25:
                updateShop();
                if (screenState == 25) {
                    drawShop(target);
                }
                break;
            default:
                break;
        }

        // Photo path: on the frame the capture starts (timer 8) the offscreen picture is not
        // copied to the screen; on the next frame (timer 7) it is shown and a 100x100 crop above
        // the pet becomes the new photo.
        if (photoTaken) {
            target = g;
            if (transitionTimer != 8) {
                target.drawImage(offscreenImage, 0, 0, 0);
            }

            if (transitionTimer == 7) {
                // The crop's top-left is 50 px left of the pet's x and 50 px above the top of its
                // box; clampPosition keeps the whole crop inside the 240x320 image.
                currentPet.getBox(1, PetActor.bounds);
                int petHeight = PetActor.bounds[3] - PetActor.bounds[1];
                int[] coords = clampPosition(currentPet.posX - 50, currentPet.posY - petHeight - 50);
                Image photoCrop = Image.createImage(offscreenImage, coords[0], coords[1], 100, 100, 0);
                // The album is reloaded from storage before the photo is added, so the stored list
                // is what gets extended and saved.
                photoList.removeAllElements();
                SaveManager.loadPhotos();
                // At most ten photos are kept: with photos 1 to 10 stored, the result is photos 2
                // to 10 followed by the new one.
                if (photoList.size() < 10) {
                    photoList.addElement(photoCrop);
                } else {
                    // album is full: drop the oldest photo
                    Vector tempVector = new Vector();
                    for (int j = 0; j < photoList.size(); ++j) {
                        tempVector.addElement(photoList.elementAt(j));
                    }

                    photoList.removeAllElements();
                    for (int j = 1; j < tempVector.size(); ++j) {
                        photoList.addElement(tempVector.elementAt(j));
                    }

                    photoList.addElement(photoCrop);
                }

                SaveManager.savePhotos();
            }
        }

        // The test runs after the decrement: starting from 8, the flash frames are the values 6
        // down to 0, seven frames that alternate between two fill colours (even and odd values)
        // and show the newest photo clipped to a 100x100 box centred on (120, 160).
        if (--transitionTimer >= 0 && transitionTimer < 7) {
            if (transitionTimer % 2 == 0) {
                GraphicsUtil.fillRectPolygon(target, 0, 0, 240, 320, -268427216);
            } else {
                GraphicsUtil.fillRectPolygon(target, 0, 0, 240, 320, 268443696);
            }

            target.setClip(70, 110, 100, 100);
            target.drawImage((Image) photoList.lastElement(), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            // At 0 the capture finishes: the first photo outside a resumed game unlocks
            // achievement 9, any other opens the album at the new photo. Both flags are then
            // cleared so the photo key works again.
            if (transitionTimer == 0) {
                if (!AchievementLog.unlocked[9] && !resumedGame) {
                    AchievementLog.unlock(9);
                } else {
                    photoIndex = photoList.size() - 1;
                    changeScreen(21);
                }

                photoLocked = false;
                photoTaken = false;
            }
        }
    }

    /**
     * Draws layout 6 with the photo at photoIndex centred in cell 4 and its 1-based number beside
     * cell 5, or a notice centred in cell 4 when the album is empty.
     */
    private void drawAlbum(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 6);
        short[] rect = GameUi.getCellRect(6, 4);
        // Cell rectangles are in layout space; subtracting GameUi's scroll turns them into screen
        // coordinates, as every screen here does.
        rect[0] -= GameUi.scrollX;
        rect[1] -= GameUi.scrollY;
        if (photoList.size() != 0) {
            // photoIndex must lie inside photoList; updateAlbum and the screen 21 enter hook keep
            // it there.
            g.drawImage((Image) photoList.elementAt(photoIndex), rect[0] + rect[2] / 2, rect[1] + rect[3] / 2, Graphics.VCENTER | Graphics.HCENTER);
            short[] rect2 = GameUi.getCellRect(6, 5);
            rect2[0] -= GameUi.scrollX;
            rect2[1] -= GameUi.scrollY;
            TextRenderer.drawText(g, "\u7b2c " + (photoIndex + 1) + " \u5f20", rect2[0] - 10, rect2[1], 0, 4735048);
            return;
        }
        TextRenderer.drawText(g, "\u76f8\u518c\u4e3a\u7a7a\uff01", rect[0] + rect[2] / 2, rect[1] + rect[3] / 2, Graphics.BASELINE | Graphics.HCENTER, 6119562);
    }

    private void updateAlbum() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            // In a resumed game, back goes to screen 26 instead of the screen the album came from.
            if (resumedGame) {
                changeScreen(26);
            } else {
                changeScreen(previousScreen);
            }

            storyLines = null;
        } else if (KeyInput.isPressed(4)) {
            KeyInput.reset();
            // Left and right stop at the first and last photo rather than wrapping.
            if (photoIndex >= 1) {
                --photoIndex;
            }
        } else if (KeyInput.isPressed(8)) {
            KeyInput.reset();
            if (photoIndex < photoList.size() - 1) {
                ++photoIndex;
            }
        }
    }

    private void drawAchievementDetail(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 17);
        // achievementNames[selectedIndex] must contain a colon: the text before it goes to cell 2
        // and the text after it to cell 3, so "A:B" shows "A" and "B".
        int index = AchievementLog.achievementNames[selectedIndex].indexOf(":");
        GameUi.drawStyledText(g, AchievementLog.achievementNames[selectedIndex].substring(0, index), 17, 2, 0, 4735048, -1, 0);
        GameUi.drawStyledText(g, AchievementLog.achievementNames[selectedIndex].substring(index + 1, AchievementLog.achievementNames[selectedIndex].length()), 17, 3, Graphics.TOP | Graphics.HCENTER, 4735048, -1, selectedIndex);
        g.setClip(0, 0, 240, 320);
        short[] rect = GameUi.getCellRect(17, 4);
        rect[0] -= GameUi.scrollX;
        rect[1] -= GameUi.scrollY;
        // Each sprite paint first selects the group set of its bank, because other screens leave
        // ResourceLoader on GameUi.resourceRefs or DataLoader.groupCache.
        ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
        // The pet stands on the bottom edge of cell 4, centred horizontally, playing action 2.
        cursorAnim.setPosition(rect[0] + rect[2] / 2, rect[1] + rect[3]);
        if (cursorAnim.actionId != 2) {
            cursorAnim.startAction(2);
        }

        cursorAnim.paint(g);
        cursorAnim.advance();
    }

    private void updateAchievementDetail() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(previousScreen);
        }
    }

    /**
     * While a notice (not enough coins or not available) is up, only the key with mask 8192 is
     * handled, and it just closes the notice.
     */
    private void updateShop() {
        if (noCoinsFlag) {
            if (KeyInput.isPressed(8192)) {
                KeyInput.reset();
                noCoinsFlag = false;
            }

        } else if (notAvailableFlag) {
            if (KeyInput.isPressed(8192)) {
                KeyInput.reset();
                notAvailableFlag = false;
            }

        } else {
            int index;
            // Only one item is on offer, derived from the pet level stats[5]: index level-1
            // normally, or level*2-1 when ageFlag is set. Level 2 gives item 1 or item 3;
            // confirming any other item shows the not-available notice.
            if (KeyInput.isPressed(20480)) {
                KeyInput.reset();
                if (!ageFlag) {
                    index = currentPet.stats[5] - 1;
                } else {
                    index = currentPet.stats[5] * 2 - 1;
                }

                if (index != selectedShopItem) {
                    notAvailableFlag = true;
                    return;
                }

                // Buying subtracts the cost from PetActor.score; the first purchase only unlocks
                // achievement 8, later ones return to the game screen 4.
                if (PetActor.score >= shopItemCosts[index]) {
                    purchased = true;
                    PetActor.score -= shopItemCosts[index];
                    if (!AchievementLog.isUnlocked(8)) {
                        AchievementLog.unlock(8);
                    } else {
                        changeScreen(4);
                    }
                } else {
                    noCoinsFlag = true;
                }

            } else if (KeyInput.isPressed(8192)) {
                KeyInput.reset();
                // Leaving resets the pet to action 0 before returning to screen 4.
                currentPet.setAction(0, -1, true);
                changeScreen(4);
            } else if (KeyInput.isPressed(1)) {
                KeyInput.reset();
                // Up and down move a whole row of four and stop at the grid edge; left and right
                // step by one through 0..7, so right from 3 continues at 4 on the next row.
                if (selectedShopItem - 4 >= 0) {
                    selectedShopItem -= 4;
                }

            } else if (KeyInput.isPressed(2)) {
                KeyInput.reset();
                if (selectedShopItem + 4 <= 7) {
                    selectedShopItem += 4;
                }

            } else if (KeyInput.isPressed(4)) {
                KeyInput.reset();
                if (selectedShopItem - 1 >= 0) {
                    --selectedShopItem;
                }

            } else if (KeyInput.isPressed(8)) {
                KeyInput.reset();
                if (selectedShopItem + 1 <= 7) {
                    ++selectedShopItem;
                }

            }
        }
    }

    private void drawShop(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 3);
        // Cells 14 to 21 of layout 3 are the item slots; the finger slides towards two thirds
        // across and two thirds down the selected one.
        short[] rect = GameUi.getCellRect(3, 14 + selectedShopItem);
        rect[0] -= GameUi.scrollX;
        rect[1] -= GameUi.scrollY;
        drawSlidingImage(g, fingerImage, rect[0] + rect[2] / 3 * 2, rect[1] + rect[3] / 3 * 2);
        short[] rect2 = GameUi.getCellRect(3, 11);
        rect2[0] -= GameUi.scrollX;
        rect2[1] -= GameUi.scrollY;
        int index;
        if (!ageFlag) {
            index = currentPet.stats[5] - 1;
        } else {
            index = currentPet.stats[5] * 2 - 1;
        }

        // For the item on offer the pet plays action 17 and the item text with its cost is
        // printed; for any other item it plays action 0 beside a not-available text.
        if (index == selectedShopItem) {
            ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
            cursorAnim.setPosition(rect2[0] + rect2[2] / 2, rect2[1] + rect2[3]);
            if (cursorAnim.actionId != 17) {
                cursorAnim.startAction(17);
            }

            cursorAnim.paint(g);
            cursorAnim.advance();
            GameUi.setStyle(selectedShopItem);
            GameUi.drawStyledText(g, shopItemNames[selectedShopItem] + shopItemCosts[selectedShopItem] + "\u4e2a\u3002", 3, 23, 0, 16770686, -1, selectedShopItem);
        } else {
            ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
            cursorAnim.setPosition(rect2[0] + rect2[2] / 2, rect2[1] + rect2[3]);
            if (cursorAnim.actionId != 0) {
                cursorAnim.startAction(0);
            }

            cursorAnim.paint(g);
            cursorAnim.advance();
            GameUi.drawStyledText(g, "\u4e0d\u53ef\u7528!", 3, 23, Graphics.TOP | Graphics.HCENTER, 16770686, -1, 0);
        }

        // Notices are drawn last so they cover the shop.
        if (noCoinsFlag) {
            GraphicsUtil.drawSoftkeyBar(g, "\u6ca1\u6709\u8db3\u591f\u7684\u67e0\u6aac", null, "\u8fd4\u56de", 16764672, -1);
        }

        if (notAvailableFlag) {
            GraphicsUtil.drawSoftkeyBar(g, "\u5f53\u524d\u4e0d\u53ef\u7528", null, "\u8fd4\u56de", 16764672, -1);
        }
    }

    /**
     * Shows the escape picture a little above the centre with storyLines stacked below it, one
     * line every lineHeight+3 px; storyLines must be set before this screen is shown.
     */
    private void drawEscape(Graphics g) {
        fillScreen(g, 0);
        if (escapeImage != null) {
            g.drawImage(escapeImage, 120, 160 - escapeImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        for (int i = 0; i < storyLines.length; ++i) {
            TextRenderer.drawText(g, storyLines[i], 120, 160 + escapeImage.getHeight() / 2 + i * (FontHolder.lineHeight + 3), Graphics.TOP | Graphics.HCENTER, 2150800);
        }

        TextRenderer.drawText(g, "\u8fd4\u56de\u4e3b\u83dc\u5355", 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 2150800);
        // The fade is drawn over everything, including the fade started by the screen 24 enter
        // hook.
        FadeEffect.updateFade(g);
    }

    /**
     * Confirming records a history entry with the pet's name, level and TrialTimer.playLevel,
     * unloads the scene and sprite banks and returns to the main menu.
     */
    private void updateEscape() {
        if (KeyInput.isPressed(8192)) {
            String[] fields = new String[]{"\u5ba0\u7269\u59d3\u540d\u662f\uff1a" + petName,
                    "\u5ba0\u7269\u7b49\u7ea7\u662f\uff1a" + currentPet.stats[5],
                    "\u4e00\u5171\u5582\u517b\u4e86" + TrialTimer.playLevel + "\u5929"};
            SaveManager.replaceHistory(petName, fields);
            KeyInput.reset();
            unloadAssets(true);
            changeScreen(2);
        }
    }

    /**
     * Shared by help (9) and about (10): draws layout 19, a filled rounded panel built from three
     * overlapping shapes around cell 9, and the current HelpScreen page inside cell 3.
     */
    private void drawTextPage(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 19);
        g.setColor(138, 216, 252);
        short[] rect2 = GameUi.getCellRect(19, 9);
        rect2[0] -= GameUi.scrollX;
        rect2[1] -= GameUi.scrollY;
        g.fillRoundRect(rect2[0] - 4, rect2[1] - 9, rect2[2] + 24, rect2[3] + 10, 20, 24);
        g.fillRect(rect2[0] - 6, rect2[1] - 9, rect2[2] + 24, rect2[3] + 3);
        g.fillRect(rect2[0] + 3, rect2[1] - 9, rect2[2] + 24, rect2[3] + 11);
        short[] rect = GameUi.getCellRect(19, 3);
        rect[0] -= GameUi.scrollX;
        rect[1] -= GameUi.scrollY;
        HelpScreen.drawHelpPage(g, rect);
    }

    /**
     * Five numbered rows, numbers in cells 14 to 18 and text in cells 9 to 13: a stored record
     * shows its first three fields joined by commas, a missing one shows a placeholder.
     */
    private void drawHistory(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 18);
        short[] rect = GameUi.getCellRect(18, 9 + selectionIndex);
        rect[0] -= GameUi.scrollX;
        rect[1] -= GameUi.scrollY;
        drawSlidingImage(g, fingerImage, rect[0] + rect[2], rect[1] + rect[3] / 3);

        for (int i = 0; i < 5; ++i) {
            short[] rect2 = GameUi.getCellRect(18, 14 + i);
            rect2[0] -= GameUi.scrollX;
            rect2[1] -= GameUi.scrollY;
            g.setClip(0, 0, 240, 320);
            TextRenderer.drawText(g, (i + 1) + "", rect2[0] + 5, rect2[1] + 3, 0, 11238860);
            if (i < SaveManager.historyRecords.size()) {
                String[] data = (String[]) SaveManager.historyRecords.elementAt(i);
                GameUi.drawStyledText(g, data[0] + "," + data[1] + "," + data[2], 18, 9 + i, 0, 11238860, -1, i);
            } else {
                GameUi.drawStyledText(g, "\u5c1a\u672a\u88ab\u8bb0\u5f55\uff01", 18, 9 + i, 0, 11238860, -1, i);
            }
        }

        GameUi.setStyle(selectionIndex);
    }

    private void updateHistory() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(2);
        }

        if (KeyInput.isPressed(1)) {
            --selectionIndex;
        }

        if (KeyInput.isPressed(2)) {
            ++selectionIndex;
        }

        // Up and down wrap: 0 going up becomes 4, and 4 going down becomes 0 through the modulo.
        if (selectionIndex < 0) {
            selectionIndex += 5;
        }

        selectionIndex %= 5;
    }

    private void drawAchievementList(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 16);
        // The finger points at the selected row's place inside the five-row window that starts at
        // scrollOffset.
        short[] rect2 = GameUi.getCellRect(16, 4 + selectionIndex - scrollOffset);
        rect2[0] -= GameUi.scrollX;
        rect2[1] -= GameUi.scrollY;
        drawSlidingImage(g, fingerImage, rect2[0] + rect2[2], rect2[1] + rect2[3] / 3);
        // Up to five unlocked records are listed from scrollOffset on; each record holds its name
        // at [0] and a Calendar at [1].
        Object[][] data = AchievementLog.getUnlockedRecords();
        int count = Math.min(5, data.length);

        for (int i = 0; i < count; ++i) {
            Calendar datetime = (Calendar) data[i + scrollOffset][1];
            // Calendar.MONTH counts from 0, so 1 is added and the month padded to two digits
            // (MONTH 2 prints "03"); day, hour, minute and second are printed unpadded.
            String month = datetime.get(Calendar.MONTH) + 1 > 9 ? "" + (datetime.get(Calendar.MONTH) + 1) : "0" + (datetime.get(Calendar.MONTH) + 1);
            GameUi.drawStyledText(g, (String) data[i + scrollOffset][0] + "\u5b8c\u6210\u65e5\u671f\uff1a" + datetime.get(Calendar.YEAR) + "/" + month + "/" + datetime.get(Calendar.DAY_OF_MONTH) + "/" + datetime.get(Calendar.HOUR_OF_DAY) + ":" + datetime.get(Calendar.MINUTE) + ":" + datetime.get(Calendar.SECOND), 16, 4 + i, 0, 16764672, -1, i);
        }

        GameUi.setStyle(selectionIndex - scrollOffset);
    }

    private void updateAchievementList() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(previousScreen);
        } else if (KeyInput.isPressed(1)) {
            KeyInput.reset();
            // The window follows the cursor: moving above it scrolls up by one, and reaching the
            // sixth row (for example selection 5 with scrollOffset 0) scrolls down by one.
            // listLength, set by the enter hook, caps the cursor.
            if (selectionIndex > 0) {
                --selectionIndex;
                if (selectionIndex < scrollOffset) {
                    --scrollOffset;
                }
            }
        } else if (KeyInput.isPressed(2)) {
            KeyInput.reset();
            if (selectionIndex < listLength - 1) {
                ++selectionIndex;
                if (selectionIndex - scrollOffset == 5) {
                    ++scrollOffset;
                }
            }
        }
    }

    /**
     * Labels sit in every other cell of layout 19 (cells 4, 6 and 8), centred at the top; the
     * finger goes to the selected one.
     */
    private void drawMoreMenu(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 19);

        for (int i = 0; i < menuLabels.length; ++i) {
            short[] rect = GameUi.getCellRect(19, 3 + (i * 2 + 1));
            rect[0] -= GameUi.scrollX;
            rect[1] -= GameUi.scrollY;
            TextRenderer.drawText(g, menuLabels[i], rect[0] + rect[2] / 2, rect[1], Graphics.TOP | Graphics.HCENTER, 6119562);
            if (i == selectionIndex) {
                drawSlidingImage(g, fingerImage, rect[0] + rect[2] / 3 * 2, rect[1] + rect[3] / 3);
            }
        }
    }

    // draws the image at the cursor and moves the cursor halfway towards (x, y)
    public static final void drawSlidingImage(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, cursorX, cursorY, 0);
            // Each step covers half the remaining distance, or the whole rest once half rounds to
            // 0, so from 0 towards 100 the cursor visits 50, 75, 87, 93, 96, 98, 99, 100. The
            // image is drawn before moving, and cursorX and cursorY are shared by all screens, so
            // the finger glides from where the last screen left it.
            if (cursorX != x) {
                cursorX += (x - cursorX) / 2 == 0 ? x - cursorX : (x - cursorX) / 2;
            }

            if (cursorY != y) {
                cursorY += (y - cursorY) / 2 == 0 ? y - cursorY : (y - cursorY) / 2;
            }
        }
    }

    private void updateMoreMenu() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(2);
        } else if (KeyInput.isPressed(1)) {
            KeyInput.reset();
            --selectionIndex;
        } else if (KeyInput.isPressed(2)) {
            KeyInput.reset();
            ++selectionIndex;
        }

        // The cursor wraps over the three labels before the select key (mask 20480) is checked: 0
        // opens help (9), 1 about (10), 2 sound settings (13).
        if (selectionIndex < 0) {
            selectionIndex += menuLabels.length;
        }

        selectionIndex %= menuLabels.length;
        if (KeyInput.isPressed(20480)) {
            KeyInput.reset();
            switch (selectionIndex) {
                case 0:
                    changeScreen(9);
                    break;
                case 1:
                    changeScreen(10);
                    break;
                case 2:
                    changeScreen(13);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawPauseMenu(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        if (confirmQuit) {
            TextRenderer.drawText(g, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 120, 160, Graphics.BASELINE | Graphics.HCENTER, 6119562);
            drawSoftKeys(g, "\u786e\u5b9a", "\u8fd4\u56de", 6119562);
        } else {
            MathQuizScreen.drawItems(g, 14);
            // The highlight uses cell 5+(menuIndex-3), which is the same cell 2+menuIndex that the
            // finger points at.
            GameUi.drawSpriteAt(g, 14, 5 + (menuIndex - 3), null);
            short[] rect = GameUi.getCellRect(14, 2 + menuIndex);
            rect[0] -= GameUi.scrollX;
            rect[1] -= GameUi.scrollY;
            drawSlidingImage(g, fingerImage, rect[0] + rect[2], rect[1] + rect[3] / 2);
        }
    }

    private void updatePauseMenu() {
        // While the quit question is up, confirming saves the game, unloads the scene and goes to
        // the main menu; the key with mask 8192 only withdraws the question.
        if (confirmQuit) {
            if (KeyInput.isPressed(20480)) {
                KeyInput.reset();
                confirmQuit = false;
                SaveManager.saveGame();
                unloadAssets(true);
                changeScreen(2);
            } else if (KeyInput.isPressed(8192)) {
                KeyInput.reset();
                confirmQuit = false;
            }
        } else {
            // Option 0 resumes the game, 1 opens help, 2 raises the quit question, and the key
            // with mask 8192 also resumes; menuIndex values -4 and -3 set soundEnabled.
            this.moveMenuCursor(pauseMenuItems);
            if (KeyInput.isPressed(20480)) {
                KeyInput.reset();
                switch (menuIndex) {
                    case -4:
                        soundEnabled = false;
                        break;
                    case -3:
                        soundEnabled = true;
                        break;
                    case 0:
                        changeScreen(4);
                        break;
                    case 1:
                        changeScreen(9);
                        break;
                    case 2:
                        confirmQuit = true;
                        break;
                    default:
                        break;
                }
            } else if (KeyInput.isPressed(8192)) {
                KeyInput.reset();
                changeScreen(4);
            }
        }
    }

    private void drawPetStatus(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 0);
        short[] rect = GameUi.getCellRect(0, 12);
        rect[0] -= GameUi.scrollX;
        rect[1] -= GameUi.scrollY;
        TextRenderer.drawText(g, "\u59d3\u540d\uff1a" + petName, rect[0], rect[1], 0, 0);

        // Rows for stats 0 to 3 in cells 13 to 16, one heart per 20 points.
        for (int i = 0; i < 4; ++i) {
            rect = GameUi.getCellRect(0, 13 + i);
            rect[0] -= GameUi.scrollX;
            rect[1] -= GameUi.scrollY;
            drawHeartRow(g, rect[0] + 3, rect[1] + 1, currentPet.stats[i], 20, 7);
        }

        // drawHeartRow can leave a partial-heart clip, so the clip is reset before the progress
        // bar.
        g.setClip(0, 0, 240, 320);
        rect = GameUi.getCellRect(0, 18);
        rect[0] -= GameUi.scrollX;
        rect[1] -= GameUi.scrollY;
        // The bar shows the share of 27 reached by the three unlockedLevels counters: a sum of 9
        // on a 108 px image draws 36 px.
        int progressWidth = (MathQuizScreen.unlockedLevels[0] + MathQuizScreen.unlockedLevels[1] + MathQuizScreen.unlockedLevels[2]) * progressImage.getWidth() / 27;
        ImageTransformer.drawRotated(g, progressImage, 0, 0, progressWidth, progressImage.getHeight(), rect[0] + 3, rect[1] + 3, 0, 0);
    }

    // one heart per maxStat points; the last heart is clipped to the remainder
    private static void drawHeartRow(Graphics g, int x, int y, int stat, int maxStat, int spacing) {
        // Partial hearts round up: stat 45 with maxStat 20 gives 3 hearts, the third cut to 5/20
        // of its width; stat 0 draws none.
        int heartCount = stat % maxStat == 0 ? stat / maxStat : stat / maxStat + 1;
        int lastStat = stat % maxStat;

        for (int i = 0; i < heartCount; ++i) {
            if (i == heartCount - 1 && lastStat != 0) {
                // The clip starts at x, so its width covers the earlier hearts plus the visible
                // part of the last: with 16 px hearts and spacing 7 that is 46 + 4 = 50 px. This
                // clip stays set for the caller to reset.
                g.setClip(x, y, lastStat * heartImage.getWidth() / maxStat + i * (spacing + heartImage.getWidth()), heartImage.getHeight());
                g.drawImage(heartImage, x + i * (spacing + heartImage.getWidth()), y, 0);
            } else {
                g.setClip(0, 0, 240, 320);
                g.drawImage(heartImage, x + i * (spacing + heartImage.getWidth()), y, 0);
            }
        }
    }

    private void updatePetStatus() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(previousScreen);
        }
    }

    /**
     * Counts FadeEffect.targetId down once per frame and draws the fade while it is positive; at 0
     * it sets gameMode 2 and moves to the scene loading screen 17, which loads the scene in
     * sceneIndex.
     */
    private void drawFadeOut(Graphics g) {
        --FadeEffect.targetId;
        if (FadeEffect.targetId > 0) {
            FadeEffect.drawFrame(g);
        } else if (FadeEffect.targetId == 0) {
            gameMode = 2;
            changeScreen(17);
        }
    }

    private void drawSceneLoading(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        Image currentImage;
        // Scene 1 shows the out picture and any other scene the in picture, right-aligned above
        // the loading row.
        if (sceneIndex == 1) {
            currentImage = outImage;
        } else {
            currentImage = inImage;
        }

        if (currentImage != null) {
            g.drawImage(currentImage, 240, 320 - loadBottomImage.getHeight() - 15, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // One image per ten percent of loadProgress, so 100 gives ten images.
        drawImageRow(g, loadBottomImage, loadProgress / 10, 15, 3);
    }

    private void updateSceneLoading() {
        // Uses the same progress logic as screen 3; the loader thread was started by
        // enterSceneLoading.
        advanceLoading();
    }

    /**
     * Layers in order: home image, top bar, depth-sorted sprites, the flying item, the animation
     * over the item bar, then either the night shade or the photo frame.
     */
    private void drawGame(Graphics g) {
        drawAt(g, 0, 0);
        drawCoinBar(g);
        drawSprites(g);
        if (itemFlying) {
            ResourceLoader.setActiveGroups(GameUi.resourceRefs);
            // Without a selected item nothing after this point is drawn this frame.
            if (selectedItem == -1) {
                return;
            }

            if (GameUi.cursorPlayer.actionId != cursorKeys[selectedItem]) {
                GameUi.cursorPlayer.startAction(cursorKeys[selectedItem]);
            }

            // Indoors (scene 0) the meeting point is at y 200, outdoors at 225, the same values
            // startFlyIn uses for the pet.
            int targetY = sceneIndex == 0 ? 200 : 225;
            // The fly-in ends only when both the icon and the pet have arrived at the same spot;
            // each call moves both by one step.
            if (steerItem(120, targetY) && currentPet.isAt(120, targetY)) {
                itemFlying = false;
            }

            GameUi.cursorPlayer.setPosition(cursorPosX, cursorPosY);
            GameUi.cursorPlayer.advance();
            GameUi.cursorPlayer.paint(g);
        }

        // The animation over cell 2 of layout 1: when action 46 starts, scrollPosition is set to
        // the cell height and drops 2 px per frame to 0, so a 40 px cell slides in over 20 frames.
        if (uiVisible && !resumedGame) {
            short[] rect = GameUi.getCellRect(1, 2);
            rect[0] -= GameUi.scrollX;
            rect[1] -= GameUi.scrollY;
            ResourceLoader.setActiveGroups(GameUi.resourceRefs);
            if (GameUi.cursorPlayer.actionId != 46) {
                GameUi.cursorPlayer.startAction(46);
                scrollPosition = rect[3];
            }

            scrollPosition -= 2;
            if (scrollPosition <= 0) {
                scrollPosition = 0;
            }

            GameUi.cursorPlayer.setPosition(rect[0] + 10, rect[1] - 3 - rect[3] / 2 + scrollPosition);
            GameUi.cursorPlayer.advance();
            GameUi.cursorPlayer.paint(g);
            // With shakeStep 0 the finger aims a third of the way down the cell; each unit of
            // shakeStep lifts that target by about four thirds of the cell height.
            drawSlidingImage(g, fingerImage, rect[0] + rect[2] / 2, rect[1] + rect[3] / 3 - shakeStep * rect[3] / 3 * 4);
        }

        // At night outdoors the screen is shaded, pauseFlag stops paint from advancing play time,
        // the pet's effect flag is set and the message text is wrapped into storyLines.
        if (nightTime && sceneIndex == 1) {
            pauseFlag = true;
            GraphicsUtil.fillRectPolygon(g, 0, 0, 240, 320, -1609557729);
            currentPet.showingEffect = true;
            setStoryLines("\u5916\u9762\u73b0\u5728\u662f\u665a\u4e0a\u8bf7\u56de\u5230\u5ba4\u5185\u73a9\u800d\uff01");
        } else if (photoFrameOpen) {
            // The frame image is drawn 12 px above the crop origin paint uses and without
            // clampPosition.
            currentPet.getBox(1, PetActor.bounds);
            int petHeight = PetActor.bounds[3] - PetActor.bounds[1];
            g.drawImage(photoImage, currentPet.posX - 50, currentPet.posY - petHeight - 50 - 12, 0);
        }
    }

    /**
     * Clamps a crop origin to 1..139 horizontally and 1..219 vertically, so a 100x100 crop ends by
     * 239 and 319 inside the 240x320 buffer. Example: (-20, 150) keeps y, clamps x and returns (1,
     * 150).
     */
    private int[] clampPosition(int x, int y) {
        int[] position = new int[2];
        // When both coordinates are out of range nothing is copied here, but the clamps below then
        // set both entries.
        if (x >= 1 && x <= 139 || y >= 1 && y <= 219) {
            position[0] = x;
            position[1] = y;
        }

        if (x < 1) {
            position[0] = 1;
        }

        if (x > 139) {
            position[0] = 139;
        }

        if (y < 1) {
            position[1] = 1;
        }

        if (y > 219) {
            position[1] = 219;
        }

        return position;
    }

    // moves the flying item one step along a curved path; true once it is within 8 pixels of the target
    public static final boolean steerItem(int targetX, int targetY) {
        // The icon aims 20 px above the pet's meeting point.
        int aimY = targetY - 20;
        // distance is 0 when the cursor sits exactly on the aim point, which is inside the arrival
        // box: it has arrived.
        int distance = GraphicsUtil.integerSqrt((targetX - cursorPosX) * (targetX - cursorPosX) + (aimY - cursorPosY) * (aimY - cursorPosY));
        if (distance == 0) {
            return true;
        }
        // move is an 8 px step pointing straight at the aim point.
        int moveX = 8 * (targetX - cursorPosX) / distance;
        int moveY = 8 * (aimY - cursorPosY) / distance;
        // side is move turned a quarter turn; the cross product works out to -(moveX*moveX +
        // moveY*moveY), never positive, so the flip happens exactly when mirrorFlag is false and
        // move is non-zero. Unmirrored, side becomes (moveY, -moveX); mirrored it stays (-moveY,
        // moveX).
        int sideX = -moveY;
        int sideY = moveX;
        int cross = sideX * moveY - moveX * sideY;
        if (cross > 0 && mirrorFlag || cross < 0 && !mirrorFlag) {
            sideX = -sideX;
            sideY = -sideY;
        }

        // Adding side bends each step 45 degrees off the direct line: from (0, 60) towards the aim
        // point (120, 180) move is (5, 5), so the step is (10, 0) unmirrored or (0, 10) mirrored.
        int stepX = moveX + sideX;
        int stepY = moveY + sideY;
        // The arrival box is 16x16 around the aim point; it is tested with the position before
        // this step, and on arrival the icon is not moved.
        short[] tile = new short[]{(short) (targetX - 8), (short) (aimY - 8), (short) (targetX + 8), (short) (aimY + 8)};
        if (GraphicsUtil.pointInRect(cursorPosX, cursorPosY, tile)) {
            return true;
        }
        cursorPosX += stepX;
        cursorPosY += stepY;
        return false;
    }

    // sorts the active sprites by depth into drawNext, then draws them in that order
    private void drawSprites(Graphics g) {
        // Insertion sort by frameSet, ascending, so lower values are drawn first and end up
        // underneath. A sprite goes before the first one whose frameSet is not lower, so among
        // equal values the later-visited one is drawn first. Example: active order A(3), B(1)
        // draws B, then A.
        int sortedHead = -1;

        for (int index = activeHead; index >= 0; index = nextLink[index]) {
            int depth = sprites[index].frameSet;
            int current = sortedHead;
            int previous = -1;

            while (current >= 0 && sprites[current].frameSet < depth) {
                previous = current;
                current = drawNext[current];
            }

            if (previous < 0) {
                sortedHead = index;
            } else {
                drawNext[previous] = index;
            }

            drawNext[index] = current;
        }

        // drawCursor is then reused as the drawing iterator.
        drawCursor = sortedHead;
        while (drawCursor >= 0) {
            sprites[drawCursor].draw(g);
            drawCursor = drawNext[drawCursor];
        }
    }

    /**
     * Top bar: score digits, a heart row for the total of stats 0 to 3 at 80 points per heart (200
     * gives three hearts, the last drawn half), the level stats[5], the remaining time with the
     * day or night icon, and the item bar image at the bottom.
     */
    public static final void drawCoinBar(Graphics g) {
        g.drawImage(headImage, 0, 0, 0);
        GraphicsUtil.drawNumberString(g, loadNumImage, PetActor.score + "", 155, 2, 0, 11);
        drawHeartRow(g, 142, 20, currentPet.stats[0] + currentPet.stats[1] + currentPet.stats[2] + currentPet.stats[3], 80, 4);
        g.setClip(0, 0, 240, 320);
        GraphicsUtil.drawNumberString(g, levelNumImage, currentPet.stats[5] + "", 65, 21, 0, 10);
        // getRemainingTime is expected to return two values; each is padded to two digits, so 7
        // prints "07" and 0 prints "00".
        int[] time = TrialTimer.getRemainingTime();
        String[] timeStr = new String[2];

        for (int i = 0; i < time.length; ++i) {
            if (time[i] == 0) {
                timeStr[i] = "00";
            } else if (time[i] <= 9) {
                timeStr[i] = "0" + time[i];
            } else {
                timeStr[i] = time[i] + "";
            }
        }

        g.setColor(242, 227, 38);
        if (nightTime) {
            g.drawImage(nightImage, 55, 0, 0);
            GraphicsUtil.drawNumberString(g, loadNumImage, timeStr[0] + ":" + timeStr[1], 55 + nightImage.getWidth(), 5, 0, 11);
        } else {
            g.drawImage(dayImage, 55, 0, 0);
            GraphicsUtil.drawNumberString(g, loadNumImage, timeStr[0] + ":" + timeStr[1], 55 + dayImage.getWidth(), 5, 0, 11);
        }

        if (uiImage != null) {
            g.drawImage(uiImage, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // When uiVisible is false the finger points at item selectionIndex of the bar, 33 px apart
        // from x 55, so item 2 is at x 121.
        if (!uiVisible) {
            drawSlidingImage(g, fingerImage, 55 + 33 * selectionIndex, 300);
        }
    }

    private void updateGame() {
        // The first press of mask 16 only opens the photo frame and skips this frame's actor
        // update.
        if (KeyInput.isPressed(16) && !photoFrameOpen && !photoLocked) {
            KeyInput.reset();
            photoFrameOpen = true;
            return;
        }

        // Actors keep updating while the frame is open, but the other keys are ignored until the
        // second press of mask 16 starts the capture that paint carries out.
        updateActors();
        if (photoFrameOpen) {
            if (KeyInput.isPressed(16) && !photoLocked) {
                photoLocked = true;
                KeyInput.reset();
                transitionTimer = 8;
                photoFrameOpen = false;
                photoTaken = true;
            }
            return;
        }

        if (KeyInput.isPressed(4096)) {
            KeyInput.reset();
            changeScreen(19);
        } else if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(7);
        } else if (KeyInput.isPressed(4)) {
            --selectionIndex;
            KeyInput.reset();
        } else if (KeyInput.isPressed(8)) {
            KeyInput.reset();
            ++selectionIndex;
        }

        // While the pet is busy only item 3 can be used (the photo frame outdoors, the fly-in of
        // item 4 indoors), and the wrap below is skipped as well.
        if (PetActor.busy && selectionIndex != 3) {
            return;
        }

        if (selectionIndex < 0) {
            selectionIndex += 5;
        }

        selectionIndex %= 5;
        // The use key (mask 16384) acts on the selected item; sceneIndex 0 counts as indoors.
        if (KeyInput.isPressed(16384)) {
            KeyInput.reset();
            useItem(selectionIndex, sceneIndex == 0);
        }
    }

    /**
     * Reports whether any item flag in keyHeld is set, meaning a fly-in started by startFlyIn has
     * not been cleared yet.
     */
    public static final boolean anyKeyHeld() {
        boolean keyPressed = false;

        for (int i = 0; i < keyHeld.length; ++i) {
            if (keyHeld[i]) {
                keyPressed = true;
                break;
            }
        }

        if (keyPressed) {
            return true;
        }
        return false;
    }

    /**
     * Only one item round at a time: a held item flag blocks new ones. handleMainMenuSelect clears
     * these flags when a game is started or continued.
     */
    private void useItem(int index, boolean indoor) {
        if (anyKeyHeld()) {
            return;
        }

        if (indoor) {
            this.handleIndoorAction(index);
            return;
        }
        this.handleOutdoorAction(index);
    }

    /**
     * Outdoor item bar: 0 sets uiVisible (not in a resumed game), 1 flies in item 4 with pet
     * behaviour 4, 2 opens the quiz screen 15, 3 opens the photo frame, and 4 goes back indoors.
     */
    private void handleOutdoorAction(int index) {
        switch (index) {
            case 0:
                if (resumedGame) {
                    uiVisible = false;
                    return;
                }
                uiVisible = true;
                shakeStep = 0;
                return;
            case 1:
                startFlyIn(4, (byte) 4);
                return;
            case 2:
                changeScreen(15);
                return;
            case 3:
                photoFrameOpen = true;
                return;
            case 4:
                // Going indoors sets scene 0 and saves (except in a resumed game) before the fade
                // screen 18, whose end reloads scene 0 with gameMode 2.
                sceneIndex = 0;
                selectionIndex = 0;
                if (!resumedGame) {
                    SaveManager.saveGame();
                }
                changeScreen(18);
                break;
            default:
                break;
        }
    }

    /**
     * Indoor item bar: 0 flies in item 0 (behaviour 12), 1 flies in item 1 (behaviour 8) only for
     * a sick pet and otherwise sets pet action 9, 2 opens the quiz, 3 and 4 fly in items 4 and 2.
     */
    private void handleIndoorAction(int index) {
        switch (index) {
            case 0:
                startFlyIn(0, (byte) 12);
                return;
            case 1:
                if (currentPet.isSick()) {
                    startFlyIn(1, (byte) 8);
                    return;
                }
                currentPet.setAction(9, -1, true);
                return;
            case 2:
                changeScreen(15);
                return;
            case 3:
                startFlyIn(4, (byte) 4);
                return;
            case 4:
                startFlyIn(2, (byte) 10);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a fly-in: marks the item as held, records it for drawGame, puts the pet in transition
     * with the given default behaviour and launches the icon from a random x just below the top
     * bar.
     */
    public static final void startFlyIn(int item, byte behavior) {
        int targetY = sceneIndex == 0 ? 200 : 225;
        keyHeld[item] = true;
        selectedItem = item;
        itemFlying = true;
        currentPet.inTransition = true;
        PetActor.defaultAction = behavior;
        cursorPosX = GraphicsUtil.randomInRange(0, 240);
        // Items that start on the right half curve the other way.
        mirrorFlag = cursorPosX >= 120;

        cursorPosY = headImage.getHeight();
        // A pet away from the meeting point walks there with action 1; one already there plays
        // action 0. drawGame ends the fly-in only when both have arrived.
        if (!currentPet.isAt(120, targetY)) {
            currentPet.setAction(1, -1, false);
            return;
        }
        currentPet.setAction(0, -1, false);
    }

    /**
     * A null or empty text leaves storyLines null; any other text is wrapped to storyWidths[0],
     * 100 px.
     */
    public static final void setStoryLines(String text) {
        storyLines = null;
        if (text != null && !text.equals("")) {
            storyLines = GraphicsUtil.wrapText(text, FontHolder.font, storyWidths[0]);
        }
    }

    private void drawAgeSelect(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 5);
        GameUi.drawSpriteAt(g, 5, 4 + selectionIndex, null);
        short[] rect = GameUi.getCellRect(5, 4 + selectionIndex);
        rect[0] -= GameUi.scrollX;
        rect[1] -= GameUi.scrollY;
        drawSlidingImage(g, fingerImage, rect[0] + rect[2] / 5 * 4, rect[1] + rect[3] / 3 * 2);
        // After a choice the pet animation plays beside the chosen cell; once it reports flag 4
        // the name form screen 16 follows.
        if (animPlaying) {
            ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
            petAnimation.setPosition(rect[0] + rect[2] / 3, rect[1]);
            petAnimation.advance();
            petAnimation.paint(g);
            if (petAnimation.hasFlag(4)) {
                animPlaying = false;
                changeScreen(16);
            }
        }
    }

    // tiles the scrolling background diagonally
    public static final void drawBackdrop(Graphics g) {
        if (backgroundImage != null) {
            int sw = backgroundImage.getWidth();
            int sh = backgroundImage.getHeight();

            for (int col = 0; col < bgTilesX; ++col) {
                for (int row = 0; row < bgTilesY; ++row) {
                    g.drawImage(backgroundImage, backdropX + col * sw, backdropY + row * sh, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Moves 4 px left and up per frame; when the tiled area's right edge reaches 240 it
            // jumps right by one tile. With 60 px tiles and five columns x runs 0, -4, ..., -60,
            // where -60 + 300 = 240 sets it back to 0; the vertical axis works the same way.
            backdropX -= 4;
            if (backdropX + bgTilesX * sw <= 240) {
                backdropX += sw;
            }

            backdropY -= 4;
            if (backdropY + bgTilesY * sh <= 320) {
                backdropY += sh;
            }
        }
    }

    private void updateAgeSelect() {
        if (KeyInput.isPressed(20480)) {
            KeyInput.reset();
            // Two choices: selection 1 sets ageFlag, which changes the shop item index and the
            // bank chosen by getPetLevelIndex; the animation then plays before the name form.
            ageFlag = selectionIndex == 1;
            animPlaying = true;
        } else if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(2);
        } else if (KeyInput.isPressed(4)) {
            KeyInput.reset();
            --selectionIndex;
        } else if (KeyInput.isPressed(8)) {
            KeyInput.reset();
            ++selectionIndex;
        }

        if (selectionIndex < 0) {
            selectionIndex += 2;
        }

        selectionIndex %= 2;
    }

    private void drawSoundSettings(Graphics g) {
        fillScreen(g, 0);
        drawBackdrop(g);
        MathQuizScreen.drawItems(g, 19);
        short[] cell = GameUi.getCellRect(19, 5);
        cell[0] -= GameUi.scrollX;
        cell[1] -= GameUi.scrollY;
        ResourceLoader.setActiveGroups(GameUi.resourceRefs);

        // Both icons share GameUi.cursorPlayer, so its action switches twice per frame: action 69
        // at one third of cell 5's width, then 72 (sound on) or 75 (off) at two thirds; a 90 px
        // cell puts them 30 and 60 px in.
        for (int i = 0; i < 2; ++i) {
            int frame;
            if (i == 0) {
                frame = 69;
            } else if (soundEnabled) {
                frame = 72;
            } else {
                frame = 75;
            }

            if (GameUi.cursorPlayer.actionId != frame) {
                GameUi.cursorPlayer.startAction(frame);
            }

            GameUi.cursorPlayer.setPosition(cell[0] + (i + 1) * cell[2] / 3, cell[1]);
            GameUi.cursorPlayer.advance();
            GameUi.cursorPlayer.paint(g);
        }
    }

    private void updateSoundSettings() {
        if (KeyInput.isPressed(20480)) {
            KeyInput.reset();
            // Turning sound off stops playback; turning it on starts track 0.
            soundEnabled = !soundEnabled;
            if (!soundEnabled) {
                SoundPlayer.stop();
            } else {
                SoundPlayer.play(0);
            }
        } else if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(previousScreen);
        }
    }

    private void drawExitConfirm(Graphics g) {
        fillScreen(g, 0);
        TextRenderer.drawText(g, "\u662f\u5426\u9000\u51fa\uff1f", 120, 160, Graphics.BASELINE | Graphics.HCENTER, 16752384);
        g.drawString("\u662f", 0, 300, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("\u5426", 240, 300, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void updateExitConfirm() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(previousScreen);
        } else if (KeyInput.isPressed(20480)) {
            KeyInput.reset();
            // Clearing running ends the loop in run, which saves and exits the MIDlet.
            running = false;
        }
    }

    /**
     * Shows the percentage digits to the left of the centred label image, and the loading row
     * along the bottom.
     */
    public final void drawLoading(Graphics g) {
        fillScreen(g, 0);
        g.drawImage(loadTopImage, 120, 160 - loadTopImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(loadCodeImage, 120, 170, Graphics.TOP | Graphics.HCENTER);
        // The digits end two spaces' width before the label's left edge.
        int offset = loadCodeImage.getWidth() / 2 + FontHolder.font.stringWidth(loadProgress + "  ");
        GraphicsUtil.drawNumberString(g, loadNumImage, loadProgress + "", 120 - offset, 171, 0, 11);
        drawImageRow(g, loadBottomImage, loadProgress / 10, 15, 3);
    }

    // draws count copies of the image in a zig-zag row along the bottom
    private void drawImageRow(Graphics g, Image img, int count, int startX, int spacing) {
        int w = img.getWidth();

        // Even copies sit one image height higher than odd ones, with bottoms at 310 - height and
        // 310; copy i starts at startX + i*(width + spacing).
        for (int i = 0; i < count; ++i) {
            if (i % 2 == 0) {
                g.drawImage(img, startX + i * (spacing + w), 310 - img.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawImage(img, startX + i * (spacing + w), 310, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Called once per frame by screens 3 and 17. The shown value climbs by one per frame but waits
     * at loadTarget, so it cannot pass the loader thread: while the thread is at step 59 loading
     * animations, the bar stays at 59. Both reaching 100 finishes loading.
     */
    public final void advanceLoading() {
        ++loadProgress;
        loadProgress = Math.min(loadTarget, loadProgress);
        if (loadTarget >= 100 && loadProgress >= 100) {
            advanceGameMode();
        }
    }

    /**
     * Two timed pages. Page one counts storyTimer down from 150: a type 2 fade starts with 50
     * frames left and a type 1 fade at 0, where the text is cleared so page two wraps its own.
     * Page two counts storyTimer2 the same way and leads to age select (14) when it runs out.
     */
    private void drawStory(Graphics g) {
        fillScreen(g, 0);
        if (--storyTimer >= 0) {
            if (storyTimer == 50) {
                FadeEffect.start((byte) 2, (byte) 5);
            }

            int textY;
            // Without a picture the text starts at y 20, otherwise just below the picture.
            if (storyImage1 == null) {
                textY = 20;
            } else {
                g.drawImage(storyImage1, 120, 0, Graphics.TOP | Graphics.HCENTER);
                textY = storyImage1.getHeight();
            }

            if (storyLines == null) {
                storyLines = GraphicsUtil.wrapText("\u5c0f\u7f8e\u8ff7\u5931\u5728\u540e\u5c71\u7684\u6811\u6797\u91cc\uff0c\u65e0\u610f\u95f4\u770b\u89c1\u51f6\u72e0\u7684\u6076\u72fc\u60f3\u8981\u593a\u8d70\u718a\u5b9d\u5b9d\uff0c\u718a\u5b9d\u5b9d\u7684\u7236\u6bcd\u62fc\u6b7b\u4fdd\u62a4\u5b69\u5b50\uff0c\u7ec8\u4e8e\u4ee5\u727a\u7272\u81ea\u5df1\u7684\u4ee3\u4ef7\u51fb\u8d25\u4e86\u6076\u72fc\u3002",
                        FontHolder.font, 220);
            }

            for (int i = 0; i < storyLines.length; ++i) {
                TextRenderer.drawText(g, storyLines[i], 120, textY + 10 + i * FontHolder.lineHeight, Graphics.TOP | Graphics.HCENTER, 10667838);
            }

            if (storyTimer == 0) {
                FadeEffect.start((byte) 1, (byte) 5);
                storyLines = null;
            }
        } else {
            --storyTimer2;
            if (storyLines == null) {
                storyLines = GraphicsUtil.wrapText("\u5c0f\u7f8e\u597d\u5947\u7684\u5f97\u5230\u4e86\u8fd8\u5728\u719f\u7761\u4e2d\u7684\u718a\u5b9d\u5b9d\uff0c\u60f3\u5230\u5b83\u52c7\u6562\u7684\u7236\u6bcd\uff0c\u51b3\u5b9a\u5e26\u56de\u5bb6\u5582\u517b\u957f\u5927\u3002",
                        FontHolder.font, 220);
            }

            if (storyTimer2 >= 0) {
                if (storyTimer2 == 50) {
                    FadeEffect.start((byte) 2, (byte) 5);
                }

                int textY;
                if (storyImage2 == null) {
                    textY = 20;
                } else {
                    g.drawImage(storyImage2, 120, 0, Graphics.TOP | Graphics.HCENTER);
                    textY = storyImage1.getHeight();
                }

                if (storyLines == null) {
                    storyLines = GraphicsUtil.wrapText("\u5c0f\u7f8e\u597d\u5947\u7684\u5f97\u5230\u4e86\u8fd8\u5728\u719f\u7761\u4e2d\u7684\u718a\u5b9d\u5b9d\uff0c\u60f3\u5230\u5b83\u52c7\u6562\u7684\u7236\u6bcd\uff0c\u51b3\u5b9a\u5e26\u56de\u5bb6\u5582\u517b\u957f\u5927\u3002",
                            FontHolder.font, 220);
                }

                for (int i = 0; i < storyLines.length; ++i) {
                    TextRenderer.drawText(g, storyLines[i], 120, textY + 10 + i * FontHolder.lineHeight, Graphics.TOP | Graphics.HCENTER, 10667838);
                }
            } else {
                storyLines = null;
                changeScreen(14);
            }
        }

        FadeEffect.updateFade(g);
        // The skip image stays until page two has run out.
        if (storyTimer2 >= 0) {
            g.drawImage(skipImage, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void updateStory() {
        if (KeyInput.isPressed(16)) {
            KeyInput.reset();
            // The first press during page one (storyTimer2 still 150) cuts page one to its last
            // frame; any later press skips straight to age select.
            if (storyTimer > 1 && storyTimer2 == 150) {
                storyTimer = 1;
            } else {
                changeScreen(14);
            }
        }
    }

    /**
     * Remembers the scene being left so loading step 1 can release its sprite banks, then opens
     * the loading screen 3.
     */
    public static final void enterScene(int scene) {
        previousScene = sceneIndex;
        sceneIndex = scene;
        changeScreen(3);
    }

    public static final void drawSoftKeys(Graphics g, String left, String right, int color) {
        if (left != null) {
            TextRenderer.drawText(g, left, 5, 315, Graphics.BOTTOM | Graphics.LEFT, color);
        }

        if (right != null) {
            TextRenderer.drawText(g, right, 235, 315, Graphics.BOTTOM | Graphics.RIGHT, color);
        }
    }

    /**
     * Left and right page through HelpScreen, stopping at the first and last page, as in
     * updateHelp.
     */
    private void updateAbout() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(previousScreen);
        } else if (KeyInput.isPressed(8)) {
            if (HelpScreen.pageIndex < HelpScreen.pageCount - 1) {
                ++HelpScreen.pageIndex;
            }
        } else if (KeyInput.isPressed(4) && HelpScreen.pageIndex > 0) {
            --HelpScreen.pageIndex;
        }
    }

    private void updateHelp() {
        if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            changeScreen(previousScreen);
        } else if (KeyInput.isPressed(4)) {
            if (HelpScreen.pageIndex > 0) {
                --HelpScreen.pageIndex;
            }
        } else if (KeyInput.isPressed(8) && HelpScreen.pageIndex < HelpScreen.pageCount - 1) {
            ++HelpScreen.pageIndex;
        }
    }

    /**
     * With archiveMenu loaded, its animation is painted and advanced, and dialogs or the selection
     * arrows appear only once it reaches action 3. Without it, a static background and a strip of
     * arrowImage chosen by menuIndex (rows 17 px apart) are drawn.
     */
    private void drawMainMenu(Graphics g) {
        fillScreen(g, 0);
        if (archiveMenu != null) {
            archiveMenu.paint(g);
            archiveMenu.advance();
            if (archiveMenu.actionId == 3) {
                if (confirmDelete) {
                    this.drawDialogBox(g, "\u786e\u5b9a\u91cd\u65b0\u5f00\u59cb\u5386\u7a0b\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", 16777215, 265, 45);
                } else if (noSaveFlag) {
                    this.drawDialogBox(g, "\u6ca1\u6709\u5386\u7a0b\u53ef\u7ee7\u7eed\uff01", null, "\u8fd4\u56de", 16777215, 265, 45);
                } else {
                    this.drawSelectArrow(g);
                }
            }
        } else {
            g.drawImage(saveListBg, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            g.drawRegion(arrowImage, 0, menuIndex * 17, arrowImage.getWidth(), 15, 0, 120, 185, Graphics.VCENTER | Graphics.HCENTER);
            if (confirmDelete) {
                GraphicsUtil.drawSoftkeyBar(g, "\u786e\u5b9a\u5220\u9664\u5b58\u6863\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", 10667838, -1);
            }

            if (noSaveFlag) {
                GraphicsUtil.drawSoftkeyBar(g, "\u6ca1\u6709\u5386\u7a0b\u53ef\u7ee7\u7eed\uff01", null, "\u8fd4\u56de", 10667838, -1);
            }
        }
    }

    /**
     * Filled strip of the given height at y, with the message at its top and the optional key
     * labels on its bottom corners.
     */
    private void drawDialogBox(Graphics g, String message, String leftLabel, String rightLabel, int color, int y, int height) {
        g.setClip(0, 0, 240, 320);
        GraphicsUtil.fillRectPolygon(g, 0, y, 240, height, -2146425040);
        TextRenderer.drawText(g, message, 120, y, Graphics.TOP | Graphics.HCENTER, color);
        if (leftLabel != null) {
            TextRenderer.drawText(g, leftLabel, 5, y + height, Graphics.BOTTOM | Graphics.LEFT, color);
        }

        if (rightLabel != null) {
            TextRenderer.drawText(g, rightLabel, 235, y + height, Graphics.BOTTOM | Graphics.RIGHT, color);
        }
    }

    /**
     * Two arrows point at row menuIndex, rows 35 px apart from y 18: one at x 175 and one rotated
     * by transform 3 (Sprite.TRANS_ROT180) at x 40. arrowTick % 4 moves both 0 to 3 px towards
     * each other and then back.
     */
    private void drawSelectArrow(Graphics g) {
        if (arrowImage != null) {
            ++arrowTick;
            g.drawImage(arrowImage, 175 - arrowTick % 4, 18 + menuIndex * 35, 0);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 3, 40 + arrowTick % 4, 18 + menuIndex * 35, 0);
            // The counter is wrapped long before int overflow.
            if (arrowTick > 9999999) {
                arrowTick = 0;
            }
        }
    }

    /**
     * The archive animation runs through actions 0 to 3: 0 moves on to 1 when flag 4 is set, 1
     * moves to 2 when flag 4 is set and a key is pressed, 2 moves to 3 on flag 4; menu input is
     * handled only in action 3.
     */
    private void updateMainMenu() {
        if (archiveMenu != null) {
            if (archiveMenu.actionId == 0) {
                if (archiveMenu.hasFlag(4)) {
                    archiveMenu.startAction(1);
                    archiveMenu.clearFlag(4);
                }

                return;
            }

            if (archiveMenu.actionId == 1) {
                if (archiveMenu.hasFlag(4) && KeyInput.hasPressedKey()) {
                    archiveMenu.startAction(2);
                    archiveMenu.clearFlag(4);
                }

                return;
            }

            if (archiveMenu.actionId != 2) {
                // Confirming wipes every save record, the achievements, the progress and the trial
                // timer, then starts the story screen 12 for a new pet.
                if (confirmDelete) {
                    if (KeyInput.isPressed(20480)) {
                        KeyInput.reset();
                        SaveManager.deleteAllRecords();
                        AchievementLog.reset();
                        resetAll();
                        confirmDelete = false;
                        TrialTimer.reset();
                        changeScreen(12);
                    } else if (KeyInput.isPressed(8192)) {
                        KeyInput.reset();
                        confirmDelete = false;
                    }

                    return;
                }

                if (noSaveFlag) {
                    if (KeyInput.isPressed(8192)) {
                        KeyInput.reset();
                        noSaveFlag = false;
                    }

                    return;
                }

                this.moveMenuCursor(mainMenuItems);
                this.handleMainMenuSelect(menuIndex);
                return;
            }

            if (archiveMenu.hasFlag(4)) {
                archiveMenu.startAction(3);
                archiveMenu.clearFlag(4);
            }
        } else {
            // The same dialog handling when archiveMenu is absent.
            if (confirmDelete) {
                if (KeyInput.isPressed(20480)) {
                    KeyInput.reset();
                    SaveManager.deleteAllRecords();
                    AchievementLog.reset();
                    confirmDelete = false;
                    TrialTimer.reset();
                    changeScreen(12);
                } else if (KeyInput.isPressed(8192)) {
                    KeyInput.reset();
                    confirmDelete = false;
                }

                return;
            }

            if (noSaveFlag) {
                if (KeyInput.isPressed(8192)) {
                    KeyInput.reset();
                    noSaveFlag = false;
                }

                return;
            }

            this.moveMenuCursor(mainMenuItems);
            this.handleMainMenuSelect(menuIndex);
        }
    }

    /**
     * Options by index: 0 new game, 1 continue a save, 2 achievement list (20), 3 album (21), 4
     * history (22), 5 more menu (23), 6 exit question (8).
     */
    private void handleMainMenuSelect(int option) {
        // No option reacts until HelpScreen.canRun() allows it.
        if (!HelpScreen.canRun()) {
            return;
        }

        if (KeyInput.isPressed(20480)) {
            KeyInput.reset();
            switch (option) {
                case 0:
                    PetActor.busy = false;

                    for (int i = 0; i < keyHeld.length; ++i) {
                        keyHeld[i] = false;
                    }

                    // When a save can be loaded the player is asked before it is overwritten;
                    // otherwise the story starts at once.
                    if (SaveManager.loadGameAndCheck()) {
                        confirmDelete = true;
                    } else {
                        changeScreen(12);
                    }
                    break;
                case 1:
                    // Continuing needs a loadable save; it clears the busy and item flags left
                    // from earlier play and loads with gameMode 1.
                    if (!SaveManager.loadGameAndCheck()) {
                        noSaveFlag = true;
                        return;
                    }

                    PetActor.busy = false;

                    for (int i = 0; i < keyHeld.length; ++i) {
                        keyHeld[i] = false;
                    }

                    gameMode = 1;
                    changeScreen(3);
                    break;
                case 2:
                    changeScreen(20);
                    break;
                case 3:
                    changeScreen(21);
                    break;
                case 4:
                    changeScreen(22);
                    break;
                case 5:
                    changeScreen(23);
                    break;
                case 6:
                    changeScreen(8);
                    break;
                default:
                    break;
            }
        }
    }

    // skips empty entries and wraps around at both ends
    private void moveMenuCursor(String[] items) {
        // Before the step, a null entry under the cursor is passed over in the direction of
        // travel; the step then wraps, so from 0 a move with mask 5 lands on items.length-1 (6 for
        // the main menu).
        if (KeyInput.isPressed(5)) {
            while (items[menuIndex] == null) {
                --menuIndex;
            }

            menuIndex = menuIndex == 0 ? items.length - 1 : menuIndex - 1;
        } else if (KeyInput.isPressed(10)) {
            while (items[menuIndex] == null) {
                ++menuIndex;
            }

            menuIndex = menuIndex == items.length - 1 ? 0 : menuIndex + 1;
        }
    }

    private void drawMusicSelect(Graphics g) {
        fillScreen(g, 0);
        g.drawImage(chooseMusicImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(confirmImage, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
        FadeEffect.updateFade(g);
    }

    /**
     * Mask 4096 turns sound on and 8192 turns it off; both continue to the main menu.
     */
    private void updateMusicSelect() {
        if (KeyInput.isPressed(4096)) {
            KeyInput.reset();
            soundEnabled = true;
            changeScreen(2);
        } else if (KeyInput.isPressed(8192)) {
            KeyInput.reset();
            soundEnabled = false;
            changeScreen(2);
        }
    }

    private void drawSleep(Graphics g) {
        fillScreen(g, 0);
        g.drawImage(sleepImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Any key ends the game from the sleep screen: it makes sure currentPet is set, writes the
     * history entry from SaveManager.defaultState, stamps TrialTimer.startTime, saves and destroys
     * the MIDlet.
     */
    private void updateSleep() {
        if (KeyInput.hasPressedKey()) {
            if (currentPet == null) {
                currentPet = SaveManager.defaultState;
            }

            String[] fields = new String[]{"\u5ba0\u7269\u59d3\u540d\u662f\uff1a" + petName,
                    "\u5ba0\u7269\u7b49\u7ea7\u662f\uff1a" + SaveManager.defaultState.stats[5],
                    "\u4e00\u5171\u5582\u517b\u4e86" + TrialTimer.playLevel + "\u5929"};
            SaveManager.replaceHistory(petName, fields);
            TrialTimer.startTime = System.currentTimeMillis();
            SaveManager.saveGame();
            CMIDlet.instance.notifyDestroyed();
        }
    }

    private void drawSplash(Graphics g) {
        SplashScreen.draw(g);
    }

    /**
     * Resets the clip to the full 240x320 screen before filling, so the screen's drawing starts
     * from a full clip.
     */
    public static final void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
    }

    private void updateSplash() {
        // Passes the last raw key code, 0 after a release, to the splash animation.
        SplashScreen.resetAnimation(keyCode);
    }

    /**
     * Hiding the canvas pauses the game and the quiz timer, except on screen 16, where the name
     * form itself is what hides the canvas.
     */
    public final void hideNotify() {
        KeyInput.reset();
        if (screenState != 16) {
            isPaused = true;
            MathQuizScreen.pauseTimer();
        }
    }

    public final void showNotify() {
        // Key state is cleared so nothing pressed while the canvas was hidden carries over.
        KeyInput.reset();
    }

    /**
     * Math.abs folds negative key codes into positive ones before mapping; the mapped bit is OR-ed
     * into KeyInput.lastKey and the code is kept for the splash screen.
     */
    public final void keyPressed(int rawKey) {
        int absKey = Math.abs(rawKey);
        int key = KeyInput.mapKeyCode(absKey);
        KeyInput.lastKey |= key;
        keyCode = absKey;
    }

    /**
     * Only the released key's bit is cleared from lastKey; other held keys stay set.
     */
    public final void keyReleased(int rawKey) {
        keyCode = 0;
        KeyInput.lastKey &= ~KeyInput.mapKeyCode(rawKey);
    }

    /**
     * Frame loop of about 80 ms: read keys, repaint and wait for paint to finish, then yield until
     * the frame time is used up, giving at most 12.5 frames per second.
     */
    public final void run() {
        while (running) {
            long frameEnd = System.currentTimeMillis() + 80L;
            KeyInput.update();
            this.repaint();
            this.serviceRepaints();

            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
        }

        // After the loop the game is saved (except after the escape screen 24 or in a resumed
        // game), the history entry is updated and the MIDlet destroyed.
        if (!running) {
            TrialTimer.startTime = System.currentTimeMillis();
            if (screenState != 24 && !resumedGame) {
                SaveManager.saveGame();
            }

            String[] fields = new String[]{"\u5ba0\u7269\u59d3\u540d\u662f\uff1a" + petName,
                    "\u5ba0\u7269\u7b49\u7ea7\u662f\uff1a" + SaveManager.defaultState.stats[5],
                    "\u4e00\u5171\u5582\u517b\u4e86" + TrialTimer.playLevel + "\u5929"};
            SaveManager.replaceHistory(petName, fields);
            CMIDlet.instance.notifyDestroyed();
        }
    }

    // releases the resources of the current screen, then loads those of the new one
    public static final void changeScreen(int screen) {
        // previousScreen becomes the screen being left. Example: main menu 2 opens achievements
        // 20; going back calls changeScreen(2), which sets previousScreen to 20, and enterMainMenu
        // then skips its opening animation.
        previousScreen = screenState;
        switch (previousScreen) {
            case 1:
                leaveMusicSelect();
                break;
            case 2:
                leaveMainMenu();
                break;
            case 3:
                releaseLoading();
                break;
            case 4:
                leaveGame();
                break;
            case 5:
                leaveAchievementDetail();
                break;
            case 7:
                leavePauseMenu();
                break;
            case 8:
                leaveExitConfirm();
                break;
            case 9:
                leaveHelp();
                break;
            case 10:
                leaveAbout();
                break;
            case 11:
                sleepImage = null;
                break;
            case 12:
                releaseStory();
                break;
            case 14:
                leaveAgeSelect();
                break;
            case 15:
                releaseBackground();
                break;
            case 17:
                leaveSceneLoading();
                break;
            case 18:
                FadeEffect.clear();
                break;
            case 19:
                leavePetStatus();
                break;
            case 20:
                releaseBackground();
                break;
            case 21:
                releaseBackground();
                photoList.removeAllElements();
                break;
            case 22:
                releaseBackground();
                fingerImage = null;
                break;
            case 23:
                releaseBackground();
                break;
            case 24:
                escapeImage = null;
                storyLines = null;
                break;
            case 25:
                leaveShop();
                break;
            case 26:
                leaveResumedHome();
                break;
            default:
                break;
        }

        screenState = screen;
        // Entering a screen that TrialTimer.isSpecial accepts restarts the trial tick.
        if (TrialTimer.isSpecial(screen)) {
            TrialTimer.resetTick();
        }

        switch (screen) {
            case 0:
                enterSplash();
                break;
            case 1:
                enterMusicSelect();
                break;
            case 2:
                enterMainMenu();
                break;
            case 3:
                enterLoading();
                break;
            case 4:
                enterGame();
                break;
            case 5:
                enterAchievementDetail();
                break;
            case 7:
                enterPauseMenu();
                break;
            case 8:
                loadExitConfirm();
                break;
            case 9:
                enterHelp();
                break;
            case 10:
                enterAbout();
                break;
            case 11:
                SoundPlayer.playLooped(4, -1);
                if (sleepImage == null) {
                    sleepImage = GraphicsUtil.loadImage("sleep");
                }
                break;
            case 12:
                loadStory();
                break;
            case 13:
                loadBackdrop();
                break;
            case 14:
                enterAgeSelect();
                break;
            case 15:
                SoundPlayer.stop();
                loadBackdrop();
                fingerImage = GraphicsUtil.loadImage("arror");
                MathQuizScreen.navigate(4);
                break;
            // Screen 16 has no paint case: the name form covers the canvas until commandAction
            // leaves it.
            case 16:
                showNameForm();
                break;
            case 17:
                enterSceneLoading();
                break;
            case 18:
                FadeEffect.startFadeTo(8);
                break;
            case 19:
                enterPetStatus();
                break;
            case 20:
                loadBackdrop();
                if (fingerImage == null) {
                    fingerImage = GraphicsUtil.loadImage("Finger");
                }

                AchievementLog.refreshUnlockedList();
                scrollOffset = 0;
                listLength = AchievementLog.unlockedList.size();
                selectionIndex = 0;
                break;
            case 21:
                loadBackdrop();
                SaveManager.loadPhotos();
                // Coming from the game after a photo keeps the index paint chose; otherwise the
                // album opens at the first photo.
                if (previousScreen != 4) {
                    photoIndex = 0;
                }
                break;
            case 22:
                loadBackdrop();
                selectionIndex = 0;
                if (fingerImage == null) {
                    fingerImage = GraphicsUtil.loadImage("Finger");
                }

                SaveManager.loadHistory();
                break;
            case 23:
                loadBackdrop();
                selectionIndex = 0;
                if (fingerImage == null) {
                    fingerImage = GraphicsUtil.loadImage("Finger");
                }
                break;
            case 24:
                FadeEffect.start((byte) 1, (byte) 10);
                escapeImage = GraphicsUtil.loadImage("escape");
                break;
            case 25:
                enterShop();
                break;
            case 26:
                enterResumedHome();
                break;
            default:
                break;
        }
    }

    private static void leaveResumedHome() {
        leaveGame();
    }

    private static void enterResumedHome() {
        enterGame();
    }

    private static void enterAgeSelect() {
        loadBackdrop();
        selectionIndex = 0;
        if (fingerImage == null) {
            fingerImage = GraphicsUtil.loadImage("Finger");
        }

        // Animation bank 11 is loaded once and kept until leaveAgeSelect clears petAnimation.
        if (petAnimation == null) {
            ResourceLoader.loadAnimation("/bin/animation.bin", new int[]{11}, DataLoader.spriteBanks, DataLoader.spriteGroups);
            petAnimation = new PositionedSprite(DataLoader.spriteBanks[11]);
            petAnimation.startAction(0);
        }
    }

    private static void leaveAchievementDetail() {
        releaseBackground();
        cursorAnim = null;
    }

    private static void enterAchievementDetail() {
        loadBackdrop();
        // The sprite comes from the bank getPetLevelIndex selects, which must already be loaded.
        cursorAnim = new PositionedSprite(DataLoader.spriteBanks[getPetLevelIndex()]);
        cursorAnim.startAction(2);
    }

    private static void enterShop() {
        loadBackdrop();
        if (fingerImage == null) {
            fingerImage = GraphicsUtil.loadImage("Finger");
        }

        cursorAnim = new PositionedSprite(DataLoader.spriteBanks[getPetLevelIndex()]);
        cursorAnim.startAction(17);
    }

    private static void leaveShop() {
        releaseBackground();
        fingerImage = null;
        cursorAnim = null;
    }

    private static void leavePetStatus() {
        releaseBackground();
        heartImage = null;
        progressImage = null;
    }

    private static void enterPetStatus() {
        loadBackdrop();
        if (progressImage == null) {
            progressImage = GraphicsUtil.loadImage("progress");
        }

        if (heartImage == null) {
            heartImage = GraphicsUtil.loadImage("heart");
        }
    }

    private static void leaveSceneLoading() {
        releaseBackground();
        outImage = null;
        inImage = null;
        loadBottomImage = null;
        loadProgress = 0;
        loadTarget = 0;
    }

    /**
     * The loading counters are reset before the loader thread starts, since the thread stops as
     * soon as loadTarget reaches 100.
     */
    private static void enterSceneLoading() {
        loadBackdrop();
        loadTarget = 0;
        loadProgress = 0;
        if (outImage == null) {
            outImage = GraphicsUtil.loadImage("out");
        }

        if (inImage == null) {
            inImage = GraphicsUtil.loadImage("in");
        }

        if (loadBottomImage == null) {
            loadBottomImage = GraphicsUtil.loadImage("load_bottom");
        }

        startLoadThread();
    }

    /**
     * Builds a fresh form with a text field of at most 4 characters and shows it instead of the
     * canvas; its commands go to CMIDlet.screen's commandAction.
     */
    private static void showNameForm() {
        nameForm = null;
        nameForm = new Form("\u8bf7\u8f93\u5165\u4f60\u7684\u59d3\u540d\uff01");
        nameField = new TextField("", "", 4, TextField.ANY);
        Display display = Display.getDisplay(CMIDlet.instance);
        nameForm.append(nameField);
        nameForm.setCommandListener(CMIDlet.screen);
        nameForm.addCommand(okCommand);
        nameForm.addCommand(backCommand);
        display.setCurrent(nameForm);
    }

    private static void leaveAgeSelect() {
        releaseBackground();
        fingerImage = null;
        petAnimation = null;
    }

    /**
     * Also drops fingerImage; changeScreen runs leave hooks before enter hooks, so an enter hook
     * that needs the finger reloads it afterwards.
     */
    public static final void releaseBackground() {
        backgroundImage = null;
        backdropX = 0;
        backdropY = 0;
        fingerImage = null;
    }

    /**
     * Loads the tile once and sizes the grid to cover the screen plus a spare tile: 60 px tiles
     * give 240/60 + 1 = 5 columns, 70 px tiles give 240/70 + 2 = 5.
     */
    public static final void loadBackdrop() {
        if (backgroundImage == null) {
            backgroundImage = GraphicsUtil.loadImage("backGroud");
        }

        int w = backgroundImage.getWidth();
        int h = backgroundImage.getHeight();
        bgTilesX = 240 % w == 0 ? 240 / w + 1 : 240 / w + 2;
        bgTilesY = 320 % h == 0 ? 320 / h + 1 : 320 / h + 2;
    }

    private static void releaseStory() {
        storyLines = null;
        storyImage1 = null;
        storyImage2 = null;
        skipImage = null;
    }

    /**
     * Resets both page timers and starts a type 1 fade, so the story always begins at page one.
     */
    private static void loadStory() {
        if (storyImage1 == null) {
            storyImage1 = GraphicsUtil.loadImage("story1");
        }

        if (storyImage2 == null) {
            storyImage2 = GraphicsUtil.loadImage("story2");
        }

        if (skipImage == null) {
            skipImage = GraphicsUtil.loadImage("skip");
        }

        storyLines = null;
        storyTimer = 150;
        storyTimer2 = 150;
        FadeEffect.start((byte) 1, (byte) 5);
    }

    private static void loadExitConfirm() {
        if (confirmImage == null) {
            confirmImage = GraphicsUtil.loadImage("conform");
        }
    }

    /**
     * Loads the game images, selects the first item, starts track 1 and loads animation bank 8 for
     * the heart animation drawn at night.
     */
    private static void enterGame() {
        loadGameImages();
        selectionIndex = 0;
        SoundPlayer.play(1);
        ResourceLoader.loadAnimation("/bin/animation.bin", new int[]{8}, DataLoader.spriteBanks, DataLoader.spriteGroups);
        heartAnimation = new PositionedSprite(DataLoader.spriteBanks[8]);
    }

    private static void loadGameImages() {
        if (homeImage == null) {
            homeImage = GraphicsUtil.loadImage("home");
        }

        if (uiImage == null) {
            uiImage = GraphicsUtil.loadImage("ui");
        }

        if (headImage == null) {
            headImage = GraphicsUtil.loadImage("head");
        }

        if (heartImage == null) {
            heartImage = GraphicsUtil.loadImage("heart");
        }

        if (levelNumImage == null) {
            levelNumImage = GraphicsUtil.loadImage("levelNum");
        }

        if (dayImage == null) {
            dayImage = GraphicsUtil.loadImage("dayImage");
        }

        if (nightImage == null) {
            nightImage = GraphicsUtil.loadImage("nightImage");
        }

        if (loadNumImage == null) {
            loadNumImage = GraphicsUtil.loadImage("load_num");
        }

        if (fingerImage == null) {
            fingerImage = GraphicsUtil.loadImage("Finger");
        }

        if (photoImage == null) {
            photoImage = GraphicsUtil.loadImage("photo");
        }
    }

    private static void enterLoading() {
        if (loadTopImage == null) {
            loadTopImage = GraphicsUtil.loadImage("load_top");
        }

        if (loadBottomImage == null) {
            loadBottomImage = GraphicsUtil.loadImage("load_bottom");
        }

        if (loadCodeImage == null) {
            loadCodeImage = GraphicsUtil.loadImage("load_code");
        }

        if (loadNumImage == null) {
            loadNumImage = GraphicsUtil.loadImage("load_num");
        }

        startLoadThread();
        // Music is stopped while loading.
        SoundPlayer.stop();
    }

    /**
     * Runs runLoadStep repeatedly on a new thread until loadTarget reaches 100; an exception is
     * printed and ends the thread with loadTarget where it stopped, so the bar stays there.
     */
    public static final void startLoadThread() {
        (new Thread() {
            public final void run() {
                try {
                    while (PetGameCanvas.loadTarget < 100) {
                        PetGameCanvas.runTick();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // performs the loading work that belongs to the current step and advances the step counter
    private static int runLoadStep() {
        // Step 1 drops the current scene data and every sprite bank, releases the banks listed for
        // previousScene and runs the collector.
        if (loadTarget == 1) {
            unloadAssets(true);
            if (previousScene != -1) {
                releaseBankIds = ResourceLoader.getReleaseList(previousScene);
                ResourceLoader.releaseSpriteSet(releaseBankIds, DataLoader.spriteBanks, DataLoader.spriteGroups);
            }

            System.gc();
        } else if (loadTarget != 15) {
            // Step 25 fetches the new scene's bank list; any id below 8 is replaced by
            // getPetLevelIndex().
            if (loadTarget == 25) {
                loadBankIds = ResourceLoader.getLoadList(sceneIndex);

                for (int i = 0; i < loadBankIds.length; ++i) {
                    if (loadBankIds[i] < 8) {
                        loadBankIds[i] = getPetLevelIndex();
                    }
                }
            } else if (loadTarget == 59) {
                // Step 59 loads those banks from /bin/animation.bin and makes their groups active;
                // step 80 loads the scene data. Memory used is printed in roughly kilobytes.
                long beforeMemory = Runtime.getRuntime().freeMemory();
                ResourceLoader.loadAnimation("/bin/animation.bin", loadBankIds, DataLoader.spriteBanks, DataLoader.spriteGroups);
                ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
                loadTarget = 59;
                System.out.println("Animation Mem  :" + (beforeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
            } else if (loadTarget == 80) {
                long beforeMemory = Runtime.getRuntime().freeMemory();
                dataLoader.loadScene(sceneIndex);
                System.out.println("Scenes+Script Mem  :" + (beforeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
            }
        }

        // Every call, including those with no work, advances the step by one, so a full load takes
        // 100 calls.
        ++loadTarget;
        return loadTarget;
    }

    /**
     * Clears DataLoader's scene tables and the per-object arrays, optionally releases all sprite
     * banks, then asks for garbage collection; objectSlots and objectMasks must be rebuilt before
     * updateActors runs again.
     */
    private static void unloadAssets(boolean clearAnims) {
        DataLoader.segmentData = null;
        DataLoader.segmentStarts = null;
        objectSlots = null;
        objectMasks = null;
        unloadSprites(clearAnims);
        DataLoader.regionIds = null;
        DataLoader.regionFlags = null;
        DataLoader.regionLinks = null;
        DataLoader.regionBlobs = null;
        System.gc();
    }

    /**
     * Releases each loaded bank up to DataLoader.bankCount and each group, nulling the entries so
     * later loads start empty.
     */
    private static void unloadSprites(boolean clear) {
        if (clear) {
            for (int i = 0; i < DataLoader.bankCount; ++i) {
                if (DataLoader.spriteBanks[i] != null) {
                    DataLoader.spriteBanks[i].release();
                    DataLoader.spriteBanks[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }

            for (int i = 0; i < DataLoader.spriteGroups.length; ++i) {
                if (DataLoader.spriteGroups[i] != null) {
                    DataLoader.spriteGroups[i].release();
                    DataLoader.spriteGroups[i] = null;
                }
            }
        }
    }

    /**
     * Loads arrowImage and the menu animation from /bin/res.bin into DataLoader's cache arrays,
     * apart from the scene banks that unloadSprites releases.
     */
    private static void enterMainMenu() {
        if (arrowImage == null) {
            arrowImage = GraphicsUtil.loadImage("arrow");
        }

        if (archiveMenu == null) {
            ResourceLoader.loadAnimation("/bin/res.bin", new int[]{0}, DataLoader.bankCache, DataLoader.groupCache);
            archiveMenu = new PositionedSprite(DataLoader.bankCache[0]);
        }

        // coming back from a sub screen skips the opening animation
        if (previousScreen != 20 && previousScreen != 21 && previousScreen != 22 && previousScreen != 23 && previousScreen != 8) {
            archiveMenu.startAction(0);
            archiveMenu.sequenceIndex = 0;
            archiveMenu.elapsed = 0;
        } else {
            archiveMenu.startAction(3);
            archiveMenu.sequenceIndex = 0;
            archiveMenu.elapsed = 0;
        }

        // The animation is centred on the screen and its groups made active for painting.
        archiveMenu.posX = 120;
        archiveMenu.posY = 160;
        ResourceLoader.setActiveGroups(DataLoader.groupCache);
    }

    private static void enterSplash() {
        SplashScreen.update();
    }

    private static void enterHelp() {
        loadBackdrop();
        // Text is laid out for cell 3 of layout 19, the same cell drawTextPage draws into.
        short[] bounds = GameUi.getCellRect(19, 3);
        HelpScreen.setPageText(HelpScreen.helps[0], bounds);
    }

    private static void enterAbout() {
        loadBackdrop();
        short[] bounds = GameUi.getCellRect(19, 3);
        HelpScreen.setPageText(HelpScreen.strAbout[0], bounds);
    }

    private static void enterPauseMenu() {
        loadBackdrop();
        if (fingerImage == null) {
            fingerImage = GraphicsUtil.loadImage("Finger");
        }

        SoundPlayer.stop();
    }

    private static void enterMusicSelect() {
        if (chooseMusicImage == null) {
            chooseMusicImage = GraphicsUtil.loadImage("chooseMusic");
        }

        if (confirmImage == null) {
            confirmImage = GraphicsUtil.loadImage("conform");
        }

        FadeEffect.start((byte) 1, (byte) 5);
    }

    private static void leaveExitConfirm() {
        confirmImage = null;
    }

    private static void leaveGame() {
        headImage = null;
        heartImage = null;
        levelNumImage = null;
        dayImage = null;
        nightImage = null;
        loadNumImage = null;
        fingerImage = null;
        heartAnimation = null;
        photoImage = null;
        homeImage = null;
    }

    public static final void releaseLoading() {
        loadTopImage = null;
        loadBottomImage = null;
        loadCodeImage = null;
        loadNumImage = null;
        loadProgress = 0;
        loadTarget = 0;
    }

    private static void leaveHelp() {
        releaseBackground();
    }

    private static void leaveAbout() {
        releaseBackground();
    }

    private static void leavePauseMenu() {
        releaseBackground();
        fingerImage = null;
    }

    private static void leaveMainMenu() {
        archiveMenu = null;
        // Releases bank 0 from the cache arrays, the one enterMainMenu loaded.
        ResourceLoader.releaseSpriteSet(new int[]{0}, DataLoader.bankCache, DataLoader.groupCache);
        saveListBg = null;
    }

    private static void leaveMusicSelect() {
        chooseMusicImage = null;
        confirmImage = null;
    }

    /**
     * OK with a non-blank name returns to the canvas, adds a history entry at level 0 and loads
     * scene 0 for a new pet (gameMode 0); a blank name keeps the form up. Back returns to age
     * select 14.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            petName = nameField.getString().trim();
            if (petName != null && !petName.trim().equals("")) {
                Display.getDisplay(CMIDlet.instance).setCurrent(this);
                String[] fields = new String[]{"\u5ba0\u7269\u59d3\u540d\u662f\uff1a" + petName,
                        "\u5ba0\u7269\u7b49\u7ea7\u662f\uff1a0",
                        "\u4e00\u5171\u5582\u517b\u4e86" + TrialTimer.playLevel + "\u5929"};
                SaveManager.addHistory(fields);
                gameMode = 0;
                enterScene(0);
                this.removeCommand(okCommand);
                this.removeCommand(backCommand);
            }
        } else if (command == backCommand) {
            Display.getDisplay(CMIDlet.instance).setCurrent(this);
            changeScreen(14);
            this.removeCommand(okCommand);
            this.removeCommand(backCommand);
        }
    }

    /**
     * Called when loading reaches 100. Mode 0 spawns the actors and resets the pet's stats; modes
     * 1 and 2 spawn them and restore the saved pet, going to screen 26 in a resumed game and to
     * the game screen 4 otherwise.
     */
    public static final void advanceGameMode() {
        switch (gameMode) {
            case 0:
                spawnActors();
                currentPet.resetStats();
                changeScreen(4);
                return;
            case 1:
            case 2:
                spawnActors();
                currentPet.restore();
                if (resumedGame) {
                    changeScreen(26);
                    return;
                }
                changeScreen(4);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds all scene sprites from DataLoader's object table. Sprites must be created before
     * the lists are reset, because resetActorLists writes the state of every sprite.
     */
    private static void spawnActors() {
        createSprites();
        resetActorLists();
        for (int i = 0; i < DataLoader.segmentCount; ++i) {
            objectSlots[i] = -1;
            // Each object gets its rectangle and mask, then is spawned with force true, so objects
            // with flag bit 2 are created too; objects beyond the two slots get no sprite.
            readObjectRect(i, ActorSprite.shortBuffer);
            objectMasks[i] = computeMask(ActorSprite.shortBuffer);
            spawnObject(i, true);
        }
        // The first object spawned takes slot 0 because freeHead starts at 0, so for this cast it
        // must be a class 0 object that createActor turned into a PetActor.
        currentPet = (PetActor) sprites[0];
        currentPet.init();
        KeyInput.reset();
        System.gc();
    }

    // links all sprite slots into the free list and empties the active list
    private static void resetActorLists() {
        if (DebugLog.traceEnabled) {
            DebugLog.activeActorCount = 0;
        }
        for (int i = 0; i < 2; ++i) {
            // The ends are fixed up just below.
            nextLink[i] = i + 1;
            prevLink[i] = i - 1;
            sprites[i].state = -1;
        }
        // With two slots this leaves the free list 0 -> 1 and an empty active list.
        prevLink[0] = -1;
        nextLink[1] = -1;
        activeHead = -1;
        freeHead = 0;
    }

    /**
     * Fills every slot with a plain ActorSprite; createActor later swaps in the class an object
     * needs.
     */
    private static void createSprites() {
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i] = new ActorSprite();
            if (sprites[i].animation != null) {
                sprites[i].animation = null;
            }
        }
    }

    // spawns scene objects that are always active or visible on screen, then updates the active sprites
    private static void updateActors() {
        short[] screenRect = new short[]{0, 0, 240, 320};
        // computeMask returns 0 for any rectangle, so masked is false here and this loop spawns
        // only objects with flag bit 4.
        long screenMask = computeMask(screenRect);
        for (int i = DataLoader.segmentCount - 1; i >= 0; --i) {
            // An object's words start at segmentStarts[i] in segmentData: word 0 is its type
            // index, word 2 its flags and words 10 to 13 its rectangle.
            short flags = DataLoader.segmentData[2 + DataLoader.segmentStarts[i]];
            boolean alwaysActive = (flags & 4) == 4;
            boolean masked = (objectMasks[i] & screenMask) != 0L;
            boolean visible = GraphicsUtil.rectsIntersect(screenRect, readObjectRect(i, ActorSprite.shortBuffer));
            boolean active = alwaysActive || masked && visible;
            short slot = objectSlots[i];
            if (active) {
                ActorSprite sprite;
                // Spawns only objects with no sprite yet. init runs here in addition to the
                // call inside spawnObject.
                if (slot < 0 && (sprite = spawnObject(i, false)) != null) {
                    sprite.init();
                }
            } else if ((flags & 0x42) == 0x42) {
                ActorSprite.setAttributeOf(i, (short) 2, flags & ~2);
            }
        }
        // The next link is read before update, so the walk continues even if update changes the
        // current sprite's links.
        for (int index = activeHead; index >= 0; index = drawCursor) {
            drawCursor = nextLink[index];
            sprites[index].update();
        }
    }

    /**
     * Copies the four rectangle words into rect and returns it; callers pass the shared
     * ActorSprite.shortBuffer, so each call overwrites the previous result.
     */
    public static final short[] readObjectRect(int objectIndex, short[] rect) {
        System.arraycopy(DataLoader.segmentData, DataLoader.segmentStarts[objectIndex] + 10, rect, 0, 4);
        return rect;
    }

    // takes the first free slot, moves it to the active list and initialises the sprite in it
    public static final ActorSprite spawnObject(int objectIndex, boolean force) {
        short slot = (short) freeHead;
        // A negative slot means the free list is empty: the object gets no sprite.
        if (slot < 0) {
            return null;
        }
        // createActor may replace sprites[slot] with a new instance of the object's class before
        // spawn() is called on it.
        createActor(objectIndex, slot, force);
        // Only when load accepts the object does the slot move from the free list to the front of
        // the active list. From fresh lists the first spawn leaves freeHead 1 and activeHead 0;
        // the second leaves freeHead -1 and the active list 1 -> 0.
        if (sprites[slot].load(slot, objectIndex, force)) {
            // Negative object indices, built from pendingClass, have no entry in objectSlots.
            if (objectIndex >= 0) {
                objectSlots[objectIndex] = slot;
            }
            freeHead = nextLink[slot];
            if (freeHead >= 0) {
                prevLink[freeHead] = -1;
            }
            nextLink[slot] = activeHead;
            if (activeHead >= 0) {
                prevLink[activeHead] = slot;
            }
            activeHead = slot;
            DebugLog.incrementActorCount();
            sprites[slot].init();
            return sprites[slot];
        }
        // On a refused load the slot stays free, though createActor may already have replaced its
        // sprite.
        return null;
    }

    /**
     * Picks the sprite class for a slot from DataLoader.entrySecond via the object's type index,
     * or from pendingClass for negative indices. Without force, negative indices and objects with
     * flag bit 2 keep the existing sprite; class 0 makes a PetActor, 8 and 13 a plain ActorSprite.
     */
    public static final void createActor(int objectIndex, int slot, boolean force) {
        if (objectIndex < 0 && !force) {
            return;
        }
        int classId;
        if (objectIndex >= 0) {
            short flags = DataLoader.segmentData[2 + DataLoader.segmentStarts[objectIndex]];
            if ((flags & 2) != 0 && !force) {
                return;
            }
            short typeIndex = DataLoader.segmentData[DataLoader.segmentStarts[objectIndex]];
            classId = DataLoader.entrySecond[typeIndex];
        } else {
            classId = pendingClass;
        }
        // A negative class id is logged, and the slot keeps its sprite and state.
        if (classId < 0) {
            DebugLog.trace("ClassID \u4e0d\u5b58\u5728 ");
            return;
        }
        switch (classId) {
            case 0:
                sprites[slot] = new PetActor();
                break;
            case 8:
            case 13:
                sprites[slot] = new ActorSprite();
                break;
            default:
                break;
        }
        // The state reset runs on every path that reaches the switch, including unknown class
        // ids.
        sprites[slot].state = -1;
    }

    public static final long computeMask(short[] rect) {
        return 0L;
    }

    /**
     * Without ageFlag the index equals TrialTimer.phase, with it phase + 4: phase 2 gives 2 or 6.
     * It is used as a sprite bank index.
     */
    public static final int getPetLevelIndex() {
        int index;
        if (!ageFlag) {
            index = 1 + TrialTimer.phase - 1;
        } else {
            index = 5 + TrialTimer.phase - 1;
        }
        return index;
    }

    /**
     * index selects an entry of overlayNames (0 or 1); the previous overlay is dropped before the
     * new one loads.
     */
    public static final void showOverlay(int index) {
        overlayImage = null;
        overlayImage = GraphicsUtil.loadImage(overlayNames[index]);
    }

    public static final void hideOverlay() {
        overlayImage = null;
    }

    public static final void drawOverlay(Graphics g) {
        if (overlayImage != null) {
            g.drawImage(overlayImage, 0, 0, 0);
        }
    }

    /**
     * Resets progress for a new pet: scene, cursors, resumedGame, the unlocked quiz levels, the
     * stored album (saved empty), the trial timer and every achievement flag.
     */
    public static final void resetAll() {
        sceneIndex = 0;
        selectionIndex = 0;
        shakeStep = 0;
        resumedGame = false;

        for (int i = 0; i < MathQuizScreen.unlockedLevels.length; ++i) {
            MathQuizScreen.unlockedLevels[i] = 0;
        }

        photoList.removeAllElements();
        SaveManager.savePhotos();
        TrialTimer.reset();

        for (int i = 0; i < AchievementLog.unlocked.length; ++i) {
            AchievementLog.unlocked[i] = false;
        }
    }

    /**
     * Draws the home image at (x, y); at night the heart animation also plays at (102, 67) once
     * enterGame has created it.
     */
    public static final void drawAt(Graphics g, int x, int y) {
        g.drawImage(homeImage, x, y, 0);
        if (nightTime && heartAnimation != null) {
            ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
            heartAnimation.setPosition(102, 67);
            heartAnimation.advance();
            heartAnimation.paint(g);
        }
    }

    /**
     * Entry point of the loader thread: each call performs one loading step and returns the new
     * loadTarget.
     */
    public static final int runTick() {
        return runLoadStep();
    }
}
