/*
 * Checks which text each extract parser pulls out: FASTAparser picks records by requested name,
 * while TxtBLASTparser and XmlBLASTparser copy the BLAST output sections of the hits in a
 * HitCollection. The text and XML alignment tests open the sample through TestEnv first and look
 * their hits up in the queries MDIMain then holds, so hit() only works after that call. The
 * wrapped-text and entity cases write their own temp files instead. Results are compared as lines,
 * mostly filtered by prefix, so both which sections came out and their order are checked.
 */
package IxraLix.Classes;

import static org.junit.Assert.*;

import IxraLix.GUI.MDIMain;
import IxraLix.Import.BLASTOutImporter_xml;
import IxraLix.TestEnv;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.xml.sax.InputSource;

import org.junit.Test;

/**
 * Which FASTA records and which BLAST output sections the extract actions of a clipboard pick.
 */
public class AlignmentParsersTest {
    private static final String NL = GlobalUtils.NEWLINE;

    /** The hit of the sample's query (by name prefix) on the sequence with that gi number. */
    private static Hit hit(String query, String gi) {
        // Matches a query by name prefix and a hit by exact gi, and returns the first pair found.
        // With no match it throws an AssertionError naming both, so a changed sample fails at once
        // instead of passing a null on.
        for (QuerySequence q : MDIMain.getMDIMain().getQuerySequences()) {
            for (Hit h : q.getHits()) {
                if (q.getName().startsWith(query) && h.getSequence().getGiNumber().equals(gi)) {
                    return h;
                }
            }
        }
        throw new AssertionError(query + " " + gi);
    }

    private static ArrayList<String> startingWith(ArrayList<String> lines, String start) {
        // Keeps the lines' order and returns a list, so it compares equal to an Arrays.asList of
        // the expected lines.
        return lines.stream().filter(l -> l.startsWith(start)).collect(Collectors.toCollection(ArrayList::new));
    }

    @Test
    public void fastaRecordsMatchWholeNamesOrNameAndSpace() throws Exception {
        // Three of the five names match: "query2" is a whole name, the second is a name and its
        // description, and a leading ">" is allowed. "query" only starts a name and "beta
        // transporter" is only part of a description, so neither matches. Each result is keyed by
        // the name as it was asked for.
        HashMap<String, String> queries = new FASTAparser(TestEnv.resource("queries.fasta")).readFASTAsequence(new ArrayList<String>(Arrays.asList(
                "query2", "query1 alpha kinase fragment", ">query3 gamma synthase", "query", "beta transporter")));
        assertEquals(3, queries.size());
        assertEquals(">query2 beta transporter" + NL + "MSDNGELKPLLTRAEFARRLGVSRQTIYRWEKEGRLPAPVRLGGRVVRYR" + NL, queries.get("query2"));
        assertTrue(queries.get(">query3 gamma synthase").startsWith(">query3 gamma synthase" + NL + "MAEIK"));

        // "gi|100" picks nothing, because it is only a prefix of gi|1001 with no space after it,
        // hence 2 records.
        HashMap<String, String> db = new FASTAparser(TestEnv.resource("db.fasta")).readFASTAsequence(new ArrayList<String>(Arrays.asList(
                ">gi|1003|gb|AAB00003.1| beta transporter [Escherichia coli]", "gi|1001|ref|NP_000001.1|", "gi|100")));
        assertEquals(2, db.size());
        assertTrue(db.get("gi|1001|ref|NP_000001.1|").startsWith(">gi|1001|ref|NP_000001.1| alpha kinase [Homo sapiens]" + NL + "MKTAY"));
    }

    @Test
    public void textAlignmentsAreTheHitsSectionsUnderTheirQueries() throws Exception {
        TestEnv.openSample();
        HitCollection hits = new HitCollection();
        hits.add(hit("query2", "1003"));
        hits.add(hit("query3", "1004"));
        // Two hits of different queries, so the result holds two Query= sections.
        ArrayList<String> lines = new TxtBLASTparser(TestEnv.resource("blastp.txt")).readBLASTAlignments(hits);

        assertEquals(Arrays.asList("Query= query2 beta transporter", "Query= query3 gamma synthase"), startingWith(lines, "Query= "));
        assertEquals(Arrays.asList(">gi|1003|gb|AAB00003.1| beta transporter [Escherichia coli]",
                ">gi|1004|gb|AAB00004.1| beta transporter homolog [Salmonella enterica]"), startingWith(lines, ">"));
        // The chosen hit's header follows its Query= line directly, without the file's lines in
        // between.
        assertEquals(">gi|1003|gb|AAB00003.1| beta transporter [Escherichia coli]", lines.get(1));
        // the 1004 alignment of query3, not that of query2
        assertEquals(Arrays.asList(" Score = 101 bits (251),  Expect = 2e-35, Method: Compositional matrix adjust.",
                " Score = 19.2 bits (38),  Expect = 0.006, Method: Compositional matrix adjust."), startingWith(lines, " Score"));
    }

    @Test
    public void textQueryNamesAndHitHeadersAreJoinedOverTheirLines() throws Exception {
        File f = File.createTempFile("wrapped", ".txt");
        f.deleteOnExit();
        // The query name and the first hit header are each wrapped over two lines, the way text
        // BLAST output wraps long lines.
        Files.write(f.toPath(), Arrays.asList("BLASTP 2.2.18 [Mar-02-2008]", "",
                "Query= q5 a name that goes", "         on", "         (20 letters)", "",
                ">gi|7|ref|XP_7| a header that", "          goes on", "          Length = 20", "", " Score = 1 bits",
                ">gi|8|ref|XP_8| other", "          Length = 20", "", " Score = 2 bits"));
        // The query's stored name is the wrapped one, joined with single spaces.
        QuerySequence q = new QuerySequence(1, "q5 a name that goes on");
        HitCollection hits = new HitCollection();
        // a stored header only has to start the joined one
        hits.add(new Hit(q, new Sequence(7, ">gi|7|ref|XP_7| a header that goes", "", 0), new HitStatisticCollection()));

        ArrayList<String> lines = new TxtBLASTparser(f.getPath()).readBLASTAlignments(hits);
        // Only the first line of the Query= block comes out, followed by the whole section of gi 7
        // up to the next ">" header, so gi 8, which no hit names, is left out.
        assertEquals(Arrays.asList("Query= q5 a name that goes", ">gi|7|ref|XP_7| a header that", "          goes on",
                "          Length = 20", "", " Score = 1 bits"), lines);
    }

    @Test
    public void xmlAlignmentsAreThoseOfTheHits() throws Exception {
        TestEnv.openSample();
        HitCollection hits = new HitCollection();
        hits.add(hit("query2", "1003"));
        hits.add(hit("query3", "1004"));
        XmlBLASTparser handler = new XmlBLASTparser(hits);
        // the reader the program uses, which leaves the DTD that the file names unread
        new BLASTOutImporter_xml().createXMLReader(handler).parse(new InputSource(TestEnv.resource("blastp.xml")));
        ArrayList<String> lines = new ArrayList<String>(Arrays.asList(handler.getAlignments().split(NL)));

        // Each query's block starts with a "Query:" line, then its name and a blank line, then the
        // hit header.
        assertEquals(Arrays.asList("Query:", "query2 beta transporter", "", ">gi|1003|gb|AAB00003.1| beta transporter [Escherichia coli]"), lines.subList(0, 4));
        assertEquals(Arrays.asList("query2 beta transporter", "query3 gamma synthase"), startingWith(lines, "query"));
        assertEquals(Arrays.asList(">gi|1003|gb|AAB00003.1| beta transporter [Escherichia coli]",
                ">gi|1004|gb|AAB00004.1| beta transporter homolog [Salmonella enterica]"), startingWith(lines, ">"));
        // the 1004 alignment of query3, not that of query2
        assertEquals(Arrays.asList("Hsp_evalue: 2.44377e-35", "Hsp_evalue: 0.00576666"), startingWith(lines, "Hsp_evalue"));

        // A query name with an entity, whose text the parser hands over in pieces.
        File f = File.createTempFile("entity", ".xml");
        f.deleteOnExit();
        // The copy differs from the sample only in that one name.
        Files.write(f.toPath(), new String(Files.readAllBytes(new File(TestEnv.resource("blastp.xml")).toPath()))
                .replace(">query2 beta transporter<", ">query2 beta &amp; transporter<").getBytes());
        hits = new HitCollection();
        // The hit carries the decoded name with "&" and reuses the sample's sequence 1003. It
        // matches only when the pieces of the name are joined before they are compared.
        hits.add(new Hit(new QuerySequence(2, "query2 beta & transporter"), hit("query2", "1003").getSequence(), new HitStatisticCollection()));
        handler = new XmlBLASTparser(hits);
        new BLASTOutImporter_xml().createXMLReader(handler).parse(new InputSource(f.getPath()));
        assertTrue(handler.getAlignments().contains("Hsp_evalue: 2.44377e-35"));
    }
}
