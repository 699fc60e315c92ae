import javax.microedition.lcdui.Graphics;

public abstract class Actor
{

    public ResourceLoader bank;
    public int actionId;
    public int elapsed;
    public int sequenceIndex;
    public int waitTicks;
    public int direction;
    public short pose[];
    public int flags;
    private static short scratchB[] = new short[4];
    private static short scratchA[] = new short[4];
    public static boolean fastMode;

    public Actor(ResourceLoader resourceloader)
    {
        pose = new short[12];
        bank = resourceloader;
    }

    public final void addFlag(int i)
    {
        flags |= i;
    }

    public final boolean hasFlag(int i)
    {
        if ((flags & i) == i)
            return true;
        return false;
    }

    public final void clearFlag(int i)
    {
        flags &= ~i;
    }

    public final void reset()
    {
        // Clears flags 1, 2, 4 and 8 but leaves any higher bits set.
        clearFlag(15);
        elapsed = 0;
        sequenceIndex = 0;
        waitTicks = 0;
        direction = 0;
    }

    public final boolean startAction(int i)
    {
        if (i < 0)
            return false;
        actionId = i;
        // Flag 2 plays the action backwards from its last step. Flag 1 pauses timing.
        if (hasFlag(2))
            sequenceIndex = bank.actionCounts[actionId] - 1;
        else
            sequenceIndex = 0;
        if (hasFlag(1))
            elapsed = -1;
        else
            elapsed = 0;
        clearFlag(4);
        updatePose();
        return true;
    }

    public final void updatePose()
    {
        short aword0[] = loadPart((byte)1, actionId, sequenceIndex);
        short aword1[] = loadPart((byte)2, actionId, sequenceIndex);
        setPoseValue(1, aword0[1]);
        setPoseValue(3, aword0[3]);
        setPoseValue(5, aword1[1]);
        setPoseValue(7, aword1[3]);
        // Pose slots 10 and 11 hold the midpoints of the part-A box.
        setPoseValue(11, aword0[1] + aword0[3] >> 1);
        // When facing -1 the x edges are negated and swapped, so the mirrored box still has left
        // below right.
        if (direction == -1)
        {
            setPoseValue(0, -aword0[2]);
            setPoseValue(2, -aword0[0]);
            setPoseValue(4, -aword1[2]);
            setPoseValue(6, -aword1[0]);
            setPoseValue(8, -aword0[2]);
            setPoseValue(9, -aword0[0]);
            setPoseValue(10, -(aword0[2] + aword0[0] >> 1));
        } else
        {
            setPoseValue(0, aword0[0]);
            setPoseValue(2, aword0[2]);
            setPoseValue(4, aword1[0]);
            setPoseValue(6, aword1[2]);
            setPoseValue(8, aword0[2]);
            setPoseValue(9, aword0[0]);
            setPoseValue(10, aword0[2] + aword0[0] >> 1);
        }
    }

    public final void setPoseValue(int i, int j)
    {
        pose[i] = (short)j;
    }

    public final short[] loadPart(byte byte0, int i, int j)
    {
        // The low 10 bits of the even slot in packedTable select the frame. Bits 10 to 14 hold its
        // duration, which advance reads.
        int k = bank.packedTable[bank.actionOffsets[i] + (j << 1)] >> 0 & 0x3ff;
        int l = 0;
        switch (byte0)
        {
        case 1:
            // Each index-map pair holds the entries for parts A and B. Each palette entry is 4
            // shorts, hence the shift by 2.
            l = (bank.indexMap[k << 1] & 0xff) << 2;
            // Returns a shared static buffer that the next call overwrites, so callers must copy
            // the values before calling again.
            System.arraycopy(bank.paletteA, l, scratchA, 0, 4);
            return scratchA;

        case 2:
            l = (bank.indexMap[(k << 1) + 1] & 0xff) << 2;
            System.arraycopy(bank.paletteB, l, scratchB, 0, 4);
            return scratchB;
        }
        return null;
    }

    public final byte[] getFrameData()
    {
        byte abyte0[] = bank.cycleData;
        int i = bank.cycleOffsets[actionId] * 5;
        byte abyte1[] = new byte[4];
        System.arraycopy(abyte0, i, abyte1, 0, abyte1.length);
        return abyte1;
    }

    public final void drawPosed(Graphics graphics, int i, int j, int k, int l, boolean flag, short aword0[])
    {
        short aword1[] = aword0 != null ? aword0 : bank.defaultPose;
        for (int i1 = 0; i1 < bank.boneCount; i1++)
        {
            int j1 = aword1[i1] >> 8 & 0xff;
            int k1 = aword1[i1] & 0xff;
            bank.currentIndices[i1] = j1 != 0 ? bank.altIndices[i1][j1 - 1] : bank.baseIndices[i1];
            ResourceLoader.sprites[bank.currentIndices[i1]].copyFrame(ResourceLoader.sprites[bank.baseIndices[i1]], k1);
        }

        drawFrame(graphics, i, j, k, l, flag);
    }

    public final void drawFrame(Graphics graphics, int i, int j, int k, int l, boolean flag)
    {
        int i1 = bank.packedTable[bank.actionOffsets[i] + (j << 1)] >> 0 & 0x3ff;
        for (int j1 = 0; j1 < bank.partCounts[i1]; j1++)
        {
            int k1 = bank.partStart[i1] + j1;
            int l1 = bank.frameData[k1] >> 18 & 0x3ff;
            int i2 = bank.frameData[k1] >> 9 & 0x1ff;
            int j2 = bank.frameData[k1] & 0x1ff;
            int k2 = bank.frameData[k1] >> 28 & 7;
            // Sign-extends the 9-bit offsets. For example, 0x1FF becomes -1.
            if ((i2 & 0x100) != 0)
                i2 |= 0xfffffe00;
            if ((j2 & 0x100) != 0)
                j2 |= 0xfffffe00;
            int l2 = bank.moduleRefs[l1] >> 16 & 0xffff;
            int i3 = bank.moduleRefs[l1] & 0xffff;
            Sprite sprite;
            if ((sprite = bank.findSprite(l2)) == null)
            {
                System.out.println((new StringBuffer()).append(">>Error: drawFrameWithNoSuit(), mlg = null, MLGID = ").append(l2).append(", moudleID = ").append(l1).toString());
                continue;
            }
            if (flag)
            {
                // swap the transform for its mirrored counterpart
                if ((k2 = k2 == 0 ? 4 : k2 == 4 ? 0 : k2 == 2 ? 5 : k2 == 5 ? 2 : k2 == 1 ? 6 : k2 == 3 ? 7 : k2) == 6 || k2 == 7)
                    i2 = -(i2 + sprite.frameHeight(i3));
                else
                    i2 = -i2 - sprite.frameWidth(i3);
            }
            sprite.draw(graphics, i3, k + i2, l + j2, Graphics.TOP | Graphics.LEFT, k2);
        }

    }

    public static final int getSpeed()
    {
        if (fastMode)
            return 1;
        return 3;
    }

    public final void advance()
    {
        if (actionId < 0)
            return;
        if (!hasFlag(2))
        {
            if (!hasFlag(1))
                elapsed += getSpeed();
            else
                addFlag(4);
            short word0 = bank.actionOffsets[actionId];
            try
            {
                // The step lasts (duration + waitTicks) * 3 ticks. Speed 3 advances one unit per
                // tick and speed 1 runs at a third of that rate.
                if (elapsed < ((bank.packedTable[word0 + (sequenceIndex << 1)] >> 10 & 0x1f) + waitTicks) * 3)
                    return;
                waitTicks = 0;
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                System.out.println((new StringBuffer()).append("***m_actionID=").append(actionId).toString());
                System.out.println((new StringBuffer()).append("m_actionSequenceID =").append(sequenceIndex).toString());
                System.out.println((new StringBuffer()).append("offset =").append(word0).toString());
                System.out.println((new StringBuffer()).append("count=").append(bank.actionCounts[actionId]).toString());
            }
            elapsed = 0;
            sequenceIndex++;
            if (sequenceIndex < bank.actionCounts[actionId])
            {
                updatePose();
            } else
            {
                addFlag(4);
                // Flag 8 holds the last frame instead of looping. Flag 4 marks that the end was
                // reached.
                if (hasFlag(8))
                {
                    sequenceIndex--;
                    return;
                }
                sequenceIndex = 0;
                updatePose();
            }
        } else
        {
            if (!hasFlag(1))
                elapsed += getSpeed();
            else
                addFlag(4);
            short word1 = bank.actionOffsets[actionId];
            try
            {
                if (elapsed < ((bank.packedTable[word1 + (sequenceIndex << 1)] >> 10 & 0x1f) + waitTicks) * 3)
                    return;
                waitTicks = 0;
            }
            catch (Exception exception1)
            {
                exception1.printStackTrace();
                System.out.println((new StringBuffer()).append("***m_actionID=").append(actionId).append("$$$m_actorID==").toString());
                System.out.println((new StringBuffer()).append("m_actionSequenceID =").append(sequenceIndex).toString());
                System.out.println((new StringBuffer()).append("offset =").append(word1).toString());
                System.out.println((new StringBuffer()).append("count=").append(bank.actionCounts[actionId]).toString());
            }
            elapsed = 0;
            sequenceIndex--;
            if (sequenceIndex >= 0)
            {
                updatePose();
            } else
            {
                addFlag(4);
                if (hasFlag(8))
                {
                    sequenceIndex++;
                    return;
                }
                sequenceIndex = bank.actionCounts[actionId] - 1;
                updatePose();
            }
        }
    }
}
