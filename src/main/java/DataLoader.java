/*
 * Reads the game's binary resources into static tables. loadConfig parses config.bin for scene
 * byte offsets, bank and group counts, a short table per scene and a list of seven-byte entries.
 * loadScene then seeks into scenes.bin by a scene's offset, reads segment data and regions, and
 * loads the key table when the scene's start index is not negative. All data lives in static
 * fields shared across the program, so loadConfig must run before loadScene. Failures are caught
 * and logged at most, which can leave fields partly filled.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class DataLoader
{

    /**
     * Created lazily by getInstance.
     */
    private static DataLoader instance;
    public static int sceneCount;
    /**
     * Holds sceneCount + 1 byte offsets into scenes.bin, one per scene plus one more.
     */
    public static int[] sceneOffsets;
    public static int bankCount;
    public static short zoneCount;
    public static short spriteGroupCount;
    public static int entryCount;
    public static short[] entryFirst;
    public static short[] entrySecond;
    public static byte[] entryKinds;
    public static byte[] entryModes;
    public static byte[] entryTypes;
    public static ResourceLoader[] spriteBanks;
    public static Sprite[] spriteGroups;
    public static ResourceLoader[] bankCache = new ResourceLoader[100];
    public static Sprite[] groupCache = new Sprite[100];
    public static short[][] sceneTables;
    public static int startIndex;
    public static int segmentCount;
    /**
     * All segments' shorts in one array. segmentStarts gives the short index where each segment
     * begins, with one extra end entry.
     */
    public static short[] segmentData;
    public static short[] segmentStarts;
    public static int regionCount;
    public static short[] regionIds;
    public static byte[] regionFlags;
    /**
     * regionLinks[i][j] is a link id, and regionBlobs[i][j] holds that link's 9-byte records.
     */
    public static short[][] regionLinks;
    public static byte[][][] regionBlobs;
    /**
     * Groups of ints read by loadKeys, four ints per unit of group size.
     */
    public static int[][] keyTable;

    private DataLoader()
    {
    }

    public static final DataLoader getInstance()
    {
        if (instance == null)
            instance = new DataLoader();
        return instance;
    }

    public final void loadConfig()
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/bin/config.bin"));
            // Counts read with readByte are signed, so a value over 127 becomes negative and the
            // array allocation throws, which the catch below absorbs.
            sceneCount = in.readByte();
            sceneOffsets = new int[sceneCount + 1];
            for (int i = 0; i < sceneOffsets.length; i++)
                sceneOffsets[i] = in.readInt();

            // Four header shorts are read and discarded.
            in.readShort();
            in.readShort();
            in.readShort();
            in.readShort();
            bankCount = in.readShort();
            zoneCount = in.readShort();
            spriteGroupCount = in.readShort();
            // These two arrays are kept if already allocated, so a later load with a larger count
            // keeps the old size.
            if (spriteGroups == null)
                spriteGroups = new Sprite[spriteGroupCount];
            if (spriteBanks == null)
                spriteBanks = new ResourceLoader[bankCount];
            sceneTables = new short[sceneCount][];
            for (int j = 0; j < sceneCount; j++)
            {
                // Each scene table is a short length followed by that many shorts.
                sceneTables[j] = new short[in.readShort()];
                for (int k = 0; k < sceneTables[j].length; k++)
                    sceneTables[j][k] = in.readShort();

            }

            // Entry records follow, each made of two shorts and three bytes, 7 bytes in all.
            entryCount = in.readByte();
            entryFirst = new short[entryCount];
            entrySecond = new short[entryCount];
            entryKinds = new byte[entryCount];
            entryModes = new byte[entryCount];
            entryTypes = new byte[entryCount];
            for (int l = 0; l < entryCount; l++)
            {
                entryFirst[l] = in.readShort();
                entrySecond[l] = in.readShort();
                entryKinds[l] = in.readByte();
                entryModes[l] = in.readByte();
                entryTypes[l] = in.readByte();
            }

            in.close();
            return;
        }
        catch (Exception e)
        {
            // Failures are printed only when debug logging is on; otherwise the fields stay partly
            // filled with no message.
            if (DebugLog.debugEnabled)
            {
                System.out.println("/bin/config.binis  failing Load");
                e.printStackTrace();
            }
        }
    }

    public final void loadScene(int scene)
    {
        try
        {
            // Opens a fresh stream on each call, so seeking starts from byte 0.
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/bin/scenes.bin"));
            // Seeks by the byte offset that loadConfig read for this scene, so loadConfig must run
            // first. The scene must lie in 0..sceneCount-1.
            in.skipBytes(sceneOffsets[scene]);
            // Skips a short, reads the start index, then skips an int and a short.
            in.readShort();
            startIndex = in.readShort();
            in.readInt();
            in.readShort();
            segmentCount = in.readShort();
            // The canvas slot and mask arrays are replaced for each scene, with one entry per
            // segment.
            PetGameCanvas.objectSlots = new short[segmentCount];
            int offsets[] = new int[segmentCount + 1];
            segmentStarts = new short[segmentCount + 1];
            PetGameCanvas.objectMasks = new long[segmentCount];
            // Reads segmentCount + 1 byte offsets. Halving turns them into short indices, so byte
            // 40 becomes index 20.
            for (int j = 0; j < offsets.length; j++)
            {
                offsets[j] = in.readInt();
                segmentStarts[j] = (short)(offsets[j] >> 1);
            }

            // The last offset is the total byte size, so 80 bytes are read as 40 shorts.
            segmentData = new short[offsets[segmentCount] >> 1];
            for (int k = 0; k < segmentData.length; k++)
                segmentData[k] = in.readShort();

            // Region data follows the segment data directly in the stream.
            loadRegions(in);
            in.close();
            // A negative start index leaves keyTable as it was from the previous load.
            if (startIndex >= 0)
                loadKeys(startIndex);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expects the stream to be positioned just after the segment data; I/O errors pass to the
     * caller.
     */
    public final void loadRegions(DataInputStream in)
        throws IOException
    {
        regionCount = in.readByte();
        regionIds = new short[regionCount];
        regionFlags = new byte[regionCount];
        regionLinks = new short[regionCount][];
        regionBlobs = new byte[regionCount][][];
        for (int i = 0; i < regionCount; i++)
        {
            regionIds[i] = in.readShort();
            byte linkCount = in.readByte();

            // The per-region byte stored here is the link count.
            regionFlags[i] = linkCount;

            regionLinks[i] = new short[linkCount];
            regionBlobs[i] = new byte[linkCount][];
            for (int j = 0; j < linkCount; j++)
            {
                regionLinks[i][j] = in.readShort();
                byte recordCount = in.readByte();
                // each record is 9 bytes long
                regionBlobs[i][j] = new byte[recordCount * 9];
                // readFully throws EOFException if the file ends before the block is full.
                in.readFully(regionBlobs[i][j]);
            }

        }

    }

    /**
     * Static and separate from loadScene, so it can load the keys for any index on its own.
     */
    public static final void loadKeys(int index)
    {
        try
        {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/bin/keyArray.bin"));
            // An offset table with count+1 entries. Skipping by offsets[index] is measured from the point
            // after the table has been read.
            int offsets[] = new int[in.readShort() + 1];
            for (int j = 0; j < offsets.length; j++)
                offsets[j] = in.readInt();

            in.skipBytes(offsets[index]);
            keyTable = new int[in.readShort()][];
            for (int k = 0; k < keyTable.length; k++)
            {
                short groupSize = in.readShort();
                // Each group stores groupSize*4 ints, for example 3 groups give 12 ints. The cast to
                // short wraps for groupSize above 8191.
                short length = (short)(groupSize * 4);
                keyTable[k] = new int[length];
                for (int l = 0; l < keyTable[k].length; l++)
                    keyTable[k][l] = in.readInt();

            }

            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
