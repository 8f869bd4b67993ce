// Stand-in for the macOS host on Linux: registers the Keychain stand-in and reports os.name
// "Mac OS X", then starts FirmaUNA.
package apple;

import java.awt.GraphicsEnvironment;
import java.security.Security;

import javax.swing.UIManager;

import unap.oti.firmauna.FirmaUnaMac;

public final class MacHost {

    private MacHost() {
    }

    public static void main(String[] args) throws Exception {
        comoMac();
        FirmaUnaMac.main(args);
    }

    /**
     * AWT's fonts, Swing's system look and feel and FlatLaf's SystemInfo read os.name: they start
     * under Linux's own name first, and os.name changes after.
     */
    public static void comoMac() throws ClassNotFoundException {
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        System.setProperty("swing.systemlaf", UIManager.getSystemLookAndFeelClassName());
        Class.forName("com.formdev.flatlaf.util.SystemInfo");
        Security.addProvider(new AppleProvider());
        System.setProperty("os.name", "Mac OS X");
    }
}
