import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Class file for encapsulating int reads from record
 * stores.
 * 
 * @see RecordStore.
 */
public final class RecordIntReader {

	/** Dummy constructor */
	private RecordIntReader() {
	}

	/**
	 * Reads an integer from a record store on the device. If the record doesn't
	 * exist, an initialized record is added.
	 * 
	 * @param recordName
	 *            the name of the record store to open (created if missing)
	 * @param id
	 *            the id of the record
	 * @return the data stored in the record, or 0 if the record had to be
	 *         added or could not be read
	 * @throws RecordStoreNotOpenException
	 * @throws InvalidRecordIDException
	 * @throws RecordStoreException
	 */
	public static int readIntRecord(String recordName, int id)
			throws RecordStoreNotOpenException, InvalidRecordIDException,
			RecordStoreException {

		// the value stored
		int value = 0;

		// the stream to read from
		ByteArrayInputStream bais = null;

		// the stream to read from
		DataInputStream is = null;

		// the record to read from
		byte[] buf = null;

		// the record store to use
		RecordStore store = RecordStore.openRecordStore(recordName, true);

		// A missing id gets a new four-zero-byte record, whose id is the one addRecord assigns,
		// not necessarily the one asked for.
		try {

			// get the record before attempting to pull a value from it
			buf = store.getRecord(id);
		} catch (InvalidRecordIDException eIRIDE) {

			// create the initialized record
			byte[] data = { 0, 0, 0, 0 };
			store.addRecord(data, 0, data.length);

			// we just created the record, so we have no value yet.
			// return zero.
			return 0;
		}

		// readInt reads four bytes big-endian; a shorter record throws EOFException, an
		// IOException, so 0 is returned.
		try {

			// initialize the input stream to the record
			bais = new ByteArrayInputStream(buf);
			is = new DataInputStream(bais);

			// read the value from the record
			value = is.readInt();

			// close the streams
			is.close();
			bais.close();
		} catch (IOException eIOE) {
			// A read or close failure is ignored and the value read so far is kept.
			;
		}
		// Every openRecordStore must be matched by a close, or the store stays open.
		store.closeRecordStore();

		// done!
		return value;
	}
}
