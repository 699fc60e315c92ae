/*
 * Runs the game as a MIDlet: the constructor stores the instance, startApp shows the game canvas,
 * and destroyApp clears both statics after notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{

    public CMIDlet()
    {
        instance = this;
    }

    public final void startApp()
    {
        // The canvas is created only on the first start, so resuming after a pause shows the same
        // canvas with its state.
        if(screen == null)
            screen = new PetGameCanvas();
        Display.getDisplay(instance).setCurrent(screen);
    }

    public final void pauseApp()
    {
        screen.hideNotify();
    }

    public final void destroyApp(boolean unconditional)
    {
        instance.notifyDestroyed();
        instance = null;
        screen = null;
    }

    public static PetGameCanvas screen;
    public static CMIDlet instance;
}
