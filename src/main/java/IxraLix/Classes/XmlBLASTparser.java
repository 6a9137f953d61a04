package IxraLix.Classes;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that writes a text block for each BLAST XML query, hit and HSP it can match in the
 * given collection. Data for queries or hits it cannot match is skipped.
 */
public class XmlBLASTparser extends DefaultHandler {

    private QuerySequenceCollection m_Queries = null;
    private HitCollection m_Hits = null;
    private boolean m_Iteration_query__def = false;
    private boolean m_Hit_id = false;
    private boolean m_Hsp_bit__score = false;
    private boolean m_Hsp_score = false;
    private boolean m_Hsp_evalue = false;
    private boolean m_Hsp_query__from = false;
    private boolean m_Hsp_query__to = false;
    private boolean m_Hsp_hit__from = false;
    private boolean m_Hsp_hit__to = false;
    private boolean m_Hsp_query__frame = false;
    private boolean m_Hsp_hit__frame = false;
    private boolean m_Hsp_identity = false;
    private boolean m_Hsp_positive = false;
    private boolean m_Hsp_gaps = false;
    private boolean m_Hsp_align__len = false;
    private boolean m_Hsp_qseq = false;
    private boolean m_Hsp_hseq = false;
    private boolean m_Hsp_midline = false;


    private QuerySequence m_FoundQuery = null; // is the current query
    private Hit m_FoundHit = null; // is the current hit

    private String m_FoundQuerySeq = "";
    private String m_FoundQueryHitMidline = "";
    private String m_FoundHitSeq = "";

    // The StringBuffer that holds all collected alignments
    private StringBuffer m_Out = null;

    // The text read since the last start tag
    private StringBuilder m_Text = new StringBuilder();

    public XmlBLASTparser(HitCollection hits) {
        m_Out = new StringBuffer();
        m_Hits = hits;
        // Query definitions read from the XML are looked up only in this collection.
        m_Queries = hits.createQueries();
    }

    /**
     * gets the String holding all collected alignments
     */
    public String getAlignments() {
        return m_Out.toString();
    }


    /**
     * Receive notification of the start of an element.
     * Looks up a specific XML tag
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException {
        m_Text.setLength(0);
        // Tag names are matched on qName, case-insensitively. Each flag marks that the text up to
        // the end tag belongs to this element.
        if (qName.equalsIgnoreCase("Iteration_query-def")) {
            m_Iteration_query__def = true;
        } else if (qName.equalsIgnoreCase("Hit_id")) {
            m_Hit_id = true;
        } else if (qName.equalsIgnoreCase("Hsp_bit-score")) {
            // Hsp_bit-score is taken as the first statistic of an HSP, so the block header is
            // written before its label.
            if (m_FoundHit != null) {
                m_Out.append("Hsp:").append(GlobalUtils.NEWLINE);
            }
            // The label is written now and the value at the end tag, giving lines such as
            // "Hsp_bit-score: 52.4".
            writeStatistics(qName, ": ");
            m_Hsp_bit__score = true;
        } else if (qName.equalsIgnoreCase("Hsp_score")) {
            writeStatistics(qName, ": ");
            m_Hsp_score = true;
        } else if (qName.equalsIgnoreCase("Hsp_evalue")) {
            writeStatistics(qName, ": ");
            m_Hsp_evalue = true;
        } else if (qName.equalsIgnoreCase("Hsp_query-from")) {
            writeStatistics(qName, ": ");
            m_Hsp_query__from = true;
        } else if (qName.equalsIgnoreCase("Hsp_query-to")) {
            writeStatistics(qName, ": ");
            m_Hsp_query__to = true;
        } else if (qName.equalsIgnoreCase("Hsp_hit-from")) {
            writeStatistics(qName, ": ");
            m_Hsp_hit__from = true;
        } else if (qName.equalsIgnoreCase("Hsp_hit-to")) {
            writeStatistics(qName, ": ");
            m_Hsp_hit__to = true;
        } else if (qName.equalsIgnoreCase("Hsp_query-frame")) {
            writeStatistics(qName, ": ");
            m_Hsp_query__frame = true;
        } else if (qName.equalsIgnoreCase("Hsp_hit-frame")) {
            writeStatistics(qName, ": ");
            m_Hsp_hit__frame = true;
        } else if (qName.equalsIgnoreCase("Hsp_identity")) {
            writeStatistics(qName, ": ");
            m_Hsp_identity = true;
        } else if (qName.equalsIgnoreCase("Hsp_positive")) {
            writeStatistics(qName, ": ");
            m_Hsp_positive = true;
        } else if (qName.equalsIgnoreCase("Hsp_gaps")) {
            writeStatistics(qName, ": ");
            m_Hsp_gaps = true;
        } else if (qName.equalsIgnoreCase("Hsp_align-len")) {
            writeStatistics(qName, ": ");
            m_Hsp_align__len = true;
        } else if (qName.equalsIgnoreCase("Hsp_qseq")) {
            m_Hsp_qseq = true;
        } else if (qName.equalsIgnoreCase("Hsp_hseq")) {
            m_Hsp_hseq = true;
        } else if (qName.equalsIgnoreCase("Hsp_midline")) {
            m_Hsp_midline = true;
        }
    }

    /**
     * Receive notification of the end of an element.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        useText(m_Text.toString());
        // Clearing the current query and hit at their end tags drops any later statistics and
        // alignments until a new matching Hit_id is read.
        if (qName.equalsIgnoreCase("Iteration")) {
            m_FoundQuery = null;
        } else if (qName.equalsIgnoreCase("Hit")) {
            m_FoundHit = null;
        }
    }

    /**
     * Receive notification of character data inside an element.
     */

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // The parser may hand an element's text over in several pieces (entities, buffer ends),
        // so they are gathered and used at the end tag.
        m_Text.append(ch, start, length);
    }

    /**
     * Hands the text of the element that just ended to the branch of its flag, which clears it.
     */
    private void useText(String valueS) {
        if (m_Iteration_query__def) {
            // A null result leaves no current query, so every hit and HSP of this iteration is
            // skipped.
            m_FoundQuery = getQuery(valueS);
            writeQueryHeader();
            m_Iteration_query__def = false;
        } else if (m_Hit_id) {
            m_FoundHit = getHitByID(valueS);
            writeHitHeaders();
            m_Hit_id = false;
        } else if (m_Hsp_bit__score) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_bit__score = false;
        } else if (m_Hsp_score) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_score = false;
        } else if (m_Hsp_evalue) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_evalue = false;
        } else if (m_Hsp_query__from) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_query__from = false;
        } else if (m_Hsp_query__to) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_query__to = false;
        } else if (m_Hsp_hit__from) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_hit__from = false;
        } else if (m_Hsp_hit__to) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_hit__to = false;
        } else if (m_Hsp_query__frame) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_query__frame = false;
        } else if (m_Hsp_identity) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_identity = false;
        } else if (m_Hsp_hit__frame) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_hit__frame = false;
        } else if (m_Hsp_positive) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_positive = false;
        } else if (m_Hsp_gaps) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_gaps = false;
        } else if (m_Hsp_align__len) {
            writeStatistics(valueS, GlobalUtils.NEWLINE);
            m_Hsp_align__len = false;
        } else if (m_Hsp_hseq) {
            m_FoundHitSeq = valueS;
            m_Hsp_hseq = false;
        } else if (m_Hsp_qseq) {
            m_FoundQuerySeq = valueS;
            m_Hsp_qseq = false;
        } else if (m_Hsp_midline) {
            m_FoundQueryHitMidline = valueS;
            m_Hsp_midline = false;
            // after a midline was found, all values should have been read and the alignment can be written out
            writeAlignment();
        }
    }

    /**
     * Returns the first of the given hits of the current query whose header starts with ">" plus
     * the id; for example, id "abc" matches ">abc desc". Returns null when no query is current or
     * no header matches.
     */
    private Hit getHitByID(String id) {
        if (m_FoundQuery == null) {
            return null;
        }

        // iterate over the given hits of the current query and search for a hit
        // whose sequence header starts with the hit Id
        Iterator<Hit> iter = m_Hits.iterator();
        while (iter.hasNext()) {
            Hit h = iter.next();
            if (h.getQuerySequence() == m_FoundQuery && h.getSequence().getHeader().startsWith(">" + id)) {
                return h;
            }
        }

        return null;
    }

    /**
     * Names must match exactly, including case. The first match is returned, or null if none
     * matches.
     */
    private QuerySequence getQuery(String header) {
        Iterator<QuerySequence> it = m_Queries.iterator();

        while (it.hasNext()) {
            QuerySequence query = it.next();
            if (query.getName().equals(header)) {
                return query;
            }
        }

        return null;
    }

    private void writeQueryHeader() {
        if (m_FoundQuery == null) {
            return;
        }

        m_Out.append("Query:").append(GlobalUtils.NEWLINE);
        m_Out.append(m_FoundQuery.getName()).append(GlobalUtils.NEWLINE);
        m_Out.append(GlobalUtils.NEWLINE);
    }


    private void writeHitHeaders() {
        if (m_FoundHit == null) {
            return;
        }

        m_Out.append(m_FoundHit.getSequence().getHeader()).append(GlobalUtils.NEWLINE);
        m_Out.append(GlobalUtils.NEWLINE);
    }

    /**
     * adds a information string to the StringBuffer if a hit is current
     */
    private void writeStatistics(String s, String appendChar) {
        // Output is written only while a matched hit is current.
        if (m_FoundHit != null) {
            m_Out.append(s).append(appendChar);
        }
    }

    private void writeAlignment() {
        // When no hit is current, nothing is written and the stored sequences are not reset.
        if (m_FoundHit != null) {
            m_Out.append(GlobalUtils.NEWLINE);

            m_Out.append("Alignment:").append(GlobalUtils.NEWLINE);
            m_Out.append(m_FoundQuerySeq).append(GlobalUtils.NEWLINE);
            m_Out.append(m_FoundQueryHitMidline).append(GlobalUtils.NEWLINE);
            m_Out.append(m_FoundHitSeq).append(GlobalUtils.NEWLINE);
            m_Out.append(GlobalUtils.NEWLINE);
            m_Out.append(GlobalUtils.NEWLINE);

            // after writing the information to the StringBuffer, the values are reset
            m_FoundQuerySeq = "";
            m_FoundHitSeq = "";
            m_FoundQueryHitMidline = "";
        }
    }

}
