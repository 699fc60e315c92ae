/*
 * Loads sprite bank 0 from /bin/res.bin and checks how ResourceLoader and PositionedSprite play an
 * action forwards and backwards, how a sprite paints, how DataLoader reads a region record through
 * short reads, and how a loaded set is released.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

@RunWith(Emulator.Fresh.class)
public class ResourceLoaderTest extends TestCase
{

    public void testTheMainMenuBankPlaysItsOpeningAndDrawsIt()
    {
        ResourceLoader banks[] = new ResourceLoader[1];
        Sprite groups[] = new Sprite[1];
        ResourceLoader.loadAnimation("/bin/res.bin", new int[] {0}, banks, groups);
        assertEquals(4, banks[0].actionCounts.length);
        assertNotNull(groups[0].image);

        PositionedSprite menu = new PositionedSprite(banks[0], 120, 160, 0);
        int steps = 0;
        while (!menu.hasFlag(4))
        {
            menu.advance();
            steps++;
        }
        int frames = 0;
        for (int i = 0; i < banks[0].actionCounts[0]; i++)
            frames += banks[0].packedTable[banks[0].actionOffsets[0] + i * 2] >> 10 & 0x1f;
        assertEquals(frames, steps);

        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        ResourceLoader.setActiveGroups(groups);
        menu.paint(g);
        int pixel[] = new int[1];
        screen.getRGB(pixel, 0, 1, 120, 160, 1, 1);
        // A mutable image starts white, so a painted centre differs from white while a pixel near
        // the top edge stays white.
        assertTrue((pixel[0] & 0xffffff) != 0xffffff);
        screen.getRGB(pixel, 0, 1, 120, 10, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }

    public void testAnActionPlayedBackwardsLoopsFromItsLastStep()
    {
        ResourceLoader banks[] = new ResourceLoader[1];
        ResourceLoader.loadAnimation("/bin/res.bin", new int[] {0}, banks, new Sprite[1]);
        PositionedSprite menu = new PositionedSprite(banks[0], 120, 160);
        menu.addFlag(2);
        menu.startAction(3);
        while (!menu.hasFlag(4))
            menu.advance();
        // With flag 2 set, action 3 ends at its last step, actionCounts[3] - 1.
        assertEquals(banks[0].actionCounts[3] - 1, menu.sequenceIndex);
    }

    public void testARegionRecordIsReadWholeFromAStreamThatHandsOverLittleAtATime() throws Exception
    {
        byte record[] = {1, 0, 7, 1, 0, 3, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 42};
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record)
        {
            public synchronized int read(byte b[], int off, int len)
            {
                // Hands over at most four bytes per read, so the loader has to keep reading until
                // the record is complete.
                return super.read(b, off, Math.min(len, 4));
            }
        });
        DataLoader.getInstance().loadRegions(in);
        assertEquals(9, DataLoader.regionBlobs[0][0][8]);
        // The 42 after the record is still unread, so exactly the record was consumed.
        assertEquals(42, in.readByte());
    }

    public void testReleasingABankDropsItAndItsGroups()
    {
        ResourceLoader banks[] = new ResourceLoader[1];
        Sprite groups[] = new Sprite[1];
        ResourceLoader.loadAnimation("/bin/res.bin", new int[] {0}, banks, groups);
        ResourceLoader.releaseSpriteSet(new int[] {0}, banks, groups);
        assertNull(banks[0]);
        assertNull(groups[0]);
        // Releasing entries that are already null must not throw.
        ResourceLoader.releaseSpriteSet(new int[] {0}, banks, groups);
    }
}
