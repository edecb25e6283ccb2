package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for ShowcaseConfig of MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), a
 * library no registry serves: the settings of a sequence, here only the delay before each view.
 */
public class ShowcaseConfig {

    private long delay = 0;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
