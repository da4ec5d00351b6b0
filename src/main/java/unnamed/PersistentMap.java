/*
 * Provides a string-to-string map backed by a named RMS record store, with one record per key
 * stored as "key|value". The constructor loads every record into an in-memory Hashtable of
 * StoreEntry objects. get reads only that table, while put and remove first change the table and
 * then open the store, write or delete the record, and close it again. Each StoreEntry remembers
 * its record id, so an update rewrites the same record.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class PersistentMap {

	public String recordStoreName;
	public Hashtable entries;

	public PersistentMap(String name) throws RecordStoreException {
		this.recordStoreName = name;
		this.entries = new Hashtable();
		load();
	}

	/**
	 * Storage errors are discarded, so callers can't tell whether the value reached the store.
	 */
	public void putQuietly(String key, String value) {
		try {
			put(key, value);
		} catch (RecordStoreException e) {
		}
	}

	public synchronized String get(String key) {
		StoreEntry entry = (StoreEntry) entries.get(key);
		if (entry != null)
			return entry.getValue();
		return null;
	}

	/**
	 * A null value is stored as "", and nothing is written when the value equals the cached one.
	 * For an existing key the cached entry is changed in place before the write, so get returns
	 * the new value even if the write then fails.
	 */
	public synchronized void put(String key, String value)
			throws RecordStoreException {
		if (value == null)
			value = "";
		StoreEntry entry = (StoreEntry) entries.get(key);
		if (entry == null) {
			save(new StoreEntry(key, value));
		} else if (!value.equals(entry.getValue())) {
			save(entry.withValue(value));
		}
	}

	/**
	 * An unknown key passes null down, and deleteEntry ignores it.
	 */
	public void remove(String key) throws RecordStoreException {
		delete((StoreEntry) entries.get(key));
	}

	/**
	 * Record ids are probed from 0 up to the next unused id; ids that were deleted or never used
	 * throw InvalidRecordIDException and are skipped. If two records share a key, the one with the
	 * higher id wins.
	 */
	public void load() throws RecordStoreException {

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);

			int len = rs.getNextRecordID();

			for (int i = 0; i < len; i++) {
				try {
					byte[] data = rs.getRecord(i);
					if (data != null) {
						StoreEntry entry = new StoreEntry(i, data);
						entries.put(entry.getKey(), entry);
					}
				} catch (InvalidRecordIDException ignore) {

				}
			}
		} finally {
			if (rs != null) {
				rs.closeRecordStore();
			}
		}
	}

	private void saveAll(StoreEntry[] storeEntries)
			throws RecordStoreFullException, RecordStoreNotFoundException,
			RecordStoreException {

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);
			for (int i = 0; i < storeEntries.length; i++) {
				writeEntry(rs, storeEntries[i]);
			}
		} finally {
			if (rs != null) {
				rs.closeRecordStore();
			}
		}
	}

	private void save(StoreEntry storeEntry) throws RecordStoreFullException,
			RecordStoreNotFoundException, RecordStoreException {
		saveAll(new StoreEntry[] { storeEntry });
	}

	private void deleteAll(StoreEntry[] storeEntries)
			throws RecordStoreException {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);
			for (int i = 0; i < storeEntries.length; i++) {
				deleteEntry(rs, storeEntries[i]);
			}
		} finally {
			if (rs != null) {
				rs.closeRecordStore();
			}
		}
	}

	private void delete(StoreEntry storeEntry) throws RecordStoreException {
		deleteAll(new StoreEntry[] { storeEntry });
	}

	private synchronized void writeEntry(RecordStore recordStore,
			StoreEntry storeEntry) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException {

		// A new entry enters the cache before its record exists, and its id stays -1 until
		// addRecord succeeds.
		entries.put(storeEntry.getKey(), storeEntry);

		byte[] data = storeEntry.toBytes();
		int recordId = storeEntry.getRecordId();

		if (recordId != -1) {
			// If setRecord fails for any reason, the entry is appended as a new record and takes
			// the new id.
			try {
				recordStore.setRecord(recordId, data, 0, data.length);
			} catch (Exception e) {
				recordId = recordStore.addRecord(data, 0, data.length);
				storeEntry.withRecordId(recordId);
			}
		} else {
			recordId = recordStore.addRecord(data, 0, data.length);
			storeEntry.withRecordId(recordId);
		}
	}

	private synchronized void deleteEntry(RecordStore recordStore,
			StoreEntry storeEntry) throws RecordStoreException {

		if (storeEntry == null) {
			return;
		}

		// The key leaves the cache before the store is touched, so get no longer finds it even if
		// the delete throws.
		entries.remove(storeEntry.getKey());

		int recordId = storeEntry.getRecordId();
		if (recordId != -1) {
			recordStore.deleteRecord(recordId);
		} else {
			// No known record id: search the store for a record with the same key
			RecordEnumeration re = null;
			try {
				re = recordStore.enumerateRecords(null, null, false);

				while (re.hasNextElement()) {
					recordId = re.nextRecordId();
					byte[] buffer = recordStore.getRecord(recordId);

					if (buffer != null) {
						StoreEntry e = new StoreEntry(recordId, buffer);
						// Only the first record with a matching key is deleted, and the
						// enumeration is destroyed whether or not a match is found.
						if (e.getKey().equals(storeEntry.getKey())) {
							recordStore.deleteRecord(recordId);
							return;
						}
					}
				}
			} catch (InvalidRecordIDException ignore) {

			} finally {
				if (re != null) {
					re.destroy();
				}
			}
		}
	}
}
