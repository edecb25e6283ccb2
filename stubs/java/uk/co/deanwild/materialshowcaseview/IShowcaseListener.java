package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for IShowcaseListener of MaterialShowcaseView (uk.co.deanwild.materialshowcaseview),
 * a library no registry serves: told when a showcase view is shown and when it is dismissed.
 */
public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView);

    void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView);
}
