import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image sheet cut into modules; each module is a rectangle x, y, w, h of the sheet.
 */
public final class Sprite
{

    public Image image;
    public short modules[];

    public Sprite(String imageName, short rects[])
    {
        image = GraphicsUtil.loadImage(imageName);
        modules = rects;
    }

    public final int frameWidth(int module)
    {
        // Each module takes four shorts, so module 2's width is modules[10] and its height
        // modules[11].
        return modules[(module << 2) + 2];
    }

    public final int frameHeight(int module)
    {
        return modules[(module << 2) + 3];
    }

    public final void draw(Graphics graphics, int module, int x, int y, int anchor, int transform)
    {
        // Once release has cleared the image, draw does nothing.
        if (image == null)
            return;
        int base = module << 2;
        ImageTransformer.drawRotated(graphics, image, modules[base], modules[base + 1], modules[base + 2], modules[base + 3], x, y, anchor, transform);
    }

    /**
     * An alternate sheet takes the base sheet's modules, so a variant image is cut the same way.
     */
    public final void copyFrame(Sprite base, int frame)
    {
        if (base != this)
            modules = base.modules;
    }

    public final void release()
    {
        // The modules are kept, so only the image is lost.
        image = null;
    }
}
