package IxraLix.Import;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * Imports plain-text BLAST output. The file is cut into one block per "Query= " line, and each
 * block is split into a query header, hits and subhits. The collected queries are then written out
 * as a IxraLix input file.
 */
public class BLASTOutImporter_txt 
{
	/**
	 * Exponent given to e-values that parse as exactly zero; with -9999, "0.0" becomes "1e-9999".
	 * The constructor always overwrites this default.
	 */
	private int m_ExpZeroValue = -9999;
	private int m_ProgressCounter = 0;
	private int m_LinesPrProgressTick = 0;
	/**
	 * These two fields persist across readQueryContent calls. The "Query= " line that ends one
	 * block is left here and becomes the first line of the next block.
	 */
	private String m_CurrentLine = "";
	private String m_PreviousLine = "";
	private int m_CurrentCount = 0;
	private BLASTQueryCollection m_BLASTQueries = null;
	private ArrayList<String> m_QueriesWithoutHits = new ArrayList<String>();
	private StringBuffer m_WarningsLog = new StringBuffer();
	private BLASTprogram m_BLASTprogram = null;
	private boolean m_WarnForMultipleGiNumbers = false;
	private boolean m_WarnForMissingGiNumbers = false;
	private boolean m_WarnForEmptyQueries = true;
	/**
	 * When false, queries with no hits are left out and only their ids are kept for the warnings
	 * file.
	 */
	private boolean m_ImportQueriesWithoutHits = false;
	/**
	 * Progress percent, kept in 0..100.
	 */
	private int m_Progress_count = 0;
	
	public BLASTOutImporter_txt(int expZeroValue,
			int linesPrProgressTick, 
			boolean writeWarningsForMissingGiNumbers,
			boolean writeWarningsForMultipleGiNumbers,
			boolean writeWarningsForEmptyQueries,
			boolean importQueriesWithoutHits) 
	{
		m_ExpZeroValue = expZeroValue;
		m_LinesPrProgressTick = linesPrProgressTick;
		m_WarnForMissingGiNumbers = writeWarningsForMissingGiNumbers;
		m_WarnForMultipleGiNumbers = writeWarningsForMultipleGiNumbers;
		m_WarnForEmptyQueries = writeWarningsForEmptyQueries;
		m_ImportQueriesWithoutHits = importQueriesWithoutHits;
	}

	/**
	 * The steps run in order: read, prepare, write, warnings, release. Any exception is rethrown
	 * as a plain Exception carrying only "Error: " plus its message. The original type and stack
	 * trace are lost, and release() is skipped.
	 */
	public void importBLASTOutputFile(String importFilename, String exportFilename, BLASTQueryCollection.BLASTHitIdInferer idInferer) throws Exception
	{
		try
		{
			//read the file
			fireImportEvent_message("Reading file..." + Utils.NEWLINE, false);
			readFile(importFilename);
			fireImportEvent_message("Done!" + Utils.NEWLINE, false);

			//prepare the imported data
			fireImportEvent_message("Preparing the imported data...." + Utils.NEWLINE, true);
			// The duplicate count below is read after this call, so it must stay after
			// preparation.
			m_BLASTQueries.prepareQueriesAndHits(idInferer);
			fireImportEvent_message("Done!" + Utils.NEWLINE, true);

			//write # of duplicates
			String duplicates = String.valueOf(m_BLASTQueries.getRemovedBLASTHitDuplicates());
			duplicates += " BLAST hit duplicates removed" + Utils.NEWLINE;
			fireImportEvent_message(duplicates, true);

			//create IxraLix input file
			fireImportEvent_message("Writing IxraLix input file..." + Utils.NEWLINE, true);
			m_BLASTQueries.writeIxraLixImportFile(exportFilename,idInferer);
			fireImportEvent_message("Done!" + Utils.NEWLINE, true);
			fireImportEvent_message("BLAST file import completed" + Utils.NEWLINE, true);

			//create warnings file
			possiblyWriteWarnings(exportFilename, importFilename);
			
			//release
			m_BLASTQueries.release();
			
		} catch(Exception ex)
		{
			String err = getErrorMessage(ex);
			throw new Exception(err);			
		}

	}

	/**
	 * Writes <export name>_ImportWarnings.txt beside the export file, but only if warnings were
	 * logged or queries were dropped. If only dropped queries exist and m_WarnForEmptyQueries is
	 * false, the file holds just the header line.
	 */
	private void possiblyWriteWarnings(String exportFilename, String importFilename) throws Exception
	{
		if (m_WarningsLog.length() > 0 || 
				m_QueriesWithoutHits.size() > 0)
		{
			String warningsFolder = Utils.getDirectory(exportFilename);
			String warningsFilename = Utils.getNakedFilename(exportFilename) + "_" + "ImportWarnings.txt";
			String warningsPath = warningsFolder + Utils.PATH_SEPARATOR + warningsFilename;
					
			fireImportEvent_message(Utils.NEWLINE, true);		
			fireImportEvent_message("Writing warnings for this import to the '" + warningsFilename + "' file located in the '" + warningsFolder + "' folder...", true);		
			fireImportEvent_message(Utils.NEWLINE, true);		

			// FileWriter replaces any warnings file left by an earlier import.
			FileWriter fw = new FileWriter(warningsPath);						
			fw.write("WARNINGS for import file '" + importFilename + "':" + Utils.NEWLINE);
			
			//write warnings for empty queries?
			if (m_QueriesWithoutHits.size() > 0 && m_WarnForEmptyQueries == true)
			{
				fw.write("No hits were found for the following BLAST queries (and not included in the IxraLix input file):" + Utils.NEWLINE);						
				Iterator<String> it = m_QueriesWithoutHits.iterator();
				while (it.hasNext())
				{
					fw.write(it.next() + Utils.NEWLINE);
				}
				fw.write(Utils.NEWLINE + Utils.NEWLINE);
			}
			//write the rest
			if (m_WarningsLog.length() > 0) 
			{
				fw.write(m_WarningsLog.toString() + Utils.NEWLINE);
			}
			fireImportEvent_message("Done!" + Utils.NEWLINE, true);		
			fw.close();
		} else
		{
			fireImportEvent_message(Utils.NEWLINE, true);		
			fireImportEvent_message("(no Warnings)", true);		
			fireImportEvent_message(Utils.NEWLINE, true);		
		}
	}
	
	/**
	 * The first line is consumed here to identify the BLAST program, so it never reaches a query
	 * block. An unrecognized first line aborts the import.
	 */
	private void readFile(String importFilename) throws Exception
	{
		boolean EOF = false;
		QueryContent queryContent = null;
		BufferedReader reader = new BufferedReader(new FileReader(importFilename));
		
		//read first line that can be used to identify the program used for blasting
		String firstLine = reader.readLine();
		try
		{
			m_BLASTprogram = new BLASTprogram(firstLine);
		} catch(SAXException ex)
		{
			reader.close();
			throw new Exception("Import file format not supported");
		}
	
		m_BLASTQueries = new BLASTQueryCollection(m_BLASTprogram);
		try
		{
			// Reads one block per iteration. The block that reaches end of file is still processed
			// before the loop stops.
			while (EOF == false)
			{
				queryContent = readQueryContent(reader);
				queryContent.split();
				
				//parse and add query, hits, subhits
				processQueryContent(queryContent);
				
				EOF = queryContent.m_EOF;
			}
		} catch(Exception ex)
		{
			throw ex;
		} finally
		{
			reader.close();
		}
		// Forces 100 whatever the tick counting reached.
		m_Progress_count = 100;
		fireImportEvent_progress(100);
	}

	/**
	 * Lines before the first "Query= " line are dropped. The closing "Query= " line is not added;
	 * it stays in m_CurrentLine for the next call.
	 */
	private QueryContent readQueryContent(BufferedReader reader) throws Exception
	{
		QueryContent queryContent = new QueryContent();
		try
		{
			String previousLineTrimmed = m_PreviousLine.trim();
			boolean isReading = false;
			queryContent.m_EOF = false;
			while(true)
			{
				//is this the next query?
				if (isReading == true)
				{
					if (m_CurrentLine.startsWith("Query= ") && previousLineTrimmed.equals(""))
					{
						//next query...; don't add line because it belongs to the next query
						break;
					} 
					queryContent.m_Content.add(m_CurrentLine);
				} else
				{
					//check if we can start reading
					if (m_CurrentLine.startsWith("Query= ") && previousLineTrimmed.equals(""))
					{
						//start reading a new block...
						isReading = true;
						//...and add the current line
						queryContent.m_Content.add(m_CurrentLine);		
					}
				}

				//try to read next line; exit if this was the last line
				boolean hasLine = readLine(reader);
				if (hasLine == false)
				{
					queryContent.m_EOF = true;
					break;
				}
				// A query line counts only after a blank line, so the check follows each line read.
				previousLineTrimmed = m_PreviousLine.trim();
			}
			
			// m_CurrentCount is the running total of lines read, not the size of this block.
			fireImportEvent_message("Reading line " + String.valueOf(m_CurrentCount), false);
			
		} catch(Exception ex)
		{
			String err = "Error in readQueryContent; current line:" + Utils.NEWLINE;
			err += m_CurrentLine + Utils.NEWLINE;
			err += "Message:" + ex.getMessage();
			throw new Exception(err);
		}
		return queryContent;
	}

	//read from reader, return true if we have read a line, and false if EOF.
	//if true is returned, current line will contain the read line
	private boolean readLine(BufferedReader reader) throws Exception
	{
		boolean res = false;
		
		m_PreviousLine = m_CurrentLine;
		m_CurrentLine = reader.readLine();
		res = (m_CurrentLine != null);
		
		// The final read that returns null is counted too. This balances the first line read
		// directly in readFile, so at end of file the count equals the file's line count.
		m_CurrentCount++;
		
		m_ProgressCounter++;
		// A tick fires every m_LinesPrProgressTick + 1 lines. With 1000, the counter reaches 1001,
		// fires and restarts at 0; each tick adds one percent, capped at 100.
		if (m_ProgressCounter > m_LinesPrProgressTick)
		{
			m_ProgressCounter = 0;
			int val = m_Progress_count + 1;
			if (val > 100) val = 100;
			fireImportEvent_progress(val);
			m_Progress_count = val;
		}
		
		return res;
	}
	
	/**
	 * A query with no hits is added only when m_ImportQueriesWithoutHits is set; otherwise only
	 * its id is recorded.
	 */
	private void processQueryContent(QueryContent queryContent) throws Exception
	{
		BLASTQuery query = new BLASTQuery(m_BLASTQueries,m_WarningsLog);
		query.parse(queryContent.m_QueryLines);

		//check hits
		Iterator<impHit> it = queryContent.m_Hits.iterator();
		while (it.hasNext())
		{
			impHit hit = it.next();
			BLASTHit blastHit = new BLASTHit(query,
											m_WarningsLog,
											m_WarnForMissingGiNumbers,
											m_WarnForMultipleGiNumbers);
			blastHit.parse(query,hit.lines);

			//check subhits
			Iterator<impSubHit> subIt = hit.subHits.iterator();
			while (subIt.hasNext())
			{
				impSubHit subHit = subIt.next();
				BLASTSubhit blastSubhit = new BLASTSubhit(m_WarningsLog);
				blastSubhit.parse(query, subHit.lines,m_ExpZeroValue);
				blastHit.subhits.add(blastSubhit);
			}

			//add hit to query
			query.hits.add(blastHit);
		}
		
		//add query if we have hits (empty queries only if requested)
		if (query.hits.isEmpty() == true)
		{
			if (m_ImportQueriesWithoutHits == true)
			{
				//add empty query
				m_BLASTQueries.add(query);
			} else
			{
				//keep track of query id, but do not add it
				m_QueriesWithoutHits.add(query.id);				
			}
		} else
		{
			//add non-empty query
			m_BLASTQueries.add(query);
		}
	}
	
	private String getErrorMessage(Exception ex)
	{
		//try to write a meaningful error message
		String errDesc = "";
		try
		{
			errDesc += "Error: " + ex.getMessage() + Utils.NEWLINE;
		} catch(Exception newEx)
		{
			errDesc = "Unexpected exception when writing error message: " + newEx.getMessage() + Utils.NEWLINE;			
		}
		
		return errDesc;
	}

	/**
	 * Lines of one alignment, starting at its " Score = " line.
	 */
	private class impSubHit
	{
		public ArrayList<String> lines = new ArrayList<String>();
	}

	/**
	 * Header lines of one hit (from its ">" line up to the first " Score = ") plus its alignments.
	 */
	private class impHit
	{
		public ArrayList<impSubHit> subHits = new ArrayList<impSubHit>();
		public ArrayList<String> lines = new ArrayList<String>();
	}
	
	/**
	 * Raw lines of one query block; split() fills m_QueryLines and m_Hits from m_Content.
	 */
	private class QueryContent
	{
		public ArrayList<String> m_Content = new ArrayList<String>();
		public boolean m_EOF = false;
		private ArrayList<String>  m_QueryLines = null;
		private ArrayList<impHit> m_Hits = new ArrayList<impHit>();

		/**
		 * Works in three phases. Query header lines run until a "Sequences producing significant
		 * alignments" or "Searching..." line, and that marker is dropped. Lines are then skipped
		 * until the first ">", and after that each ">" line starts a raw hit. Without a marker
		 * every line is a query line and there are no hits. Lines after the last ">" up to the
		 * block end belong to the last hit.
		 */
		public void split() throws Exception
		{
			try
			{
				ArrayList<ArrayList<String>> rawHits = null;
				boolean readingQuery = true;
				boolean readingHits = false;
				ArrayList<String> currentHit = null;
				
				rawHits = new ArrayList<ArrayList<String>>();
				m_QueryLines = new ArrayList<String>(); 
	
				Iterator<String> it = m_Content.iterator();
				while (it.hasNext())
				{
					String line = it.next();
					
					if (readingQuery == true)
					{
						if (line.startsWith("Sequences producing significant alignments") ||
							line.startsWith("Searching..."))
						{
							readingQuery = false;
							continue;
						} else
						{
							m_QueryLines.add(line);
							continue;
						}
					}
					
					if (readingHits == true)
					{
						// currentHit is never null here, because readingHits is only set together
						// with creating it.
						if (line.startsWith(">"))
						{
							//this is the next hit; add current hit and create a new one
							rawHits.add(currentHit);
							currentHit = new ArrayList<String>();
							currentHit.add(line);
							continue;
						} else
						{
							//just add the line to the current hit
							currentHit.add(line);
							continue;
						}
					} else
					{
						//we are not reading hits
						if (line.startsWith(">"))
						{
							//this is the start reading hits
							readingHits = true;
							currentHit = new ArrayList<String>();
							currentHit.add(line);
						} 
					}
					
				}

				//add last hit (if any)
				if (currentHit != null)
				{
					// The last hit has no following ">" line to close it.
					rawHits.add(currentHit);
				}
				
				m_Hits = splitRawHits(rawHits);
				
			}catch(Exception ex)
			{
				String err = "Error in QueryContent.split()" + Utils.NEWLINE;
				err += "Error message: " + ex.getMessage();
				throw new Exception(err);
			}
		}
		
		private ArrayList<impHit> splitRawHits(ArrayList<ArrayList<String>> rawHits)
		{
			ArrayList<impHit> hits = new ArrayList<impHit>();
			
			Iterator<ArrayList<String>> it = rawHits.iterator();
			while (it.hasNext())
			{
				ArrayList<String> rawHit = it.next();
				impHit h = splitRawHit(rawHit);
				hits.add(h);
			}
			return hits;
		}
		
		/**
		 * Lines before the first " Score = " form the hit header. Each " Score = " line opens a
		 * new subhit and is its first line.
		 */
		private impHit splitRawHit(ArrayList<String> rawHit)
		{
			Iterator<String> it = rawHit.iterator();
			impHit hit = new impHit();
			impSubHit subHit = null;
			boolean readingHitHeader = false;
			boolean readingHit = false; 
			
			while (it.hasNext())
			{
				String line = it.next();
				
				if (line.startsWith(">"))
				{
					readingHitHeader = true;
				} else if (line.startsWith(" Score = "))
				{
					readingHitHeader = false;
					readingHit = true;
					if (subHit != null)
					{
						hit.subHits.add(subHit);
					}
					subHit = new impSubHit();
				}
				
				if (readingHitHeader == true)
				{
					hit.lines.add(line);
				} else if (readingHit)
				{
					subHit.lines.add(line);
				}
			}
			// Only a following " Score = " line closes a subhit, so the last one is added here.
			hit.subHits.add(subHit);
			return hit;
		}
	}
	
	// ImportEvent listener implementation
	private ArrayList<ImportEvent.ImportEventListener> m_ImportEventListeners = new ArrayList<ImportEvent.ImportEventListener>();

	//called by the class that wants to listen
	public synchronized void addImportEventListener(ImportEvent.ImportEventListener l) 
	{
		m_ImportEventListeners.add(l);
	}

	//fires the event
	private synchronized void fireImportEvent_message(String message, boolean append) 
	{
		//with all listeners
		Iterator<ImportEvent.ImportEventListener> listeners = m_ImportEventListeners.iterator();
		while( listeners.hasNext() ) listeners.next().HandleImportEvent(message,append,null);
	}

	private synchronized void fireImportEvent_progress(Integer progress) 
	{
	    //with all listeners
	    Iterator<ImportEvent.ImportEventListener> listeners = m_ImportEventListeners.iterator();
	    while( listeners.hasNext() ) listeners.next().HandleImportEvent(null,false,progress);
	}
	
	/**
	 * Normalizes an e-value string. With expZeroValue -9999: "0.0" -> "1e-9999", "e-05" ->
	 * "1e-05", and "2e-10" stays unchanged. Other plain numbers go through
	 * writeAsScientificNumber, and a plain string that fails to parse throws SAXException.
	 */
	public static String formatExpect(String exp, int expZeroValue) throws SAXException
	{
		String res = "";
		
		if (exp.contains("e") == false && exp.contains("E") == false)
		{
			//no exponent; parse value
			double expf = 0.0;
			try
			{
				expf = Utils.getInstance().ParseDouble(exp);		
			} catch(Exception ex)
			{
				throw new SAXException("Error when parsing evalue:" + exp);
			}
			
			// Exact comparison: "0", "0.0" and "0.00" all parse to 0.0 and get the substitute
			// exponent.
			if (expf == 0.0)
			{
				//special case; its a zero value that we assign an exponent according to expZeroValue
				res = "1e" + String.valueOf(expZeroValue);
			} else
			{
				//ensure that the e-value is written in scientific format
				res = Utils.getInstance().writeAsScientificNumber(expf);
			}
		} else if (exp.startsWith("e") || exp.startsWith("E"))
		{
			//a 1 is missing prior to the e or E, e.g. "e-05" instead of "1e-05"; add the 1
			res = "1" + exp;
		} else
		{
			//value as-is
			res = exp;
		}
		return res;
	}
}
