package IxraLix.GUI;

import IxraLix.Classes.Clipboard;
import IxraLix.Classes.Preferences;
import IxraLix.TestEnv;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * frmDownloadSequences against the efetch stand-in of stubs/efetch, run in this JVM on
 * 127.0.0.1 over the test database.
 */
public class frmDownloadSequencesTest {
    private static HttpServer m_Server = null;
    private static String m_LastQuery = null;

    @BeforeClass
    public static void startEfetch() throws Exception {
        Path classes = Files.createTempDirectory("efetch");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), "stubs/efetch/Efetch.java"));
        HttpHandler efetch = (HttpHandler) new URLClassLoader(new java.net.URL[] {classes.toUri().toURL()})
                .loadClass("Efetch").getConstructor(String.class).newInstance(TestEnv.resource("db.fasta"));
        m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The request is kept, so that the test sees which database was asked.
        m_Server.createContext("/", ex -> {
            m_LastQuery = ex.getRequestURI().getQuery();
            efetch.handle(ex);
        });
        m_Server.start();
    }

    @AfterClass
    public static void stopEfetch() {
        m_Server.stop(0);
    }

    // Downloads the sequences of the hits of the query at that index, from a clipboard as
    // frmClipboard makes it, and returns the text of the file viewer that opens.
    private String download(int query) throws Exception {
        MDIMain mdi = MDIMain.getMDIMain();
        // as the line EfetchURL=... in the preferences file would set it
        Field properties = Preferences.class.getDeclaredField("m_Properties");
        properties.setAccessible(true);
        ((Properties) properties.get(mdi.getPreferences())).setProperty("EfetchURL", "http://127.0.0.1:" + m_Server.getAddress().getPort() + "/entrez/eutils/efetch.fcgi");
        Clipboard clipboard = new Clipboard("tmp", -9999);
        clipboard.addHits(mdi.getQuerySequences().get(query).getHits());
        JInternalFrame f = opened(() -> {
            frmDownloadSequences frm = new frmDownloadSequences(null, false);
            frm.init(clipboard);
            frm.download();
        });
        assertTrue(f instanceof frmFileViewer);
        return text(f);
    }

    // Runs the action on the event thread and returns the one internal frame it opened.
    static JInternalFrame opened(Runnable action) throws Exception {
        JDesktopPane desktop = MDIMain.getMDIMain().getDesktopPane();
        List<JInternalFrame> before = Arrays.asList(desktop.getAllFrames());
        ArrayList<JInternalFrame> opened = new ArrayList<JInternalFrame>();
        SwingUtilities.invokeAndWait(() -> {
            action.run();
            opened.addAll(Arrays.asList(desktop.getAllFrames()));
        });
        opened.removeAll(before);
        assertEquals(1, opened.size());
        return opened.get(0);
    }

    // The text of a viewer: its content pane holds the scroll pane of its text area.
    static String text(JInternalFrame f) {
        return ((JTextArea) ((JScrollPane) f.getContentPane().getComponent(0)).getViewport().getView()).getText();
    }

    @Test
    public void downloadShowsTheRecordsOfTheClipboardsSequences() throws Exception {
        TestEnv.openSample();
        String text = download(1);

        // One request for the three sequences, in any order.
        assertTrue(m_LastQuery, m_LastQuery.matches("db=protein&id=100[346],100[346],100[346]&rettype=fasta&retmode=text"));

        assertEquals(3, text.split(">", -1).length - 1);
        assertTrue(text.contains(">gi|1003|gb|AAB00003.1| beta transporter [Escherichia coli]\nMSDNGELKPLLTRAEF"));
        assertTrue(text.contains(">gi|1004|gb|AAB00004.1|") && text.contains(">gi|1006|emb|CAA00006.1|"));
    }

    /**
     * A TBLASTN search ran against nucleotides, so the sequences are asked of that database. The
     * sample file is copied with another program line.
     */
    @Test
    public void nucleotideProgramsAskTheNucleotideDatabase() throws Exception {
        File tblastn = File.createTempFile("tblastn", ".txt");
        List<String> lines = Files.readAllLines(new File(TestEnv.openSample()).toPath());
        lines.set(0, "TBLASTN 2.12.0+");
        Files.write(tblastn.toPath(), lines);
        MDIMain.getMDIMain().openIxraLixFile(tblastn.getPath());

        String text = download(0);

        assertTrue(m_LastQuery.startsWith("db=nucleotide&id="));
        assertTrue(text.contains(">gi|1001|") && text.contains(">gi|1002|"));
    }
}
