/*
 * Splits a BLAST XML report into files of whole <Iteration> blocks, each a complete report.
 * getNumberOfQueries counts queries and hits, and splitFile sizes the parts from that query count,
 * so the count must run first. splitFile reads everything up to <BlastOutput_iterations> once as a
 * common header. writePart then copies queries from the same reader into one file after another,
 * putting the header first and writing the closing tags itself.
 */
package IxraLix.Import;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class BLASTOutFileSplitter_xml {

	/**
	 * While splitting, end tags are matched against whole trimmed lines, so a tag is found only on
	 * a line of its own; counting looks for substrings.
	 */
	private final String QUERY_TAG = "<Iteration>";
	private final String QUERY_END_TAG = "</Iteration>";
	private final String HIT_TAG = "<Hit>";
	private final String END_OF_COMMON_PART = "<BlastOutput_iterations>";
	private final String END_OF_QUERIES = "</BlastOutput_iterations>";
	
	private int m_NoOfQueries = 0;
	private int m_NoOfHits = 0;
	private int m_MegaBytes = 0;
	private String m_Filename = "";
	private File  m_BLASToutFile = null;
	private String m_ResultFolder = "";
	private BufferedWriter m_Writer = null;
	
	public BLASTOutFileSplitter_xml(String filename) throws Exception{
		m_Filename = filename;
		m_BLASToutFile = new File(m_Filename);
		
		if (m_BLASToutFile.exists()){
			m_MegaBytes = (int) (m_BLASToutFile.length() / (1024*1024));
		}
		else{
			throw new Exception("File noes not exists");
		}
	
	}
	
	public File getBLASTOutFile(){
		return m_BLASToutFile;
	}
	
	public int getNoOfQueries(){
		return m_NoOfQueries;
	}

	public int getNoOfHits(){
		return m_NoOfHits;
	}
	
	public int getMegaBytes(){
		return m_MegaBytes;
	}
	
	/**
	 * Both counts are reset first. A line holding <Hit> counts only as a hit, even if it also
	 * holds <Iteration>, and the bar follows the hit count up to approxNoOfHits.
	 */
	public void getNumberOfQueries(JTextArea txtReport, JProgressBar progress, int approxNoOfHits) throws Exception {
		String line = "";
		
		progress.setMaximum(approxNoOfHits);
		progress.setMinimum(0);
		BufferedReader br = new BufferedReader(new FileReader(m_BLASToutFile));
		m_NoOfQueries = 0;
		m_NoOfHits = 0;
		
		while ((line = br.readLine()) != null) {
			if (line.contains(HIT_TAG)){
				m_NoOfHits++;
				if (m_NoOfHits <= approxNoOfHits) progress.setValue(m_NoOfHits);
			}
			else if (line.contains(QUERY_TAG)){
				m_NoOfQueries++;
				txtReport.setText("Reading queries..." + String.valueOf(m_NoOfQueries));
			}
		}
		
		br.close();
	}
	
	public void splitFile(String resultFolder, int noOfParts, JTextArea txtReport) throws Exception {
		// Integer division, with the last part taking the remainder: 10 queries in 3 parts gives
		// 3, 3 and 4. With fewer queries than parts, each part takes one.
		int queriesInPart = Math.max(1, m_NoOfQueries / noOfParts);
		String nakedResultFilename = Utils.getNakedFilename(m_Filename);
		String resultFileExtension = Utils.getFilenameExtension(m_Filename);
		StringBuffer commonPart = null;
		int partNo = 0;
		
		m_ResultFolder = resultFolder;

		BufferedReader reader = new BufferedReader(new FileReader(m_Filename));
		try{
			commonPart = readCommonXMLpart(reader);
			
			// The part numbered noOfParts is marked last so that it takes every remaining query.
			for (int i=0; i<noOfParts; i++){

				partNo++;
				String fname = resultFolder + Utils.PATH_SEPARATOR + nakedResultFilename + "-(" + String.valueOf(partNo) + ")." + resultFileExtension;
				File f = new File(fname);
				if (f.exists()) throw new Exception("The filename" + fname + "already exist. File splitting aborted");
				boolean lastPart = false;
				if (partNo == noOfParts) lastPart = true;
				// No part follows the end of the queries, as it would hold the header alone.
				if (writePart(fname, commonPart, reader, queriesInPart, lastPart)) break;
			}
		}
		finally{
			reader.close();
		}
	}
	
	/**
	 * Keeps the lines up to and including the <BlastOutput_iterations> line, each ended with
	 * Utils.NEWLINE, and leaves the reader at the first query; returns null if that line never
	 * appears.
	 */
	private StringBuffer readCommonXMLpart(BufferedReader br) throws Exception{
			String line = "";
			StringBuffer sb = new StringBuffer();
			
			while ((line = br.readLine()) != null) {
				if (line.trim().equals(END_OF_COMMON_PART)) {
	        		   sb.append(line).append(Utils.NEWLINE);
	        		   return sb;
				}
	        	   
				sb.append(line).append(Utils.NEWLINE);
			}
			
			return null;
	}
	
	// returns true when the end of all queries has been reached
	private boolean writePart(String filename, StringBuffer commonPart, BufferedReader br, int noOfQueries, boolean lastPart) throws Exception {
		int counter = 0;
		BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
		bw.write(commonPart.toString());
		
		String line = "";
		while ( (line = br.readLine()) != null) {
			// A part that is not last also ends here, returning true, when the queries run out
			// early.
			if (line.trim().equals(END_OF_QUERIES)){
	    		   bw.write(line);
	    		   bw.newLine();
	    		   // Input after </BlastOutput_iterations> is never read, so the root tag is
	    		   // closed here.
	    		   bw.write("</BlastOutput>");
	    		   bw.newLine();
	    		   bw.flush();
				   bw.close();
	    		     return true;
			}
	    		
			bw.write(line);
			bw.newLine();
			   
			if (line.trim().equals(QUERY_END_TAG)){
				counter++;
				// With noOfQueries 3, the part closes right after its third </Iteration> line,
				// leaving the reader at the next query.
				if ((lastPart == false) && (counter == noOfQueries)){
		    		   bw.write(END_OF_QUERIES);
		    		   bw.newLine();
		    		   bw.write("</BlastOutput>");
		    		   bw.newLine();
		    		   bw.flush();
					   bw.close();
		    		   return false;
				}
			}
		}
		
		// The input ended before </BlastOutput_iterations>; what was read is kept.
		bw.close();
		return false;
	}
}
