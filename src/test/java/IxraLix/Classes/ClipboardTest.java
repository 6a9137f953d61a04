/*
 * Builds clipboards from the sample's hits and checks two things: that createClipboardFromSubsets
 * keeps only the sequences found in every chosen clipboard, and that a saved clipboard reopens as
 * a dataset with the same queries, hits and statistics. setUp opens the sample before each test
 * and keeps the main window and the file name. clipboardOf registers each new clipboard with the
 * MDI, so the MDI's clipboard collection can combine them.
 */
package IxraLix.Classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import IxraLix.GUI.MDIMain;
import IxraLix.TestEnv;

import java.io.File;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Clipboards made, overlapped and saved as the Clipboards menu and frmClipboard join them.
 */
public class ClipboardTest {
    private MDIMain m_MDI = null;
    private String m_Filename = "";

    @Before
    public void setUp() throws Exception {
        m_Filename = TestEnv.openSample();
        m_MDI = TestEnv.mdi();
    }

    private Clipboard clipboardOf(String name, HitCollection hits) {
        Clipboard clipboard = new Clipboard(name, -9999);
        clipboard.addHits(hits);
        m_MDI.addClipboard(clipboard);
        return clipboard;
    }

    private TreeSet<String> gis(Clipboard clipboard) {
        // A TreeSet, so comparisons ignore order and collapse duplicate gi numbers coming from
        // different queries.
        TreeSet<String> gis = new TreeSet<String>();
        for (Hit h : clipboard.getHits()) {
            gis.add(h.getSequence().getGiNumber());
        }
        return gis;
    }

    @Test
    public void overlapKeepsSequencesOfEveryChosenClipboard() {
        QuerySequenceCollection queries = m_MDI.getQuerySequences();
        // Indexes 1 and 2 are query2 (gi 1003, 1004, 1006) and query3 (gi 1004, 1005, 1006) in the
        // sample.
        Clipboard a = clipboardOf("A", queries.get(1).getHits());
        Clipboard b = clipboardOf("B", queries.get(2).getHits());
        HitCollection only1006 = new HitCollection();
        for (Hit h : queries.get(1).getHits()) {
            if (h.getSequence().getGiNumber().equals("1006")) {
                only1006.add(h);
            }
        }
        Clipboard c = clipboardOf("C", only1006);

        ClipboardCollection two = new ClipboardCollection();
        two.put("A", a);
        two.put("B", b);
        Clipboard ab = m_MDI.getClipboards().createClipboardFromSubsets("AB", -9999, two);
        // A and B share 1004 and 1006, while 1003 and 1005 are each in only one of them.
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("1004", "1006")), gis(ab));
        // Each shared sequence comes once from each clipboard's query.
        assertEquals(4, ab.getHits().size());

        two.put("C", c);
        // 1004 is in A and B but not in C, so it is left out.
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("1006")), gis(m_MDI.getClipboards().createClipboardFromSubsets("ABC", -9999, two)));

        // The entire dataset added to D, which holds a hit already: its view keeps that hit too.
        Clipboard d = clipboardOf("D", only1006);
        d.addQueries(queries);
        int viewed = 0;
        for (QuerySequenceWrapperCollection.QuerySequenceWrapper w : d.getQueryWrappers().values()) {
            viewed += w.getHits().size();
        }
        // The 8 hits of the dataset plus the one hit D held before give 9.
        assertEquals(9, viewed);
        // Overlapped with A (1003, 1004, 1006): every hit on those sequences, each once.
        two.clear();
        two.put("A", a);
        two.put("D", d);
        // A's sequences are hit 1, 2 and 2 times (1003 by query2; 1004 and 1006 by both query2 and
        // query3), which gives 5.
        assertEquals(5, m_MDI.getClipboards().createClipboardFromSubsets("AD", -9999, two).getHits().size());
    }

    @Test
    public void savedClipboardOpensWithTheSameHits() throws Exception {
        Clipboard clipboard = m_MDI.getClipboards().get(ClipboardCollection.DEFAULT_CLIPBOARD);
        clipboard.addQueries(m_MDI.getQuerySequences());
        // The default clipboard starts empty, so it now holds exactly the sample's 8 hits.
        assertEquals(8, clipboard.getHits().size());
        // The sample's BLAST output reference has to be set before saving, so the saved file can
        // inherit it and the check below finds it.
        m_MDI.getPreferences().setFileReference(m_Filename, Preferences.BLAST_OUT, TestEnv.resource("blastp.txt"));

        // As frmClipboard's save does it.
        File saved = File.createTempFile("clipboard", ".txt");
        // Kept before opening the saved file replaces the MDI's queries, so it can be compared
        // afterwards.
        QuerySequenceCollection loaded = m_MDI.getQuerySequences();
        clipboard.save(saved.getPath(), loaded.getStatisticsDescriptions(), loaded.getBLASTprogram());
        // Copies the references to the saved file's name before opening it; without this,
        // getCurrentBLASToutFilename would not return the sample's BLAST output.
        m_MDI.inheritFileReferencesFromLoadedBGRfile(saved.getPath());
        m_MDI.openIxraLixFile(saved.getPath());

        QuerySequenceCollection reread = m_MDI.getQuerySequences();
        assertEquals(TestEnv.resource("blastp.txt"), m_MDI.getCurrentBLASToutFilename());
        assertEquals(3, reread.size());
        assertEquals(6, reread.getSequences().size());
        for (QuerySequence q : loaded) {
            // Queries are matched by ID but hits by position, so the saved file must keep each
            // query's hit order.
            QuerySequence r = reread.getById(q.getID());
            assertEquals(q.getName(), r.getName());
            assertEquals(q.getHits().size(), r.getHits().size());
            for (int i = 0; i < q.getHits().size(); i++) {
                assertEquals(q.getHits().get(i).getSequence().getHeader(), r.getHits().get(i).getSequence().getHeader());
                // Each hit has 17 statistics, compared with a tolerance because they pass through
                // a text file.
                for (int s = 0; s < 17; s++) {
                    assertEquals(q.getHits().get(i).getStatistics().get(s).getValue(), r.getHits().get(i).getStatistics().get(s).getValue(), 1e-9);
                }
            }
        }
        // Index 9 is the E-value, whose Exponential type has to survive the save.
        assertTrue(reread.getStatisticsDescriptions().get(9).getType() == HitStatistic.Type.Exponential);
    }
}
