/*
 * Runs test code on the Swing event thread and waits for windows to appear. edt and edtGet block
 * the caller in invokeAndWait and catch whatever the code throws there. They rethrow it wrapped in
 * an Exception, so a failed assertion inside the lambda reaches the test thread as the cause. find
 * walks a component tree depth first, and whenShown uses it from a pool thread to poll every
 * window until one holds the wanted type.
 */
package de.bririvan.smartutils.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Drives Swing components from a test: runs code on the event thread and answers dialogs that
 * another call keeps open. A modal dialog is opened on the event thread: opened from another
 * thread, a close that comes before its modal loop has begun leaves that thread waiting forever.
 */
public final class SwingTestUtil {

	/**
	 * Like Runnable but may throw any Throwable, so assertions and checked exceptions can run
	 * inside edt.
	 */
	public interface EdtRunnable {
		void run() throws Throwable;
	}

	public interface EdtCallable<T> {
		T call() throws Throwable;
	}

	private SwingTestUtil() {
	}

	public static void edt(EdtRunnable run) throws Exception {
		edtGet(() -> {
			run.run();
			return null;
		});
	}

	/**
	 * Result and error leave the event thread through AtomicReferences because a lambda cannot
	 * assign locals; invokeAndWait returns only after the lambda ran, so both are settled when
	 * read. Calling this from the event thread itself makes invokeAndWait throw an Error.
	 */
	public static <T> T edtGet(EdtCallable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Throwable t) {
				error.set(t);
			}
		});
		if (error.get() != null) {
			throw new Exception(error.get());
		}
		return result.get();
	}

	/** The first component of the type below root that matches. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		// Depth first, in child order: a matching component wins before its own children are
		// searched, root itself is never tested, and null comes back only if nothing in the
		// subtree matches.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && match.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits in the background until a showing window is or holds a component of the type, then
	 * hands it to the action on the event thread.
	 */
	public static <T extends Component> CompletableFuture<Void> whenShown(Class<T> type, Consumer<T> action) {
		return CompletableFuture.runAsync(() -> {
			// Gives up after 15 s, polling every 50 ms; the future then completes exceptionally
			// with the message below.
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					// Hidden windows are skipped; a window of the type counts itself, otherwise
					// only a showing descendant qualifies.
					T c = !w.isShowing() ? null : type.isInstance(w) ? type.cast(w) : find(w, type, x -> x.isShowing());
					if (c != null) {
						try {
							edt(() -> action.accept(c));
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt ends the wait quietly: the future completes normally without
					// running the action.
					return;
				}
			}
			throw new IllegalStateException("no " + type.getSimpleName() + " was shown");
		});
	}
}
