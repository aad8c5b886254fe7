import javax.microedition.lcdui.Graphics;

// Base renderable object: position, bounds, and its owning object pool layer.
public abstract class Sprite2 {

    public int posX;

    public int posY;

    public int width;

    public int height;

    public byte priority;

    public byte alignment;

    public short depth;

    public ActorList layer;

    public Rect bounds;

    public Sprite2 parent;

    public final boolean overlaps(Rect b) {
        // Edges are inclusive, so touching bounds count as overlapping.
        return this.bounds.left <= b.right &&
               this.bounds.right >= b.left &&
               this.bounds.top <= b.bottom &&
               this.bounds.bottom >= b.top;
    }

    public abstract void draw(Graphics g);

    // Common init for all sprites/particles; subclasses override draw/update.
    public final void init(int x, int y, ActorList objects){
        posX = x;
        posY = y;

        width = 0;
        height = 0;

        // Each init creates a fresh, empty Rect. Subclasses fill it in and set width and height.
        bounds = new Rect();

        layer = objects;
    }

    public abstract boolean update();
}
