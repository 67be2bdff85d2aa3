/*
 * Empty implementations of the StateListener callbacks; subclasses override only those needed.
 */
package de.bririvan.smartutils.gui;

/**
 * StateListener adapter class.
 *
 */
public abstract class StateAdapter implements StateListener {

	@Override
	public void onShown() {
	}

	@Override
	public void onShownFirstTime() {
	}

	@Override
	public void onHidden() {
	}

}
