package IxraLix;

import IxraLix.GUI.MDIMain;
import IxraLix.Import.BLASTOutImporter_txt;
import IxraLix.Import.BLASTQueryCollection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

/**
 * Makes the main window as the program does, once per test run, with the preferences in a
 * temporary home folder so that the tests never touch the user's own.
 */
public class TestEnv {
    private static MDIMain m_MDIMain = null;

    /**
     * The messages of the option dialogs (errors, questions) that the closer thread dismissed.
     */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized MDIMain mdi() throws Exception {
        if (m_MDIMain == null) {
            System.setProperty("user.home", Files.createTempDirectory("ixralix-home").toString());
            SwingUtilities.invokeAndWait(() -> {
                m_MDIMain = new MDIMain(Application.getInstance(IxraLixApp.class));
                // Shown as IxraLixApp.startup shows it, so that forms on the desktop can be selected.
                m_MDIMain.getFrame().pack();
                m_MDIMain.getFrame().setVisible(true);
            });
            Thread closer = new Thread(TestEnv::closeOptionDialogs);
            closer.setDaemon(true);
            closer.start();
        }
        return m_MDIMain;
    }

    public static String resource(String name) {
        return new File("src/test/resources/" + name).getAbsolutePath();
    }

    /**
     * Imports the small blastp text output into a new IxraLix file and opens it.
     */
    public static String openSample() throws Exception {
        mdi();
        File f = File.createTempFile("sample", ".txt");
        f.delete();
        new BLASTOutImporter_txt(-9999, 1000, false, false, true, false)
                .importBLASTOutputFile(resource("blastp.txt"), f.getPath(), BLASTQueryCollection.BLASTHitIdInferer.GI_NUMBER);
        m_MDIMain.openIxraLixFile(f.getPath());
        return f.getPath();
    }

    /**
     * A modal option dialog would block the test that raised it, so each one is recorded and
     * closed as it appears.
     */
    private static void closeOptionDialogs() {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    MESSAGES.add(String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()));
                    w.dispose();
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /**
     * The first component of that type inside the container, of that name unless name is null;
     * null when there is none.
     */
    public static <T extends Component> T find(Container container, Class<T> type, String name) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
