package IxraLix.Import;

import java.util.EventObject;

/**
 * A message or a progress step of an import; listeners get both through HandleImportEvent.
 */
public class ImportEvent extends EventObject {
	private String m_Message = null;

	public ImportEvent(Object source, String message){
		super(source);
		m_Message = message;
	}

	/**
	 * message is null on a progress event, and progress is null on a message.
	 */
	public interface ImportEventListener {
		void HandleImportEvent(String message, boolean append, Integer progress);
	}
}
