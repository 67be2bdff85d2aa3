package de.bririvan.smartutils.gui;

/**
 * State listener for inheriting window, dialog or frame objects or other java.awt.Window objects. 
 *
 */
public interface StateListener {

	/**
	 * Calls on component showing changed or window was restored (de-iconified).
	 */
	public void onShown();

	/**
	 * Calls on component showing changed (without restoring (de-iconified)).
	 */
	public void onShownFirstTime();

	/**
	 * Calls on window was hidden (iconified).
	 */
	public void onHidden();
	
}
