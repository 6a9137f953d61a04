/*
 * Parses one hit from BLAST text output into public fields. parse gathers the trimmed header lines
 * up to the first line holding "Length" and "=", and joins them into totalDescription. It then
 * splits that text on "gi|" to fill giNumber, db, accessionNumber, description and
 * synonymousGiNumbers, and reads the sequence length from the Length line. parseXMLidString fills
 * the gi fields from an XML hit id instead. When enabled, warnings about missing or multiple gi
 * numbers are appended to a log buffer shared with the caller, each tagged with the parent query's
 * id.
 */
package IxraLix.Import;

import java.util.ArrayList;
import java.util.Iterator;

public class BLASTHit {

	/**
	 * The log is appended to, never replaced, so one buffer can collect the warnings of many hits;
	 * the two flags only switch those warnings on or off and do not change how fields are parsed.
	 */
	public BLASTHit(BLASTQuery parent, StringBuffer warningslog, boolean writeWarningsForMissingGiNumbers, boolean writeWarningsForMultipleGiNumbers){
		m_Parent = parent;
		m_WarningsLog = warningslog;
		m_WarnForMissingGiNumbers = writeWarningsForMissingGiNumbers;
		m_WarnForMultipleGiNumbers = writeWarningsForMultipleGiNumbers;
	}
	
	public ArrayList<BLASTSubhit> subhits = new ArrayList();
	public String accessionNumber = "";
	public String giNumber = "";
	public String synonymousGiNumbers = "";
	public String db = "";
	public int length = -1;
	public String totalDescription = "";
	public int geneGrabberId = -1;
	public String description = "";
	
	private boolean m_WarnForMultipleGiNumbers = false;
	private boolean m_WarnForMissingGiNumbers = false;
	private BLASTQuery m_Parent = null;
	private StringBuffer m_WarningsLog = null;
	
	
	/**
	 * Only the header is read: once the Length line is seen, the following lines are passed over,
	 * and without such a line no field is set. Any failure is rethrown with the line being read,
	 * so the message names the input that broke it.
	 */
	public void parse(BLASTQuery query, ArrayList<String> lines) throws Exception {
		boolean readingHeader = true;
		ArrayList<String> tmp = new ArrayList();
		String line = "";
		
		try{
			for (Iterator it = lines.iterator(); it.hasNext(); ) {
				line = (String)it.next();
			
				if (readingHeader){
					// The Length line ends a header that may be wrapped over several lines, and it
					// is not itself added to totalDescription.
					if (line.contains("Length") && (line.contains("="))) {
						readingHeader = false;
						parseHeader(tmp);
						parseHitLength(line);
					}
					else{
						tmp.add(line.trim());
					}
				}
			}
		}
		catch(Exception ex){
			String err = "Error in BLASTHit.parse; line: "+Utils.NEWLINE;
			err = err + line + Utils.NEWLINE;
			err = err + "Error message: " + ex.getMessage();
			throw new Exception(err);
		}
	}
	
	/**
	 * Joins the lines with single spaces and no leading space, so a header wrapped over two lines
	 * reads as one string.
	 */
	private void parseHeader(ArrayList<String> lines) throws Exception {
		String line = "";
		this.totalDescription = "";
		
		for (Iterator it = lines.iterator(); it.hasNext(); ) {
			line = (String)it.next();
			if (this.totalDescription.equals(""))
				this.totalDescription = this.totalDescription + line.trim();
			else this.totalDescription = this.totalDescription + " " + line.trim();
		}
		
		parseHitDescription();
	}

	/**
	 * The id is read as key|value pairs at even positions. For example, "gi|123|ref|NP_1|" gives
	 * giNumber "123". Later gi numbers are synonyms, written as parseHitDescription writes them.
	 */
	public void parseXMLidString(String hitId){
		ArrayList<String> giNumbers = new ArrayList();
		String[] ss = hitId.split("\\|");
		for (int i=0; i<ss.length; i=i+2){
			if (ss[i].equals("gi")) giNumbers.add(ss[i+1]);
		}
		if (giNumbers.isEmpty()){
			if (m_WarnForMissingGiNumbers) appendToWarningsLog("no gi number found in FASTA header", totalDescription);
			this.giNumber = "";
		}
		else{
			this.giNumber = giNumbers.get(0);
			if (giNumbers.size() > 1){
				for (int i=1; i<giNumbers.size(); i++){
					// Appends to any earlier value, and each synonym is the text before its first
					// "|". The separator is added only with three or more gi numbers: "gi|1|gi|2"
					// gives "2", and "gi|1|gi|2|gi|3" gives "2|3|".
					this.synonymousGiNumbers = this.synonymousGiNumbers + addSynonymousGIs(giNumbers.get(i));
					if (giNumbers.size() > 2) this.synonymousGiNumbers = this.synonymousGiNumbers + "|";
				}
				if (m_WarnForMultipleGiNumbers){
					String warning = "Multiple gi numbers found in BLAST hit. Only the first gi number will be used in IxraLix.";
					warning = warning + Utils.NEWLINE + "The other gi number(s) are displayed in the 'SynonymousGi' property of the hit.";
					appendToWarningsLog(warning, this.totalDescription);
				}
			}
		}
	}

	private void parseHitDescription() throws Exception {
		// For ">gi|123|ref|NP_1| kinase gi|456|emb|X|" the parts are ">", "123|ref|NP_1| kinase "
		// and "456|emb|X|"; the text before the first "gi|" is dropped.
		String[] parts = this.totalDescription.split("gi\\|");
		
		if (parts.length == 1){
			if (m_WarnForMissingGiNumbers) appendToWarningsLog("no gi number found in FASTA header", this.totalDescription);
			this.giNumber = "";
			this.db = "";
			this.accessionNumber = "";
			this.description = "";
			return;
		}
		
		if (parts.length > 2){
			if (m_WarnForMultipleGiNumbers){
				String warning = "Multiple gi numbers found in BLAST hit. Only the first gi number will be used in IxraLix.";
				warning = warning + Utils.NEWLINE + "The other gi number(s) are displayed in the 'SynonymousGi' property of the hit.";
				appendToWarningsLog(warning, this.totalDescription);
			}

			// Keeps only the first record, with ">gi|" put back in front.
			this.totalDescription = ">gi|" + parts[1];
		}

		// In the example above this gives giNumber "123", db "ref" and accessionNumber "NP_1";
		// "gi|123|ref|" gives no accessionNumber.
		String[] recParts = parts[1].split("\\|");
		this.giNumber = recParts[0].trim();
		if (recParts.length > 1){
			this.db = recParts[1].trim();
			if (recParts.length > 2) this.accessionNumber = recParts[2].trim();
		}

		// Fields from the fourth on form the description, joined again with "|"; "123|ref|NP_1|
		// kinase " gives "kinase", and a record with three fields or fewer gives an empty one.
		this.description = "";
		for (int i=3; i<recParts.length; i++){
			if (i > 3) this.description = this.description + "|";
			this.description = this.description + recParts[i].trim();
		}

		// Uses the same separator rule as parseXMLidString: the example gives "456", and three
		// records give "456|789|".
		for (int i=2; i<parts.length; i++){
			this.synonymousGiNumbers = this.synonymousGiNumbers + addSynonymousGIs(parts[i]);
			if (parts.length > 3) this.synonymousGiNumbers = this.synonymousGiNumbers + "|";
		}
	}
	
	private String addSynonymousGIs(String s){
		String[] recParts = s.split("\\|");
		return recParts[0].trim();
	}
	
	/**
	 * Reads older BLAST's "Length = 1234" and newer BLAST's "Length=1234" alike; both give 1234.
	 * Anything but the number after the label makes parseInt throw.
	 */
	private void parseHitLength(String s){
		// newer BLAST's "Length=" is spelled the older way, then "Length = " (9 characters) is skipped
		s = s.replace("Length=", "Length = ");
		int index = s.indexOf("Length = ");
		index = index + 9;
		String lengthS = s.substring(index, s.length());
		this.length = Integer.parseInt(lengthS);
	}
	
	private void appendToWarningsLog(String messageHeader, String messagedetail){
		m_WarningsLog.append("(Warning for hit located under query: '" + m_Parent.id + "')"); m_WarningsLog.append(Utils.NEWLINE);
		m_WarningsLog.append(messageHeader); m_WarningsLog.append(Utils.NEWLINE);
		m_WarningsLog.append(messagedetail); m_WarningsLog.append(Utils.NEWLINE);
	}

	/**
	 * Warnings read the parent's id, so once the parent is cleared here, any enabled warning would
	 * fail; call this only after parsing.
	 */
	protected void release(){
		m_Parent = null;
	}
}
