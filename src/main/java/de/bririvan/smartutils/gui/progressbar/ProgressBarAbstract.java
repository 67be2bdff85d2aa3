package de.bririvan.smartutils.gui.progressbar;

import de.bririvan.smartutils.core.log.LoggerClassHolder;
import de.bririvan.smartutils.gui.BundleUtilGuiImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Creates a simple progress bar dialog.<br>
 * Usage examples:<br>
 * <br>
 *
 * <pre><code>
 * showProgressBarExample() throws Exception {
 *
 *     MyProgressBar pb = MyProgressBar.createInstance(this, true);
 *     pb.showBar(() -> {
 *         try {
 *             for (int i = 0; i < 12; i++) {
 *                 Thread.sleep(750);
 *                 pb.repaintProgressBar();
 * 
 *                 //  or
 * 
 *                 if (i % 2 == 0) {
 *                     pb.repaint();
 * 
 *                     // less power usage, but no affect after the thread is terminoed!
 *                 }
 *             }
 *         } catch (InterruptedException e) {
 *             // The task has been interrupted because the ProgressBar
 *             // changed to invisible.
 *             System.out.println("interrupted!");
 *         }
 *     });
 *     System.out.println("termination");
 * }
 * 
 * showProgressBarWithResultExample() throws Exception {
 *     // Hint: The RunnableWithResult can be run only once!
 *     RunnableWithResult r = new RunnableWithResultAbstract&lt;&gt;() {
 *         @Override
 *         public void run() {
 *             try {
 *                 for (int i = 0; i < 12; i++) {
 *                     Thread.sleep(750);
 *                     repaintProgressBar();
 * 
 *                     //  or
 * 
 *                     if (i % 2 == 0) {
 *                         pbb.repaint();
 * 
 *                         // less power usage, but no affect after
 *                         //  the thread is terminoed!
 *                     }
 *                 }
 *                 setResult("OK");
 *             } catch (InterruptedException e) {
 *                 // The task has been interrupted because the ProgressBar
 *                 // changed to invisible.
 *                 System.out.println("interrupted!");
 *             } catch (Exception e) {
 *                 setResult("NOK");
 *             }
 *         }
 *     };
 * 
 *     System.out.println("start");
 *     Object ret = MyProgressBar.createInstance(this, true).showBar(r);
 *     System.out.println("termination = " + ret);
 * }
 * </code></pre>
 */
@SuppressWarnings("serial")
public abstract class ProgressBarAbstract extends JDialog {

	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + ProgressBarAbstract.class.getSimpleName());

	/** Walks up the parent chain and returns the topmost container. */
	public static Container getRootParent(Container child) {
		// Recursion stops at the first container without a parent. A null argument returns null.
		if (child != null && child.getParent() != null) {
			return getRootParent(child.getParent());
		}
		return child;
	}

	protected final int initWidth;
	protected final int initHeight;
	protected Color bgColor;
	private Thread task;
	private Throwable exception;
	private Object result;
	private final Component parent;
	/** task is running */
	private volatile boolean taskRunning = false;

	private Point mousePosition = new Point();

	private final Point mouseTranslation = new Point(0, 0);

	private boolean interrupted = false;

	private boolean draggable = true;

	private boolean cancelable = false;

	private boolean isInit = false;

	protected ProgressBarAbstract(boolean cancelable, int width, int height) {
		// Modal like the other constructors, so showBar waits for the task without an owner too.
		super((Frame) null, true);
		LOG.debug("ProgressBar()");
		this.parent = null;
		this.cancelable = cancelable;
		this.initWidth = width;
		this.initHeight = height;
	}

	/**
	 * NOTE: use this constructor if you open the progressbar from a modal or none modal dialog
	 * Causes the annoying effect that main parent window could be set to background.
	 */
	public ProgressBarAbstract(Dialog parent, boolean cancelable, int width, int height) {
		super(parent, true);
		LOG.debug("ProgressBar(Dialog, boolean, int, int, boolean)");
		this.parent = parent;
		this.cancelable = cancelable;
		this.initWidth = width;
		this.initHeight = height;
	}

	/**
	 * NOTE: use this constructor if you open the progressbar from a generic window like a JFrame or a MainWindow
	 * Causes the annoying effect that the application does not go into background.
	 */
	public ProgressBarAbstract(Frame parent, boolean cancelable, int width, int height) {
		super(parent, true);
		LOG.debug("ProgressBar(Frame, boolean, int, int, boolean)");
		this.parent = parent;
		this.cancelable = cancelable;
		this.initWidth = width;
		this.initHeight = height;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	protected Color getDefaultBgColor() {
		Color c = this.getBackground();
		// Alpha 160 of 255 gives a translucent copy of the dialog background.
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), 160);
	}

	public boolean isDraggable() {
		return this.draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	protected abstract void initProgressBar();

	protected abstract Component getProgressBarComponent();

	protected abstract void onShowProgressBar();

	protected abstract void onHideProgressBar();

	private void init() {
		// The previous run's error is cleared on every call, so it is not rethrown. Everything
		// below this runs only on the first call.
		this.exception = null;
		if (isInit) {
			return;
		}
		isInit = true;
		LOG.trace("init()");
		if (bgColor == null) {
			bgColor = getDefaultBgColor();
		}
		JPanel panel = new JPanel(new GridBagLayout());

		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.setResizable(false);
		// setUndecorated is only allowed while the dialog is not displayable, so it must happen
		// here, before the first show.
		super.setUndecorated(true);
		super.setBackground(bgColor);
		initSize();

		panel.setOpaque(false);
		initProgressBar();
		panel.add(getProgressBarComponent());

		super.add(panel);

		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// The task thread starts only after the dialog is shown, on the event queue. With
				// a modal dialog, setVisible(true) blocks the caller, so the start cannot follow
				// it in showBar.
				SwingUtilities.invokeLater(() -> {
					setLocationRelativeTo(parent);
					if (task != null) {
						task.start();
					}
				});
			}
		});
	}

	private boolean isParentMaximized() {
		return parent != null && parent instanceof Frame && ((Frame) parent).getExtendedState() == Frame.MAXIMIZED_BOTH;
	}

	private void initSize() {
		LOG.trace("initSize()");
		// Without a parent, the decoration checks run on the topmost container of this dialog.
		Container parentContainer = parent != null ? (Container) parent : getRootParent(this);
		Dimension size = new Dimension(initWidth, initHeight);
		// Without a parent the dialog takes the init size. With a parent it covers the parent's
		// size, adjusted below.
		Dimension parentSize = parent != null ? parent.getSize() : size;
		int osVersion = 0;
		try {
			// os.version is parsed as a float and truncated, e.g. "10.0" gives 10. An unparsable
			// value leaves 0.
			osVersion = (int) Float.parseFloat(System.getProperty("os.version"));
		} catch (Exception e) {
		}
		int sizeWidth = parentSize.width, sizeHeight = parentSize.height, mouseTransX = 0, mouseTransY = 0;
		// Decorated, resizable parent: for 10, width shrinks by 14 and height by 7, e.g. 800x600
		// becomes 786x593, and the drag offset is x -7.
		if ((parentContainer instanceof Dialog && !((Dialog) parentContainer).isUndecorated() && ((Dialog) parentContainer).isResizable()) ||
				(parentContainer instanceof Frame && !((Frame) parentContainer).isUndecorated() && ((Frame) parentContainer).isResizable())) {
			sizeWidth = osVersion == 10 ? sizeWidth - 14 : sizeWidth;
			sizeHeight = osVersion == 10 ? sizeHeight - 7 : sizeHeight;
			mouseTransX = osVersion == 10 ? -7 : 0;
			mouseTransY = osVersion == 10 ? 0 : 0;
		} else if ((parentContainer instanceof Dialog && !((Dialog) parentContainer).isUndecorated() && !((Dialog) parentContainer).isResizable()) ||
				(parentContainer instanceof Frame && !((Frame) parentContainer).isUndecorated() && !((Frame) parentContainer).isResizable())) {
			// Decorated, non-resizable parent: for 10, the size shrinks by 4x2 with an x offset of
			// -2. Otherwise it grows by 10x10, e.g. 800x600 becomes 810x610, with an offset of
			// (5,-5).
			sizeWidth = osVersion == 10 ? sizeWidth - 4 : sizeWidth + 10;
			sizeHeight = osVersion == 10 ? sizeHeight - 2 : sizeHeight + 10;
			mouseTransX = osVersion == 10 ? -2 : 5;
			mouseTransY = osVersion == 10 ? 0 : -5;
		}
		// Undecorated parents keep their exact size.
		parentSize.setSize(sizeWidth, sizeHeight);
		this.mouseTranslation.setLocation(mouseTransX, mouseTransY);
		this.setSize(parentSize);
		setLocationRelativeTo(parent);
	}

	public ProgressBarAbstract getInstance() {
		return this;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Handled internaly to make the internal setting possible.<br>
	 * @param b
	 */
	@Override
	public void setVisible(boolean b) {
		// All visibility changes go through setProgressbarVisible, so an outside hide also stops
		// the task and disposes the dialog.
		setProgressbarVisible(b);
	}

	/**
	 *
	 * @param visible
	 * - If set to false, the task gets a InterruptedException if he calls Thread.sleep();
	 * e.g. loops with sleep(); or sleep after executing something.
	 */
	private void setProgressbarVisible(final boolean visible) {
		LOG.debug("setProgressbarVisible(" + visible + ")");
		if (visible) {
			onShowProgressBar();
			initListeners();
			super.setVisible(true);
		} else {
			try {
				// Stop the task
				if (taskRunning) {
					LOG.trace("setProgressbarVisible(...) - taskRunning");
					// Interrupts the task and waits at most 500 ms. The task must react to the
					// interrupt, e.g. inside Thread.sleep, for the join to end early.
					task.interrupt();
					task.join(500);
				}
			} catch (Throwable t) {
				return;
			} finally {
				// Runs on every path, including the return in the catch block, so listeners are
				// removed and the dialog is disposed.
				removeListeners();
				onHideProgressBar();
				super.setVisible(false);
				super.removeNotify();
				super.dispose();
			}
		}
	}

	private void initListeners() {
		this.addMouseListener(mouseAdapter);
		this.addMouseMotionListener(mouseMotionAdapter);
		if (cancelable) {
			this.addKeyListener(keyAdapter);
		}
		this.addWindowListener(windowListener);
	}

	private void removeListeners() {
		this.removeMouseListener(mouseAdapter);
		this.removeMouseMotionListener(mouseMotionAdapter);
		// The key listener is removed unconditionally. Removing a listener that was never added is
		// a no-op in AWT.
		this.removeKeyListener(keyAdapter);
		this.removeWindowListener(windowListener);
	}

	protected void repaintProgressBar() {
		super.repaint();
	}

	/**
	 * The progress bar will be closed automatically if the task is done.
	 * (Always do this with SwingUtilities#invokeAndWait or directly from the EventQueue.)<br>
	 * Catch the InterruptedException and abort the task to prevent endless process.
	 * 
	 * @param run -
	 * The task to process for periodical outputs on the progress bar
	 * @throws InterruptedException -
	 * The task will be interrupted (Run within Thread.sleep()). Leave your task.
	 * @throws Throwable
	 * Any other error which happened by executing the task.
	 */
	public void showBar(Runnable run) throws InterruptedException, Throwable {
		LOG.debug("showBar(Runnable)");
		this.showBar(run, true);
	}

	/**
	 * The progress bar will be closed automatically if the task is done.
	 * (Always do this with SwingUtilities#invokeAndWait or directly from the EventQueue.)<br>
	 * Catch the InterruptedException and abort the task to prevent endless process.
	 * 
	 * @param run -
	 * The task to process for periodical outputs on the progress bar.
	 * @throws InterruptedException -
	 * The task will be interrupted (Run within Thread.sleep()). Leave your task.
	 * @throws Throwable
	 * Any other error which happened by executing the task.
	 */
	public void showBar(Runnable run, boolean autoCloseOnResult) throws InterruptedException, Throwable {
		LOG.debug("showBar(Runnable, " + autoCloseOnResult + ")");
		this.showBar(run, autoCloseOnResult, true);
	}

	/**
	 * The progress bar will be closed automatically if the task is done.
	 * (Always do this with SwingUtilities#invokeAndWait or directly from the EventQueue.)<br>
	 * Catch the InterruptedException and abort the task to prevent endless process.
	 * 
	 * @param run -
	 * The task to process for periodical outputs on the progress bar.
	 * @throws InterruptedException -
	 * The task will be interrupted by throwing (Run within Thread.sleep()). Leave your task.
	 * @throws Throwable
	 * Any other error which happened by executing the task.
	 */
	public void showBar(Runnable run, boolean autoCloseOnResult, boolean reinitSize) throws InterruptedException, Throwable {
		LOG.debug("showBar(Runnable, " + autoCloseOnResult + ", " + reinitSize + ")");
		init();
		if (reinitSize) {
			initSize();
		}
		// Cleared so a cancel from an earlier run is not reported again.
		this.interrupted = false;
		// A fresh thread is made on each call. It is started from componentShown, not here.
		task = new Thread(() -> {
			LOG.trace("showBar(...) - thread start");
			taskRunning = true;
			try {
				run.run();
			} catch (java.lang.Throwable t) {
				LOG.error("showBar(...) - " + t.getMessage(), t);
				exception = t;
			} finally {
				LOG.trace("showBar(...) - finally");
				taskRunning = false;
				if (autoCloseOnResult) {
					try {
						LOG.trace("showBar(...) - finally, auto close");
						// invokeAndWait hides the bar on the event thread. That ends the modal
						// setVisible(true) in showBar. If it fails, the hide is queued with
						// invokeLater so the dialog still closes.
						SwingUtilities.invokeAndWait(() -> {
							setProgressbarVisible(false);
						});
					} catch (Exception e) {
						LOG.error("setProgressbarVisible(...) - failed to hide progressbar: " + e.getMessage(), e);
						SwingUtilities.invokeLater(() -> {
							setProgressbarVisible(false);
						});
					}
				}
			}
		});
		// The dialog is modal, so this call returns only after the bar has been hidden.
		setProgressbarVisible(true);
		// From here, your task has been finished. (Task is also not running)
		LOG.trace("showBar(...) - progressbar is invisible");
		if (exception != null) {
			LOG.trace("showBar(...) - throwing exception");
			// Rethrows the task's Throwable on the caller's thread, after the bar has closed.
			throw exception;
		}
	}

	/**
	 * The progress bar will be closed automatically if the task is done.<br>
	 * Catch the InterruptedException and abort the task to prevent endless process.
	 * 
	 * @param run -
	 * The task to process for periodical outputs on the progress bar.
	 * @return The result which has been set to the MyProgressBar -> "runnable.setResult()"
	 * @throws InterruptedException -
	 * The task will be interrupted (Run within Thread.sleep()). Leave your task.
	 * @throws Throwable
	 * Any other error which happened by executing the task.
	 */
	public Object showBar(RunnableWithResult run) throws InterruptedException, Throwable {
		LOG.debug("showBar(RunnableWithResult)");
		return showBar(run, true);
	}

	/**
	 * The progress bar will be closed automatically if the task is done.<br>
	 * Catch the InterruptedException and abort the task to prevent endless process.
	 * 
	 * @param run -
	 * The task to process for periodical outputs on the progress bar.
	 * @return The result which has been set to the MyProgressBar -> "runnable.setResult()"
	 * @throws InterruptedException -
	 * The task will be interrupted (Run within Thread.sleep()). Leave your task.
	 * @throws Throwable
	 * Any other error which happened by executing the task.
	 */
	public Object showBar(RunnableWithResult run, boolean autoCloseOnResult) throws InterruptedException, Throwable {
		LOG.debug("showBar(RunnableWithResult, " + autoCloseOnResult + ")");
		return showBar(run, autoCloseOnResult, true);
	}

	/**
	 * The progress bar will be closed automatically if the task is done.<br>Recommendation: use SwingUtilities
	 * to invoke this method if you want to set this ProgressBar invisible in other opened thread - like a
	 * SwingWorker Thread.<br>
	 * Catch the InterruptedException and abort the task to prevent endless process.
	 * 
	 * @param run -
	 * The task to process for periodical outputs on the progress bar.
	 * @return The result which has been set to the MyProgressBar -> "runnable.setResult()"
	 * @throws InterruptedException -
	 * The task will be interrupted (Run within Thread.sleep()). Leave your task.
	 * @throws Throwable
	 * Any other error which happened by executing the task.
	 */
	public Object showBar(RunnableWithResult run, boolean autoCloseOnResult, boolean reinitSize) throws InterruptedException, Throwable {
		LOG.debug("showBar(RunnableWithResult, " + autoCloseOnResult + ", " + reinitSize + ")");
		init();
		if (reinitSize) {
			initSize();
		}
		this.result = null;
		// Cleared so a cancel from an earlier run is not reported again.
		this.interrupted = false;
		task = new Thread(() -> {
			LOG.trace("showBar(...) - thread start");
			taskRunning = true;
			try {
				run.run();
				// The runnable reports its own result and throwable. A throwable from getThrowable
				// is rethrown by showBar even though run returned normally.
				this.result = run.getResult();
				this.exception = run.getThrowable();
			} catch (java.lang.Throwable t) {
				LOG.error("showBar(...) - " + t.getMessage(), t);
				exception = t;
			} finally {
				LOG.trace("showBar(...) - finally");
				taskRunning = false;
				if (autoCloseOnResult) {
					LOG.trace("showBar(...) - finally, auto close");
					// This variant only queues the hide and does not wait for it.
					SwingUtilities.invokeLater(() -> {
						setProgressbarVisible(false);
					});
				}
			}
		});
		setProgressbarVisible(true);
		// From here, your task has been finished. (Task is also not running)
		LOG.trace("showBar(...) - progressbar is invisible");
		if (exception != null) {
			LOG.trace("showBar(...) - throwing exception");
			throw exception;
		}
		LOG.trace("showBar(...) - returning result: " + result);
		return this.result;
	}

	private final MouseAdapter mouseAdapter = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent me) {
			// Stores the negated press point, so adding it to the screen position keeps the grab
			// point under the cursor. For example, a press at (20,10) and a cursor at (500,300)
			// place the dialog at (480,290).
			mousePosition = new Point(-me.getX(), -me.getY());
		}
	};

	private final MouseMotionAdapter mouseMotionAdapter = new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent me) {
			// No dragging while the parent Frame is maximized.
			if (isDraggable() && !isParentMaximized()) {
				Point pos = me.getLocationOnScreen();
				pos.translate(mousePosition.x, mousePosition.y);
				// The parent is moved to the position with the decoration offset applied. The
				// offset is then undone so the bar itself lands on the unadjusted position.
				pos.translate(mouseTranslation.x, -mouseTranslation.y);
				if (parent != null) {
					parent.setLocation(pos);
				}
				pos.translate(-mouseTranslation.x, mouseTranslation.y);
				setLocation(pos);
			}
		}
	};

	private final KeyAdapter keyAdapter = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				// Reachable only when cancelable, since the key listener is added only then. After
				// confirmation the task is interrupted and given up to 3 s to end. Closing follows
				// from the task's own auto-close.
				if (JOptionPane.showConfirmDialog(
						getContentPane(),
						BundleUtilGuiImpl.getInstance().getString("ProgressBar.Confirm.Cancel.Message.text"),
						BundleUtilGuiImpl.getInstance().getString("ProgressBar.Confirm.Cancel.Title.text"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					try {
						// Set before the interrupt so isInterrupted reports the user's cancel.
						interrupted = true;
						task.interrupt();
						task.join(3000);
					} catch (Throwable t) {
						LOG.error("Cancaling thread failed: " + t.getMessage(), t);
					}
				}
			}
		}
	};

	private final WindowListener windowListener = new WindowAdapter() {
		@Override
		public void windowOpened(WindowEvent e) {
			super.windowOpened(e);
			if (parent != null) {
				// With no offset the bar sits on the parent's corner. Otherwise the offset is
				// applied inversely, e.g. (-7,0) moves the bar 7 px right.
				if (mouseTranslation.x == 0 && mouseTranslation.y == 0) {
					setLocation(parent.getLocation());
				} else {
					Point pos = parent.getLocation();
					pos.translate(-mouseTranslation.x, mouseTranslation.y);
					setLocation(pos);
				}
			}
		}

		@Override
		public void windowActivated(WindowEvent e) {
			super.windowActivated(e);
			if (parent != null) {
				if (mouseTranslation.x == 0 && mouseTranslation.y == 0) {
					setLocation(parent.getLocation());
				} else {
					Point pos = parent.getLocation();
					pos.translate(-mouseTranslation.x, mouseTranslation.y);
					setLocation(pos);
				}
			}
		}
	};
}
