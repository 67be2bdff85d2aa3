/*
 * Tests the modal progress bar dialogs over a frame that is shown before and disposed after each
 * test. showBar is called on the event thread and returns only once its task has finished, handing
 * back the task's result or rethrowing its throwable. runsModal checks from inside the task that
 * the dialog is showing and modal, and afterwards that it has closed. The escape test uses a Robot
 * and two whenShown watchers to press Escape and confirm the question while showBar still blocks.
 */
package de.bririvan.smartutils.gui.progressbar;

import static de.bririvan.smartutils.gui.SwingTestUtil.edt;
import static de.bririvan.smartutils.gui.SwingTestUtil.edtGet;
import static de.bririvan.smartutils.gui.SwingTestUtil.find;
import static de.bririvan.smartutils.gui.SwingTestUtil.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntConsumer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProgressBarsTest {

	/**
	 * Set fresh for every test by showFrame and disposed by closeFrame, so no window outlives a
	 * test.
	 */
	private JFrame frame;

	@BeforeEach
	void showFrame() throws Exception {
		frame = edtGet(() -> {
			JFrame f = new JFrame("work");
			f.setSize(400, 300);
			f.setVisible(true);
			return f;
		});
	}

	@AfterEach
	void closeFrame() throws Exception {
		edt(frame::dispose);
	}

	private static Image[] images(int count) {
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
			Graphics g = img.getGraphics();
			// Red steps 0, 40, 80, … per index so the images differ; a count above 7 would push
			// red past 255 and the Color constructor would throw.
			g.setColor(new Color(i * 40, 100, 100));
			g.fillRect(0, 0, 40, 40);
			images[i] = img;
		}
		return images;
	}

	/**
	 * Runs a task through showBar on the event thread, as its javadoc asks; the bar must be
	 * showing and modal while it runs, and closed after.
	 */
	private static void runsModal(ProgressBarAbstract bar, IntConsumer progress) throws Throwable {
		AtomicBoolean seen = new AtomicBoolean();
		// seen is set at the end of the task and read after edt returns, which shows the task had
		// finished before showBar returned; an interrupted task returns early, leaves seen false
		// and fails the test.
		edt(() -> bar.showBar(() -> {
			try {
				// Six steps, 0, 20, …, 100, with 20 ms pauses: roughly 120 ms of work.
				for (int p = 0; p <= 100; p += 20) {
					progress.accept(p);
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				return;
			}
			seen.set(bar.isShowing() && bar.isModal());
		}));
		assertTrue(seen.get());
		assertFalse(bar.isShowing());
	}

	@Test
	void everyBarIsModalWhileItsTaskRuns() throws Throwable {
		ProgressBar bar = ProgressBar.createInstance(frame, false, false, 200, 20);
		List<String> shownValues = new ArrayList<>();
		runsModal(bar, p -> {
			bar.setProgress(p);
			bar.setString(p + " of 100");
			// Each step records the JProgressBar's value, text and whether the text is painted;
			// only the last record, for 100, is checked.
			JProgressBar jbar = find(bar, JProgressBar.class, b -> true);
			shownValues.add(jbar.getValue() + "/" + jbar.getString() + "/" + jbar.isStringPainted());
		});
		// the text is painted on the bar
		assertEquals("100/100 of 100/true", shownValues.get(shownValues.size() - 1));

		ProgressBarCircle circle = ProgressBarCircle.createInstance(frame, false, false, ProgressBarCircle.STYLE_01_M);
		runsModal(circle, circle::setProgress);

		ProgressBarRisingCircle rising = ProgressBarRisingCircle.createInstance(frame.getContentPane(), false, true, ProgressBarRisingCircle.STYLE_02_LG_L);
		runsModal(rising, rising::setProgress);
		for (int p : new int[] { 0, 33, 100 }) {
			// This style's image is 50 px wide whatever the progress, checked at the start, a
			// middle value and the end.
			assertEquals(50, ProgressBarRisingCircle.STYLE_05_DG_M.getImg(p).getWidth(null));
		}

		ProgressBarCustom determined = ProgressBarCustom.createInstanceDetermined(frame, images(5), true);
		runsModal(determined, p -> determined.setProgress(p, p + "%"));
		ProgressBarCustom indetermined = ProgressBarCustom.createInstanceIndetermined(frame, images(3), 10);
		// An indeterminate bar takes no progress, so the consumer does nothing and only the modal
		// show and close are checked.
		runsModal(indetermined, p -> { });

		// a null first image, for which the factory takes 100x100, paints nothing
		ProgressBarCustom blankFirst = ProgressBarCustom.createInstanceDetermined(frame, new Image[] { null, images(1)[0] });
		// The test passes if initialising and painting with the null first image throw nothing.
		edt(() -> {
			blankFirst.initProgressBar();
			blankFirst.getProgressBarComponent().paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).getGraphics());
		});
	}

	@Test
	void resultAndExceptionOfTheTask() throws Throwable {
		ProgressBar bar = ProgressBar.createInstance(frame, false, true, 200, 20);
		// With a RunnableWithResult, showBar returns what getResult gives after run, here "done".
		Object result = edtGet(() -> bar.showBar(new RunnableWithResult() {
			private Object result;

			@Override
			public void run() {
				result = "done";
			}

			@Override
			public Object getResult() {
				return result;
			}

			@Override
			public Throwable getThrowable() {
				return null;
			}
		}));
		assertEquals("done", result);
		// without an owner the bar is modal too, so showBar waits for the result
		ProgressBarCustom ownerless = ProgressBarCustom.createInstanceDetermined(null, images(2));
		// The task sleeps 200 ms, so getting "late" back shows showBar waited for the task to end.
		assertEquals("late", edtGet(() -> ownerless.showBar(new RunnableWithResult() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}

			@Override
			public Object getResult() {
				return "late";
			}

			@Override
			public Throwable getThrowable() {
				return null;
			}
		})));

		IllegalStateException boom = new IllegalStateException("boom");
		// A plain Runnable's exception comes out of showBar as the same object; edt wraps it once,
		// so getCause is boom itself.
		assertSame(boom, assertThrows(Exception.class, () -> edt(() -> ProgressBarCircle.createInstance(frame).showBar(() -> {
			throw boom;
		}))).getCause());
		// A task that only reports a throwable through getThrowable, without throwing, has it
		// rethrown by showBar in the same way.
		assertSame(boom, assertThrows(Exception.class, () -> edtGet(() -> bar.showBar(new RunnableWithResult() {
			@Override
			public void run() {
			}

			@Override
			public Object getResult() {
				return null;
			}

			@Override
			public Throwable getThrowable() {
				return boom;
			}
		}))).getCause());
	}

	@Test
	void escapeCancelsACancelableBarOnceConfirmed() throws Throwable {
		ProgressBar bar = ProgressBar.createInstance(frame, true, true, 200, 20);
		AtomicBoolean taskInterrupted = new AtomicBoolean();
		// Registered before showBar because showBar blocks this thread until the bar closes; the
		// watcher answers the confirm pane with YES.
		var confirmed = whenShown(JOptionPane.class, pane -> pane.setValue(JOptionPane.YES_OPTION));
		// The Robot waits 300 ms after the bar appears, so the dialog is up before Escape is
		// pressed and released.
		whenShown(ProgressBar.class, b -> { }).thenRun(() -> {
			try {
				Robot robot = new Robot();
				robot.delay(300);
				robot.keyPress(KeyEvent.VK_ESCAPE);
				robot.keyRelease(KeyEvent.VK_ESCAPE);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		edt(() -> bar.showBar(() -> {
			try {
				// A 20 s sleep that only the cancel can cut short, so a set taskInterrupted shows
				// the task's thread was interrupted.
				Thread.sleep(20_000);
			} catch (InterruptedException e) {
				taskInterrupted.set(true);
			}
		}));
		// Waits at most 1 s for the confirm watcher; if it failed or never ran, get throws and the
		// test fails.
		confirmed.get(1, TimeUnit.SECONDS);
		assertTrue(taskInterrupted.get());
		assertTrue(bar.isInterrupted());
	}
}
