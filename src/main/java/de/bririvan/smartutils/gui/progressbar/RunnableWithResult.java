package de.bririvan.smartutils.gui.progressbar;

/**
 * A task for {@link ProgressBarAbstract#showBar(RunnableWithResult)} that reports its own result
 * and the throwable it caught; showBar returns the result and rethrows the throwable.
 */
public interface RunnableWithResult extends Runnable
{
	/**
	 * @return the result of the task, read after run() has returned
	 */
	Object getResult();

	/**
	 * @return the throwable the task caught, or null
	 */
	Throwable getThrowable();
}
