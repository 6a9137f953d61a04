/*
 * Reads the sample's written IxraLix file back with QuerySequenceCollection.read, checks that
 * opening it fills the main window, and checks that a BLAST output reference set in the
 * preferences is stored and read back. TestEnv.openSample returns that file's name, which the
 * tests pass on.
 */
package IxraLix.Classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import IxraLix.GUI.MDIMain;
import IxraLix.TestEnv;

import org.junit.Test;

/**
 * An imported file read back, opened in the main window, and its file references kept.
 */
public class IxraLixFileTest {

    @Test
    public void importedFileReadsBack() throws Exception {
        // Read straight from the file, apart from whatever the main window loaded.
        QuerySequenceCollection queries = QuerySequenceCollection.read(TestEnv.openSample());
        // query4 had no hits and was dropped; the GI inferer keeps one sequence per gi number.
        assertEquals(3, queries.size());
        assertEquals("query1 alpha kinase fragment", queries.get(0).getName());
        assertEquals(6, queries.getSequences().size());
        assertEquals("BLASTP 2.12.0+", queries.getBLASTprogram().toString());
        assertEquals(17, queries.getStatisticsDescriptions().size());
        assertEquals("EValue", queries.getStatisticsDescriptions().get(9).getKey());
        assertEquals(HitStatistic.Type.Exponential, queries.getStatisticsDescriptions().get(9).getType());

        HitCollection hits = queries.get(0).getHits();
        assertEquals(2, hits.size());
        Hit first = hits.get(0);
        assertEquals("1002", first.getSequence().getGiNumber());
        assertEquals("NP_000002.1", first.getSequence().getAccessionNumber());
        assertEquals(17, first.getStatistics().size());
        // "Expect = 0.0" was written as 1e-9999 and reads as 0.
        assertEquals(0.0, first.getStatistics().get(9).getValue(), 0);
        assertEquals(1e-36, hits.get(1).getStatistics().get(9).getValue(), 1e-40);
        assertEquals(60, first.getStatistics().get(8).getValue(), 0);
        // A hit can also be reached from its sequence, which links back to it.
        assertTrue(first.getSequence().getHits().contains(first));
        // gi 1004 is hit by query2 and query3 and stands once among the sequences.
        for (Sequence seq : queries.getSequences().values()) {
            if (seq.getGiNumber().equals("1004")) {
                assertEquals(2, seq.getHits().size());
            }
        }
    }

    @Test
    public void openIxraLixFileLoadsTheDataset() throws Exception {
        String filename = TestEnv.openSample();
        MDIMain mdi = TestEnv.mdi();
        assertEquals(3, mdi.getQuerySequences().size());
        assertTrue(mdi.getFrame().getTitle().endsWith(filename));
        // A freshly opened file has only the default clipboard, and that clipboard is empty.
        assertEquals(1, mdi.getClipboards().size());
        assertTrue(mdi.getClipboards().get(ClipboardCollection.DEFAULT_CLIPBOARD).getHits().isEmpty());
    }

    @Test
    public void fileReferenceIsBackAfterARestart() throws Exception {
        String filename = TestEnv.openSample();
        MDIMain mdi = TestEnv.mdi();
        // No BLAST output is referenced until one is set.
        assertEquals("", mdi.getCurrentBLASToutFilename());
        mdi.getPreferences().setFileReference(filename, Preferences.BLAST_OUT, TestEnv.resource("blastp.txt"));
        mdi.persistPreferences();
        // A new Preferences reads what persistPreferences wrote, as it would after a restart; the
        // reference is keyed by the IxraLix file name.
        assertEquals(TestEnv.resource("blastp.txt"), new Preferences().getFileReference(filename, Preferences.BLAST_OUT));
        assertEquals(TestEnv.resource("blastp.txt"), mdi.getCurrentBLASToutFilename());
    }
}
