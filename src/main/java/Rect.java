public final class Rect
{

    public short x;
    public short y;
    public short width;
    public short height;

    /**
     * The values are narrowed to short, so anything outside ±32767 wraps.
     */
    public Rect(int i, int j, int k, int l)
    {
        this.x = (short)i;
        this.y = (short)j;
        this.width = (short)k;
        this.height = (short)l;
    }
}
