import com.drameza.christian667.autoupdater.AutoUpdater;
import com.drameza.christian667.autoupdater.UpdateAble;

/**
 * Updates the jar it runs from.
 * usage: UpdateExample versionURL newJarURL currentVersion
 */
public class UpdateExample implements UpdateAble {

	public void updateInProgress() {
		System.out.println("update in progress");
	}

	public static void main(String[] args) {
		boolean updated = AutoUpdater.update(new UpdateExample(), args[0], args[1], Integer.valueOf(args[2]));
		System.out.println(updated ? "updated: restart the application" : "not updated");
	}
}
