import java.io.File;

import org.junit.internal.runners.JUnit38ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;

/**
 * Boots the real CMIDlet once in MicroEmulator without a display. A test class runs in the
 * phone: with {@link Live} inside the running game, to send keys as the canvas receives them and
 * read what the game does; with {@link Fresh} on its own copy of the game's classes, loaded as
 * the emulator loads a MIDlet, so that the running game does not touch its state. The emulator
 * rewrites the classes it loads and drops their annotations, so the tests are TestCases.
 */
public final class Emulator
{

    /**
     * Codes sent to the canvas; the soft keys, select and arrows are negative, as on the phone.
     */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static ClassLoader game;

    /**
     * Synchronized so that two runners starting at once still boot only one emulator.
     */
    private static synchronized ClassLoader boot() throws Exception
    {
        if (game == null)
        {
            // Records kept in memory mean no saves carry over from an earlier run.
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "CMIDlet"});
            // Live tests load through this loader, so they see the same statics the running game
            // uses.
            game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            share((MIDletClassLoader) game);
            ((MIDletClassLoader) game).addURL(testClasses());
        }
        return game;
    }

    private static java.net.URL testClasses() throws Exception
    {
        return Emulator.class.getProtectionDomain().getCodeSource().getLocation();
    }

    /**
     * JUnit, and the emulator classes that its rewritten calls reach, come from the test's own
     * class loader, not a copy of them.
     */
    private static void share(MIDletClassLoader loader)
    {
        String names[] = {"junit.framework.TestCase", "junit.framework.Test", "junit.framework.Assert", "org.microemu.Injected",
            "org.microemu.app.util.MIDletThread", "org.microemu.app.util.MIDletTimer", "org.microemu.app.util.MIDletTimerTask",
            "org.microemu.device.DeviceFactory", "org.microemu.device.Device", "org.microemu.device.DeviceDisplay", "org.microemu.device.MutableImage"};
        for (int i = 0; i < names.length; i++)
            loader.disableClassPreporcessing(names[i]);
    }

    public static final class Live extends JUnit38ClassRunner
    {
        public Live(Class<?> test) throws Exception
        {
            // The test class comes from the game's own loader and so shares the running game's
            // statics.
            super(boot().loadClass(test.getName()));
        }
    }

    public static final class Fresh extends JUnit38ClassRunner
    {
        public Fresh(Class<?> test) throws Exception
        {
            super(fresh().loadClass(test.getName()));
        }

        private static MIDletClassLoader fresh() throws Exception
        {
            // Above the game's loader, so the game classes come from this loader and not from the
            // running copy.
            ClassLoader parent = boot().getParent();
            MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
            config.setDelegationType("delegating");
            config.addAppClassPath(new File(CMIDlet.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
            config.addAppClassPath(new File(testClasses().toURI()).getPath());
            MIDletClassLoader loader = new MIDletClassLoader(parent);
            loader.configure(config, true);
            share(loader);
            return loader;
        }
    }

    public interface Condition
    {
        boolean holds();
    }

    /** Waits until the condition holds, failing after the given milliseconds. */
    public static void waitFor(Condition condition, long millis) throws InterruptedException
    {
        // Polls every 20 ms, so a condition that holds only briefly may be missed.
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting in screen " + PetGameCanvas.screenState + " from " + PetGameCanvas.previousScreen + " paused " + PetGameCanvas.isPaused + " keys " + KeyInput.lastKey);
            Thread.sleep(20);
        }
    }

    /** Presses a key, holds it until the game's frame loop has read it, then releases it. */
    public static void press(final int keyCode) throws InterruptedException
    {
        CMIDlet.screen.keyPressed(keyCode);
        // The key is held until it shows in curKeys or leaves lastKey. A code that maps to 0
        // passes at once.
        waitFor(new Condition() { public boolean holds() { int mask = KeyInput.mapKeyCode(keyCode); return (KeyInput.curKeys & mask) != 0 || (KeyInput.lastKey & mask) == 0; } }, 5000);
        // These sleeps give the frame loop time to see the key held and then released.
        Thread.sleep(200);
        CMIDlet.screen.keyReleased(keyCode);
        Thread.sleep(250);
    }
}
