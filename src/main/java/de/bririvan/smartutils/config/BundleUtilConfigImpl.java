package de.bririvan.smartutils.config;

import de.bririvan.smartutils.bundle.BundleUtil;
import de.bririvan.smartutils.core.annotations.Prototype;

import java.util.ResourceBundle;

/**
 * The Class BundleUtilConfigImpl.
 */
@Prototype
public class BundleUtilConfigImpl extends BundleUtil {

	/**
	 * The Class HOLDER holds instance of BundleUtilConfigImpl singleton on demand.
	 */
	private static class HOLDER {
		/**
		 * Created on the first getInstance call; class initialization runs only once, so
		 * concurrent callers all receive this same instance.
		 */
		private static final BundleUtilConfigImpl INSTANCE = new BundleUtilConfigImpl();
	}

	/**
	 * Application identifier
	 */
	private static final String APP_ID = "HSU";

	/**
	 * Second application identifier
	 */
	private static final String APP_SEC_ID = "CON";

	/**
	 * ResourceBundle resp. ResourceBundleEditor variable
	 */
	private ResourceBundle bundle;

	/**
	 * ResourceBundle resp. ResourceBundleEditor variable for error messages
	 */
	private ResourceBundle bundleError;

	/**
	 * Gets the single instance of BundleUtilConfigImpl singleton.
	 * 
	 * @return single instance of BundleUtilConfigImpl
	 */
	public static BundleUtilConfigImpl getInstance() {
		return HOLDER.INSTANCE;
	}

	/**
	 * Gets the bundle.
	 * 
	 * @return the bundle to locate locale specific bundles
	 * @throws Exception the exception
	 */
	@Override
	protected ResourceBundle getBundle() throws Exception {
		// Loaded on first use and then cached in this instance; a missing bundle makes
		// ResourceBundle.getBundle throw MissingResourceException.
		if (bundle == null) {
			bundle = ResourceBundle.getBundle("de/bririvan/smartutils/config/res/Bundle");
		}

		return bundle;
	}

	/**
	 * Gets the error bundle.
	 * 
	 * @return the error bundle to locate locale specific error bundles
	 * @throws Exception the exception
	 */
	@Override
	protected ResourceBundle getErrorBundle() throws Exception {
		// Same lazy caching as getBundle, kept in its own field so error texts come from a
		// separate bundle.
		if (bundleError == null) {
			bundleError = ResourceBundle.getBundle("de/bririvan/smartutils/config/res/BundleError");
		}

		return bundleError;
	}

	/**
	 * Gets the unique application identifier to assign to each string to localize.
	 * 
	 * @return the application identifier
	 */
	@Override
	protected String getApplicationId() {
		return APP_ID;
	}

	/**
	 * Gets the secondary ID to assign to each string to localize.
	 *
	 * @return the secondary ID
	 */
	@Override
	protected String getSecondaryId() {
		return APP_SEC_ID;
	}

}
