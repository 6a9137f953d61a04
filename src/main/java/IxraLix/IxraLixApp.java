package IxraLix;

import IxraLix.GUI.MDIMain;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class IxraLixApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    protected void startup() {
        // The main frame gets this application instance so it can reach the application framework.
        show(new MDIMain(this));
    }

    /**
     * Left empty: no additional configuration is applied to the window.
     */
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of IxraLixApp
     */
    public static IxraLixApp getApplication() {
        // Returns the single instance that launch created for this class.
        return Application.getInstance(IxraLixApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // Starts the framework, which then calls startup to build and show the main frame.
        launch(IxraLixApp.class, args);
    }
}
