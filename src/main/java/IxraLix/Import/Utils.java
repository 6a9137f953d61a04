package IxraLix.Import;

import IxraLix.Classes.GlobalUtils;

import java.io.File;

/**
 * Helpers shared by the importers and splitters: file name parts, rounding and number formats.
 */
public class Utils {
	public static final String NEWLINE = GlobalUtils.NEWLINE;
	public static final String PATH_SEPARATOR = File.separator;

	private static Utils m_Instance = null;

	/**
	 * One shared instance, so every importer reads and writes numbers alike.
	 */
	public static synchronized Utils getInstance(){
		if (m_Instance == null) m_Instance = new Utils();
		return m_Instance;
	}

	/**
	 * "/a/b/out.txt" gives "out".
	 */
	public static String getNakedFilename(String path){
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot == -1) return name;
		return name.substring(0, dot);
	}

	/**
	 * "/a/b/out.txt" gives "txt", and a name without a dot gives "".
	 */
	public static String getFilenameExtension(String path){
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot == -1) return "";
		return name.substring(dot + 1);
	}

	/**
	 * "/a/b/out.txt" gives "/a/b"; a bare name gives the working folder.
	 */
	public static String getDirectory(String path){
		return new File(path).getAbsoluteFile().getParent();
	}

	public static double Round(double value, int decimals){
		return GlobalUtils.Round(value, decimals);
	}

	/**
	 * BLAST output of different locales writes "1,5" or "1.5"; both read as 1.5.
	 */
	public double ParseDouble(String s){
		return Double.parseDouble(s.trim().replace(',', '.'));
	}

	/**
	 * 0.0012 gives "1.2e-3", which Double.parseDouble reads back.
	 */
	public String writeAsScientificNumber(double value){
		return String.format(java.util.Locale.ROOT, "%e", value).replaceAll("\\.?0*e", "e").replaceAll("e([+-])0*(\\d)", "e$1$2").replace("e+", "e");
	}
}
