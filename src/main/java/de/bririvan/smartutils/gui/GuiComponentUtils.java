/*
 * Helpers for AWT and Swing components: key handling installed through the application-wide
 * KeyboardFocusManager (ENTER moves focus, ESCAPE disposes a window), lookups that walk up the
 * parent chain to find the enclosing window and its visibility, and wiring that reports shown,
 * first-shown and hidden changes to a StateListener. isCovered builds on getLocationOnWindow and
 * contains, so all its positions are compared in coordinates relative to the enclosing window.
 */
package de.bririvan.smartutils.gui;

import de.bririvan.smartutils.core.log.LoggerClassHolder;
import de.bririvan.smartutils.image.ImagePanel;

import java.awt.AWTKeyStroke;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GuiComponentUtils
 *
 */
public class GuiComponentUtils {
	
	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + ImagePanel.class.getSimpleName());

	
	/**
	 * Forward focus from the specified component on pressing ENTER.
	 * 
	 * @param component
	 */
	public static void addFocusForwardKeyEnter(Component component) {
		GuiComponentUtils.addFocusForwardKeyEnter(component, true);
	}

	/**
	 * Forward focus from the specified component on pressing ENTER.
	 *  
	 * @param component
	 * @param excludeButtons 
	 */
	public static void addFocusForwardKeyEnter(Component component, boolean excludeButtons) {
		// Copied so the existing forward keys, such as TAB, are kept and ENTER is added to them.
		Set<AWTKeyStroke> forwardKeys = new HashSet<AWTKeyStroke>(component.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
		if (excludeButtons) {
			// ENTER on a focused button triggers the button instead of forwarding the focus
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher((e) -> {
				if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (e.getComponent() instanceof Button) {
						Button b = (Button) e.getComponent();
						b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
						// Returning true consumes the key, so ENTER does not also move the focus
						// away from the button.
						return true;
					} else if (e.getComponent() instanceof JButton) {
						((JButton) e.getComponent()).doClick();
						return true;
					}
				}
				// Any other key, or ENTER on a non-button, goes on to normal processing, including
				// the ENTER focus traversal.
				return false;
			});
		}
	}
	
	/**
	 * Close the specified component on pressing ESCAPE.
	 * 
	 * @param component
	 */
	public static void addCloseKeyEscape(Component component) {
		// This checks no focus owner, so ESCAPE pressed anywhere while the dispatcher is
		// registered disposes the component; returning false still lets the key reach the focused
		// component.
		final KeyEventDispatcher dispatcher = (e) -> {
			if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				if (component instanceof Window) {
					((Window) component).dispose();
				} else if (component instanceof Frame) {
					((Frame) component).dispose();
				} else if (component instanceof Dialog) {
					((Dialog) component).dispose();
				}
			}
			return false;
		};
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
		// For a component that is not a Window, the dispatcher stays registered.
		if (component instanceof Window) {
			// A disposed window lets its dispatcher go, and takes it back when it is shown again.
			((Window) component).addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					// Removing first keeps a single registration, because the dispatcher was
					// already added at setup.
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
					KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
				}

				@Override
				public void windowClosed(WindowEvent e) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
				}
			});
		}
	}
	
	/**
	 * Stops at the first Window ancestor; false if the component or any ancestor up to it is
	 * invisible, or if no Window is found, including a top-level window, which has no parent.
	 */
	public static boolean isWindowVisible(Component component) {
		if (component.isVisible()) {
			Container c = component.getParent();
			while (c != null && c.isVisible()) {
				if (c instanceof Window) {
					return c.isVisible();
				}
				c = c.getParent();
			}
		}
		return false;
	}

	/**
	 * Returns null for a component not yet added to any window.
	 */
	public static Window getWindowFromComponent(Component component) {
		if (component instanceof Window) {
			return ((Window) component);
		}
		Container c = component.getParent();
		while (c != null) {
			if (c instanceof Window) {
				return ((Window) c);
			}
			c = c.getParent();
		}
		return null;
	}
	
	/**
	 * A SHOWING_CHANGED event calls onShown when the component is shown, preceded by
	 * onShownFirstTime the first time, and onHidden when it is hidden.
	 */
	public static void addStateListener(Component component, StateListener listener) {
		// getAndSet returns false only on the first show, so onShownFirstTime fires once.
		final AtomicBoolean shownBefore = new AtomicBoolean();
		component.addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
				if (!component.isShowing()) {
					listener.onHidden();
				} else {
					if (!shownBefore.getAndSet(true)) {
						listener.onShownFirstTime();
					}
					listener.onShown();
				}
			}
		});
		// The window is looked up once here; a component not yet in a window gets no iconify
		// tracking.
		Window w = GuiComponentUtils.getWindowFromComponent(component);
		if (w != null) {
			w.addWindowStateListener(e -> {
				// Only changes of the ICONIFIED bit count, so maximizing is ignored, and restoring
				// calls onShown without onShownFirstTime.
				if ((e.getOldState() & Frame.ICONIFIED) == 0 && (e.getNewState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
		            listener.onHidden();
				} else if ((e.getOldState() & Frame.ICONIFIED) == Frame.ICONIFIED && (e.getNewState() & Frame.ICONIFIED) == 0) {
		            listener.onShown();
		        }
			});
		}
	}

	/**
	 * Tests the centre point: at window position (10,20) with size 100x40 it checks (60,40)
	 * against visible siblings at every ancestor level.
	 */
	public static boolean isCovered(Component c) {
		Point pos = getLocationOnWindow(c);
		pos.x += c.getWidth() / 2;
		pos.y += c.getHeight() / 2;
		// Each level lists the container holding c, so collected ancestors are skipped rather than
		// counted as covering c.
		List<Component> parents = new ArrayList<Component>();
		Container parent = c.getParent();
		while (parent != null) {
			parents.add(parent);
			Component[] components;
			if ((components = parent.getComponents()) != null) {
				for (Component cc : components) {
					if (cc.isVisible() && cc != c && !parents.contains(cc) && contains(cc, pos)) {
						LOG.trace("isCovered() - is covered on position " + pos + "with component:" + cc);
						return true;
					}
				}
			}
			parent = parent.getParent();
		}
		return false;
	}

	public static boolean contains(Component c, Point pos) {
		// Keeps the bounds' size but moves its origin to window coordinates, to match pos.
		Point loc = getLocationOnWindow(c);
		Rectangle rec = c.getBounds();
		rec.x = loc.x;
		rec.y = loc.y;
		return rec.contains(pos);
	}
	
	/**
	 * Sums the offsets of the ancestors below the window: c at (5,5) in a panel at (10,30) gives
	 * (15,35); the window's own screen position is not added.
	 */
	public static Point getLocationOnWindow(Component c) {
		Point curLocation = c.getLocation();
		Container parent = c.getParent();
		while (parent != null && !(parent instanceof Window)) {
			curLocation.x += parent.getX();
			curLocation.y += parent.getY();
			parent = parent.getParent();
		}
		return curLocation;
	}

	
}
