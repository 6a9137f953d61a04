/*
 * Drives the BLAST import form and the split form on sample text and XML output, then checks the
 * files they write. Each test builds its form on the event thread through onEDT and calls the
 * form's import or split method directly. The import output is read back through
 * QuerySequenceCollection.read, while split parts are read as raw text and counted with a
 * line-anchored regex. All files go under one temporary directory made once in setUp, and each
 * split run gets a fresh subfolder so its file count is exact. The shared main window from TestEnv
 * holds the preferences where each import records its source file.
 */
package IxraLix.GUI;

import IxraLix.Classes.Hit;
import IxraLix.Classes.Preferences;
import IxraLix.Classes.QuerySequenceCollection;
import IxraLix.Import.BLASTOutImporter_xml;
import IxraLix.Import.BLASTQueryCollection.BLASTHitIdInferer;
import IxraLix.TestEnv;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Import and split BLAST output the way frmImportBLAST and frmSplitBLASTfile do it.
 */
public class ImportSplitTest {
    /**
     * Shared by every test in the class; each split run works in its own temporary subfolder below
     * it, so parts of different runs never mix.
     */
    private static File m_Dir;

    /**
     * TestEnv.mdi() runs first so the main window, whose preferences the assertions read, exists
     * before any form is made.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.mdi();
        m_Dir = Files.createTempDirectory("ixralix-import").toFile();
    }

    @Test
    public void importsText() throws Exception {
        // The one-element array only carries the form out of the event-thread lambda; see onEDT.
        frmImportBLAST form = onEDT(new frmImportBLAST[1], () -> new frmImportBLAST());
        String out = new File(m_Dir, "fromText.txt").getPath();
        form.importBLASTfile(TestEnv.resource("blastp.txt"), out, BLASTHitIdInferer.GI_NUMBER, false, false, true, false);

        // Reading the written file back checks what reached disk: three queries with hits, six
        // distinct sequences across them and seventeen statistics per hit.
        QuerySequenceCollection queries = QuerySequenceCollection.read(out);
        assertEquals("[query1 alpha kinase fragment, query2 beta transporter, query3 gamma synthase]", queries.toString());
        assertEquals(6, queries.getSequences().size());
        assertEquals(17, queries.getStatisticsDescriptions().size());
        Hit hit = queries.get(0).getHits().get(0);
        assertEquals(">gi|1002|ref|NP_000002.1| alpha kinase isoform 2 [Mus musculus]", hit.getSequence().getHeader());
        // Statistics 8 and 9 are the hit length and the E-value, as the messages name them; the
        // delta 0 demands an exact double match.
        assertEquals("Hit length of \"Length=60\"", 60, hit.getStatistics().get(8).getValue(), 0);
        assertEquals("Expect = 0.0", 0, hit.getStatistics().get(9).getValue(), 0);
        // A query without hits is left out of the collection but is reported in a warnings file
        // named after the output with _ImportWarnings appended.
        assertTrue(read(new File(m_Dir, "fromText_ImportWarnings.txt")).contains("query4 no hits"));
        // The import stores its input file as the output's BLAST_OUT reference in the shared
        // preferences.
        assertEquals(TestEnv.resource("blastp.txt"), MDIMain.getMDIMain().getPreferences().getFileReference(out, Preferences.BLAST_OUT));

        // the importer's events reach the log and the bar through the event thread
        SwingUtilities.invokeAndWait(() -> { });
        // The log and the progress bar are read only after the empty invokeAndWait above has let
        // the events queued before it run.
        assertTrue(TestEnv.find(form, JTextArea.class, "txtLog").getText().contains("BLAST file import completed"));
        assertEquals(100, TestEnv.find(form, JProgressBar.class, "progressBar").getValue());
    }

    @Test
    public void importsXMLandRefusesBrokenXML() throws Exception {
        frmImportBLAST form = onEDT(new frmImportBLAST[1], () -> new frmImportBLAST());
        String out = new File(m_Dir, "fromXML.txt").getPath();
        // Same call and flags as the text import with XML input; the query list must match the
        // text import's.
        form.importBLASTfile(TestEnv.resource("blastp.xml"), out, BLASTHitIdInferer.GI_NUMBER, false, false, true, false);

        QuerySequenceCollection queries = QuerySequenceCollection.read(out);
        assertEquals("[query1 alpha kinase fragment, query2 beta transporter, query3 gamma synthase]", queries.toString());
        assertEquals(6, queries.getSequences().size());
        Hit hit = queries.get(1).getHits().get(2);
        // the same header as the text import, so alignments and taxonomy find the hit alike
        assertEquals(">gi|1006|emb|CAA00006.1| gamma synthase-like protein [Bacillus cereus]", hit.getSequence().getHeader());
        // All seventeen statistics of query2's third hit, in order; each is compared within 1e-9
        // and uses the statistic's name as the failure message, so a mismatch names the field.
        double[] expected = {11, 34.38, 32, 64, 18, 56.25, 0, 50, 60, 0.00535492, 19.2458, 5, 36, 32, 2, 27, 26};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(hit.getStatistics().get(i).getName(), expected[i], hit.getStatistics().get(i).getValue(), 1e-9);
        }
        assertEquals(TestEnv.resource("blastp.xml"), MDIMain.getMDIMain().getPreferences().getFileReference(out, Preferences.BLAST_OUT));

        File broken = new File(m_Dir, "broken.xml");
        // A document cut off after its version element, with BlastOutput never closed.
        Files.write(broken.toPath(), "<?xml version=\"1.0\"?>\n<BlastOutput>\n<BlastOutput_version>BLASTP 2.12.0+</BlastOutput_version>\n".getBytes());
        String brokenOut = new File(m_Dir, "fromBroken.txt").getPath();
        // fail() throws AssertionError, an Error and not an Exception, so the catch below cannot
        // swallow it; only an exception from the import reaches the message check.
        try {
            form.importBLASTfile(broken.getPath(), brokenOut, BLASTHitIdInferer.GI_NUMBER, false, false, true, false);
            fail("not well-formed XML was imported");
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("not well-formed XML"));
        }
        // No output file may be left behind for the refused input.
        assertFalse(new File(brokenOut).exists());
    }

    @Test
    public void splitsText() throws Exception {
        frmSplitBLASTfile form = onEDT(new frmSplitBLASTfile[1], () -> new frmSplitBLASTfile());
        // Three parts from four queries: the first two parts get one query each and the third
        // takes the remaining two.
        File folder = split(form, "blastp.txt", 3);
        for (int part = 1; part <= 3; part++) {
            String text = read(new File(folder, "blastp-(" + part + ").txt"));
            // Every part opens with the program's header line, so each part stands alone as BLAST
            // output.
            assertTrue(text.startsWith("BLASTP 2.12.0+"));
            assertEquals(part == 3 ? 2 : 1, count("^Query= ", text));
        }
        // With two parts, the second part holds two of the four queries.
        assertEquals(2, count("^Query= ", read(new File(split(form, "blastp.txt", 2), "blastp-(2).txt"))));

        // a part is BLAST output the importer reads
        String out = new File(m_Dir, "fromPart.txt").getPath();
        // Part 2 of the three-way split holds only query2, which the importer reads back as a
        // one-query collection.
        onEDT(new frmImportBLAST[1], () -> new frmImportBLAST()).importBLASTfile(new File(folder, "blastp-(2).txt").getPath(), out,
                BLASTHitIdInferer.GI_NUMBER, false, false, true, false);
        assertEquals("[query2 beta transporter]", QuerySequenceCollection.read(out).toString());

        // more parts than queries: one query a part
        File many = Files.createTempDirectory(m_Dir.toPath(), "parts").toFile();
        // Six parts asked of four queries give four files with one query each; no empty text parts
        // are written.
        form.splitBLASTfile(TestEnv.resource("blastp.txt"), many.getPath(), 6);
        assertEquals(4, many.list().length);
        assertEquals(1, count("^Query= ", read(new File(many, "blastp-(4).txt"))));

        splitAgainFails(form, folder, "blastp.txt", 3);
    }

    @Test
    public void splitsXML() throws Exception {
        frmSplitBLASTfile form = onEDT(new frmSplitBLASTfile[1], () -> new frmSplitBLASTfile());
        // validateXML throws on a part that fails the check, which fails the test, so every part
        // must be a complete document on its own.
        File folder = split(form, "blastp.xml", 3);
        for (int part = 1; part <= 3; part++) {
            File f = new File(folder, "blastp-(" + part + ").xml");
            new BLASTOutImporter_xml().validateXML(f.getPath());
            // Counting opening Iteration tags gives the queries in a part: 1, 1 and 2, as for
            // text.
            assertEquals(part == 3 ? 2 : 1, count("<Iteration>", read(f)));
        }
        File halves = split(form, "blastp.xml", 2);
        new BLASTOutImporter_xml().validateXML(new File(halves, "blastp-(1).xml").getPath());
        assertEquals(2, count("<Iteration>", read(new File(halves, "blastp-(2).xml"))));

        // more parts than queries: one query a part, and no part after the closing tags
        File many = Files.createTempDirectory(m_Dir.toPath(), "parts").toFile();
        form.splitBLASTfile(TestEnv.resource("blastp.xml"), many.getPath(), 6);
        // Six parts of the XML give five files: four with one iteration each and a fifth with
        // none, checked in the loop below.
        assertEquals(5, many.list().length);
        for (int part = 1; part <= 5; part++) {
            File f = new File(many, "blastp-(" + part + ").xml");
            new BLASTOutImporter_xml().validateXML(f.getPath());
            assertEquals(part == 5 ? 0 : 1, count("<Iteration>", read(f)));
        }
        // output that ends early keeps its queries in the part
        File cut = new File(m_Dir, "cut.xml");
        String xml = read(new File(TestEnv.resource("blastp.xml")));
        // Truncates the sample just before the closing iterations tag, so the file ends in the
        // middle of the document.
        Files.write(cut.toPath(), xml.substring(0, xml.indexOf("</BlastOutput_iterations>")).getBytes());
        // Reuses the folder many; the part is named from the input's base name, cut-(1).xml, so it
        // cannot clash with the blastp parts already there.
        form.splitBLASTfile(cut.getPath(), many.getPath(), 1);
        // All four iterations of the truncated file land in its single part.
        assertEquals(4, count("<Iteration>", read(new File(many, "cut-(1).xml"))));
        splitAgainFails(form, folder, "blastp.xml", 3);
    }

    private File split(frmSplitBLASTfile form, String resource, int parts) throws Exception {
        // A fresh subfolder, so the file count below equals the number of parts this call wrote.
        File folder = Files.createTempDirectory(m_Dir.toPath(), "parts").toFile();
        form.splitBLASTfile(TestEnv.resource(resource), folder.getPath(), parts);
        assertEquals(parts, folder.list().length);
        return folder;
    }

    /**
     * A second split into the same folder stops and leaves the parts as they were.
     */
    private void splitAgainFails(frmSplitBLASTfile form, File folder, String resource, int parts) throws Exception {
        // The part name is the resource name with its dot replaced, so blastp.txt gives
        // blastp-(1).txt; replace changes every dot, and the sample names have only one.
        File part = new File(folder, resource.replace(".", "-(1)."));
        String first = read(part);
        try {
            form.splitBLASTfile(TestEnv.resource(resource), folder.getPath(), parts);
            fail("existing parts overwritten");
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("already exist"));
        }
        // The first part's text and the file count are unchanged, so the refused split neither
        // overwrote nor added files.
        assertEquals(first, read(part));
        assertEquals(parts, folder.list().length);
    }

    private static String read(File f) throws Exception {
        // Decodes with the platform's default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }

    private static long count(String regex, String text) {
        // MULTILINE lets ^ match after each line break, so "^Query= " counts only line starts;
        // results().count() counts non-overlapping matches.
        return Pattern.compile(regex, Pattern.MULTILINE).matcher(text).results().count();
    }

    /**
     * Swing components are made on the event thread, as the menu makes them.
     */
    private static <T> T onEDT(T[] holder, java.util.function.Supplier<T> maker) throws Exception {
        // invokeAndWait blocks until the maker has run on the event thread, so holder[0] is set
        // when it is read; an exception from the maker comes back wrapped in an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> holder[0] = maker.get());
        return holder[0];
    }
}
