import javax.microedition.lcdui.Graphics;

public final class PositionedSprite extends Actor
{

    public PositionedSprite(ResourceLoader resourceloader, int i, int j)
    {
        super(resourceloader);
        posX = i;
        posY = j;
    }

    public PositionedSprite(ResourceLoader resourceloader, int i, int j, int k)
    {
        super(resourceloader);
        posX = i;
        posY = j;
        startAction(k);
    }

    public PositionedSprite(ResourceLoader resourceloader)
    {
        super(resourceloader);
    }

    public final void setPosition(int i, int j)
    {
        posX = i;
        posY = j;
    }

    public final void paintOffset(Graphics g, short dc[])
    {
        // A direction of -1 draws the frame mirrored.
        boolean flag = direction == -1;
        // Subtracting the background offset turns the world position into a screen position.
        super.drawPosed(g, actionId, sequenceIndex, posX - PetGameCanvas.bgOffsetX, posY - PetGameCanvas.bgOffsetY, flag, dc);
    }

    public final void paint(Graphics g)
    {
        boolean flag = direction == -1;
        super.drawPosed(g, actionId, sequenceIndex, posX, posY, flag, null);
    }

    public int posX;
    public int posY;
}
