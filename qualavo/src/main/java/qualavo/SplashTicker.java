/*
 * Advances a SplashPanel's progress by 2 every half second on a thread the constructor starts,
 * until setTicking(false) clears the volatile flag the loop polls.
 */
package qualavo;

public class SplashTicker implements Runnable {

    public SplashPanel panel;
    public volatile boolean ticking;
    
    public SplashTicker(SplashPanel sp){
        panel=sp;
        ticking=true;
        new Thread(this,"SplashTicker Thread").start();
    }
    
    public void setTicking(boolean b){
        ticking=b;
    }
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        while(ticking){
            panel.incrementProgress(2);
            try {
                // An interrupt is only printed, and the loop keeps going.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
