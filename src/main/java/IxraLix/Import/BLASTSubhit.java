package IxraLix.Import;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contains information of the hit, such as alignment details and scoring.
 */
public class BLASTSubhit {
    
    //fields
    public double overlap = -1d;//filled
    public double overlapPercentage = -1d; //filled   
    public int identities = -1; //filled
    public double identitiesPercentage = -1d; //filled
    public int positives = -1;//filled
    public double positivesPercentage = -1d; //filled
    public int strand = 0; //filled (1,2,3,4)
    public int frame = 0; //filled
    public double bitScore = -1d; //filled    
    public double gaps = -1d; //filled
    public double gapsPercentage = -1d; //filled
    public String expectValue = ""; //filled (e value or string)
    //Hsps_query-from
    public int alignmentQueryFrom = -1;
    //Hsps_query-to
    public int alignmentQueryTo = -1;
    //Hsps_hit-from
    public int alignmentSubjectFrom = -1;
    //Hsps_hit-to
    public int alignmentSubjectTo = -1;
    //privates
    private int m_ExpZeroValue = 0;
    private BLASTQuery m_Parent = null;
    private StringBuffer m_WarningsLog = null;
    
    public BLASTSubhit(StringBuffer warningslog){
        m_WarningsLog = warningslog;
    }
    
    public void setParent(BLASTQuery q){
        m_Parent = q;
    }
      
    /**
     * Lines before the first alignment row are matched by keyword. From that row on, every line,
     * trailing ones included, goes to the alignment parser. The query must belong to a collection
     * with a program set, because the identities step reads the program type.
     */
    public void parse(BLASTQuery query, ArrayList<String> lines, int expZeroValue) throws
            Exception{
        //exptected input (text blast):
        // Score = 1156 bits (1253), Expect = 0.0
        // Identities = 770/1266 (60%), Positives = 799/1266 (63%), Gaps = 89/1266 (7%)
        //Query   8959399 gcttgtcatc tttgggatat cgcggtcgtt tcggggcgcc ggcgtcgctg 8959458

        // Query: 2450158 gcttgtcatc tttgggatat cgcggtcgtt tcggggcgcc ggcgtcgctg 2450517        
        //Query 2450518 gcgtcgctgg cgtatcaacg cggcttttcg cccaaaaacg gcacccacct 2450577 
        
        //Query 5256340 gggttataac gctgccgtgc aga 5256418 
        //           ||||||||||||||||||||||||||||  
        //gggttataac gctgccgtgc aacagcggtg ttcgtttttt acccccgaat atcgggcgat 682324
        
        m_Parent = query;
        m_ExpZeroValue = expZeroValue;
        boolean readingAlignemnt = false;
        ArrayList<String> tmp = new ArrayList<String>();
        String line ="";
        try{
            for (Iterator<String> it = lines.iterator(); it.hasNext();) {
                line = it.next();                
                if (readingAlignemnt == true){
                    //read until leave the 'Query' rows.
                    tmp.add(line);
                    continue;
                }
                // The two spaces or the colon keep the "Query=" header line from counting as an
                // alignment row.
                if (line.startsWith("Query  ") || line.startsWith("Query: ")){
                    //prepare a list for the method to read the alignment data
                    readingAlignemnt = true;
                    tmp = new ArrayList<String>();
                    tmp.add(line);
                    continue;
                }
                if (line.contains("Score = ")){
                     parseScoreAndExpect(line);
                     continue;
                }
                // The identities line may end with the strand field, so it goes on to that check.
                if (line.contains("Identities = ")){
                    parseIdentitiesAndPositives(query, line);
                }
                if (line.contains("Strand = ")){
                    parseStrand(line);
                    continue;
                }
                if (line.contains("Frame = ")){
                    parseFrame(line);
                    continue;
                }
            }
            //make sure to parse the tmp.
            parseAlignemnt(tmp);
        } catch (Exception ex){
            String err = "Error in BLASTHit.parse; line: " + Utils.NEWLINE;
            err += line + Utils.NEWLINE;
            err += "Error message: " + ex.getMessage();
            throw new Exception(err);
        } 
    }
    
    private void parseScoreAndExpect(String s) throws Exception{
        //Score = 2682 bits (2825), Expect = 0.0, Method: Compositional matrix adjust.
        //Score = 2403 bits (5877), Expect = 8e-25
        //Score = 120 bits (297), Expect(2) = 1e-45
        //or
        //Score = 819 bits (547), Expect = e-
        //Score = 820 bits (548), Expect(4) = e-21
        try{
            String tmp = extractNumberFromKeyEquals(s, "Score");
            // A score in exponent form goes to Double.valueOf; plain numbers use the locale-aware
            // parser.
            if (tmp.contains("e") || tmp.contains("E")){
                bitScore = Double.valueOf(tmp);
            } else {
                //bitscore must be parsed according to localization
                bitScore = Utils.getInstance().ParseDouble(tmp);
            }
            expectValue = extractNumberFromKeyEquals(s, "Expect");
            expectValue = BLASTOutImporter_txt.formatExpect(expectValue, m_ExpZeroValue);
            
        } catch (Exception ex){
            throw ex;
        }
    }
    
    /**
     * Returns the first token after the "=" that follows the first occurrence of key, with any
     * trailing comma removed, or null when the key is absent. "Expect(2) = 1e-45," with key
     * "Expect" gives "1e-45".
     */
    private String extractNumberFromKeyEquals(String s, String key){
        String value = "";
        int keyIndex = s.indexOf(key);
        if (keyIndex == -1){
             value = null;
        } else {
            int keyEnd = keyIndex + key.length();
            String remains = s.substring(keyEnd);
            int equalsIndex = remains.indexOf("=");
            //the number starts after = and space
            remains = remains.substring(equalsIndex + 1);
            remains = remains.trim();
            int numberEnd = remains.indexOf(" ");
            if (numberEnd == -1){
                numberEnd = remains.length();
            }
            value = remains.substring(0, numberEnd);
            value = value.trim();
            //the number might end with ","
            if (value.endsWith(",")){
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }
    
    private void parseIdentitiesAndPositives(BLASTQuery query, String s) throws
            Exception{
        //Identities = 1552/1704 (90%), Positives = 1626/1704 (95%), Strand = Plus / Minus
        //Identities = 1104/1896 (58%), Positives = 1255/1896 (66%), Gaps = 1/1896 (0%)
        String identitiesS = extractNumberFromKeyEquals(s, "Identities");
        //59/1087
        String[] parts = identitiesS.split("/");
        identities = Integer.parseInt(parts[0]);
        overlap = Integer.parseInt(parts[1]);
        // Percentages are of the aligned length, rounded to two places: 770/1266 gives 60.82.
        identitiesPercentage = ((double) identities / overlap);
        identitiesPercentage *= 100;
        identitiesPercentage = Utils.Round(identitiesPercentage, 2);
        // The length is that of the query passed in, not m_Parent.
        overlapPercentage = calculateOverlapPercentage(query.length, overlap);
        
        if (m_Parent.getParent().getBLASTprogram().isNucleotide()){
            //nucleotides
            String gapsS = extractNumberFromKeyEquals(s, "Gaps");
            // A missing Gaps field counts as no gaps.
            if (gapsS == null){
                //if gaps were not specified assume there were no gaps
                gaps = 0;
                gapsPercentage = 0;
            } else {
                parts = gapsS.split("/");
                gaps = Integer.parseInt(parts[0]);
                gapsPercentage = (gaps / overlap);
                gapsPercentage *= 100;
                gapsPercentage = Utils.Round(gapsPercentage, 2);
            }
        } else {
            //proteins
            String positivesS = extractNumberFromKeyEquals(s, "Positives");
            //922/1909 (48%) 
            parts = positivesS.split("/");
            positives = Integer.parseInt(parts[0]);
            positivesPercentage = ((double) positives / overlap);
            positivesPercentage *= 100;
            positivesPercentage = Utils.Round(positivesPercentage, 2);
        }        
    }
    
    /**
     * Capped at 100, so an overlap of 1266 on a 1000-letter query gives 100. A query length of -1
     * gives a negative value, which is not capped.
     */
    private double calculateOverlapPercentage(int queryLength, double overlap){
        double percentage = (overlap / queryLength) * 100;
        if (percentage > 100){
            percentage = 100;
        }
        percentage = Utils.Round(percentage, 2);
        return percentage;
    }
    
    private void parseStrand(String s) throws
            Exception{
        //Strand = Plus / Minus
        //Strand = Plus / Plus
        //Strand = Minus / Minus
        // The field is read from its label on, whether it stands alone or ends the identities line.
        String strandS = s.substring(s.indexOf("Strand = ") + 9, s.length());
        String[] val = strandS.split("/");
        // Codes: 1 Plus/Plus, 2 Plus/Minus, 3 Minus/Plus, 4 Minus/Minus, as labelled in the
        // Statistics header.
        if (val[0].toUpperCase().contains("PLUS")){
            if (val[1].toUpperCase().contains("PLUS")){
                strand = 1; //++
            } else {
                strand = 2;//+-
            }
        } else {//Minus/
            if (val[1].toUpperCase().contains("PLUS")){
                strand = 3;
            } else {
                strand = 4; //--
            }
        }
    }
    
    private void parseFrame(String s) throws
            Exception{
        //Frame = +1
        String frameS = s.substring(9, s.length());
        frameS = frameS.trim();
        frameS = frameS.replace("+", "");
        frame = Integer.parseInt(frameS);
    }
    
    private void parseAlignemnt(ArrayList<String> lines){
        
        /*Query 4926 gggggggggggggtgtcgcaaacgggccgaggtgctttattggacaactggcggc 4985
        gggggggggggggtgtcgcaaacgggccgaggtgctttattggacaactggcggc
        Query 4986 gccagatcacgagggttgtgggctgtggacatcgagtggtgctccgtcctgagctc 5045
            gccagatcacgagggttgtgggctgtggacatcgagtggtgctccgtcctgagctc
        Query 5046 gacagcggggatcgggggttataacgctgccgtgcagctcgcgttcatcagcgcgagc 5105
        gacagcggggatcgggggttataacgctgccgtgcagctcgcgttcatcagcgcgagc
        Query 5106 gtcacgtcgtacctgcacgaccccgtgctcgcgtggcagtgagac 5153
        gtcacgtcgtacctgcacgaccccgtgctcgcgtggcagtgagac
        */
        //extracts the following:
        //alignmentQueryFrom;
        //alignmentQueryTo;
        //alignmentSubjectFrom;
        //alignmentSubjectTo;            
        String alignmentQueryFromS = "";
        String alignmentQueryToS = "";
        String alignmentSubjectFromS = "";
        String alignmentSubjectToS = "";            
        //first line: from
        String[] parts = lines.get(0).split("\\s+");
        alignmentQueryFromS = parts[1];
        parts = lines.get(2).split("\\s+");
        alignmentSubjectFromS = parts[1];
        //last line: to
        //Note: the last line might be "Lamda k H", so run up from the end and find the last "Sbjct:"
        int count = lines.size() -1;
        while (true){
            alignmentSubjectToS = lines.get(count);
            if (alignmentSubjectToS.contains("Sbjct:") || alignmentSubjectToS.contains("Sbjct ")){
                break;
            }
            count--;
        }
        //2 rows up is the query end.
        alignmentQueryToS = lines.get(count - 2);
        
        alignmentQueryFrom = Integer.parseInt(alignmentQueryFromS.trim());
        alignmentSubjectFrom = Integer.parseInt(alignmentSubjectFromS.trim());             
        parts = alignmentQueryToS.split("\\s+");
        // The last token of a row is its end coordinate.
        alignmentQueryToS = parts[parts.length -1];
        alignmentQueryTo = Integer.parseInt(alignmentQueryToS.trim());
        parts = alignmentSubjectToS.split("\\s+");
        alignmentSubjectToS = parts[parts.length -1];
        alignmentSubjectTo = Integer.parseInt(alignmentSubjectToS.trim());
    }
    
    /**
     * identities, positives, gaps, overlap and all four coordinates must be set first. Strand
     * comes from coordinate direction, and equal from and to count as reverse. Query 1 to 100 with
     * subject 500 to 401 gives 2.
     */
    public void calculateMissingStatistics_XML(BLASTQuery query){
        //NB: The query must be parsed before this method is invoked.
        //Identities, Positives and Gaps are needed!!!
        identitiesPercentage = ((double) identities / overlap);
        identitiesPercentage *= 100;
        identitiesPercentage = Utils.Round(identitiesPercentage, 2);
        overlapPercentage = calculateOverlapPercentage(query.length, overlap);
        gapsPercentage = (gaps / overlap);
        gapsPercentage *= 100;
        gapsPercentage = Utils.Round(gapsPercentage, 2);
        positivesPercentage = ((double) positives / overlap);
        positivesPercentage *= 100;
        positivesPercentage = Utils.Round(positivesPercentage, 2);               
        //calculate strand.
        if (alignmentQueryFrom < alignmentQueryTo){
            //++ or +-
            if (alignmentSubjectFrom < alignmentSubjectTo){
                //++
                strand = 1;
            } else {
                //+-
                strand = 2;
            }
        } else {
            if (alignmentSubjectFrom < alignmentSubjectTo){
                //-+
                strand = 3;
            } else {
                //--
                strand = 4;
            }
        }
        
    }
    
    private void appendToWarningsLog(String messageHeader, String messagedetail){
        m_WarningsLog.append("(Warning for hit located under query: '" + m_Parent.id + "')");
        m_WarningsLog.append(Utils.NEWLINE);
        m_WarningsLog.append(messageHeader);
        m_WarningsLog.append(Utils.NEWLINE);
        m_WarningsLog.append(messagedetail);
        m_WarningsLog.append(Utils.NEWLINE);
    }
    
    protected void release(){        
        // Only the parent link is dropped; appendToWarningsLog needs it afterwards.
        m_Parent = null;
    }
}
