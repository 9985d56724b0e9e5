package com.evvelix.picsart.interfaces;

/**
 * Lets the tab fragments report a choice to their activity: the id of the control that was used
 * and the chosen value (a list index, or a file path for pictures).
 */
public interface ClickListner {

    void onClick(int id, int value);

    void onClick(int id, String value);
}
