/*
 * Runs BLAST outputs through the text or XML importer into a temporary file, reads that file back
 * with QuerySequenceCollection.read and checks what was stored. Other tests call the parsing
 * pieces directly (formatExpect, BLASTHit.parse, parseXMLidString, BLASTSubhit.parse) on hand-made
 * lines, so no file is written for them. Each import writes a fresh temporary file, so the tests
 * share no state apart from the resources they read.
 */
package IxraLix.Import;

import IxraLix.Classes.Hit;
import IxraLix.Classes.QuerySequenceCollection;
import IxraLix.Classes.Sequence;
import IxraLix.Import.BLASTQueryCollection.BLASTHitIdInferer;
import IxraLix.TestEnv;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.xml.sax.SAXException;

import static org.junit.Assert.*;

/**
 * The rules the imports rest on: merging hits into sequences, empty queries, E-values, hit lengths.
 */
public class ImportRulesTest {

    /**
     * The importer is chosen by the ".xml" suffix, and any other name goes to the text importer;
     * only the inferer, warnMissingGi and importEmptyQueries change from call to call.
     */
    private static QuerySequenceCollection importFile(String resource, BLASTHitIdInferer inferer, boolean warnMissingGi, boolean importEmptyQueries) throws Exception {
        String out = File.createTempFile("rules", ".txt").getPath();
        if (resource.endsWith(".xml")) {
            new BLASTOutImporter_xml(-9999, 1, warnMissingGi, false, true, importEmptyQueries).importBLASTOutputFile(TestEnv.resource(resource), out, inferer);
        } else {
            new BLASTOutImporter_txt(-9999, 1, warnMissingGi, false, true, importEmptyQueries).importBLASTOutputFile(TestEnv.resource(resource), out, inferer);
        }
        // Reading the written file back checks what the import stored, not what the importer held
        // in memory.
        return QuerySequenceCollection.read(out);
    }

    @Test
    public void idInferersMergeDuplicateHits() throws Exception {
        // 8 hits of 6 sequences: gi 1004 and gi 1006 are hits of query2 and of query3
        for (String resource : new String[] {"blastp.txt", "blastp.xml"}) {
            // With NONE, every one of the 8 hits gets its own sequence; each inferer merges the
            // two shared gi numbers, so 8 - 2 = 6.
            assertEquals(8, importFile(resource, BLASTHitIdInferer.NONE, false, false).getSequences().size());
            for (BLASTHitIdInferer inferer : Arrays.asList(BLASTHitIdInferer.GI_NUMBER, BLASTHitIdInferer.ACCESSION_NUMBER, BLASTHitIdInferer.FASTA_HEADER)) {
                QuerySequenceCollection queries = importFile(resource, inferer, false, false);
                assertEquals(resource + " " + inferer, 6, queries.getSequences().size());
                // Indexes are zero-based: get(2) is query3, whose first hit is gi 1006, and
                // get(1).getHits().get(2) is query2's third hit.
                Hit hit = queries.get(2).getHits().get(0);
                assertEquals("1006", hit.getSequence().getGiNumber());
                // one sequence, hit by both queries
                assertSame(queries.get(1).getHits().get(2).getSequence(), hit.getSequence());
                // The merged sequence lists the hit of each query, so 2.
                assertEquals(2, hit.getSequence().getHits().size());
            }
        }
    }

    @Test
    public void emptyQueriesAreDroppedOrKept() throws Exception {
        for (String resource : new String[] {"blastp.txt", "blastp.xml"}) {
            // Without importEmptyQueries the hitless query is dropped (3 queries); with it, that
            // query is kept last, at index 3, with no hits.
            assertEquals(3, importFile(resource, BLASTHitIdInferer.GI_NUMBER, false, false).size());
            QuerySequenceCollection kept = importFile(resource, BLASTHitIdInferer.GI_NUMBER, false, true);
            assertEquals(4, kept.size());
            assertEquals("query4 no hits", kept.get(3).getName());
            assertEquals(0, kept.get(3).getHits().size());
        }
    }

    @Test
    public void formatExpect() throws Exception {
        // "0.0" and "0" become 1e followed by the exponent passed in (-9999 or -50); a
        // mantissa-less "e-05" gets a leading 1 and keeps its letter case.
        assertEquals("1e-9999", BLASTOutImporter_txt.formatExpect("0.0", -9999));
        assertEquals("1e-50", BLASTOutImporter_txt.formatExpect("0", -50));
        assertEquals("1e-05", BLASTOutImporter_txt.formatExpect("e-05", -9999));
        assertEquals("1E-21", BLASTOutImporter_txt.formatExpect("E-21", -9999));
        assertEquals("2e-10", BLASTOutImporter_txt.formatExpect("2e-10", -9999));
        assertEquals(0.005, Double.parseDouble(BLASTOutImporter_txt.formatExpect("0.005", -9999)), 0);
        // A decimal comma is read as a point, so "1,5" parses to 1.5.
        assertEquals(1.5, Double.parseDouble(BLASTOutImporter_txt.formatExpect("1,5", -9999)), 0);
        try {
            // Text that is no number must raise a SAXException whose message quotes that text.
            BLASTOutImporter_txt.formatExpect("n/a", -9999);
            fail("n/a read as an E-value");
        } catch (SAXException ex) {
            assertTrue(ex.getMessage().contains("n/a"));
        }
    }

    @Test
    public void hitLengthInBothStyles() throws Exception {
        // The newer unpadded "Length=92" and the older padded "Length = 92" must both give length
        // 92.
        for (String lengthLine : new String[] {"Length=92", "          Length = 92"}) {
            // parse needs no collection here, so a query built on null is enough.
            BLASTQuery query = new BLASTQuery(null, new StringBuffer());
            BLASTHit hit = new BLASTHit(query, new StringBuffer(), false, false);
            hit.parse(query, new java.util.ArrayList<String>(Arrays.asList(">gi|7|ref|NP_7.1| a protein", lengthLine)));
            assertEquals(lengthLine, 92, hit.length);
            assertEquals("7", hit.giNumber);
        }
    }

    /**
     * Header fields in their less usual forms: synonyms of an XML hit id, a header without an
     * accession, the strand at the end of the identities line.
     */
    @Test
    public void headerFieldsInTheirOtherForms() throws Exception {
        BLASTQuery query = new BLASTQuery(new BLASTQueryCollection(new BLASTprogram("BLASTN 2.2.18")), new StringBuffer());
        BLASTHit hit = new BLASTHit(query, new StringBuffer(), false, false);
        // From an id string with two gi entries, the second gi, 2, is kept as the synonym.
        hit.parseXMLidString("gi|1|gb|A1|gi|2|emb|B2|");
        assertEquals("2", hit.synonymousGiNumbers);
        // A header that ends after "ref|" with no accession still gives its database field.
        hit.parse(query, new java.util.ArrayList<String>(Arrays.asList(">gi|7|ref|", "Length=92")));
        assertEquals("ref", hit.db);

        BLASTSubhit subhit = new BLASTSubhit(new StringBuffer());
        // "Strand = Plus / Minus" at the end of the identities line must give strand 2.
        subhit.parse(query, new java.util.ArrayList<String>(Arrays.asList(" Score = 50 bits (25), Expect = 1e-20",
                " Identities = 25/25 (100%), Strand = Plus / Minus", "", "Query  1   ACGTA 5", "           |||||", "Sbjct  9   ACGTA 5")), -9999);
        assertEquals(2, subhit.strand);
    }

    /**
     * Older text output: "(50 letters)", "Length = 60", "Query:" rows, and a hit without a gi
     * number, which is imported and warned about.
     */
    @Test
    public void importsOlderTextOutput() throws Exception {
        String out = File.createTempFile("old", ".txt").getPath();
        // warnMissingGi is true here, so the hit whose header has no gi is imported and also
        // written to the warnings file.
        new BLASTOutImporter_txt(-9999, 1, true, false, true, false).importBLASTOutputFile(TestEnv.resource("blastp_old.txt"), out, BLASTHitIdInferer.FASTA_HEADER);
        QuerySequenceCollection queries = QuerySequenceCollection.read(out);
        assertEquals("[old1 alpha kinase]", queries.toString());
        assertEquals("BLASTP 2.2.18 [Mar-02-2008]", queries.getBLASTprogram().toString());
        // One row per hit, holding statistics 7, 8, 9, 11 and 12 in that order; a tolerance of
        // 1e-45 makes 1e-36 and 1e-5 match only as exact values.
        double[][] expected = {{50, 60, 1e-36, 1, 50}, {50, 45, 1e-5, 11, 35}};
        for (int i = 0; i < 2; i++) {
            Hit hit = queries.get(0).getHits().get(i);
            double[] found = {value(hit, 7), value(hit, 8), value(hit, 9), value(hit, 11), value(hit, 12)};
            assertArrayEquals(hit.toString(), expected[i], found, 1e-45);
        }
        // The second hit's header has no gi, so its gi number is stored as "".
        Sequence orphan = queries.get(0).getHits().get(1).getSequence();
        assertEquals(">lcl|orphan1 unnamed protein", orphan.getHeader());
        assertEquals("", orphan.getGiNumber());

        // The warnings file sits beside the output, named by replacing ".txt" with
        // "_ImportWarnings.txt".
        String warnings = new String(Files.readAllBytes(new File(out.replace(".txt", "_ImportWarnings.txt")).toPath()));
        assertTrue(warnings, warnings.contains("old2 no hits here"));
        // The missing-gi warning must be followed, on the next line, by the offending header.
        assertTrue(warnings, warnings.contains("no gi number found in FASTA header" + Utils.NEWLINE + ">lcl|orphan1 unnamed protein"));
    }

    /**
     * Reads one statistic of a hit by its index in the hit's statistics list.
     */
    private static double value(Hit hit, int statistic) {
        return hit.getStatistics().get(statistic).getValue();
    }
}
