/**
 * The table of records shown on the records screen.
 */
public final class RecordTable {
	private final byte count;

	/**
	 * Constructs a table of the stored records, of at most max rows
	 * 
	 * @param stored
	 *            The number of stored records
	 * @param max
	 *            The number of rows the table holds
	 */
	public RecordTable(int stored, int max) {
		// The byte cast holds while max stays under 128; 12 stored with max 10 gives 10.
		this.count = (byte) Math.min(stored, max);
	}

	/**
	 * Gets the number of rows shown
	 */
	public byte getCount() {
		return this.count;
	}
}
