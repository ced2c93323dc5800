/*
 * Persists two records through GameUtil. "option" holds one option byte and a vibration flag.
 * "hasRecord" holds a flag, an int count of int key/value pairs, the player's state and three
 * spawn coordinates as shorts. loadRecord must read fields in exactly the order saveRecord writes
 * them. The key/value map lives in the singleton, and any key missing from it reads as 0.
 * Exceptions are printed and swallowed, so a partial read keeps the fields already read.
 */
package game;

import app.ui.GameUtil;
import app.ui.IntMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public class SaveStore {
    private static SaveStore instance;
    /**
     * Int-keyed map of Integer values, written to storage as key/value pairs.
     */
    private IntMap records;
    public static boolean vibrationOn;
    public static byte optionByte;
    /**
     * The spawn fields default to area (1,1,1). They are stored as shorts, so values outside the
     * 16-bit range do not round-trip.
     */
    public int spawnZ;
    public int spawnY;
    public int spawnX;
    /**
     * Static; true once a save has been written or successfully read.
     */
    public static boolean hasRecord;

    private SaveStore() {
        this.records = new IntMap();
        this.spawnZ = 1;
        this.spawnY = 1;
        this.spawnX = 1;
    }

    public static SaveStore getInstance() {
        if (instance == null) {
            instance = new SaveStore();
        }
        return instance;
    }

    /**
     * 初始化游戏设置
     */
    public static void loadOptions() {
        // With no stored record the defaults are option byte 0 and vibration on. If reading fails
        // after the first byte, optionByte is updated but vibrationOn keeps its old value.
        try {
            byte[] data = GameUtil.loadRecord("option");
            if (data == null) {
                optionByte = 0;
                vibrationOn = true;
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            DataInputStream dis = new DataInputStream(bais);

            optionByte = dis.readByte();
            vibrationOn = dis.readBoolean();
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 保存游戏设置
     */
    public static void saveOptions() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(optionByte);
            dos.writeBoolean(vibrationOn);
            // DataOutputStream writes straight into baos without buffering, so the array is
            // complete before close.
            GameUtil.saveRecord("option", baos.toByteArray());
            dos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A missing key yields 0, so isSet is false both for absent keys and for keys explicitly
     * stored as 0.
     */
    public int getValue(int key) {
        Integer value = (Integer) this.records.get(key);
        if (value == null) {
            return 0;
        }
        return value.intValue();
    }

    public void putValue(int key, int value) {
        this.records.put(key, new Integer(value));
    }

    public void markSeen(int key) {
        this.records.put(key, new Integer(1));
    }

    public boolean isSet(int key) {
        return getValue(key) != 0;
    }

    public void loadRecord() {
        // Cleared first, so no keys from an earlier load survive. With no record, hasRecord
        // becomes false and the spawn fields stay unchanged.
        this.records.clear();
        try {
            byte[] data = GameUtil.loadRecord("hasRecord");
            if (data == null) {
                hasRecord = false;
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            hasRecord = dis.readBoolean();
            int len = dis.readInt();
            for (int i = 0; i < len; i++) {
                // Java evaluates arguments left to right, so the first readInt is the key and the
                // second is the value.
                putValue(dis.readInt(), dis.readInt());
            }
            // The player's state sits between the pairs and the spawn shorts, matching the order
            // in saveRecord.
            GameController.getInstance().cache.player.resumeState(dis);
            this.spawnX = dis.readShort();
            this.spawnY = dis.readShort();
            this.spawnZ = dis.readShort();

            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveRecord() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // The flag is written first because loadRecord starts with readBoolean.
            hasRecord = true;
            dos.writeBoolean(hasRecord);
            dos.writeInt(this.records.size());

            Enumeration keys = this.records.keys();
            while (keys.hasMoreElements()) {
                int key = ((Integer) keys.nextElement()).intValue();
                int value = getValue(key);
                dos.writeInt(key);
                dos.writeInt(value);
            }

            GameController.getInstance().cache.player.writeState(dos);
            // Spawn is copied from the controller's current area, so the next restoreGame starts
            // where the save was made.
            this.spawnX = GameController.getInstance().cache.areaX;
            this.spawnY = GameController.getInstance().cache.areaY;
            this.spawnZ = GameController.getInstance().cache.areaZ;
            dos.writeShort(this.spawnX);
            dos.writeShort(this.spawnY);
            dos.writeShort(this.spawnZ);

            GameUtil.saveRecord("hasRecord", baos.toByteArray());
            dos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the in-memory state and deletes the whole store. If deletion fails, for example
     * because no store exists, the error is only printed.
     */
    public void deleteRecord() {
        this.records.clear();
        hasRecord = false;
        try {
            RecordStore.deleteRecordStore("hasRecord");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
