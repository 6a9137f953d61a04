package IxraLix.Classes;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the alignments of given hits from a plain-text BLAST output file. Queries and hit headers
 * are recognised as the text importer (BLASTQuery, BLASTHit) read them, so that the names stored in
 * the IxraLix file find their place in the output again.
 */
public class TxtBLASTparser {
    private String m_Filename = "";

    public TxtBLASTparser(String filename) {
        m_Filename = filename;
    }

    /**
     * For each query of the hits, its "Query= " line and those of its hit sections (a ">" line up
     * to the next ">" or the next query) whose joined header starts with the sequence header of
     * one of its hits. The file is read line by line: BLAST output can be far larger than what is
     * kept.
     */
    public ArrayList<String> readBLASTAlignments(HitCollection hits) throws IOException {
        // A header is wanted only under the query that owns the hit: the same sequence found by
        // another query is another alignment.
        HashMap<String, ArrayList<String>> headersByQuery = new HashMap<String, ArrayList<String>>();
        for (Hit h : hits) {
            ArrayList<String> headers = headersByQuery.get(h.getQuerySequence().getName());
            if (headers == null) {
                headers = new ArrayList<String>();
                headersByQuery.put(h.getQuerySequence().getName(), headers);
            }
            headers.add(h.getSequence().getHeader());
        }

        ArrayList<String> out = new ArrayList<String>();
        String queryLine = null;
        String queryName = "";
        boolean queryNameDone = false;
        // The current query's wanted headers; null while the query is not (yet) known to be wanted.
        ArrayList<String> headers = null;
        ArrayList<String> section = null;
        BufferedReader reader = new BufferedReader(new FileReader(m_Filename));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Query= ")) {
                    writeSection(out, headers, section);
                    section = null;
                    headers = null;
                    queryLine = line;
                    queryName = line.substring(7).trim();
                    queryNameDone = false;
                    continue;
                }
                if (queryLine == null) {
                    // the program line and the references before the first query
                    continue;
                }
                if (!queryNameDone) {
                    // A long name goes on over the lines up to the length line, as in BLASTQuery.parse.
                    if (line.contains(" letters)") || line.contains("Length=")) {
                        queryNameDone = true;
                        headers = headersByQuery.get(queryName);
                        if (headers != null) {
                            out.add(queryLine);
                        }
                    } else if (!line.trim().equals("")) {
                        queryName = queryName + " " + line.trim();
                    }
                    continue;
                }
                if (line.startsWith(">")) {
                    writeSection(out, headers, section);
                    section = new ArrayList<String>();
                }
                if (section != null && headers != null) {
                    section.add(line);
                }
            }
            writeSection(out, headers, section);
        } finally {
            reader.close();
        }
        return out;
    }

    private void writeSection(ArrayList<String> out, ArrayList<String> headers, ArrayList<String> section) {
        if (headers == null || section == null) {
            return;
        }
        String header = joinHitHeader(section);
        for (String wanted : headers) {
            if (header.startsWith(wanted)) {
                out.addAll(section);
                return;
            }
        }
    }

    /**
     * The header lines before the first one holding "Length" and "=", trimmed and joined by
     * single spaces, as BLASTHit.parseHeader makes its totalDescription.
     */
    private String joinHitHeader(ArrayList<String> section) {
        String header = "";
        for (String line : section) {
            if (line.contains("Length") && line.contains("=")) {
                break;
            }
            if (header.equals("")) {
                header = line.trim();
            } else {
                header = header + " " + line.trim();
            }
        }
        return header;
    }
}
