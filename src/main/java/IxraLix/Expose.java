/*
 * Gives plugins access to the main window's loaded data through the Facade interface, reaching
 * that data each time through MDIMain.getMDIMain(). Selected queries and hits are copied into
 * plain IxraLixQuery, IxraLixHit and IxraLixStatistic objects before a plugin receives them. When
 * a plugin later asks for BLAST alignments or FASTA sequences, those objects are mapped back by
 * query ID, sequence ID and header. Most methods catch any Throwable, pass it to showErrorMessage,
 * and return null or an empty string instead of throwing.
 */
package IxraLix;

import IxraLix.Classes.FASTAparser;
import IxraLix.Classes.Hit;
import IxraLix.Classes.HitCollection;
import IxraLix.Classes.HitStatistic;
import IxraLix.Classes.HitStatisticCollection;
import IxraLix.Classes.QuerySequence;
import IxraLix.Classes.QuerySequenceCollection;
import IxraLix.GUI.MDIMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDesktopPane;

public class Expose implements Facade {
    private JDesktopPane m_Desktop = null;
    
    public Expose(JDesktopPane desktop) {
        m_Desktop = desktop;
    }
    
    /**
     * Nothing here catches errors, so a failure anywhere in this call chain reaches the caller.
     */
    public String getBLASTProgram() { return MDIMain.getMDIMain().getQuerySequences().getBLASTprogram().getProgram().toString(); }
    
    
    public JDesktopPane getDesktopPane() { return m_Desktop; }
    
    /**
     * Errors while opening are reported through showErrorMessage and not rethrown, so the caller
     * cannot tell whether the file opened.
     */
    public void openIxraLixFile(String filename) {
        try {
            MDIMain.getMDIMain().openIxraLixFile(filename);
        }
        catch (Throwable ex) {
            MDIMain.getMDIMain().showErrorMessage(ex);
        }
    }
    
    /**
     * Returns the empty string when no taxonomy data is loaded or the lookup throws.
     */
    public String getTaxonomyName(int taxID) {
        String name = "";
        try {
            if (MDIMain.getMDIMain().getTaxNodesWrapper() != null)
                name = MDIMain.getMDIMain().getTaxNodesWrapper().getName(taxID);
        }
        catch (Throwable ex) {
            MDIMain.getMDIMain().showErrorMessage(ex);
        }  
        return name;
    }
    
    public String getFASTAdbFileName() {
        return MDIMain.getMDIMain().getCurrentFASTAdbFilename();
    
    }
    
    
    public String getFASTAqueryFileName() {
        return MDIMain.getMDIMain().getCurrentFASTAqueryFilename();
    }
    
    public String getBLASToutFileName() {
        return MDIMain.getMDIMain().getCurrentBLASToutFilename();
    }
    
    
    /**
     * Builds two name-keyed maps for the plugin. The first holds the selected queries with empty
     * hit lists; queries sharing a name keep only the last one. The second holds the owning query
     * of each selected hit, with copies of those hits grouped under it.
     */
    public void executePlugin(String pluginKey, QuerySequenceCollection queries, HitCollection hits){
        try {
            // The plugin is looked up by key; an unknown key ends in the catch below.
            Plugin.Facade plugin = MDIMain.getMDIMain().getPlugins().get(pluginKey);
            //copy selected queries
            Iterator<QuerySequence> itQ = queries.iterator();
            HashMap<String,IxraLixQuery> bgrSelectedQueries = new HashMap<String,IxraLixQuery>();
            while (itQ.hasNext()) {
                QuerySequence q = itQ.next();                
                IxraLixQuery bgrQuery = new IxraLixQuery();
                bgrQuery.Name = q.getName();
                bgrQuery.IxraLixID = q.getID();
                bgrSelectedQueries.put(bgrQuery.Name, bgrQuery);
            }
            
            //copy queries with selected hits and create bgrHit objects
            Iterator<Hit> it = hits.iterator();
            HashMap<String,IxraLixQuery> bgrQueriesForSelectedHits = new HashMap<String,IxraLixQuery>();
            while (it.hasNext()) {
                Hit h = it.next();
                String queryName = h.getQuerySequence().getName();
                // Hits whose queries share a name are grouped under the first such query, whose ID
                // is the one kept.
                IxraLixQuery bgrQuery = bgrQueriesForSelectedHits.get(queryName);
                
                if (bgrQuery == null) {
                    bgrQuery = new IxraLixQuery();
                    bgrQuery.Name = queryName;
                    bgrQuery.IxraLixID = h.getQuerySequence().getID();
                    bgrQueriesForSelectedHits.put(queryName, bgrQuery);
                }
                
                //copy hit
                IxraLixHit bgrHit = createIxraLixHit(h);
                bgrQuery.Hits.add(bgrHit);                
            }
            
            plugin.processSelectedClipboardItems(bgrSelectedQueries, bgrQueriesForSelectedHits);
        }
        catch (Throwable ex) {
            MDIMain.getMDIMain().showErrorMessage(ex);
        }

        
    }
    
    
    /**
     * Copies the sequence header, the sequence ID and each statistic's name, key and value into
     * new plugin-side objects.
     */
    public IxraLixHit createIxraLixHit(Hit hit) {
        IxraLixHit bgrHit = new IxraLixHit();
        bgrHit.SequenceHeader = hit.getSequence().getHeader();
        bgrHit.IxraLixID = hit.getSequence().getID();
        
        HitStatisticCollection stats = hit.getStatistics();
        Iterator<HitStatistic> itS = stats.iterator();
        while (itS.hasNext()) {
            HitStatistic stat = itS.next();
            IxraLixStatistic bgrStat = new IxraLixStatistic();
            bgrStat.Name = stat.getName();
            bgrStat.Key = stat.getKey();
            bgrStat.Value = stat.getValue();
            bgrHit.Statistics.add(bgrStat);
        }
        
        return bgrHit;
    }
    
    /**
     * Returns null when no BLAST output file is set or reading fails. Otherwise the plugin's hit
     * copies are resolved back to hits before the alignments are read.
     */
    public ArrayList<String> getBLASTAlignments(HashMap<String,IxraLixQuery> queries) {
        ArrayList<String> lines = null;
        
        try {
            String blastFilename = MDIMain.getMDIMain().getCurrentBLASToutFilename();

            if (!blastFilename.equals("")) {
                HitCollection hits = getHits(queries);
                lines = MDIMain.getMDIMain().readBLASTAlignments(hits);
            }
        }
        catch (Throwable ex) {
            MDIMain.getMDIMain().showErrorMessage(ex);
        }        
        return lines;
    }
    
    /**
     * Inverts createIxraLixHit: each query is found by its IxraLixID, then each hit within that
     * query's hits by the sequence ID stored in its copy. The map keys themselves are ignored.
     */
    private HitCollection getHits(HashMap<String,IxraLixQuery> queries) {
        HitCollection hits = new HitCollection();
        Iterator<String> it = queries.keySet().iterator();

        while (it.hasNext()) {
            String key = it.next();
            IxraLixQuery bgrQuery = queries.get(key);
            QuerySequence query = MDIMain.getMDIMain().getQuerySequences().getById(bgrQuery.IxraLixID);
            Iterator<IxraLixHit> itH = bgrQuery.Hits.iterator();
            while (itH.hasNext()) {
                IxraLixHit bgrHit = itH.next();
                Hit thisHit = query.getHits().getFromSequenceID(bgrHit.IxraLixID);
                hits.add(thisHit);
            }
        }
        
        return hits;
    }
    
    /**
     * Looks up FASTA records in the query file by the map's keys, which executePlugin sets to
     * query names. Returns null when no query file is set or reading fails.
     */
    public HashMap<String,String> getFASTAQueries(HashMap<String,IxraLixQuery> queries) {
        HashMap<String,String> lines = null;
        
        try {
            String queryFilename = MDIMain.getMDIMain().getCurrentFASTAqueryFilename();

            if (!queryFilename.equals("")) {
                FASTAparser parser = new FASTAparser(queryFilename);
                ArrayList<String> queryNames = getQueryNames(queries);
                lines = parser.readFASTAsequence(queryNames);
            }
        }
        catch (Throwable ex) {
            MDIMain.getMDIMain().showErrorMessage(ex);
        }
 
        
        return lines;
    }
    
    private ArrayList<String> getQueryNames(HashMap<String,IxraLixQuery> queries) {
        // Collects the map keys in iteration order.
        ArrayList lines = new ArrayList();
        Iterator<String> it = queries.keySet().iterator();
        while (it.hasNext())
            lines.add(it.next());
        
        return lines;
    }
    
    /**
     * Works like getFASTAQueries but reads the database FASTA file, selecting records by the
     * headers of the hit sequences.
     */
    public HashMap<String,String> getFASTACustomDBSequences(HashMap<String,IxraLixQuery> queries) {
        HashMap<String,String> lines = null;
        
        try {
            String dbFilename = MDIMain.getMDIMain().getCurrentFASTAdbFilename();

            if (!dbFilename.equals("")) {
                FASTAparser parser = new FASTAparser(dbFilename);
                ArrayList<String> seqHeaders = getSequenceHeaders(queries);
                lines = parser.readFASTAsequence(seqHeaders);
            }
        }
        catch (Throwable ex) {
            MDIMain.getMDIMain().showErrorMessage(ex);
        }
 
        
        return lines;


        
       
    }
    
    private ArrayList<String> getSequenceHeaders(HashMap<String,IxraLixQuery> queries) {
        // Gathers each distinct header once, in first-seen order across queries. The contains
        // check is linear, so the cost grows with the square of the header count.
        ArrayList lines = new ArrayList();
        Iterator<String> it = queries.keySet().iterator();

        while (it.hasNext()) {
            String key = it.next();
            IxraLixQuery bgrQuery = queries.get(key);
            Iterator<IxraLixHit> itH = bgrQuery.Hits.iterator();
            while (itH.hasNext()) {
                IxraLixHit bgrHit = itH.next();
                if (!lines.contains(bgrHit.SequenceHeader)) 
                    lines.add(bgrHit.SequenceHeader);
            }
        }
        
        return lines;       
    }
}
