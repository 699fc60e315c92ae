/**
 * Holds a rectangle's position and size, narrowing each int argument to a short, so values outside
 * -32768..32767 wrap.
 */
public final class Rect
{

    public short x;
    public short y;
    public short width;
    public short height;

    public Rect(int x, int y, int width, int height)
    {
        this.x = (short)x;
        this.y = (short)y;
        this.width = (short)width;
        this.height = (short)height;
    }
}
