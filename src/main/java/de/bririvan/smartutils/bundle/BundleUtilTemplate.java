/*
 * Template subclass of BundleUtil: a lazily created singleton that loads its main and error
 * bundles on first request and caches them in fields.
 */
package de.bririvan.smartutils.bundle;

import de.bririvan.smartutils.core.annotations.Prototype;

import java.util.ResourceBundle;

@Prototype
public class BundleUtilTemplate extends BundleUtil
{
	/**
	 * The JVM initializes HOLDER only when getInstance first reads it, so the instance is created
	 * once, on first use.
	 */
	private static class HOLDER
	{
		private static final BundleUtilTemplate INSTANCE = new BundleUtilTemplate();
	}

	public static BundleUtilTemplate getInstance()
	{
		return HOLDER.INSTANCE;
	}

	private static final String							APP_ID							= "";
	private static final String							APP_SEC_ID						= null;

	private ResourceBundle					bundle;
	private ResourceBundle					bundleError;

	/** {@inheritDoc} */
	@Override
	protected ResourceBundle getBundle() throws Exception
	{
		if (bundle == null)
		{
			bundle = ResourceBundle.getBundle("de/bririvan/example/res/Bundle");
		}

		return bundle;
	}

	/** {@inheritDoc} */
	@Override
	protected ResourceBundle getErrorBundle() throws Exception
	{
		if (bundleError == null)
		{
			bundleError = ResourceBundle.getBundle("de/bririvan/example/res/BundleError");
		}

		return bundleError;
	}

	/** {@inheritDoc} */
	@Override
	protected String getApplicationId()
	{
		return APP_ID;
	}

	/** {@inheritDoc} */
	@Override
	protected String getSecondaryId()
	{
		return APP_SEC_ID;
	}
}
