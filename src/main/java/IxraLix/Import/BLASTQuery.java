/*
 * Holds one BLAST query read from a text report: its id, its length, the hits found for it, the
 * owning collection and a shared warnings buffer. parse fills id and length from the query's
 * header lines. release passes on to each hit. geneGrabberId is numbered later by the owning
 * collection.
 */
package IxraLix.Import;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A query sequence which might contain zero or more hits.
 */
public class BLASTQuery  {
    
    //fields
    public int length = -1;//filled
    /**
     * Starts as the text after "Query= " on the first line; header lines that wrap are appended to
     * it, joined by single spaces.
     */
    public String id = ""; //filled
    public ArrayList<BLASTHit> hits = new ArrayList<BLASTHit>();//filled
    public int geneGrabberId = -1;//filled
    
    //private fields
    private StringBuffer m_WarningsLog = null;
    private BLASTQueryCollection m_Parent = null;
    
    public BLASTQuery(BLASTQueryCollection parent, StringBuffer warningsLog){
        m_Parent = parent;
        m_WarningsLog = warningsLog;
    }
    
    public BLASTQueryCollection getParent(){
        return m_Parent;
    }
    
    /**
     * Parses the query.
     */
    public void parse(ArrayList<String> lines) throws
            Exception{
        boolean firstLine = true;
        String line = "";
        try{
            for (Iterator<String> it = lines.iterator(); it.hasNext();) {
                line = it.next();
                if (firstLine){
                    //id starts after "Query= "
                    id = line.substring(7).trim();
                    firstLine = false;
                    continue;
                }
                // The length appears either as "(1,234 letters)" or as "Length=1234", and either
                // form ends the header.
                int lettersIndexEnd = line.indexOf(" letters)");
                int lengthIndexEnd = line.indexOf("Length=");
                if (lettersIndexEnd != -1 || lengthIndexEnd != -1){
                    String letters = "";
                    if (lettersIndexEnd > 0){
                        int indexStart = line.indexOf("(");
                        // Takes the text between the opening parenthesis and " letters)", then
                        // strips thousands separators, so "(1,234 letters)" gives 1234.
                        letters = line.substring(indexStart + 1, lettersIndexEnd);
                        letters = letters.replace(",", "");
                    } else {
                         // Seven is the length of "Length=", so the rest of the line after it is
                         // the number.
                         letters = line.substring(lengthIndexEnd + 7,line.length()).trim();
                    }
                    length = Integer.parseInt(letters);
                    // Lines after the length line are never read. If no length line is found,
                    // length stays -1.
                    return;
                } 
                //query id spans multiple lines
                String tLine = line.trim();
                if (tLine.equals("")) {
                    continue;
                }
                id = id + " " + tLine;
            }
        
        } catch (Exception ex){
            // Any failure, such as a bad substring or number, is rethrown with the line being read
            // so the broken input can be found.
            String err = "Error in BLASTQuery.parse; line: " + Utils.NEWLINE;
            err += line + Utils.NEWLINE;
            err += "Error message: " + ex.getMessage();
            throw new Exception(err);
        } 
    }
    
    private void appendToWarningsLog(String messageHeader, String messagedetail){
        m_WarningsLog.append(Utils.NEWLINE);
        m_WarningsLog.append(messageHeader);
        m_WarningsLog.append(Utils.NEWLINE);
        m_WarningsLog.append(messagedetail);
        m_WarningsLog.append(Utils.NEWLINE);
    }

    /**
     * Releases every hit before dropping the list, so hits is null afterwards.
     */
    public void release(){
        for (Iterator<BLASTHit> it = hits.iterator(); it.hasNext();) {
            BLASTHit hit = it.next();
            hit.release();
        }
        hits = null;
    }
}
