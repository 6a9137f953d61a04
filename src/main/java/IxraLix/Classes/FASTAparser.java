package IxraLix.Classes;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the FASTA records of given names (query names or sequence headers) from a FASTA file.
 */
public class FASTAparser {
    private String m_Filename = "";

    public FASTAparser(String filename) {
        m_Filename = filename;
    }

    /**
     * Maps each name, as given, to its whole record: the header line and the sequence lines, each
     * ended by a newline. A record belongs to a name when its header without the '>' is the name
     * (its own '>' dropped too), or starts with the name and a space, so "query1" finds
     * ">query1 alpha kinase" but not ">query10". Names without a record are left out.
     */
    public HashMap<String, String> readFASTAsequence(ArrayList<String> names) throws IOException {
        // The names by their text without '>', so that a header is looked up once per word
        // instead of once per name: a database file can hold many records.
        HashMap<String, ArrayList<String>> wanted = new HashMap<String, ArrayList<String>>();
        for (String name : names) {
            String key = name.startsWith(">") ? name.substring(1) : name;
            ArrayList<String> sameKey = wanted.get(key);
            if (sameKey == null) {
                sameKey = new ArrayList<String>();
                wanted.put(key, sameKey);
            }
            sameKey.add(name);
        }

        HashMap<String, String> records = new HashMap<String, String>();
        ArrayList<String> recordNames = new ArrayList<String>();
        StringBuilder record = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(m_Filename));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(">")) {
                    putRecord(records, recordNames, record);
                    recordNames = getMatchingNames(line.substring(1), wanted);
                    record = new StringBuilder();
                }
                if (!recordNames.isEmpty()) {
                    record.append(line).append(GlobalUtils.NEWLINE);
                }
            }
            putRecord(records, recordNames, record);
        } finally {
            reader.close();
        }
        return records;
    }

    /**
     * The names that the header (without '>') is, or starts with followed by a space.
     */
    private ArrayList<String> getMatchingNames(String header, HashMap<String, ArrayList<String>> wanted) {
        ArrayList<String> found = new ArrayList<String>();
        int space = header.indexOf(' ');
        while (space != -1) {
            ArrayList<String> names = wanted.get(header.substring(0, space));
            if (names != null) {
                found.addAll(names);
            }
            space = header.indexOf(' ', space + 1);
        }
        ArrayList<String> names = wanted.get(header);
        if (names != null) {
            found.addAll(names);
        }
        return found;
    }

    private void putRecord(HashMap<String, String> records, ArrayList<String> recordNames, StringBuilder record) {
        for (String name : recordNames) {
            records.put(name, record.toString());
        }
    }
}
