/*
 * Turns key codes into bit masks and derives the key state for each step: curKeys holds the keys
 * down now, and pressedKeys holds those newly down. releasedKeys holds keys pressed again in quick
 * succession. Each update call advances one step, reading from the scripted commandQueue while
 * queueEnabled is set and from nextKey otherwise. All state is static and shared, and reset clears
 * it.
 */
import java.util.Vector;

public final class KeyInput
{

    public static final void reset()
    {
        curKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        lastPressedKeys = 0;
        repeatCount = 0;
        lastKey = 0;
        for(int i = 0; i < 6; i++)
            keyBuffer[i] = 0;

        bufTail = 0;
        bufHead = 0;
    }

    /**
     * With the buffer empty, lastKey is returned again; otherwise the oldest buffered value is
     * taken and the tail wraps modulo 6.
     */
    public static final int nextKey()
    {
        if(bufHead == bufTail)
        {
            return lastKey;
        } else
        {
            int i = keyBuffer[bufTail];
            bufTail = (bufTail + 1) % 6;
            return i;
        }
    }

    /**
     * Gives the same mask that mapKeyCode gives for that key: 0 to 9 are the digit keys, 10 is '*'
     * and 11 is '#', so index 5 gives 16384 as the '5' key does. Other indices give -1.
     */
    public static final int keyCodeToMask(int index)
    {
        switch(index)
        {
        case 0:
            return 16;

        case 1:
            return 32;

        case 2:
            return 1;

        case 3:
            return 64;

        case 4:
            return 4;

        case 5:
            return 16384;

        case 6:
            return 8;

        case 7:
            return 256;

        case 8:
            return 2;

        case 9:
            return 512;

        case 10:
            return 1024;

        case 11:
            return 2048;
        }
        return -1;
    }

    public static final void update()
    {
        // Scripted input reads the head of commandQueue as four strings: key index, mode, frames
        // left and repeats left.
        if(queueEnabled)
            if(commandQueue.size() == 0)
            {
                queueEnabled = false;
                return;
            } else
            {
                int frames = Integer.parseInt((String)commandQueue.elementAt(2));
                int mode = Integer.parseInt((String)commandQueue.elementAt(1));
                int repeats = Integer.parseInt((String)commandQueue.elementAt(3));
                int mask = keyCodeToMask(Integer.parseInt((String)commandQueue.elementAt(0)));
                int keys = mask;
                // Mode 2 first drops the key from curKeys, so it reads as newly pressed even if
                // already down: curKeys 16 with mask 16 gives pressedKeys 16.
                if(mode == 2)
                    curKeys &= ~mask;
                // At frames 0 the key is released. Each remaining repeat costs one update plus a
                // reset call, and the group of four is removed only once repeats is 0.
                if(frames == 0)
                {
                    keys &= ~mask;
                    if(repeats > 0)
                    {
                        reset();
                        repeats--;
                        commandQueue.removeElementAt(3);
                        commandQueue.insertElementAt(String.valueOf(repeats), 3);
                        return;
                    }
                    commandQueue.removeElementAt(3);
                    commandQueue.removeElementAt(2);
                    commandQueue.removeElementAt(1);
                    commandQueue.removeElementAt(0);
                } else
                if(frames > 0)
                {
                    // While frames is above 0 the key stays down, and the lowered count is stored
                    // back as a string.
                    frames--;
                    commandQueue.removeElementAt(2);
                    commandQueue.insertElementAt(String.valueOf(frames), 2);
                }
                pressedKeys = keys & ~curKeys;
                curKeys = keys;
            }
        else
        {
            int key = nextKey();
            pressedKeys = key & ~curKeys;
            curKeys = key;
        }
        // Counts updates since the last new press.
        repeatCount++;
        if(pressedKeys != 0)
        {
            // The same keys pressed again within fewer than four updates set releasedKeys and
            // clear lastPressedKeys, so a third press starts a new pair. For example, a press at
            // update 0, a release at 1 and a press at 2 gives repeatCount 2.
            if(lastPressedKeys != 0 && repeatCount < 4 && lastPressedKeys == pressedKeys)
            {
                releasedKeys = pressedKeys;
                lastPressedKeys = 0;
                return;
            }
            repeatCount = 0;
            releasedKeys = 0;
            lastPressedKeys = pressedKeys;
        } else
        if(releasedKeys != 0)
            releasedKeys = 0;
    }

    public static final boolean hasPressedKey()
    {
        return pressedKeys != 0;
    }

    public static final boolean isPressed(int mask)
    {
        return (pressedKeys & mask) != 0;
    }

    public static final int mapKeyCode(int keyCode)
    {
        // Negative codes are folded to positive, so -1 maps like 1.
        if(keyCode < 0)
            keyCode = -keyCode;
        switch(keyCode)
        {
        case 42: // '*'
            return 1024;

        case 35: // '#'
            return 2048;

        case 48: // '0'
        case 32: // ' '
            return 16;

        case 57: // '9'
        case 109: // 'm'
        case 110: // 'n'
            return 512;

        case 1:
        case 50: // '2'
        case 116: // 't'
        case 121: // 'y'
            return 1;

        case 2:
        case 56: // '8'
        case 98: // 'b'
        case 118: // 'v'
            return 2;

        case 49: // '1'
        case 101: // 'e'
        case 114: // 'r'
            return 32;

        case 51: // '3'
        case 105: // 'i'
        case 117: // 'u'
            return 64;

        case 55: // '7'
        case 99: // 'c'
        case 120: // 'x'
            return 256;

        case 3:
        case 52: // '4'
        case 100: // 'd'
        case 102: // 'f'
            return 4;

        case 4:
        case 54: // '6'
        case 106: // 'j'
        case 107: // 'k'
            return 8;

        case 5:
        case 53: // '5'
        case 103: // 'g'
        case 104: // 'h'
            return 16384;

        case 6:
            return 4096;

        case 7:
            return 8192;

        case 11:
            return 32768;

        // Unknown codes give 0, which sets no bit.
        default:
            return 0;
        }
    }

    public static int curKeys;
    public static int pressedKeys;
    public static int releasedKeys;
    public static int lastPressedKeys;
    public static int repeatCount;
    public static int lastKey;
    public static Vector commandQueue = new Vector();
    public static boolean queueEnabled = false;
    private static int keyBuffer[] = new int[6];
    private static int bufHead;
    private static int bufTail;

}
