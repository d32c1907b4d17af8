/*
 * Writes entries through ArchiveWriter with mode 513 set at construction. addNumberedEntry appends
 * "/" and the number to the name, so "a" with 3 becomes "a/3".
 */
package unnamed;

import java.io.IOException;

public class EntryWriter extends ArchiveWriter {
	public static final int MODE = 513;

	public EntryWriter() {
		setMode(MODE);
	}

	public void addEntry(String input, String entryPath, String entryName)
			throws IOException {
		writeEntry(input, entryPath, entryName, false);
	}

	public void addNumberedEntry(String input, String entryPath,
			String entryName, int nameSaveNumber) throws IOException {
		writeEntry(input, entryPath, entryName + "/" + nameSaveNumber, false);
	}
}
