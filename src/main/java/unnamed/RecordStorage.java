/*
 * Persists small values in RMS, one record store per name, with the data always in record 1. Every
 * store name wraps the given name in a fixed prefix and suffix, so saving and loading under the
 * same name meet. Errors are caught: saves then do nothing, and loads return null or -1.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    public static void saveRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(
                    new StringBuffer("vj").append(name).append("3.3.7").toString(),
                    true
                    );

            // An existing store is overwritten in place as record 1; a new store gets its first
            // record, which RMS numbers 1.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }

            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public static void deleteAllRecords() {
        try {
            // Deletes every record store of this suite, skipping any that fails to delete.
            String[] storeNames = RecordStore.listRecordStores();
            if (storeNames == null) return;

            for (int i = 0; i < storeNames.length; i++) {
                try {
                    RecordStore.deleteRecordStore(storeNames[i]);
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
    }

    public static byte[] loadRecord(String name) {
        name.startsWith("Small");

        try {
            RecordStore rs = RecordStore.openRecordStore(
                    new StringBuffer("vj").append(name).append("3.3.7").toString(),
                    false
                    );

            // With create set to false, a missing store makes openRecordStore throw, so this
            // returns null.
            byte[] data = rs.getRecord(1);

            rs.closeRecordStore();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    public static void saveByte(String name, int value) {
        try {
            saveRecord(name, new byte[]{(byte)value});
        } catch (Exception ex) {
        }
    }

    public static void saveString(String name, String value) {
        try {
            saveRecord(name, value.getBytes("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String loadString(String name) {
        byte[] data = loadRecord(name);
        if (data == null) return null;

        try {
            return new String(data, "UTF-8");
        } catch (Exception ex) {
            // Falls back to the platform default encoding if UTF-8 decoding is unavailable.
            return new String(data);
        }
    }

    public static int loadByte(String name) {
        byte[] data = loadRecord(name);
        if (data == null) return -1;

        // The stored byte comes back signed, so a saved 200 reads as -56; a missing record gives
        // -1.
        return data[0];
    }
}
