package de.bririvan.smartutils.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TouchMouseAdapter to execute {@link #onMouseClicked(MouseEvent)} with click count bigger than 1 for touch 
 * display inputs. 
 * 
 * The touch (mouse) displays cannot generate any interval between two mouseClicked events and therefore 
 * the click count is always 1. The multi click interval has to be specified for using the click count.
 *
 */
public abstract class TouchMouseAdapter extends MouseAdapter {

	/**
	 * Delays delivery so that only the final click count of a click series reaches onMouseClicked.
	 */
	final ClickHandler clickHandler = new ClickHandler();

	/** 
	 * The mouse position
	 */
	Point p;
	
	/** 
	 * The click count, starting with 1.
	 */
	int clickCount = 0;
	
	/**
	 * The last pressed mouse button which was clicked {@link #clickCount} times.
	 */
	int lastButton = -1;
	
	/**
	 * The long time of the last mouse clicked.
	 */
	long lastClick = 0;
	
	final int multiClickInterval;
	
	/**
	 * Default constructor with an 300 milliseconds interval for click count calculation.
	 */
	public TouchMouseAdapter() {
		multiClickInterval = 300;
	}

	/**
	 * @param multiClickInterval 
	 */
	public TouchMouseAdapter(int multiClickInterval) {
		this.multiClickInterval = multiClickInterval;
	}

	/**
	 * Implement this event to intercept a mouse click with 'event click type count' (count of clicks 
	 * in given multi click interval).<br>
	 * <br>
	 * Compare {@link MouseEvent#getClickCount()}. For testing a single or double click for instance use 
	 * <code>if (e.getClickCount()==2) {...}</code>.
	 * 
	 * @param e the mouse event with modified click count regarding given multi click interval
	 */
	public abstract void onMouseClicked(MouseEvent e);

	@Override
	public void mouseClicked(MouseEvent e) {
		// A click within the interval on the same button raises the count and discards the pending
		// delivery. Example: clicks at 0, 200 and 450 ms with 300 ms are reported once as count 3.
		if (e.getWhen() - lastClick <= multiClickInterval && lastButton==e.getButton()) {
			clickCount++;
			clickHandler.purge();
		} else {
			clickCount = 1;
			lastButton = e.getButton();
		}
		lastClick = e.getWhen();
		clickHandler.process(Arrays.asList(new MouseEvent(
				e.getSource() instanceof Component ? (Component) e.getSource() : null,
				MouseEvent.MOUSE_CLICKED,
				e.getWhen(),
				e.getModifiersEx(),
				e.getX(),
				e.getY(),
				clickCount,
				e.isPopupTrigger(),
				e.getButton()
		)));
		// Clearing the press point keeps the following release from synthesizing a second click.
		p = null;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		double d;
		// A press and release that moved 1 to 19 pixels produce no AWT click, so one is
		// synthesized here. Zero movement is skipped because AWT delivers that click itself.
		if (p != null && (d = p.distance(e.getPoint())) != 0d && d < 20) {
			mouseClicked(e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		p = e.getPoint();
	}

	class ClickHandler {

		final List<MouseEvent> events = new ArrayList<MouseEvent>();
		Thread worker;

		protected void process(List<MouseEvent> events) {
			synchronized(this.events) {
				this.events.addAll(events);
				// One worker serves the whole pending batch and is started lazily.
				if (worker == null) {
					worker = new Thread(new ClickHandlerRunnable());
		    		worker.start();
				}
			}
		}

		class ClickHandlerRunnable implements Runnable {
			@Override
			public void run() {
				try {
					// The extra 10 ms lets a follow-up click inside the interval purge first.
					// onMouseClicked runs on this worker thread, not on the event dispatch thread.
					Thread.sleep(multiClickInterval + 10);
					synchronized(events) {
						for (MouseEvent e : events) {
							onMouseClicked(e);
						}
						events.clear();
						stopWorker();
					}
				} catch (InterruptedException e) {
					// nothing to do
				} catch (Throwable t) {
					t.printStackTrace(System.err);
		    	}
			}
		}

		void purge() {
			synchronized(events) {
				events.clear();
				stopWorker();
			}
		}

		void stopWorker() {
			if (worker != null) {
				try {
					worker.interrupt();
					worker.join(1000);
		    	} catch (Throwable t) {
		    		// nothing to do
		    	}
				worker = null;
			}
		}

	}

}
