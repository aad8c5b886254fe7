/*
 * MIDlet entry point. The constructor stores itself in a static so that openResource can load
 * bundled resources through its class. startApp builds one GameCanvas and starts its thread, and
 * pauseApp and startApp toggle the canvas's hidden flag.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    
    public static GameCanvas canvas;
    public static GameMIDlet instance;

    public GameMIDlet() {
        instance = this;
    }
    
    public static final InputStream openResource( String name ) {
      	if ( instance == null )
	    return null;
	return instance.getClass().getResourceAsStream( name );
    }

    public final void destroyApp( boolean unconditional ) 
    {
        canvas = null;
    }

    public final void pauseApp() {
        canvas.hidden = true;
    }

    public final void quit() {
        destroyApp( false );
        notifyDestroyed();
    }

    public final void startApp() {
        if ( canvas == null ) {
            canvas = new GameCanvas( this, Display.getDisplay( this ) );
            canvas.startGameThread();
        }
        // When resuming after a pause, only the hidden flag is cleared. The canvas is made current
        // only when it is not hidden.
        if ( !canvas.hidden ) 
            Display.getDisplay( this ).setCurrent( canvas );
        else
            canvas.hidden = false;
    }
}
