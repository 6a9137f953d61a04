package IxraLix.Classes;

/**
 * One row of the BLAST_hits section: one HSP of a query against a sequence.
 */
public class Hit {
    private QuerySequence m_Query = null;
    private Sequence m_Sequence = null;
    private HitStatisticCollection m_Statistics = null;

    public Hit(QuerySequence query, Sequence sequence, HitStatisticCollection statistics) {
        m_Query = query;
        m_Sequence = sequence;
        m_Statistics = statistics;
    }

    public QuerySequence getQuerySequence() { return m_Query; }
    public Sequence getSequence() { return m_Sequence; }
    public HitStatisticCollection getStatistics() { return m_Statistics; }

    @Override
    public String toString() { return m_Sequence.getHeader(); }
}
