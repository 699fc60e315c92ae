import java.io.DataInputStream;
import java.io.IOException;

/**
 * One animation bank: its actions, frames and the modules they draw. A bank file
 * (animation.bin, res.bin, uires.bin) holds a short count of groups, each a UTF image name and
 * a short array of module rectangles, then a short count of banks, each an int byte length and
 * the arrays below in the order they are declared, every array a short length and its values.
 */
public final class ResourceLoader
{

    public static Sprite sprites[];
    public short packedTable[];
    public short actionOffsets[];
    public short actionCounts[];
    public short indexMap[];
    public short paletteA[];
    public short paletteB[];
    public byte cycleData[];
    public short cycleOffsets[];
    public short partCounts[];
    public short partStart[];
    public int frameData[];
    public int moduleRefs[];
    public int boneCount;
    public short defaultPose[];
    public short baseIndices[];
    public short altIndices[][];
    public short currentIndices[];

    public ResourceLoader()
    {
    }

    public final Sprite findSprite(int i)
    {
        if (sprites == null || i < 0 || i >= sprites.length)
            return null;
        return sprites[i];
    }

    public final void release()
    {
        packedTable = null;
        frameData = null;
        moduleRefs = null;
    }

    public static final void loadAnimation(String s, int ai[], ResourceLoader aresourceloader[], Sprite asprite[])
    {
        try
        {
            DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream(s));
            int i = datainputstream.readShort();
            String names[] = new String[i];
            short modules[][] = new short[i][];
            for (int j = 0; j < i; j++)
            {
                names[j] = datainputstream.readUTF();
                modules[j] = readShorts(datainputstream);
            }

            int k = datainputstream.readShort();
            for (int l = 0; l < k; l++)
            {
                int length = datainputstream.readInt();
                if (!contains(ai, l))
                {
                    datainputstream.skipBytes(length);
                    continue;
                }
                ResourceLoader resourceloader = new ResourceLoader();
                resourceloader.read(datainputstream);
                aresourceloader[l] = resourceloader;
                for (int m = 0; m < resourceloader.moduleRefs.length; m++)
                {
                    int group = resourceloader.moduleRefs[m] >> 16 & 0xffff;
                    if (asprite[group] == null)
                        asprite[group] = new Sprite(names[group], modules[group]);
                }
            }

            datainputstream.close();
        }
        catch (Exception exception)
        {
            System.out.println(s + " load error");
            exception.printStackTrace();
        }
    }

    private final void read(DataInputStream datainputstream)
        throws IOException
    {
        packedTable = readShorts(datainputstream);
        actionOffsets = readShorts(datainputstream);
        actionCounts = readShorts(datainputstream);
        indexMap = readShorts(datainputstream);
        paletteA = readShorts(datainputstream);
        paletteB = readShorts(datainputstream);
        cycleData = new byte[datainputstream.readShort()];
        datainputstream.readFully(cycleData);
        cycleOffsets = readShorts(datainputstream);
        partCounts = readShorts(datainputstream);
        partStart = readShorts(datainputstream);
        frameData = readInts(datainputstream);
        moduleRefs = readInts(datainputstream);
        boneCount = datainputstream.readShort();
        defaultPose = readShorts(datainputstream);
        baseIndices = readShorts(datainputstream);
        altIndices = new short[boneCount][];
        for (int i = 0; i < boneCount; i++)
            altIndices[i] = readShorts(datainputstream);
        currentIndices = new short[boneCount];
    }

    private static short[] readShorts(DataInputStream datainputstream)
        throws IOException
    {
        short aword0[] = new short[datainputstream.readShort()];
        for (int i = 0; i < aword0.length; i++)
            aword0[i] = datainputstream.readShort();
        return aword0;
    }

    private static int[] readInts(DataInputStream datainputstream)
        throws IOException
    {
        int ai[] = new int[datainputstream.readShort()];
        for (int i = 0; i < ai.length; i++)
            ai[i] = datainputstream.readInt();
        return ai;
    }

    private static boolean contains(int ai[], int i)
    {
        for (int j = 0; j < ai.length; j++)
            if (ai[j] == i)
                return true;
        return false;
    }

    public static final void setActiveGroups(Sprite asprite[])
    {
        sprites = asprite;
    }

    /**
     * Releases and clears the listed banks and every group they drew from.
     */
    public static final void releaseSpriteSet(int ai[], ResourceLoader aresourceloader[], Sprite asprite[])
    {
        if (ai == null)
            return;
        for (int i = 0; i < ai.length; i++)
        {
            ResourceLoader resourceloader = aresourceloader[ai[i]];
            if (resourceloader == null)
                continue;
            for (int j = 0; j < resourceloader.moduleRefs.length; j++)
            {
                int group = resourceloader.moduleRefs[j] >> 16 & 0xffff;
                if (asprite[group] != null)
                {
                    asprite[group].release();
                    asprite[group] = null;
                }
            }
            resourceloader.release();
            aresourceloader[ai[i]] = null;
        }
    }

    public static final int[] getLoadList(int i)
    {
        short aword0[] = DataLoader.sceneTables[i];
        int ai[] = new int[aword0.length];
        for (int j = 0; j < aword0.length; j++)
            ai[j] = aword0[j];
        return ai;
    }

    public static final int[] getReleaseList(int i)
    {
        return getLoadList(i);
    }
}
