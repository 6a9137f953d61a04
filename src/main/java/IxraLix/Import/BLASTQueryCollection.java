/*
 * Gathers parsed BLAST queries in list order and numbers them and their hits. It folds hits that
 * share a chosen identity into one entry and writes everything as a tab-separated import file.
 * prepareQueriesAndHits must run before writeIxraLixImportFile, because the writer reads the
 * unique-hit map and the numbers that preparation sets. The collection owns the map and the
 * duplicate count. release passes down to every query and, through them, every hit.
 */
package IxraLix.Import;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Contains a collection of queries
 */
public class BLASTQueryCollection extends ArrayList<BLASTQuery> {
    
    /**
     * Chooses which hit field counts as its identity when duplicates are merged. NONE keeps every
     * hit under its own number; the others key hits by GI number, accession number or full
     * description.
     */
    public enum BLASTHitIdInferer{
        NONE, GI_NUMBER, ACCESSION_NUMBER, FASTA_HEADER
    }
    
    //private fields and constants
    private final String QUERY_SEQUENCES_KEY = "Query_sequences:";
    private final String HIT_SEQUENCES_KEY = "Hit_sequences:";
    private final String STATISTICS_KEY = "Statistics:";
    private final String BLAST_HITS_KEY = "BLAST_hits:";
    private final String QUERY_KEY = "Query_";    
    /**
     * Counts hits left out of the map because an earlier hit already held the same key.
     */
    private int m_DuplicateHits = 0;
    /**
     * Maps each identity key to the first hit seen with it. Under NONE the key is the hit's number
     * as text, so no two hits collide.
     */
    private HashMap<String, BLASTHit> m_UniqueBLASTHits = new HashMap<String, BLASTHit>();
    private BLASTprogram m_BLASTprogram = null;
    
    /**
     * Constructor
     * @param blastProgram the BLAST program of the queries
     */
    public BLASTQueryCollection(BLASTprogram blastProgram){
        m_BLASTprogram = blastProgram;
         
    }
    
    public BLASTprogram getBLASTprogram(){
        return m_BLASTprogram;
    }
    
    public void setBLASTprogram(BLASTprogram blastProgram){
        m_BLASTprogram = blastProgram;
    }
    
    /**
     * Enumerates the queries and their containing hits; prepares unique BLASTHit constructs.
     * @throws Exception if there is an exception.
     */
    public void prepareQueriesAndHits(BLASTHitIdInferer idInferer) throws Exception{
        // Numbering must come first. Under NONE the map key is the geneGrabberId, and in every
        // mode the writer prints the stored hit's number.
        try{
            enumerateQueriesAndHits();
            createUniqueBLASTHits(idInferer);
        } catch (Exception ex){
            throw new Exception("Error occured when setting GeneGrabber internal IDs. Original error message: " + ex.getMessage() + Utils.NEWLINE);
        }
    }
    
    /**
     * Queries get 0, 1, 2 and so on in list order, while hits share one running count across all
     * queries. With two queries of 3 and 2 hits, the second query's hits get 3 and 4.
     */
    private void enumerateQueriesAndHits(){
        
        //numbers the queries and, across all queries, their hits.
        BLASTQuery query;
        BLASTHit hit;
        int qCount = 0;
        int hCount = 0;
        for (Iterator<BLASTQuery> itQueries = this.iterator(); itQueries.hasNext();) {
            query = itQueries.next();
            query.geneGrabberId = qCount;
            qCount++;

            for (Iterator<BLASTHit> itHits = query.hits.iterator(); itHits.hasNext();) {
                hit = itHits.next();
                hit.geneGrabberId = hCount;
                hCount++;

            }
        }
    }
    
    /**
     * Visits hits in the same order as the numbering, so the entry kept for a key is always the
     * lowest-numbered hit with that key.
     */
    private void createUniqueBLASTHits(BLASTHitIdInferer idInfered){
        //for each possible hit, add it to the 
        //Hashmap and check if this id already exists.
        BLASTQuery query;
        BLASTHit hit;        
        for (Iterator<BLASTQuery> itQueries = this.iterator(); itQueries.hasNext();) {
            query = itQueries.next();
            
            for (Iterator<BLASTHit> itHits = query.hits.iterator(); itHits.hasNext();) {
                hit = itHits.next();
                putUniqueBLASTHit(idInfered, hit);
            }
        }
    }
    
    /**
     * Only the first hit with a given key is stored; later ones only raise the duplicate count.
     * Example: hits 0 and 4 share an accession number, leaving hit 0 in the map and the count at
     * 1.
     */
    private void putUniqueBLASTHit(BLASTHitIdInferer idInferer, BLASTHit hit){
        switch (idInferer) {
            case NONE:
                m_UniqueBLASTHits.put(String.valueOf(hit.geneGrabberId), hit);
                break;
            case ACCESSION_NUMBER:
                if (m_UniqueBLASTHits.containsKey(hit.accessionNumber) == false){
                    m_UniqueBLASTHits.put(hit.accessionNumber, hit);
                } else {
                    m_DuplicateHits++;
                }
                break;
            case FASTA_HEADER:
                if (m_UniqueBLASTHits.containsKey(hit.totalDescription) == false){
                    m_UniqueBLASTHits.put(hit.totalDescription, hit);
                } else {
                    m_DuplicateHits++;
                }
                break;
            case GI_NUMBER:
                if (m_UniqueBLASTHits.containsKey(hit.giNumber) == false){
                    m_UniqueBLASTHits.put(hit.giNumber, hit);
                } else {
                    m_DuplicateHits++;
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Writes, in fixed order, the program name, the query rows, the unique-hit rows, the statistic
     * definitions, and then one row per subhit under each query. It needs the same idInferer given
     * to prepareQueriesAndHits, since lookups use the keys stored then.
     */
    public void writeIxraLixImportFile(String filename, BLASTHitIdInferer idInferer) throws Exception{
        String newline = Utils.NEWLINE;
        FileWriter fw = null;
        try{
            fw = new FileWriter(filename);
            fw.write(m_BLASTprogram.toString() + newline);

            fw.write("Query_sequences:" + newline);
            BLASTQuery q;
            for (Iterator<BLASTQuery> itq = super.iterator(); itq.hasNext();) {
                q = itq.next();
                // A query row is its number, a tab, and its full id.
                String line = q.geneGrabberId + "\t" + q.id + newline;
                fw.write(line);
            }
            fw.write("Hit_sequences:" + newline);
            BLASTHit h;
            // Hit rows follow HashMap key order, not numbering order, so a reader must match hits
            // by number rather than by position.
            Set<String> s = m_UniqueBLASTHits.keySet();
            for (Iterator<String> hIt= s.iterator(); hIt.hasNext();){
                String key = hIt.next();
                h = m_UniqueBLASTHits.get(key);
                String line = h.geneGrabberId + "\t" + h.totalDescription + "\t" + h.synonymousGiNumbers + " " + newline;
                fw.write(line);
            }
            // Entries 0 to 16 name the value columns of each subhit row below, in the same order,
            // so both lists must change together. Columns 4 to 6 hold gaps and strand for
            // nucleotide programs, and positives and frame otherwise.
            fw.write("Statistics:" + newline);
            fw.write("0\tIdentity\tLinear\t " + newline);
            fw.write("1\tIdentity Percentage\tLinear\t " + newline);
            fw.write("2\tOverlap\tLinear\t " + newline);
            fw.write("3\tOverlap Percentage\tLinear\t " + newline);
            if (m_BLASTprogram.isNucleotide()){
                fw.write("4\tGaps\tLinear\t " + newline);
                fw.write("5\tGaps Percentage\tLinear\t " + newline);
                fw.write("6\tStrand (+/+=1, +/-=2, -/+=3, -/-=4)\tLinear\t " + newline);
            } else {
                fw.write("4\tPositives\tLinear\t " + newline);
                fw.write("5\tPositives Percentage\tLinear\t " + newline);
                fw.write("6\tFrame\tLinear\t " + newline);
            }
            fw.write("7\tQuery length\tLinear\tQueryLength" + newline);
            fw.write("8\tHit length\tLinear\t " + newline);           
            fw.write("9\tE-value\tExponential\tEValue" + newline);
            fw.write("10\tBitscore\tLinear\t " + newline);
            fw.write("11\tAlignemnt:Query from\tLinear\tQueryFrom" + newline);
            fw.write("12\tAlignemnt:Query to\tLinear\tQueryTo" + newline);
            fw.write("13\tAlignemnt:Query length\tLinear\t " + newline);
            fw.write("14\tAlignemnt:Sbjct from\tLinear\tSbjctFrom" + newline);
            fw.write("15\tAlignemnt:Sbjct to\tLinear\tSbjctTo" + newline);
            fw.write("16\tAlignemnt:Sbjct length\tLinear\t " + newline);

            fw.write("BLAST_hits:" + newline);
            BLASTSubhit subHit;
            Iterator<BLASTQuery> itq = super.iterator();
            while (itq.hasNext()) {
                q = itq.next();
                // Each query block opens with its header and then its number alone on a line.
                fw.write("Query_" + q.geneGrabberId + ":" + newline);
                fw.write(q.geneGrabberId + newline);  
                for (Iterator<BLASTHit> ith = q.hits.iterator(); ith.hasNext();){
                    BLASTHit queryHit = ith.next();
                     //unique hit id
                    BLASTHit uniqueHit = getBLASTHitFromUniqueList(queryHit, idInferer);
                    int seqID = uniqueHit.geneGrabberId;
                    int hitLength = uniqueHit.length;
                    for (Iterator<BLASTSubhit> itSh = queryHit.subhits.iterator(); itSh.hasNext();){
                        subHit = itSh.next();
                        fw.write(seqID + "\t");
                        fw.write(subHit.identities + "\t");
                        fw.write(subHit.identitiesPercentage + "\t");
                        fw.write(subHit.overlap + "\t");
                        fw.write(subHit.overlapPercentage + "\t");
                        if (m_BLASTprogram.isNucleotide()){
                            fw.write(subHit.gaps + "\t");
                            fw.write(subHit.gapsPercentage + "\t");
                            fw.write(subHit.strand + "\t");
                        } else {//positives
                            fw.write(subHit.positives + "\t");
                            fw.write(subHit.positivesPercentage + "\t");
                            fw.write(subHit.frame + "\t");
                        }
                        fw.write(q.length + "\t");
                        fw.write(hitLength + "\t");
                        fw.write(subHit.expectValue + "\t");
                        fw.write(subHit.bitScore + "\t");
                        fw.write(subHit.alignmentQueryFrom + "\t");
                        fw.write(subHit.alignmentQueryTo + "\t");
                        // Counts both ends, whatever the direction of the coordinates: from 100 to
                        // 51 gives 49, then 50.
                        int length = subHit.alignmentQueryTo - subHit.alignmentQueryFrom;
                        if (length < 0) {
                            length *= -1;
                        }
                        length++;
                        fw.write(length + "\t");
                        fw.write(subHit.alignmentSubjectFrom + "\t");
                        fw.write(subHit.alignmentSubjectTo + "\t");
                        // Same inclusive length for the subject coordinates, which may also run
                        // backwards.
                        length = subHit.alignmentSubjectTo - subHit.alignmentSubjectFrom;
                        if (length < 0) {
                            length *= -1;
                        }
                        length++;
                        fw.write(length + newline);
                    }
                }
            }
            
        } catch (Exception ex){
           // Any write or lookup failure is rethrown with its message appended.
           throw new Exception("Error occured when writing GeneGrabber input file. Original error message: " + ex.getMessage() + Utils.NEWLINE);
        }
        finally {
            // Closing in finally releases the file even when a write fails partway.
            if (fw != null) {
                fw.close();
            }
        }
    }
    
    /**
     * Looks up the stored hit by the same key used when filling the map; under NONE a hit is its
     * own entry. A key that was never stored yields null.
     */
    private BLASTHit getBLASTHitFromUniqueList(BLASTHit hit, BLASTHitIdInferer idInferer){
        BLASTHit uniqueBLASTHit = null;
        switch (idInferer) {
            case NONE:
                uniqueBLASTHit = hit;
                break;
            case ACCESSION_NUMBER:
                uniqueBLASTHit = m_UniqueBLASTHits.get(hit.accessionNumber);
                break;
            case FASTA_HEADER:
                uniqueBLASTHit = m_UniqueBLASTHits.get(hit.totalDescription);
                break;
            case GI_NUMBER:
                uniqueBLASTHit = m_UniqueBLASTHits.get(hit.giNumber);
                break;
            default:
                break;
        }
        return uniqueBLASTHit;
    }
    
    /**
     * The total of hits folded into an earlier hit across all preparation runs.
     */
    public int getRemovedBLASTHitDuplicates(){
        return m_DuplicateHits;
    }

    /**
     * Passes release to each query, which in turn releases its hits.
     */
    public void release(){
        for (Iterator<BLASTQuery> it = this.iterator(); it.hasNext();) {
            BLASTQuery query = it.next();
            query.release();            
        }
    }
}
