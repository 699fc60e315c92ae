/*
 * Checks key mapping and edge detection on its own copy of KeyInput, so the running game's keys
 * are untouched; each test starts from reset.
 */
import junit.framework.TestCase;

import org.junit.runner.RunWith;

@RunWith(Emulator.Fresh.class)
public class KeyInputTest extends TestCase
{

    protected void setUp()
    {
        KeyInput.reset();
    }

    /**
     * Soft left, soft right and select map to bits 4096, 8192 and 16384, key '2' shares UP's bit,
     * and an unknown code gives 0.
     */
    public void testPhoneKeysMapToTheGameBits()
    {
        assertEquals(4096, KeyInput.mapKeyCode(-6));
        assertEquals(8192, KeyInput.mapKeyCode(-7));
        assertEquals(16384, KeyInput.mapKeyCode(-5));
        assertEquals(KeyInput.mapKeyCode(-1), KeyInput.mapKeyCode('2'));
        assertEquals(16, KeyInput.mapKeyCode('0'));
        assertEquals(1024, KeyInput.mapKeyCode('*'));
        assertEquals(2048, KeyInput.mapKeyCode('#'));
        assertEquals(0, KeyInput.mapKeyCode(-200));
    }

    /**
     * A held key counts as a press only on the frame it first appears; holding it or letting it go
     * reports no press.
     */
    public void testAPressCountsOnceWhileTheKeyIsHeld()
    {
        KeyInput.lastKey = 8;
        KeyInput.update();
        assertTrue(KeyInput.isPressed(8));
        KeyInput.update();
        assertFalse(KeyInput.hasPressedKey());
        KeyInput.lastKey = 0;
        KeyInput.update();
        assertFalse(KeyInput.hasPressedKey());
    }

    /**
     * Pressed, released and pressed again one frame later, the key is reported in releasedKeys
     * instead. After four empty frames, the same key counts as a fresh press and nothing is
     * reported released.
     */
    public void testTheSamePressAgainWithinFourFramesIsABounce()
    {
        KeyInput.lastKey = 16384;
        KeyInput.update();
        KeyInput.lastKey = 0;
        KeyInput.update();
        KeyInput.lastKey = 16384;
        KeyInput.update();
        assertEquals(16384, KeyInput.releasedKeys);
        for (int i = 0; i < 4; i++)
        {
            KeyInput.lastKey = 0;
            KeyInput.update();
        }
        KeyInput.lastKey = 16384;
        KeyInput.update();
        assertTrue(KeyInput.isPressed(16384));
        assertEquals(0, KeyInput.releasedKeys);
    }
}
