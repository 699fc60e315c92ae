import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.microemu.device.DeviceFactory;

/**
 * Walks the running game as a player does, with the phone's keys. Every helper starts from the
 * main menu or the room and leaves the game on the screen it names.
 */
public final class Play
{

    public static void until(Emulator.Condition condition) throws InterruptedException
    {
        Emulator.waitFor(condition, 20000);
    }

    public static void screen(final int screen) throws InterruptedException
    {
        until(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.screenState == screen; } });
    }

    /** The main menu's list, its opening played; sound stays off. */
    public static void mainMenu() throws InterruptedException
    {
        // Screens 0 and 1 are the opening; soft right answers no to sound, so sound stays off.
        if (PetGameCanvas.screenState == 0 || PetGameCanvas.screenState == 1)
        {
            screen(1);
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        else if (PetGameCanvas.screenState == 4)
        {
            Emulator.press(Emulator.SOFT_RIGHT);
            screen(7);
            row(2);
            Emulator.press(Emulator.SELECT);
            Emulator.press(Emulator.SOFT_LEFT);
        }
        screen(2);
        // If intro action 1 has finished (flag 4), select moves it on; action 3 is the list
        // itself.
        until(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.archiveMenu != null && (PetGameCanvas.archiveMenu.actionId == 3 || PetGameCanvas.archiveMenu.actionId == 1 && PetGameCanvas.archiveMenu.hasFlag(4)); } });
        if (PetGameCanvas.archiveMenu.actionId == 1)
            Emulator.press(Emulator.SELECT);
        until(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.archiveMenu.actionId == 3; } });
    }

    /** Chooses a row of the main menu; the test calls past the emulator check as a try does. */
    public static void choose(int row) throws InterruptedException
    {
        HelpScreen.allowed = false;
        row(row);
        Emulator.press(Emulator.SELECT);
    }

    /** Moves the menu arrow down to the row. */
    public static void row(int row) throws InterruptedException
    {
        // Never ends if no row has that index.
        while (PetGameCanvas.menuIndex != row)
            Emulator.press(Emulator.DOWN);
    }

    /** A new game from the main menu up to the name form, deleting the save it finds. */
    public static void toNameForm() throws InterruptedException
    {
        // Saving first ensures that a new game finds a save and asks to delete it.
        SaveManager.saveGame();
        choose(0);
        until(new Emulator.Condition() { public boolean holds() { return PetGameCanvas.confirmDelete; } });
        // Soft left agrees to delete the save.
        Emulator.press(Emulator.SOFT_LEFT);
        screen(12);
        Emulator.press('0');
        Emulator.press('0');
        screen(14);
        Emulator.press(Emulator.SELECT);
        screen(16);
    }

    public static void name(String name) throws Exception
    {
        // The name form replaces the canvas on the display, so it is looked up there.
        until(new Emulator.Condition() { public boolean holds() { return Display.getDisplay(CMIDlet.instance).getCurrent() instanceof javax.microedition.lcdui.Form; } });
        ((TextField) ((javax.microedition.lcdui.Form) Display.getDisplay(CMIDlet.instance).getCurrent()).get(0)).setString(name);
        command("okCommand");
    }

    /**
     * Sends one of the name form's commands on the phone's event thread, as the phone does when
     * its soft key is pressed.
     */
    public static void command(String name) throws Exception
    {
        // The commands are private statics, so reflection reads them.
        java.lang.reflect.Field field = PetGameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        final Command command = (Command) field.get(null);
        final Display display = Display.getDisplay(CMIDlet.instance);
        final javax.microedition.lcdui.Displayable form = display.getCurrent();
        display.callSerially(new Runnable() { public void run() { CMIDlet.screen.commandAction(command, form); } });
        // callSerially returns at once, so the sleep gives the event thread time to run the
        // command.
        Thread.sleep(300);
    }

    /** A new game's room, its pet named Bear, its stats at 50. */
    public static void newRoom() throws Exception
    {
        mainMenu();
        toNameForm();
        name("Bear");
        screen(4);
    }

    /** The room of the game in play, or of a new one, its pet idle. */
    public static void room() throws Exception
    {
        // A new game starts only when the game is not already in the room.
        if (PetGameCanvas.screenState != 4)
            newRoom();
        idle();
    }

    /** Uses the room's item in the slot, moving the finger there. */
    public static void slot(int slot) throws InterruptedException
    {
        while (PetGameCanvas.selectionIndex != slot)
            Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.SELECT);
    }

    /** Pages the pet's speech bubble with select until the condition holds. */
    public static void page(Emulator.Condition done) throws InterruptedException
    {
        // Pages at most five times, then waits for done, failing after 20 seconds.
        for (int i = 0; i < 5 && !done.holds(); i++)
        {
            // Each page waits until bubble action 41 has finished, flag 4, before select.
            until(new Emulator.Condition() { public boolean holds() { return GameUi.cursorPlayer.actionId == 41 && GameUi.cursorPlayer.hasFlag(4); } });
            Emulator.press(Emulator.SELECT);
        }
        until(done);
    }

    /** The colour of a point of the phone's screen as last painted. */
    public static int pixel(int x, int y)
    {
        int rgb[] = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped, leaving only the RGB value.
        return rgb[0] & 0xffffff;
    }

    /** Waits until the pet stands idle, with nothing on its way. */
    public static void idle() throws InterruptedException
    {
        // States 0 and 1 both count as idle. A held key also blocks, so the next press is not
        // merged with it.
        until(new Emulator.Condition() { public boolean holds() { PetActor pet = PetGameCanvas.currentPet; return pet.state <= 1 && !PetGameCanvas.itemFlying && !pet.inTransition && !pet.showingEffect && !PetGameCanvas.anyKeyHeld(); } });
    }
}
