package IxraLix.Import;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills the importer's BLASTQueryCollection from BLAST XML output (blast
 * -outfmt 5): one BLASTQuery per Iteration, one BLASTHit per Hit and one BLASTSubhit per Hsp.
 */
public class BLASTimportXMLHandler extends DefaultHandler 
{
	private BLASTOutImporter_xml m_Importer = null;
	/**
	 * The parser may hand an element's text over in several characters() calls (long values,
	 * entities, buffer ends), so the pieces are gathered here and read at the end tag.
	 */
	private StringBuilder m_Text = new StringBuilder();
	private BLASTQuery m_Query = null;
	private BLASTHit m_Hit = null;
	private BLASTSubhit m_Subhit = null;
	// The header needs Hit_def, which comes after Hit_id.
	private String m_HitId = "";

	public BLASTimportXMLHandler(BLASTOutImporter_xml importer)
	{
		m_Importer = importer;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		m_Text.setLength(0);
		
		if (qName.equals("Iteration"))
		{
			m_Query = new BLASTQuery(m_Importer.getBLASTqueries(), m_Importer.getWarningsLog());
		} else if (qName.equals("Hit"))
		{
			m_Hit = new BLASTHit(m_Query,
								m_Importer.getWarningsLog(),
								m_Importer.getWriteWarningsForMissingGInumber(),
								m_Importer.getWriteWarningsForMultipleGInumber());
			m_HitId = "";
		} else if (qName.equals("Hsp"))
		{
			m_Subhit = new BLASTSubhit(m_Importer.getWarningsLog());
			m_Subhit.setParent(m_Query);
			// older BLAST leaves out Hsp_gaps when an alignment has no gaps
			m_Subhit.gaps = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		m_Text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		String text = m_Text.toString().trim();
		m_Text.setLength(0);
		
		if (qName.equals("BlastOutput_version"))
		{
			m_Importer.getBLASTqueries().setBLASTprogram(new BLASTprogram(text));
		}
		//query
		else if (qName.equals("Iteration_query-def"))
		{
			m_Query.id = text;
		} else if (qName.equals("Iteration_query-len"))
		{
			m_Query.length = Integer.parseInt(text);
		} else if (qName.equals("Iteration"))
		{
			// Queries without hits are added too; the importer drops them unless asked to keep them.
			m_Importer.getBLASTqueries().add(m_Query);
			m_Query = null;
		}
		//hit
		else if (qName.equals("Hit_id"))
		{
			m_HitId = text;
		} else if (qName.equals("Hit_def"))
		{
			m_Hit.description = text;
		} else if (qName.equals("Hit_accession"))
		{
			m_Hit.accessionNumber = text;
		} else if (qName.equals("Hit_len"))
		{
			m_Hit.length = Integer.parseInt(text);
		} else if (qName.equals("Hit"))
		{
			// XmlBLASTparser finds this hit again by a header that starts with ">" + Hit_id.
			m_Hit.totalDescription = ">" + m_HitId + " " + m_Hit.description;
			// after totalDescription, because the gi warnings quote it
			m_Hit.parseXMLidString(m_HitId);
			m_Query.hits.add(m_Hit);
			m_Hit = null;
		}
		//hsp
		else if (qName.equals("Hsp_bit-score"))
		{
			m_Subhit.bitScore = Double.parseDouble(text);
		} else if (qName.equals("Hsp_evalue"))
		{
			m_Subhit.expectValue = BLASTOutImporter_txt.formatExpect(text, m_Importer.getExpZeroValue());
		} else if (qName.equals("Hsp_query-from"))
		{
			m_Subhit.alignmentQueryFrom = Integer.parseInt(text);
		} else if (qName.equals("Hsp_query-to"))
		{
			m_Subhit.alignmentQueryTo = Integer.parseInt(text);
		} else if (qName.equals("Hsp_hit-from"))
		{
			m_Subhit.alignmentSubjectFrom = Integer.parseInt(text);
		} else if (qName.equals("Hsp_hit-to"))
		{
			m_Subhit.alignmentSubjectTo = Integer.parseInt(text);
		} else if (qName.equals("Hsp_query-frame"))
		{
			m_Subhit.frame = Integer.parseInt(text);
		} else if (qName.equals("Hsp_hit-frame"))
		{
			// Only TBLASTN and TBLASTX translate the database and give a hit frame (0 otherwise);
			// where there is one, it is the frame kept.
			int frame = Integer.parseInt(text);
			if (frame != 0) m_Subhit.frame = frame;
		} else if (qName.equals("Hsp_identity"))
		{
			m_Subhit.identities = Integer.parseInt(text);
		} else if (qName.equals("Hsp_positive"))
		{
			m_Subhit.positives = Integer.parseInt(text);
		} else if (qName.equals("Hsp_gaps"))
		{
			m_Subhit.gaps = Integer.parseInt(text);
		} else if (qName.equals("Hsp_align-len"))
		{
			m_Subhit.overlap = Integer.parseInt(text);
		} else if (qName.equals("Hsp"))
		{
			// The percentages and the strand need all of the values above.
			m_Subhit.calculateMissingStatistics_XML(m_Query);
			m_Hit.subhits.add(m_Subhit);
			m_Subhit = null;
			m_Importer.notifyOfProgress();
		}
	}
}
