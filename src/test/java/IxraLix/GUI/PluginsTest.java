package IxraLix.GUI;

import IxraLix.Classes.Clipboard;
import IxraLix.Classes.Hit;
import IxraLix.Classes.HitCollection;
import IxraLix.Classes.Preferences;
import IxraLix.Classes.QuerySequenceCollection;
import IxraLix.Expose;
import IxraLix.Facade.IxraLixQuery;
import IxraLix.TestEnv;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The example plug-in of stubs/plugin, built into a jar in a plug-in folder, loaded and run on
 * selected clipboard items through Expose.
 */
public class PluginsTest {

    private static MDIMain openSample(String blastOut) throws Exception {
        String file = TestEnv.openSample();
        MDIMain mdi = MDIMain.getMDIMain();
        mdi.getPreferences().setFileReference(file, Preferences.BLAST_OUT, TestEnv.resource(blastOut));
        mdi.getPreferences().setFileReference(file, Preferences.FASTA_QUERY, TestEnv.resource("queries.fasta"));
        mdi.getPreferences().setFileReference(file, Preferences.FASTA_DB, TestEnv.resource("db.fasta"));
        return mdi;
    }

    // The hit of the query at that index on the sequence with that gi number.
    private static Hit hit(int query, String gi) {
        for (Hit h : MDIMain.getMDIMain().getQuerySequences().get(query).getHits()) {
            if (h.getSequence().getGiNumber().equals(gi)) {
                return h;
            }
        }
        return null;
    }

    /**
     * The plug-in is one class, compiled against the program's classes as the README's command
     * does; the jar names it in its services file.
     */
    private static void buildExamplePlugin(Path jarFile) throws Exception {
        Path classes = Files.createTempDirectory("plugin-classes");
        String program = Paths.get(Plugin.Facade.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", program, "-d", classes.toString(), "stubs/plugin/ExamplePlugin/ExamplePlugin.java"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(jarFile))) {
            for (String entry : new String[] {"ExamplePlugin/ExamplePlugin.class", "META-INF/services/Plugin.Facade"}) {
                jar.putNextEntry(new JarEntry(entry));
                jar.write(Files.readAllBytes(entry.endsWith(".class") ? classes.resolve(entry) : Paths.get("stubs/plugin", entry)));
            }
        }
    }

    @Test
    public void aPluginFromTheFolderGetsTheSelectedQueriesHitsAndAlignments() throws Exception {
        MDIMain mdi = openSample("blastp.txt");
        Path folder = Files.createTempDirectory("plugins");
        buildExamplePlugin(folder.resolve("example.jar"));
        // A jar without a plug-in in it is passed over.
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve("none.jar")))) {
            jar.putNextEntry(new JarEntry("readme.txt"));
        }
        SwingUtilities.invokeAndWait(() -> mdi.loadPlugins(folder.toString()));
        assertEquals("Example plug-in", mdi.getPlugins().get("ExamplePlugin.ExamplePlugin").getName());

        QuerySequenceCollection queries = new QuerySequenceCollection();
        queries.add(mdi.getQuerySequences().get(0));
        HitCollection hits = new HitCollection();
        hits.add(hit(1, "1006"));
        hits.add(hit(2, "1004"));
        JInternalFrame f = frmDownloadSequencesTest.opened(() -> mdi.getPluginExpose().executePlugin("ExamplePlugin.ExamplePlugin", queries, hits));

        assertEquals("Example plug-in: selected items", f.getTitle());
        String text = frmDownloadSequencesTest.text(f);
        String nl = System.lineSeparator();
        // The queries and hits it was given, with statistics; the hits' alignments; the FASTA
        // records of the query and of the hits' sequences.
        assertTrue(text.contains("Selected queries:" + nl + "  query1 alpha kinase fragment (ID "));
        assertTrue(text.contains("  >gi|1006|emb|CAA00006.1| gamma") && text.contains("E-value = 0.005" + nl));
        assertTrue(text.contains("Expect = 0.005,") && text.contains("Expect = 0.006,"));
        assertTrue(text.contains(">query1 alpha kinase fragment" + nl + "MKTAYIAKQRQ"));
        assertTrue(text.contains(">gi|1004|gb|AAB00004.1| beta transporter homolog [Salmonella enterica]" + nl + "MSDNGELK"));

        // From a clipboard's popup with nothing selected: the whole clipboard.
        Clipboard all = new Clipboard("all", -9999);
        all.addQueries(mdi.getQuerySequences());
        frmClipboard form = new frmClipboard();
        mdi.showFrame(form);
        form.init(all, true);
        Field field = frmClipboard.class.getDeclaredField("m_PopupMenu");
        field.setAccessible(true);
        JPopupMenu popup = (JPopupMenu) field.get(form);
        JMenu plugins = (JMenu) popup.getComponent(popup.getComponentCount() - 1);
        text = frmDownloadSequencesTest.text(frmDownloadSequencesTest.opened(() -> plugins.getItem(0).doClick()));
        assertTrue(text.contains("  query3 gamma synthase (ID "));
        assertEquals(8, text.split("    >gi\\|", -1).length - 1);
    }

    /**
     * Sequence 1004 is hit by query2 and query3: a plug-in's copy of query3's hit must come back
     * as query3's, with its own alignment.
     */
    @Test
    public void exposeMapsAPluginsHitBackToTheHitOfItsQuery() throws Exception {
        MDIMain mdi = openSample("blastp.txt");
        Expose expose = mdi.getPluginExpose();
        Hit h = hit(2, "1004");
        IxraLixQuery q = new IxraLixQuery();
        q.Name = h.getQuerySequence().getName();
        q.IxraLixID = h.getQuerySequence().getID();
        q.Hits.add(expose.createIxraLixHit(h));
        HashMap<String, IxraLixQuery> queries = new HashMap<String, IxraLixQuery>();
        queries.put(q.Name, q);

        String text = String.join("\n", expose.getBLASTAlignments(queries));

        assertTrue(text.contains("Query= query3 gamma synthase"));
        assertTrue(text.contains("Expect = 0.006,"));
        assertFalse(text.contains("query2"));
        assertFalse(text.contains("Expect = 2e-35"));

        // The same from the XML output.
        openSample("blastp.xml");
        text = String.join("\n", expose.getBLASTAlignments(queries));
        assertTrue(text.contains("query3 gamma synthase") && text.contains("Hsp_evalue: 0.00576666"));
        assertFalse(text.contains("query2"));
    }
}
