/*
 * Plays one of five bundled sounds through the Mobile Media API, keeping a single static Player.
 * Starting a sound closes the previous player and builds a new one, unless the requested sound is
 * already playing. play loops forever, and stop halts playback but keeps the player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{

    public SoundPlayer()
    {
        // currentIndex is static, so constructing a SoundPlayer resets it for all callers.
        currentIndex = -1;
    }

    private static String mimeTypeFor(String name)
    {
        // Matches by file suffix, so "win.wav" gives "audio/x-wav"; an unknown suffix gives null.
        for(int i = mimeTypes.length - 1; i >= 0; i--)
            if(name.endsWith(mimeTypes[i][0]))
                return mimeTypes[i][1];

        return null;
    }

    private static Player createPlayer(int index) throws Exception
    {
        InputStream in = "".getClass().getResourceAsStream("/bin/" + resourceNames[index]);
        Player p = Manager.createPlayer(in, mimeTypeFor(resourceNames[index]));
        // Realize and prefetch acquire the player's resources before start is called.
        p.realize();
        p.prefetch();
        return p;
    }

    public static final void play(int index)
    {
        playLooped(index, -1);
    }

    public static final void playLooped(int index, int times)
    {
        // Nothing plays unless soundEnabled is set.
        if(!PetGameCanvas.soundEnabled)
            return;
        if(0 > index || index > resourceCount - 1)
            return;
        try
        {
            if(currentPlayer != null)
            {
                if(currentPlayer.getState() == Player.STARTED)
                {
                    // The same sound already playing is left running rather than restarted; a
                    // finished player of the same sound is rebuilt.
                    if(index == currentIndex)
                        return;
                    currentPlayer.stop();
                }
                // The old player, playing or done, gives its resources back.
                currentPlayer.close();
                currentPlayer = null;
            }
            currentPlayer = createPlayer(index);
            currentIndex = index;
            // Set before start, because setLoopCount is rejected on a started player; -1 loops
            // without end.
            currentPlayer.setLoopCount(times);
            currentPlayer.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static final void stop()
    {
        try
        {
            if(currentPlayer != null && currentPlayer.getState() == Player.STARTED)
                currentPlayer.stop();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private static final String resourceNames[] = {
        "menu.mid", "bgm.mid", "win.wav", "lose.wav", "over.mid"
    };
    private static final int resourceCount = resourceNames.length;
    private static Player currentPlayer;
    public static int currentIndex;
    private static final String mimeTypes[][] = {
        {
            "mid", "audio/midi"
        }, {
            "amr", "audio/amr"
        }, {
            "wav", "audio/x-wav"
        }, {
            "aac", "audio/3gp"
        }
    };
}
