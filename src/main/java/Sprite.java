/*
 * Abstract base for game objects, with a position, a size, a Rect used by intersects and a link to
 * the next sprite. init resets the size, allocates fresh bounds and records the owning ActorList.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    
    public int posX, posY, width, height;
    public Rect bounds;
    public short points;
    public byte slot, hitPoints;
    public ActorList pool;
	public Sprite next;
	
	public final boolean intersects( Rect b ) {
	    return bounds.left <= b.right && bounds.right >= b.left && bounds.top <= b.bottom && bounds.bottom >= b.top;
	}

    public abstract boolean update();
    public abstract void paint( Graphics g );
	
	public final void init( int x, int y, ActorList targetScene ) {
		posX = x; posY = y; width = 0; height = 0;
	    bounds = new Rect();
	    pool = targetScene;
	}

}
