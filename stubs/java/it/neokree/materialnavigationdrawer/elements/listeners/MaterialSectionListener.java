package it.neokree.materialnavigationdrawer.elements.listeners;

import it.neokree.materialnavigationdrawer.elements.MaterialSection;

/**
 * Stand-in for MaterialSectionListener of MaterialNavigationDrawer
 * (it.neokree.materialnavigationdrawer), a library no registry serves: the target of a drawer
 * section that runs code instead of showing a fragment.
 */
public interface MaterialSectionListener {
    void onClick(MaterialSection section);
}
