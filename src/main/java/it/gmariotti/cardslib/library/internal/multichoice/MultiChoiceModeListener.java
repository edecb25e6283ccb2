package it.gmariotti.cardslib.library.internal.multichoice;

import android.support.v7.view.ActionMode;

/**
 * Interface definition for a callback to be invoked when
 * an action item is clicked.
 */
public interface MultiChoiceModeListener extends ActionMode.Callback {
    /**
     * Called when an item is checked or unchecked.
     * During a multiple selection session, each child in the
     * grid will be specifically checked or unchecked as opposed
     * to all children in a range being implicitly checked or
     * unchecked. (One or more children may already be checked
     * when the selection session begins.)
     *
     * @param mode     Selection mode callback
     * @param position Adapter position of checked item
     * @param id       Adapter ID of checked item
     * @param checked  true if the item is now checked, false
     *                 if the item is now unchecked.
     */
    public void onItemCheckedStateChanged(ActionMode mode,
                                          int position, long id, boolean checked);
}
