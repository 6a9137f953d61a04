package IxraLix.Import;

/**
 * A message or a progress step of an import; listeners get both through HandleImportEvent.
 */
public class ImportEvent {
	/**
	 * message is null on a progress event, and progress is null on a message.
	 */
	public interface ImportEventListener {
		void HandleImportEvent(String message, boolean append, Integer progress);
	}
}
