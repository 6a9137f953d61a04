package IxraLix.Classes;

/**
 * A BLAST query of the IxraLix file and its hits.
 */
public class QuerySequence {
    private int m_ID = -1;
    private String m_Name = "";
    private HitCollection m_Hits = new HitCollection();

    public QuerySequence(int id, String name) {
        m_ID = id;
        m_Name = name;
    }

    public int getID() { return m_ID; }
    public String getName() { return m_Name; }
    public HitCollection getHits() { return m_Hits; }

    @Override
    public String toString() { return m_Name; }
}
