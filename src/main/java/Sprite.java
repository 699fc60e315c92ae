import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image sheet cut into modules; each module is a rectangle x, y, w, h of the sheet.
 */
public final class Sprite
{

    public Image image;
    public short modules[];

    public Sprite(String imageName, short amodule[])
    {
        image = GraphicsUtil.loadImage(imageName);
        modules = amodule;
    }

    public final int frameWidth(int i)
    {
        return modules[(i << 2) + 2];
    }

    public final int frameHeight(int i)
    {
        return modules[(i << 2) + 3];
    }

    public final void draw(Graphics graphics, int i, int j, int k, int l, int i1)
    {
        if (image == null)
            return;
        int m = i << 2;
        ImageTransformer.drawRotated(graphics, image, modules[m], modules[m + 1], modules[m + 2], modules[m + 3], j, k, l, i1);
    }

    /**
     * An alternate sheet takes the base sheet's modules, so a variant image is cut the same way.
     */
    public final void copyFrame(Sprite sprite, int i)
    {
        if (sprite != this)
            modules = sprite.modules;
    }

    public final void release()
    {
        image = null;
    }
}
