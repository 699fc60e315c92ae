/*
 * Loads animation banks and their image groups from a bank file and frees them again.
 * loadAnimation reads the whole group table first (image names and module rectangles), then walks
 * the banks: it skips any bank not asked for by its byte length, reads each requested one into a
 * new instance, and builds a Sprite for every group that bank refers to. releaseSpriteSet undoes
 * this for a list of bank ids, and getLoadList and getReleaseList turn a scene's table into those
 * ids. Callers own the banks and groups arrays, while the static sprites array is shared by every
 * instance.
 */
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

    /**
     * Shared by every bank and set only by setActiveGroups, so findSprite returns null until that
     * has been called.
     */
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

    /**
     * Returns null, rather than throwing, when no groups are set or the index is negative or past
     * the end; a slot whose group was never loaded or was released is also null.
     */
    public final Sprite findSprite(int group)
    {
        if (sprites == null || group < 0 || group >= sprites.length)
            return null;
        return sprites[group];
    }

    /**
     * Only these three arrays are dropped; the others keep their values.
     */
    public final void release()
    {
        packedTable = null;
        frameData = null;
        moduleRefs = null;
    }

    /**
     * bankIds picks the bank numbers to load, and banks and groups are indexed by bank and group
     * number, so they must be long enough for the file. Any exception is printed and swallowed,
     * and banks stored before it stay in place. A missing resource also ends up here, because its
     * null stream fails on the first read.
     */
    public static final void loadAnimation(String path, int bankIds[], ResourceLoader banks[], Sprite groups[])
    {
        try
        {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            int groupCount = in.readShort();
            String names[] = new String[groupCount];
            short modules[][] = new short[groupCount][];
            // The whole group table is read before any bank, because banks refer to groups only by
            // index.
            for (int j = 0; j < groupCount; j++)
            {
                names[j] = in.readUTF();
                modules[j] = readShorts(in);
            }

            int bankCount = in.readShort();
            for (int bank = 0; bank < bankCount; bank++)
            {
                int length = in.readInt();
                // The length is used only to skip a bank; for a loaded bank, read must consume
                // exactly its arrays so that the next length lines up.
                if (!contains(bankIds, bank))
                {
                    in.skipBytes(length);
                    continue;
                }
                ResourceLoader loaded = new ResourceLoader();
                loaded.read(in);
                banks[bank] = loaded;
                for (int ref = 0; ref < loaded.moduleRefs.length; ref++)
                {
                    // The group number is the high 16 bits of a reference; for example, 0x00030005
                    // gives group 3.
                    int group = loaded.moduleRefs[ref] >> 16 & 0xffff;
                    // A group shared by several banks, or already built by an earlier call, is
                    // built only once.
                    if (groups[group] == null)
                        groups[group] = new Sprite(names[group], modules[group]);
                }
            }

            in.close();
        }
        catch (Exception exception)
        {
            System.out.println(path + " load error");
            exception.printStackTrace();
        }
    }

    /**
     * The reads must follow the file's order exactly; one read out of place shifts every value
     * after it.
     */
    private final void read(DataInputStream in)
        throws IOException
    {
        packedTable = readShorts(in);
        actionOffsets = readShorts(in);
        actionCounts = readShorts(in);
        indexMap = readShorts(in);
        paletteA = readShorts(in);
        paletteB = readShorts(in);
        // Unlike the other arrays, this one is raw bytes after its short length.
        cycleData = new byte[in.readShort()];
        in.readFully(cycleData);
        cycleOffsets = readShorts(in);
        partCounts = readShorts(in);
        partStart = readShorts(in);
        frameData = readInts(in);
        moduleRefs = readInts(in);
        boneCount = in.readShort();
        defaultPose = readShorts(in);
        baseIndices = readShorts(in);
        // boneCount arrays follow baseIndices in the file, one for each bone.
        altIndices = new short[boneCount][];
        for (int i = 0; i < boneCount; i++)
            altIndices[i] = readShorts(in);
        // Not stored in the file; it starts as boneCount zeros.
        currentIndices = new short[boneCount];
    }

    private static short[] readShorts(DataInputStream in)
        throws IOException
    {
        // The length is a signed short, so at most 32767 values; a negative length throws
        // NegativeArraySizeException.
        short values[] = new short[in.readShort()];
        for (int i = 0; i < values.length; i++)
            values[i] = in.readShort();
        return values;
    }

    private static int[] readInts(DataInputStream in)
        throws IOException
    {
        int values[] = new int[in.readShort()];
        for (int i = 0; i < values.length; i++)
            values[i] = in.readInt();
        return values;
    }

    private static boolean contains(int ids[], int id)
    {
        for (int i = 0; i < ids.length; i++)
            if (ids[i] == id)
                return true;
        return false;
    }

    public static final void setActiveGroups(Sprite groups[])
    {
        sprites = groups;
    }

    /**
     * Releases and clears the listed banks and every group they drew from.
     */
    public static final void releaseSpriteSet(int bankIds[], ResourceLoader banks[], Sprite groups[])
    {
        // A null list releases nothing.
        if (bankIds == null)
            return;
        for (int i = 0; i < bankIds.length; i++)
        {
            ResourceLoader bank = banks[bankIds[i]];
            if (bank == null)
                continue;
            // Every group this bank refers to is released and cleared, whether or not another
            // loaded bank still refers to it.
            for (int j = 0; j < bank.moduleRefs.length; j++)
            {
                int group = bank.moduleRefs[j] >> 16 & 0xffff;
                if (groups[group] != null)
                {
                    groups[group].release();
                    groups[group] = null;
                }
            }
            // This runs after the group walk because release nulls moduleRefs, which the walk
            // reads.
            bank.release();
            banks[bankIds[i]] = null;
        }
    }

    public static final int[] getLoadList(int scene)
    {
        // The scene indexes DataLoader.sceneTables directly; each short becomes one bank id.
        short table[] = DataLoader.sceneTables[scene];
        int ids[] = new int[table.length];
        for (int j = 0; j < table.length; j++)
            ids[j] = table[j];
        return ids;
    }

    /**
     * A scene frees exactly the banks it loads.
     */
    public static final int[] getReleaseList(int scene)
    {
        return getLoadList(scene);
    }
}
