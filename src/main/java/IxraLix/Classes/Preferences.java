package IxraLix.Classes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The program's settings, kept in a properties file in a folder of its own in the user's home. The
 * file is edited by hand; the program itself only writes the file references.
 */
public class Preferences {
    public static final String FASTA_QUERY = "FASTAqueryFile";
    public static final String FASTA_DB = "FASTAdbFile";
    public static final String BLAST_OUT = "BLASToutFile";

    private Properties m_Properties = new Properties();
    private File m_File = null;

    /**
     * A missing or unreadable file leaves every setting at its default.
     */
    public Preferences() {
        m_File = new File(System.getProperty("user.home") + File.separator + ".IxraLix" + File.separator + "IxraLix.properties");
        try (FileInputStream in = new FileInputStream(m_File)) {
            m_Properties.load(in);
        } catch (IOException ex) {
            // First start: nothing saved yet.
        }
    }

    public void save() throws IOException {
        m_File.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(m_File)) {
            m_Properties.store(out, "IxraLix preferences");
        }
    }

    public int getImport_EValZeroExponent() {
        return Integer.parseInt(m_Properties.getProperty("Import_EValZeroExponent", "-9999"));
    }

    public String getExponentailStatisticsFormat() {
        return m_Properties.getProperty("ExponentialStatisticsFormat", "0.00E0");
    }

    public int getLinearStatisticsDecimalPlaces() {
        return Integer.parseInt(m_Properties.getProperty("LinearStatisticsDecimalPlaces", "2"));
    }

    public String getPluginFolder() {
        return m_Properties.getProperty("PluginFolder", "plugins");
    }

    public String getEfetchURL() {
        return m_Properties.getProperty("EfetchURL", "https://eutils.ncbi.nlm.nih.gov/entrez/eutils/efetch.fcgi");
    }

    /**
     * The file of that kind tied to an IxraLix file, "" when none. Files are keyed by their
     * absolute path, so a relative name finds the same references.
     */
    public String getFileReference(String ixraLixFilename, String kind) {
        return m_Properties.getProperty(kind + "|" + new File(ixraLixFilename).getAbsolutePath(), "");
    }

    public void setFileReference(String ixraLixFilename, String kind, String filename) {
        m_Properties.setProperty(kind + "|" + new File(ixraLixFilename).getAbsolutePath(), filename);
    }
}
