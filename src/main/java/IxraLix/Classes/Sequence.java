package IxraLix.Classes;

/**
 * A hit sequence of the IxraLix file, known by its FASTA header, and the hits that found it.
 */
public class Sequence {
    private int m_ID = -1;
    private String m_Header = "";
    private String m_SynonymousGiNumbers = "";
    private int m_Index = -1;
    private int m_TaxID = -1;
    private HitCollection m_Hits = new HitCollection();

    /**
     * index is the sequence's place in the file, which the cube uses as its row or column.
     */
    public Sequence(int id, String header, String synonymousGiNumbers, int index) {
        m_ID = id;
        m_Header = header;
        m_SynonymousGiNumbers = synonymousGiNumbers;
        m_Index = index;
    }

    public int getID() { return m_ID; }
    public String getHeader() { return m_Header; }
    public String getSynonymousGiNumbers() { return m_SynonymousGiNumbers; }
    public HitCollection getHits() { return m_Hits; }
    public int getIndex() { return m_Index; }
    public int getTaxID() { return m_TaxID; }
    public void setTaxID(int taxID) { m_TaxID = taxID; }

    /**
     * ">gi|123|ref|NP_1| text" gives "123".
     */
    public String getGiNumber() { return getHeaderField("gi", 1); }

    /**
     * ">gi|123|ref|NP_1| text" gives "NP_1".
     */
    public String getAccessionNumber() { return getHeaderField("gi", 3); }

    /**
     * The field offset places after the field named key, "" when the header has no such field.
     */
    private String getHeaderField(String key, int offset) {
        String[] fields = m_Header.replaceFirst("^>", "").split("\\|");
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].trim().equals(key)) {
                return i + offset < fields.length ? fields[i + offset].trim() : "";
            }
        }
        return "";
    }

    @Override
    public String toString() { return m_Header; }
}
