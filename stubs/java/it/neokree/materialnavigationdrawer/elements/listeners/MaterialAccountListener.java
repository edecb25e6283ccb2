package it.neokree.materialnavigationdrawer.elements.listeners;

import it.neokree.materialnavigationdrawer.elements.MaterialAccount;

/**
 * Stand-in for MaterialAccountListener of MaterialNavigationDrawer
 * (it.neokree.materialnavigationdrawer), a library no registry serves: told when the account
 * header's photo is tapped (onAccountOpening) or the account changes (onChangeAccount; with one
 * account this never happens).
 */
public interface MaterialAccountListener {
    void onAccountOpening(MaterialAccount account);

    void onChangeAccount(MaterialAccount account);
}
