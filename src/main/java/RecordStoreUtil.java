import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Simplifies working with record stores
 *
 */
public class RecordStoreUtil {

  private RecordStoreUtil() {
    // do nothing
  }

  /**
   * Deletes a recordstore.
   *
   * @param recordstore name of the recordstore
   * @return true, if deleting is succesful
   */

  public static boolean deleteStore(String recordstore) {
    // Returns false on any RecordStoreException, such as a missing store.
    try {
      RecordStore.deleteRecordStore(recordstore);
    } catch(RecordStoreException e) {
      return false;
    }
    return true;
  }

  /**
   * Reads recordstore's first record to byte array.
   * Mainly used with recordstores that have one record.
   *
   * @param recordstore name of the recordstore
   * @return bytes in recordstore
   */

  public static byte[] readFirstRecord(String recordstore) {
    RecordStore rs = null;
    RecordEnumeration re = null;
    try {
      // false: the store is not created, so a missing store ends up returning null.
      rs = RecordStore.openRecordStore(recordstore, false);
      re = rs.enumerateRecords(null, null, false);
      // An empty store is closed and returns null, the same as a missing one.
      if (!re.hasNextElement()) {
        rs.closeRecordStore();
        return null;
      } else {
        // With no comparator, the enumeration order is up to the implementation, so "first" means
        // the first record enumerated.
        byte[] recData = re.nextRecord();
        rs.closeRecordStore();
        return recData;
      }
    } catch(RecordStoreException e) {
      return null;
    }
  }

  /**
   * Writes data to recordstore. If there already existed some records in
   * the recorstore, they are removed.
   * 
   * @param recordstore recordStore's name
   * @param data data to save to
   * @return true, if writing was succesful
   */
  public static boolean writeRecord(String recordstore, byte[] data) {
    RecordStore rs = null;
    RecordEnumeration re = null;
    try {
      // Creates the store if it does not exist.
      rs = RecordStore.openRecordStore(recordstore, true);
      // Delete all existing records
      re = rs.enumerateRecords(null, null, false);
      // Old records are removed before the add, so the store then holds exactly one record. A
      // failure after deleting can leave it with none.
      while (re.hasNextElement()) {
        int id = re.nextRecordId();
        rs.deleteRecord(id);
      }
      // Add the new record after having deleted the old ones
      rs.addRecord(data, 0, data.length);

      rs.closeRecordStore();
      return true;
    } catch(RecordStoreException e) {
      // A store opened before the failure is closed, so it can still be deleted.
      if (rs != null) {
        try {
          rs.closeRecordStore();
        } catch(RecordStoreException e2) {
        }
      }
      return false;
    }


  }
}
