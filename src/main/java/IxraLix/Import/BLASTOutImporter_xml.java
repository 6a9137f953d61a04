/*
 * Imports BLAST XML output by streaming it through a SAX reader whose handler is built with this
 * importer, which exposes the query collection, warnings log and settings through getters and
 * counts hits through notifyOfProgress. After parsing, queries with no hits are dropped unless
 * requested, the rest are prepared with the caller's id inferer, duplicates are reported, and the
 * IxraLix input file plus an optional warnings file are written beside the export path. Status
 * text and percentages reach registered listeners as events. validateXML reuses the same reader
 * setup with an empty handler to check that a file parses.
 */
package IxraLix.Import;

import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class BLASTOutImporter_xml 
{
	/**
	 * Exposed through getExpZeroValue; in formatExpect a zero e-value becomes "1e" followed by
	 * this number, e.g. 1e-9999 with the default.
	 */
	private int m_ExpZeroValue = -9999;
	private BLASTQueryCollection m_BLASTqueries = null;
	private StringBuffer m_WarningsLog = new StringBuffer();
	/**
	 * Ids of queries dropped for having no hits; any entry here causes a warnings file to be
	 * written, but the ids are listed in it only when m_WarnForEmptyQueries is set.
	 */
	private ArrayList<String> m_QueriesWithoutHits = new ArrayList<String>();
	private boolean m_WarnForEmptyQueries = true;
	private boolean m_WriteWarningsForMissingGInumbers = false;
	private boolean m_WriteWarningsForMultipleGInumbers = false;
	private boolean m_ImportQueriesWithoutHits = false;
	private int m_HitsPrProgressTick = 0;
	/**
	 * m_ProgressCounter counts every notified hit in the import, while m_ProgressSubCounter counts
	 * calls since the last progress event and is reset at each tick.
	 */
	private int m_ProgressCounter = 0;
	private int m_ProgressSubCounter = 0;

	/**
	 * An instance built here keeps a progress tick of zero; validateXML uses one only to obtain a
	 * reader.
	 */
	public BLASTOutImporter_xml() {	}
	
	
	/**
	 * Throws whatever the parser throws on a file that does not parse or cannot be read; on
	 * success nothing is stored, and this instance's fields are untouched.
	 */
	public void validateXML(String filename) throws Exception
	{
		//only called to validate import file; need to use an instance
		BLASTOutImporter_xml tmp = new BLASTOutImporter_xml();

		//handler that does nothing; parsing the file is what validates it
		ContentHandler h = new ContentHandler() 
		{
			@Override
			public void setDocumentLocator(Locator locator) {}
			@Override
			public void startDocument() throws SAXException {}
			@Override
			public void endDocument() throws SAXException {}
			@Override
			public void startPrefixMapping(String prefix, String uri) throws SAXException {}
			@Override
			public void endPrefixMapping(String prefix) throws SAXException {}
			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {}
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {}
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {}
			@Override
			public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}
			@Override
			public void processingInstruction(String target, String data) throws SAXException {}
			@Override
			public void skippedEntity(String name) throws SAXException {}
		};
		// The filename is passed as a system id, so the parser resolves it as a URI.
		tmp.createXMLReader(h).parse(new InputSource(filename));
	}

	/**
	 * The two gi-number flags are only stored here and read back through their getters.
	 */
	public BLASTOutImporter_xml(int expZeroValue,
			int hitsPrProgressTick, 
			boolean writeWarningsForMissingGiNumbers,
			boolean writeWarningsForMultipleGiNumbers,
			boolean writeWarningsForEmptyQueries,
			boolean importQueriesWithoutHits) 
	{
		m_ExpZeroValue = expZeroValue;
		m_HitsPrProgressTick = hitsPrProgressTick;
		m_WriteWarningsForMissingGInumbers = writeWarningsForMissingGiNumbers;
		m_WriteWarningsForMultipleGInumbers = writeWarningsForMultipleGiNumbers;
		m_WarnForEmptyQueries = writeWarningsForEmptyQueries;
		m_ImportQueriesWithoutHits = importQueriesWithoutHits;
	}
		
	/**
	 * The order is required: the collection exists only after parsing, it is prepared before being
	 * written, and the duplicate count is read after preparation. Any failure, including one while
	 * writing warnings, is rethrown as a plain Exception carrying only "Error: " and the original
	 * message, so the original type and stack trace are lost.
	 */
	public void importBLASTOutputFile(String importFilename, String exportFilename, BLASTQueryCollection.BLASTHitIdInferer idInferer) throws Exception
	{
		// Reset so a second import on the same instance restarts both the hit count and the
		// percentage.
		m_ProgressCounter = 0;
		m_ProgressSubCounter = 0;
		try
		{
			//read the file
			fireImportEvent_message("Reading file..." + Utils.NEWLINE, false);
			parseBLASToutput(importFilename);
			// Sent after parsing because the per-hit ticks report counter divided by tick and may
			// stop short of 100.
			fireImportEvent_progress(100);

			// Runs before preparation, so dropped queries are never prepared or written. As in
			// the text importer, their ids are recorded for the warnings file.
			possiblyRemoveEmptyQueries();
			fireImportEvent_message("Done!" + Utils.NEWLINE, false);

			//prepare the imported data
			fireImportEvent_message("Preparing the imported data...." + Utils.NEWLINE, true);
			m_BLASTqueries.prepareQueriesAndHits(idInferer);
			fireImportEvent_message("Done!" + Utils.NEWLINE, true);

			//write # of duplicates
			String duplicates = String.valueOf(m_BLASTqueries.getRemovedBLASTHitDuplicates());
			duplicates += " BLAST hit duplicates removed" + Utils.NEWLINE;
			fireImportEvent_message(duplicates, true);

			//create IxraLix input file
			fireImportEvent_message("Writing IxraLix input file..." + Utils.NEWLINE, true);
			m_BLASTqueries.writeIxraLixImportFile(exportFilename,idInferer);
			fireImportEvent_message("Done!" + Utils.NEWLINE, true);
			fireImportEvent_message("BLAST file import completed" + Utils.NEWLINE, true);

			//create warnings file
			possiblyWriteWarnings(exportFilename, importFilename);
			
			//release
			m_BLASTqueries.release();

		} catch(Exception ex)
		{
			String err = getErrorMessage(ex);
			throw new Exception(err);			
		}

	}

	private void possiblyRemoveEmptyQueries() 
	{
		// Does nothing when empty queries are to be imported, so they stay in the collection and
		// are written.
		if (m_ImportQueriesWithoutHits == false)
		{
			//we need to run through all queries and check for empty ones (that is,
			//queries that their hit-collection is empty)
			ArrayList<BLASTQuery> removeQueries = new ArrayList<BLASTQuery>();
			// Removal happens in a second pass; removing while indexing forward would shift the
			// next query into the current index and skip it.
			for (int i = 0; i < m_BLASTqueries.size(); i++)
			{
				BLASTQuery q = m_BLASTqueries.get(i);
				if (q.hits.isEmpty() == true)
				{
					//we found an empty query; mark for removal
					removeQueries.add(q);
				}
			}
			
			//now, maybe we have to remove some empty queries
			Iterator<BLASTQuery> iter = removeQueries.iterator();
			while (iter.hasNext())
			{
				BLASTQuery q = iter.next();
				
				//remove query from collection
				m_BLASTqueries.remove(q);
				m_QueriesWithoutHits.add(q.id);
			}
	
		}
	}

	private void possiblyWriteWarnings(String exportFilename, String importFilename) throws Exception
	{
		// The file is created whenever there are logged warnings or dropped queries, even when
		// m_WarnForEmptyQueries is false and it then holds only the header line.
		if (m_WarningsLog.length() > 0 || 
				m_QueriesWithoutHits.size() > 0)
		{
			String warningsFolder = Utils.getDirectory(exportFilename);
			String warningsFilename = Utils.getNakedFilename(exportFilename) + "_" + "ImportWarnings.txt";
			String warningsPath = warningsFolder + Utils.PATH_SEPARATOR + warningsFilename;
					
			fireImportEvent_message(Utils.NEWLINE, true);		
			fireImportEvent_message("Writing warnings for this import to the '" + warningsFilename + "' file located in the '" + warningsFolder + "' folder...", true);		
			fireImportEvent_message(Utils.NEWLINE, true);		

			// FileWriter creates or overwrites the file, using the platform default encoding.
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
	 * Returns "Error: " plus the exception's message and a newline; a null message appears as the
	 * word null.
	 */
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

	private void parseBLASToutput(String filename) throws Exception
	{
		// A fresh buffer, so a reference obtained earlier from getWarningsLog no longer receives
		// warnings from this import.
		m_WarningsLog = new StringBuffer();
		
		//main collection of queries
		m_BLASTqueries = new BLASTQueryCollection(null);
		
		// The collection and log are set before the handler is created, so the getters return this
		// import's objects throughout parsing.
		createXMLReader(new BLASTimportXMLHandler(this)).parse(new InputSource(filename));
	}

	public XMLReader createXMLReader(ContentHandler contentHandler) throws Exception
	{
	  // Returns the default SAX2 parser; no validation feature is set here.
	  XMLReader reader = XMLReaderFactory.createXMLReader();
	  reader.setEntityResolver(new DummyEntityResolver());
	  reader.setContentHandler(contentHandler);
	  return reader;
	}
	
	//resolves every external entity to empty content
	public class DummyEntityResolver implements EntityResolver
	{
	  @Override
	public InputSource resolveEntity(String publicID, String systemID)
	    throws SAXException
	  {
	    // A DOCTYPE naming an external DTD is read as if that DTD were empty, so parsing does not
	    // open the referenced file or URL.
	    return new InputSource(new StringReader(""));
	  }
	}

	public BLASTQueryCollection getBLASTqueries() 
	{
		return m_BLASTqueries;
	}
	
	
	public StringBuffer getWarningsLog() 
	{
		return m_WarningsLog;
	}


	public boolean getWriteWarningsForMissingGInumber() 
	{
		return m_WriteWarningsForMissingGInumbers;
	}

	public boolean getWriteWarningsForMultipleGInumber() 
	{
		return m_WriteWarningsForMultipleGInumbers;
	}


	public int getExpZeroValue() 
	{
		return m_ExpZeroValue;
	}
	
	// ImportEvent listener implementation
	private ArrayList<ImportEvent.ImportEventListener> m_ImportEventListeners = new ArrayList<ImportEvent.ImportEventListener>();

	//called by the class that wants to listen
	public synchronized void addImportEventListener(ImportEvent.ImportEventListener l) 
	{
		// Nothing here removes listeners; each one added receives every later message and progress
		// event.
		m_ImportEventListeners.add(l);
	}

	//fires the event
	private synchronized void fireImportEvent_message(String message, boolean append) 
	{
		//with all listeners
		Iterator<ImportEvent.ImportEventListener> listeners = m_ImportEventListeners.iterator();
		while( listeners.hasNext() ) listeners.next().HandleImportEvent(message,append,null);
	}

	/**
	 * Called once per imported hit. With a tick of 50, the sub counter first exceeds it on call
	 * 51, sending 51/50 = 1; after the reset the next event comes on call 102 with 102/50 = 2, so
	 * events arrive every tick plus one calls. The tick must be positive, since with zero the
	 * first call divides by zero and throws ArithmeticException.
	 */
	public void notifyOfProgress()
	{
		//a new BLASTHit was just imported
		m_ProgressCounter++;
		fireImportEvent_message("Reading hsp " + String.valueOf(m_ProgressCounter), false);
		
		//add 1 to the sub counter
		m_ProgressSubCounter++;
		if(m_ProgressSubCounter > m_HitsPrProgressTick)
		{
			m_ProgressSubCounter = 0;
			//handle progress
			int i = m_ProgressCounter / m_HitsPrProgressTick;
			// Caps the value when hits outnumber 100 ticks, e.g. 6000 hits at a tick of 50 would
			// give 120.
			if (i > 100) i = 100;
			fireImportEvent_progress(i);
		}
	}
	
	/**
	 * Progress events pass a null message, while message events pass a null progress.
	 */
	private synchronized void fireImportEvent_progress(Integer progress) 
	{
	    //with all listeners
	    Iterator<ImportEvent.ImportEventListener> listeners = m_ImportEventListeners.iterator();
	    while( listeners.hasNext() ) listeners.next().HandleImportEvent(null,false,progress);
	}
	
}
