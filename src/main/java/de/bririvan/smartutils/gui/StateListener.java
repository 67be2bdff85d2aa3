package de.bririvan.smartutils.gui;

/**
 * State listener for inheriting window, dialog or frame objects or other java.awt.Window objects. 
 *
 */
public interface StateListener {

	/**
	 * Calls on component shown or window was restored (de-iconified).
	 */
	public void onShown();

	/**
	 * Calls the first time the component is shown, before onShown.
	 */
	public void onShownFirstTime();

	/**
	 * Calls on component hidden or window was hidden (iconified).
	 */
	public void onHidden();
	
}
