/*
 * Plays frame-based animations from a ResourceLoader bank. An actor holds the current action, the
 * step within it and a tick counter, and advance() moves the step forward or backward, either
 * wrapping around or holding at the end. After each step change, updatePose() reads two four-value
 * boxes for the step's frame into the pose array, mirroring x values when direction is -1.
 * drawFrame() decodes the packed parts of a frame and draws each one through its sprite, while
 * drawPosed() first sets each bone's sprite frame. Flag bits 1, 2 and 8 stop the timer, reverse
 * play and hold the end step, and bit 4 is set when play runs past an end or at once under bit 1.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Actor
{

    public ResourceLoader bank;
    public int actionId;
    /**
     * Time counted in the current step. startAction sets it to -1 when flag 1 is on, and advance
     * adds getSpeed() on each call unless flag 1 is set.
     */
    public int elapsed;
    public int sequenceIndex;
    /**
     * Extra duration units added to the current step's length in advance(), cleared once the
     * step's time is reached.
     */
    public int waitTicks;
    /**
     * Only -1 is checked, and it mirrors every x value that updatePose writes.
     */
    public int direction;
    /**
     * Twelve slots filled by updatePose: slots 1, 3, 5, 7 and 11 take y values and the rest take x
     * values.
     */
    public short pose[];
    public int flags;
    /**
     * Static buffers returned by loadPart and shared by every actor. Each call overwrites the
     * buffer for its part, so callers must read the result before the next call.
     */
    private static short scratchB[] = new short[4];
    private static short scratchA[] = new short[4];
    public static boolean fastMode;

    public Actor(ResourceLoader loader)
    {
        pose = new short[12];
        bank = loader;
    }

    public final void addFlag(int mask)
    {
        flags |= mask;
    }

    /**
     * Returns true only when every bit in mask is set, so a mask of 0 always gives true.
     */
    public final boolean hasFlag(int mask)
    {
        if ((flags & mask) == mask)
            return true;
        return false;
    }

    public final void clearFlag(int mask)
    {
        flags &= ~mask;
    }

    public final void reset()
    {
        // Mask 15 clears bits 1, 2, 4 and 8 only; higher bits and actionId are kept.
        clearFlag(15);
        elapsed = 0;
        sequenceIndex = 0;
        waitTicks = 0;
        direction = 0;
    }

    public final boolean startAction(int action)
    {
        // A negative action leaves all state unchanged.
        if (action < 0)
            return false;
        actionId = action;
        // Reverse play (flag 2) starts on the last step so that advance can count down.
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
        // Part 1 fills scratchA and part 2 fills scratchB, so the two results are separate arrays.
        short boxA[] = loadPart((byte)1, actionId, sequenceIndex);
        short boxB[] = loadPart((byte)2, actionId, sequenceIndex);
        setPoseValue(1, boxA[1]);
        setPoseValue(3, boxA[3]);
        setPoseValue(5, boxB[1]);
        setPoseValue(7, boxB[3]);
        // Addition binds tighter than the shift, so this is the midpoint: 4 and 10 give 7.
        setPoseValue(11, boxA[1] + boxA[3] >> 1);
        // When mirrored, each x pair is negated and swapped so that left stays below right. An A
        // box from -5 to 3 becomes -3 to 5.
        if (direction == -1)
        {
            setPoseValue(0, -boxA[2]);
            setPoseValue(2, -boxA[0]);
            setPoseValue(4, -boxB[2]);
            setPoseValue(6, -boxB[0]);
            setPoseValue(8, -boxA[2]);
            setPoseValue(9, -boxA[0]);
            setPoseValue(10, -(boxA[2] + boxA[0] >> 1));
        } else
        {
            setPoseValue(0, boxA[0]);
            setPoseValue(2, boxA[2]);
            setPoseValue(4, boxB[0]);
            setPoseValue(6, boxB[2]);
            setPoseValue(8, boxA[2]);
            setPoseValue(9, boxA[0]);
            setPoseValue(10, boxA[2] + boxA[0] >> 1);
        }
    }

    public final void setPoseValue(int slot, int value)
    {
        pose[slot] = (short)value;
    }

    public final short[] loadPart(byte part, int action, int step)
    {
        // Each step owns two packedTable entries, and the low 10 bits of the first are the frame
        // index.
        int frame = bank.packedTable[bank.actionOffsets[action] + (step << 1)] & 0x3ff;
        int entry = 0;
        switch (part)
        {
        case 1:
            // Part 1 reads the even indexMap byte and part 2 the odd one, each times 4. Frame 3
            // with indexMap[6] = 2 copies paletteA[8..11]. Any other part returns null.
            entry = (bank.indexMap[frame << 1] & 0xff) << 2;
            System.arraycopy(bank.paletteA, entry, scratchA, 0, 4);
            return scratchA;

        case 2:
            entry = (bank.indexMap[(frame << 1) + 1] & 0xff) << 2;
            System.arraycopy(bank.paletteB, entry, scratchB, 0, 4);
            return scratchB;
        }
        return null;
    }

    public final byte[] getFrameData()
    {
        byte cycles[] = bank.cycleData;
        // Cycle records are 5 bytes per index, and only the first 4 are copied into a new array on
        // each call.
        int offset = bank.cycleOffsets[actionId] * 5;
        byte data[] = new byte[4];
        System.arraycopy(cycles, offset, data, 0, data.length);
        return data;
    }

    public final void drawPosed(Graphics graphics, int action, int step, int x, int y, boolean mirrored, short boneStyles[])
    {
        // Each style word holds a variant in its high byte and a frame number in its low byte.
        // Variant 0 means the base sprite and v means altIndices[bone][v - 1]. Null styles fall
        // back to bank.defaultPose.
        short styles[] = boneStyles != null ? boneStyles : bank.defaultPose;
        for (int bone = 0; bone < bank.boneCount; bone++)
        {
            int variant = styles[bone] >> 8 & 0xff;
            int frame = styles[bone] & 0xff;
            bank.currentIndices[bone] = variant != 0 ? bank.altIndices[bone][variant - 1] : bank.baseIndices[bone];
            // currentIndices keeps the chosen sprite for each bone after the call returns.
            ResourceLoader.sprites[bank.currentIndices[bone]].copyFrame(ResourceLoader.sprites[bank.baseIndices[bone]], frame);
        }

        drawFrame(graphics, action, step, x, y, mirrored);
    }

    public final void drawFrame(Graphics graphics, int action, int step, int x, int y, boolean mirrored)
    {
        int frame = bank.packedTable[bank.actionOffsets[action] + (step << 1)] & 0x3ff;
        for (int index = 0; index < bank.partCounts[frame]; index++)
        {
            int part = bank.partStart[frame] + index;
            // frameData packs transform in bits 28-30, module in bits 18-27, dx in bits 9-17 and
            // dy in bits 0-8.
            int module = bank.frameData[part] >> 18 & 0x3ff;
            int dx = bank.frameData[part] >> 9 & 0x1ff;
            int dy = bank.frameData[part] & 0x1ff;
            int transform = bank.frameData[part] >> 28 & 7;
            // dx and dy are 9-bit signed values, so a set bit 8 extends the sign: 0x1F0 becomes
            // -16.
            if ((dx & 0x100) != 0)
                dx |= 0xfffffe00;
            if ((dy & 0x100) != 0)
                dy |= 0xfffffe00;
            int group = bank.moduleRefs[module] >> 16 & 0xffff;
            int cell = bank.moduleRefs[module] & 0xffff;
            Sprite sprite;
            // A module whose sprite group is not found is logged and skipped, and the other parts
            // still draw.
            if ((sprite = bank.findSprite(group)) == null)
            {
                System.out.println((new StringBuffer()).append(">>Error: drawFrameWithNoSuit(), mlg = null, MLGID = ").append(group).append(", moudleID = ").append(module).toString());
                continue;
            }
            // Transforms 0 and 4 swap, as do 2 and 5, while 1 becomes 6 and 3 becomes 7. For 6 and
            // 7 the drawn width is the cell's height. dx becomes -(dx + width), so a part spanning
            // 10..30 now spans -30..-10.
            if (mirrored)
            {
                // swap the transform for its mirrored counterpart
                if ((transform = transform == 0 ? 4 : transform == 4 ? 0 : transform == 2 ? 5 : transform == 5 ? 2 : transform == 1 ? 6 : transform == 3 ? 7 : transform) == 6 || transform == 7)
                    dx = -(dx + sprite.frameHeight(cell));
                else
                    dx = -dx - sprite.frameWidth(cell);
            }
            sprite.draw(graphics, cell, x + dx, y + dy, Graphics.TOP | Graphics.LEFT, transform);
        }

    }

    /**
     * Each advance() adds this to elapsed, so fastMode makes each step last three times as many
     * calls.
     */
    public static final int getSpeed()
    {
        if (fastMode)
            return 1;
        return 3;
    }

    public final void advance()
    {
        // With no action (a negative id) nothing moves.
        if (actionId < 0)
            return;
        if (!hasFlag(2))
        {
            if (!hasFlag(1))
                elapsed += getSpeed();
            else
                addFlag(4);
            short offset = bank.actionOffsets[actionId];
            try
            {
                // A step lasts (bits 10-14 of its packed entry + waitTicks) * 3. A value of 4
                // needs 12, which is 4 calls at speed 3 or 12 calls in fastMode.
                if (elapsed < ((bank.packedTable[offset + (sequenceIndex << 1)] >> 10 & 0x1f) + waitTicks) * 3)
                    return;
                waitTicks = 0;
            }
            catch (Exception e)
            {
                // An index error here is logged, and the step still advances below.
                e.printStackTrace();
                System.out.println((new StringBuffer()).append("***m_actionID=").append(actionId).toString());
                System.out.println((new StringBuffer()).append("m_actionSequenceID =").append(sequenceIndex).toString());
                System.out.println((new StringBuffer()).append("offset =").append(offset).toString());
                System.out.println((new StringBuffer()).append("count=").append(bank.actionCounts[actionId]).toString());
            }
            elapsed = 0;
            sequenceIndex++;
            // Past the last step, flag 4 is set. Flag 8 holds on the last step without refreshing
            // the pose; otherwise play wraps to step 0.
            if (sequenceIndex < bank.actionCounts[actionId])
            {
                updatePose();
            } else
            {
                addFlag(4);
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
            // Reverse play mirrors the forward branch, counting down.
            if (!hasFlag(1))
                elapsed += getSpeed();
            else
                addFlag(4);
            short offset = bank.actionOffsets[actionId];
            try
            {
                if (elapsed < ((bank.packedTable[offset + (sequenceIndex << 1)] >> 10 & 0x1f) + waitTicks) * 3)
                    return;
                waitTicks = 0;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println((new StringBuffer()).append("***m_actionID=").append(actionId).append("$$$m_actorID==").toString());
                System.out.println((new StringBuffer()).append("m_actionSequenceID =").append(sequenceIndex).toString());
                System.out.println((new StringBuffer()).append("offset =").append(offset).toString());
                System.out.println((new StringBuffer()).append("count=").append(bank.actionCounts[actionId]).toString());
            }
            elapsed = 0;
            sequenceIndex--;
            // Below step 0, flag 4 is set. Flag 8 holds at step 0; otherwise play wraps to the
            // last step.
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
