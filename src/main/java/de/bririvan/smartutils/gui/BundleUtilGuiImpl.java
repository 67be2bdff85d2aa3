/*
 * Supplies the GUI module's message and error resource bundles to the BundleUtil base class by
 * overriding its protected getters. Each bundle is loaded from the classpath on first request and
 * then kept in its field; a single shared instance comes from the holder class.
 */
package de.bririvan.smartutils.gui;

import de.bririvan.smartutils.bundle.BundleUtil;
import de.bririvan.smartutils.core.annotations.Prototype;

import java.util.ResourceBundle;

@Prototype
public class BundleUtilGuiImpl extends BundleUtil {

    private static final String APP_ID = "";
    private static final String APP_SEC_ID = "GUI";
    

    /* Holder */
    private static class HOLDER {
        /**
         * The JVM creates this instance when getInstance first touches HOLDER, so creation is lazy
         * and happens once.
         */
        private static final BundleUtilGuiImpl INSTANCE = new BundleUtilGuiImpl();
    }

    public static BundleUtilGuiImpl getInstance() {
        return HOLDER.INSTANCE;
    }

    private ResourceBundle bundle;

    private ResourceBundle bundleError;

    @Override
    protected ResourceBundle getBundle() throws Exception {
        if(bundle == null) {
            bundle = ResourceBundle.getBundle("de/bririvan/smartutils/gui/res/Bundle");
        }
        return bundle;
    }

    @Override
    protected ResourceBundle getErrorBundle() throws Exception {
        if(bundleError == null) {
            bundleError = ResourceBundle.getBundle("de/bririvan/smartutils/gui/res/BundleError");
        }
        return bundleError;
    }

    @Override
    protected String getApplicationId() {
        return APP_ID;
    }

    @Override
    protected String getSecondaryId() {
        return APP_SEC_ID;
    }
}
