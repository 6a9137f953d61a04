package IxraLix.Classes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An NCBI taxonomy read from a folder of dump files: nodes.dmp (tax id and parent), names.dmp (the
 * scientific names) and gi_taxid.dmp (gi number and tax id).
 */
public class TaxNodesWrapper {
    private HashMap<Integer, Integer> m_Parents = new HashMap<Integer, Integer>();
    private HashMap<Integer, String> m_Names = new HashMap<Integer, String>();
    /**
     * Keyed by the gi number as text, because Sequence hands it over as text and a text key needs
     * no parsing of the empty gi of sequences without one.
     */
    private HashMap<String, Integer> m_TaxIDsOfGis = new HashMap<String, Integer>();

    public TaxNodesWrapper(String folder) throws Exception {
        readRows(folder + File.separator + "nodes.dmp", line -> {
            String[] fields = splitDmpRow(line);
            m_Parents.put(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()));
        });
        // A node has several names (common names, synonyms, ...); only its one scientific name is
        // shown.
        readRows(folder + File.separator + "names.dmp", line -> {
            String[] fields = splitDmpRow(line);
            if (fields[3].trim().equals("scientific name"))
                m_Names.put(Integer.parseInt(fields[0].trim()), fields[1]);
        });
        readRows(folder + File.separator + "gi_taxid.dmp", line -> {
            String[] fields = line.split("\t");
            m_TaxIDsOfGis.put(fields[0].trim(), Integer.parseInt(fields[1].trim()));
        });
    }

    /**
     * Splits a .dmp row into its fields: they are separated by "\t|\t" and the row ends in "\t|".
     */
    private String[] splitDmpRow(String line) {
        if (line.endsWith("\t|"))
            line = line.substring(0, line.length() - 2);
        return line.split("\t\\|\t", -1);
    }

    /**
     * Hands each non-empty row of the file to the row handler.
     */
    private void readRows(String filename, java.util.function.Consumer<String> row) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.isEmpty())
                    row.accept(line);
            }
        } finally {
            br.close();
        }
    }

    /**
     * The tax id of a gi number, -1 when the gi is empty or not in gi_taxid.dmp.
     */
    public int getTaxID(String giNumber) {
        Integer taxID = m_TaxIDsOfGis.get(giNumber);
        if (taxID == null)
            return -1;
        return taxID;
    }

    /**
     * The scientific name, "" for an unknown tax id.
     */
    public String getName(int taxID) {
        String name = m_Names.get(taxID);
        if (name == null)
            return "";
        return name;
    }

    /**
     * The tax ids from the top of the taxonomy down to taxID itself; empty when taxID is not in
     * nodes.dmp. The NCBI root is its own parent, which ends the walk; so does a parent that
     * nodes.dmp lacks.
     */
    public ArrayList<Integer> getPathFromRoot(int taxID) {
        ArrayList<Integer> path = new ArrayList<Integer>();
        Integer id = taxID;
        while (m_Parents.containsKey(id)) {
            path.add(0, id);
            Integer parent = m_Parents.get(id);
            if (parent.equals(id))
                break;
            id = parent;
        }
        return path;
    }

    /**
     * The names from the top down to taxID, "; " between them, e.g. "root; cellular organisms;
     * Bacteria"; "" for an unknown tax id.
     */
    public String getTaxonomyPath(int taxID) {
        StringBuilder sb = new StringBuilder();
        ArrayList<Integer> path = getPathFromRoot(taxID);
        for (int i = 0; i < path.size(); i++) {
            if (i > 0)
                sb.append("; ");
            sb.append(getName(path.get(i)));
        }
        return sb.toString();
    }
}
