/*
 * Keeps a named, growing list of hits and lazily groups them into a query-wrapper collection,
 * which is built from the whole list on first request and used to save to a file. Every method
 * here that adds hits drops the cached collection, so the next getQueryWrappers or save call
 * regroups all hits.
 */
package IxraLix.Classes;

import IxraLix.Import.BLASTprogram;

import java.util.ArrayList;
import java.util.Iterator;

public class Clipboard {
    private ArrayList<Hit> m_Hits = new ArrayList<Hit>();
    /**
     * Null means stale; getQueryWrappers rebuilds it from m_Hits.
     */
    private QuerySequenceWrapperCollection m_QueryWrappers = null;
    private String m_Name = "";
    private int m_ExpZeroValue = -9999;
    
    
    public Clipboard(String name, int expZeroValue) {
        m_Name = name;
        m_ExpZeroValue = expZeroValue;
    }
    
    /**
     * A fresh list is assigned rather than the old one cleared, so a list obtained earlier from
     * getHits keeps its old hits.
     */
    public void reset() {
        m_Hits = new ArrayList<Hit>();
        m_QueryWrappers = null;
    }
    
    public String getName() { return m_Name; }
    /**
     * Returns the live list; adding to it directly does not drop the cached wrappers.
     */
    public ArrayList<Hit> getHits() { return m_Hits; }
    public void addQueries(QuerySequenceCollection queries) {
        // As addHits: clears the cache so the next getQueryWrappers rebuilds it from all hits.
        m_QueryWrappers = null;
        Iterator<QuerySequence> it = queries.iterator();
        while (it.hasNext()) {
            QuerySequence q = it.next();
            Iterator<Hit> itH = q.getHits().iterator();
            while (itH.hasNext())
                m_Hits.add(itH.next());
        }
    }
    
    public void addHits(HitCollection hits) {
        m_QueryWrappers = null;
        Iterator<Hit> it = hits.iterator();
        while (it.hasNext())
            m_Hits.add(it.next());
    }
    
    /**
     * There is no duplicate check: adding the same hit twice stores it twice.
     */
    public void addHit(Hit h) {
        m_Hits.add(h);
        m_QueryWrappers = null;
    }
    
    public QuerySequenceWrapperCollection getQueryWrappers() {
        if (m_QueryWrappers == null)
            createQueryWrapperCollection();
        return m_QueryWrappers;
    }
    
    private void createQueryWrapperCollection(){
        m_QueryWrappers = new QuerySequenceWrapperCollection(m_ExpZeroValue);
        m_QueryWrappers.init(m_Hits);
    }
    
    /**
     * Builds the wrappers first if the cache is stale; any exception reaches the caller unchanged.
     */
    public void save(String filename, HitStatisticCollection statDescs, BLASTprogram blastProg) throws Exception {
        try {
            getQueryWrappers().save(filename, statDescs, blastProg);
        }
        catch (Exception ex) {
            throw ex;
        }
    }
    
    @Override
    public String toString() { return m_Name; }
}
