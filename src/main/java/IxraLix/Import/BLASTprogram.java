package IxraLix.Import;

import org.xml.sax.SAXException;

/**
 * The BLAST program named by the first line of BLAST output, e.g. "BLASTP 2.2.18 [Mar-02-2008]".
 * The same line is the first line of an IxraLix file and is read back with the constructor.
 */
public class BLASTprogram {
	public enum Program {BLASTN, BLASTP, BLASTX, TBLASTN, TBLASTX}

	private Program m_Program = null;
	private String m_VersionLine = "";

	public BLASTprogram(){
	}

	public BLASTprogram(String versionLine) throws SAXException{
		m_Program = readBLASTProgram(versionLine);
		if (m_Program == null) throw new SAXException("No BLAST program found in line: " + versionLine);
		m_VersionLine = versionLine;
	}

	/**
	 * The program the line starts with, or null. Only a whole first word counts, so
	 * "TBLASTN 2.2.18" is not read as BLASTN.
	 */
	public Program readBLASTProgram(String line){
		if (line == null) return null;
		String upper = line.trim().toUpperCase();
		for (Program program : Program.values()){
			if (upper.equals(program.name()) || upper.startsWith(program.name() + " ")) return program;
		}
		return null;
	}

	public Program getProgram(){
		return m_Program;
	}

	/**
	 * Only BLASTN compares nucleotides on both sides, so only its hits carry gaps and strand.
	 */
	public boolean isNucleotide(){
		return m_Program == Program.BLASTN;
	}

	@Override
	public String toString(){
		return m_VersionLine;
	}
}
