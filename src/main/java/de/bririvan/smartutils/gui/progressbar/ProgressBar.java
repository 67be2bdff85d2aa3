package de.bririvan.smartutils.gui.progressbar;

import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JProgressBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Creates a simple progress bar with JProgressBar.<br>
 * Usage examples:<br>
 * <br>
 * <xmp>
 *
 * showProgressBarExample() throws Exception {
 *
 *      System.out.println("start");
 *      ProgressBar pb = ProgressBar.createInstance(this, true, true);
 *      pb.showBar(() -> {
 *          try {
 *              for (int i = 0; i < 12; i++) {
 *                  Thread.sleep(750);
 *                  if (i % 2 == 0) {
 *                      pb.setString("progress: " + i + " (" + (10 - i) + ")");
 *                  }
 *              }
 *          } catch (InterruptedException e) {
 *              // Task has been interrupted because the ProgressBar
 *              // changed to invisible.
 *              System.out.println("interrupted!");
 *          }
 *      });
 *      System.out.println("termination");
 * }
 *
 * showProgressBarWithResultExample() throws Exception {
 *
 *      // Hint: The RunnableWithResult can be run only once!
 *      RunnableWithResult r = new RunnableWithResultAbstract&lt;&gt;() {
 *          @Override
 *          public void run() {
 *              try {
 *                  for (int i = 0; i < 12; i++) {
 *                      Thread.sleep(750);
 *                      if (i % 2 == 0) {
 *                          ProgressBar.setString("progress: " + i + " (" + (10 - i) + ")");
 *                      }
 *                  }
 *                  setResult("OK");
 *              } catch (InterruptedException e) {
 *                  // task has been interrupted because the ProgressBar
 *                  // changed to invisible.
 *                  System.out.println("interrupted!");
 *              } catch (Exception e) {
 *                  setResult("NOK");
 *              }
 *          }
 *      };
 *
 *      System.out.println("start");
 *      Object ret = ProgressBar.createInstance(this, true, true).showBar(r);
 *      System.out.println("termination = " + ret);
 * }
 *
 * </xmp>
 */
@SuppressWarnings("serial")
public class ProgressBar extends ProgressBarAbstract {

	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + ProgressBar.class.getSimpleName());

	private static final int DEFAULT_WIDTH = 150;
	private static final int DEFAULT_HEIGHT = 30;

	/**
	 * Creates a new ProgressBar instance and uses the help of Frame and Dialog to find the relation to the parent.
	 * @param parent -
	 * Attach the window to this parent.
	 * @return A new ProgressBar instance. 
	 */
	public static ProgressBar createInstance(Container parent) {
		return createInstance(parent, false, true, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/**
	 * Creates a new ProgressBar instance and uses the help of Frame and Dialog to find the relation to the parent.
	 * @param cancelable
	 * - If true the ProgressBar can be canceled. The ProgressBar tries to interrupt the thread.
	 */
	public static ProgressBar createInstance(Container parent, boolean cancelable, boolean indeterminate) {
		return createInstance(parent, cancelable, indeterminate, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/**
	 * Creates a new ProgressBar instance and uses the help of Frame and Dialog to find the relation to the parent.
	 * @param cancelable
	 * - If true the ProgressBar can be canceled. The ProgressBar tries to interrupt the thread.
	 * @param width
	 * The Width is used by the progressbar and the dialog.
	 * This Size can be changed by inheriting the dialog.
	 * @param height
	 * The Height is used by the progressbar and the dialog.
	 * This Size can be changed by inheriting the dialog.
	 */
	public static ProgressBar createInstance(Container parent, boolean cancelable, boolean indeterminate, int width, int height) {
		// A Dialog is checked before a Frame. A container that is neither is replaced by its
		// topmost ancestor. If that is still neither, the bar gets no owner.
		if (parent == null) {
			return new ProgressBar(cancelable, indeterminate, width, height);
		}
		if (parent instanceof Dialog) {
			return new ProgressBar((Dialog) parent, cancelable, indeterminate, width, height);
		}
		if (parent instanceof Frame) {
			return new ProgressBar((Frame) parent, cancelable, indeterminate, width, height);
		}
		parent = getRootParent(parent);
		if (parent instanceof Dialog) {
			return new ProgressBar((Dialog) parent, cancelable, indeterminate, width, height);
		}
		if (parent instanceof Frame) {
			return new ProgressBar((Frame) parent, cancelable, indeterminate, width, height);
		}
		return new ProgressBar(cancelable, indeterminate, width, height);
	}

	private JProgressBar progressBar;

	private boolean indeterminate = false;

	/**
	 * -1 means "not set", so initProgressBar keeps the bar's own bounds of 0 to 100. A real value
	 * of -1 therefore cannot be applied at creation.
	 */
	private int minimumProgress = -1;
	private int maximumProgress = -1;
	private int progress = -1;

	public ProgressBar(boolean cancelable, boolean indeterminate, int width, int height) {
		super(cancelable, width, height);
		LOG.debug("ProgressBar(boolean, boolean, int, int)");
		this.indeterminate = indeterminate;
	}

	/**
	 * NOTE: use this constructor if you open the progressbar from a modal or none modal dialog
	 * Causes the annoying effect that main parent window could be set to background.
	 */
	public ProgressBar(Dialog parent, boolean cancelable, boolean indeterminate, int width, int height) {
		super(parent, cancelable, width, height);
		LOG.debug("ProgressBar(Dialog, boolean, int, int, boolean)");
		this.indeterminate = indeterminate;
	}

	/**
	 * NOTE: use this constructor if you open the progressbar from a generic window like a JFrame or a MainWindow
	 * Causes the annoying effect that the application does not go into background.
	 */
	public ProgressBar(Frame parent, boolean cancelable, boolean indeterminate, int width, int height) {
		super(parent, cancelable, width, height);
		LOG.debug("ProgressBar(Frame, boolean, int, int, boolean)");
		this.indeterminate = indeterminate;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		// Before initProgressBar has run, only the field changes. The stored value is applied when
		// the bar is created.
		if (progressBar != null) {
			// Indeterminate mode is switched on only while the dialog is displayable. The stored
			// flag is applied again in onShowProgressBar.
			progressBar.setIndeterminate(isDisplayable() ? indeterminate : false);
		}
	}

	public void setMinimumProgress(int minimum) {
		this.minimumProgress = minimum;
		if (progressBar != null) {
			progressBar.setMinimum(minimum);
		}
	}

	public void setMaximumProgress(int maximum) {
		this.maximumProgress = maximum;
		if (progressBar != null) {
			progressBar.setMaximum(maximum);
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progressBar != null) {
			progressBar.setValue(progress);
		}
	}

	/**
	 * Text set before the bar exists is not stored and is lost.
	 */
	public void setString(String s) {
		if (progressBar != null) {
			progressBar.setString(s);
			progressBar.setStringPainted(true);
		}
	}

	@Override
	protected void initProgressBar() {
		LOG.trace("initProgressBar() - init size: " + initWidth + " x " + initHeight + ")");
		// Created once. Later calls resize the existing bar.
		if (progressBar == null) {
			progressBar = new JProgressBar(0, 100);
		}

		Dimension size = new Dimension(initWidth, initHeight);

		// Preferred, minimum and maximum are all fixed to the init size, so GridBagLayout neither
		// stretches nor shrinks the bar.
		progressBar.setSize(initWidth, initHeight);
		progressBar.setPreferredSize(size);
		progressBar.setMinimumSize(size);
		progressBar.setMaximumSize(size);
		// Applies bounds and value stored before the bar existed.
		if (minimumProgress != -1) {
			progressBar.setMinimum(minimumProgress);
		}
		if (maximumProgress != -1) {
			progressBar.setMaximum(maximumProgress);
		}
		if (progress != -1) {
			progressBar.setValue(progress);
		}
	}

	@Override
	protected Component getProgressBarComponent() {
		// Null until initProgressBar has run. init calls it before asking for the component.
		return progressBar;
	}

	@Override
	protected void onShowProgressBar() {
		LOG.trace("onShowProgressBar()");
		// The indeterminate animation runs only while the bar is shown. onHideProgressBar turns it
		// off again.
		progressBar.setIndeterminate(indeterminate);
		progressBar.setVisible(true);
	}

	@Override
	protected void onHideProgressBar() {
		LOG.trace("onHideProgressBar()");
		progressBar.setVisible(false);
		progressBar.setIndeterminate(false);
		// Releases the bar's native resources. The dialog is disposed right after.
		progressBar.removeNotify();
	}

}
