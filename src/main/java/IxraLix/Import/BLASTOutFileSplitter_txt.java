/*
 * Splits a BLAST text report into a chosen number of files, each part starting at a "Query= "
 * line. The constructor checks that the file exists and records its size in whole megabytes.
 * getNoOfQueries(txtReport, ...) counts lines and queries, and splitFile sizes the parts from that
 * query count, so the count must run first. Each part opens with the first line BLASTprogram
 * recognises as a program line, then an empty line, then its queries.
 */
package IxraLix.Import;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class BLASTOutFileSplitter_txt {
	private int m_NoOfQueries = 0;
	private int m_NoOfLines = 0;
	private int m_MegaBytes = 0;
	private String m_Filename = "";
	private File  m_BLASToutFile = null;
	private String m_ResultFolder = "";
	private BufferedWriter m_Writer = null;
	
	public BLASTOutFileSplitter_txt(String filename) throws Exception{
		m_Filename = filename;
		m_BLASToutFile = new File(m_Filename);
		
		if (m_BLASToutFile.exists()){
			// Rounded down: a 3.9 MiB file gives 3, and anything under 1 MiB gives 0.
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

	public int getNoOfLines(){
		return m_NoOfLines;
	}

	public int getMegaBytes(){
		return m_MegaBytes;
	}
	
	/**
	 * The counts are added to the fields rather than reset. The bar follows the line number only
	 * up to approxLines, so a low estimate just fills it early.
	 */
	public void getNoOfQueries(JTextArea txtReport, JProgressBar progress, int approxLines) throws Exception {
		String line = "";
		int lineNo = 0;
		
		progress.setMaximum(approxLines);
		progress.setMinimum(0);
		BufferedReader reader = new BufferedReader(new FileReader(m_Filename),1024*1024*2);

		while (true){
			line = reader.readLine();
			lineNo++;
			if (lineNo <= approxLines) progress.setValue(lineNo);
			if (line == null) break;
			m_NoOfLines++;
			
			if (line.startsWith("Query= ")) {
				m_NoOfQueries++;
				txtReport.setText("Reading queries..." + String.valueOf(m_NoOfQueries));
			}
		}

		reader.close();
	}
	
	public void splitFile(String resultFolder, int noOfParts, JTextArea txtReport) throws Exception {
		String line = "";
		// Starting at -1 gives the first query index 0, so the value is the current query's
		// position within its part.
		int queriesWritten = -1;
		int partsWritten = 1;
		String blastVersionLine = "";
		// Integer division: 10 queries in 3 parts gives 3, and the last part takes the remaining
		// 4. With fewer queries than parts, each part takes one. Zero parts throws.
		int queriesInPart = Math.max(1, m_NoOfQueries / noOfParts);
		String nakedResultFilename = Utils.getNakedFilename(m_Filename);
		String resultFileExtension = Utils.getFilenameExtension(m_Filename);
		m_ResultFolder = resultFolder;

		BufferedReader reader = new BufferedReader(new FileReader(m_Filename));
		BLASTprogram bp = new BLASTprogram();
		
		// The input and the current part are closed on an abort too.
		try{
			while (true){
				line = reader.readLine();
				if (line == null) break;
	
				// The search goes on until a line is recognised. Other lines before the first
				// query are dropped, since no part is open yet.
				if (blastVersionLine.equals("")){
					BLASTprogram.Program p = bp.readBLASTProgram(line);
					if (p != null) blastVersionLine = line;
				}

				// Lines between queries go to the open part, as they belong to the query above
				// them.
				if (! line.startsWith("Query= ")){
					if (m_Writer != null) m_Writer.write(line + Utils.NEWLINE);
					continue;
				}
			
				queriesWritten++;

				// Once the last part is open, every remaining query goes into it, so it takes the
				// remainder; with one part, this branch also opens it at the first query.
				if (partsWritten == noOfParts){
					if (m_Writer == null) {
						initWriter(m_ResultFolder, nakedResultFilename, resultFileExtension, partsWritten);
						m_Writer.write(blastVersionLine + Utils.NEWLINE + Utils.NEWLINE);
					}
					m_Writer.write(line + Utils.NEWLINE);
				}
				else if (queriesWritten == queriesInPart){
					if (m_Writer != null) {
						m_Writer.flush();
						m_Writer.close();
					}
					queriesWritten = 0;
					partsWritten++;
					initWriter(m_ResultFolder, nakedResultFilename, resultFileExtension, partsWritten);
					m_Writer.write(blastVersionLine + Utils.NEWLINE + Utils.NEWLINE);
					m_Writer.write(line + Utils.NEWLINE);
				}
				else {
					// The writer is null here only at the first query, which opens part 1.
					if (m_Writer == null) {
						initWriter(m_ResultFolder, nakedResultFilename, resultFileExtension, partsWritten);
						m_Writer.write(blastVersionLine + Utils.NEWLINE + Utils.NEWLINE);
					}
					m_Writer.write(line + Utils.NEWLINE);
				}

				txtReport.setText("Splitting..." + Utils.NEWLINE);
				txtReport.append("Writing part " + String.valueOf(partsWritten) + ", query " + String.valueOf(queriesWritten+1));
				txtReport.append(Utils.NEWLINE);
			}
		}
		finally{
			// close() flushes an open part and does nothing to one that is closed already.
			if (m_Writer != null) {
				m_Writer.close();
			}
			reader.close();
		}
	}
	
	/**
	 * Builds the name "<folder><separator><naked name>-(n).<extension>" with n counting from 1,
	 * and throws rather than overwrite an existing file.
	 */
	private void initWriter(String resultFolder, String nakedResultFilename, String resultFileExtension, int partNo) throws Exception{
		String fname = resultFolder + Utils.PATH_SEPARATOR + nakedResultFilename + "-(" + String.valueOf(partNo) + ")." + resultFileExtension;
		File f = new File(fname);
		if (f.exists()) throw new Exception("The filename" + fname + "already exist. File splitting aborted");
		m_Writer = new BufferedWriter(new FileWriter(fname),1024*1024*2);
	}

}
