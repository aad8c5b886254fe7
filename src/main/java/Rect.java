/**
 * Axis-aligned box with inclusive edges; intersects reports true when two boxes overlap or just
 * touch along an edge.
 */
public final class Rect
{

    public int left;
    public int right;
    public int top;
    public int bottom;

    public final boolean intersects(Rect other)
    {
        if (
            (this.left <= other.right) &&
            (this.right >= other.left) &&
            (this.top <= other.bottom) &&
            (this.bottom >= other.top)
        )
        {
            return true;
        }
        return false;
    }
}
