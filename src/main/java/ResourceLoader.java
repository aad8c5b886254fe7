// Background thread that preloads sprites, reporting loadProgress 0..100.
public class ResourceLoader implements Runnable {

    public ResourceLoader() {
        // Sets the flags before the thread starts, so readers see loading at once.
        Game.loading = true;
        Game.loadProgress = 0;
        new Thread(this).start();
    }

    public final void run() {
        // The whole resource list is loaded on this thread at top priority, yielding before each
        // item.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        int i;
        try{
            // 'X'-prefixed paths load into group 1, all others into group 0.
            for (i = 0; i < Game.resourcePaths.length; i++) {
                Thread.yield();

                if(Game.resourcePaths[i].charAt(0) == 'X')
                    Sprite.load(Game.resourcePaths[i].substring(1), 1, null);
                else
                    Sprite.load(Game.resourcePaths[i], 0, null);

                // For example, 5 paths give 0, 25, 50, 75 and 100.
                Game.loadProgress = i * 100 / (Game.resourcePaths.length-1);
            }
        }catch(Exception e){}

        // Runs even after an exception ends the loop early, so loading always clears.
        Game.loading = false;
    }
}
