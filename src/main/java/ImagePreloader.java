/**
 * Constructing it sets GameCanvas.loading and starts a thread that loads every path in
 * GameCanvas.resourcePaths through ImageSequence.loadCached. A leading 'X' loads the rest of the
 * path with REVERSED. loading is cleared when the loop ends or when any exception stops it.
 */
public class ImagePreloader implements Runnable {
    
    public ImagePreloader() {
        GameCanvas.loading = true;
        GameCanvas.loadProgress = 0;;
    	(new Thread(this)).start();
    }
    
    public final void run() {
        Thread.currentThread().setPriority(10);
        try {
            int i = 0;
            while ( i < GameCanvas.resourcePaths.length ) {
                Thread.yield();
                if ( GameCanvas.resourcePaths[i].charAt(0) == 'X' )
                    ImageSequence.loadCached( GameCanvas.resourcePaths[i].substring(1), ImageSequence.REVERSED, null );
                else
                    ImageSequence.loadCached( GameCanvas.resourcePaths[i], 0, null );
                GameCanvas.loadProgress = ( i * 100 / ( GameCanvas.resourcePaths.length - 1 ) );
               	i++;
            }
        } catch ( Exception e ) 
        { }
        GameCanvas.loading = false;
    }
}
