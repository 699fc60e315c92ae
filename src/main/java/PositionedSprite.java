/*
 * An Actor that keeps its own position and is drawn through the inherited drawPosed with its
 * current action and frame, mirrored when direction is -1.
 */
import javax.microedition.lcdui.Graphics;

public final class PositionedSprite extends Actor
{

    public PositionedSprite(ResourceLoader loader, int x, int y)
    {
        super(loader);
        posX = x;
        posY = y;
    }

    public PositionedSprite(ResourceLoader loader, int x, int y, int action)
    {
        super(loader);
        posX = x;
        posY = y;
        startAction(action);
    }

    public PositionedSprite(ResourceLoader loader)
    {
        super(loader);
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public final void paintOffset(Graphics g, short boneStyles[])
    {
        boolean mirrored = direction == -1;
        // Subtracts the canvas background offset, so posX and posY act as world coordinates, and
        // passes boneStyles through; paint uses the position as is, with no styles.
        super.drawPosed(g, actionId, sequenceIndex, posX - PetGameCanvas.bgOffsetX, posY - PetGameCanvas.bgOffsetY, mirrored, boneStyles);
    }

    public final void paint(Graphics g)
    {
        boolean mirrored = direction == -1;
        super.drawPosed(g, actionId, sequenceIndex, posX, posY, mirrored, null);
    }

    public int posX;
    public int posY;
}
