/*
 * Keeps save data in a fixed 450-byte buffer that is stored as record 1 of a named RMS record
 * store and read or written field by field through a shared position. openForRead copies record 1
 * into the buffer and closes the store before the read calls. openForWrite leaves the store open
 * so the write calls can fill the buffer and commit can add or replace the record and close the
 * store. Reads must follow the same order and lengths as the writes.
 */
import javax.microedition.rms.RecordStore;

public final class SaveData {
    byte[] buffer;
    byte mode;
    int position;
    int capacity;
    int recordCount;
    String name;
    RecordStore store;

    public SaveData(String name) {
        this.name = "";
        this.position = 0;
        this.mode = 0;
        this.capacity = 450;
        this.name = name;
        this.buffer = new byte[this.capacity];
    }

    /**
     * Returns the record count, or -1 if the store fails; with no record, the buffer keeps
     * whatever it already held.
     */
    public final int openForRead() {
        this.mode = 1;
        this.position = 0;

        try {
            this.store = RecordStore.openRecordStore(this.name, true);
            this.recordCount = this.store.getNumRecords();
            if (this.recordCount > 0) {
                this.store.getRecord(1, this.buffer, 0);
            }
            this.store.closeRecordStore();
        } catch (Exception e) {
            return -1;
        }

        return this.recordCount;
    }

    /**
     * The store stays open until commit closes it.
     */
    public final int openForWrite() {
        this.mode = 2;
        this.position = 0;

        try {
            this.store = RecordStore.openRecordStore(this.name, true);
            this.recordCount = this.store.getNumRecords();
        } catch (Exception e) {
            return -1;
        }

        return this.recordCount;
    }

    /**
     * Outside write mode it only resets the mode and returns true. On a failed save it still
     * closes the store and returns false, with mode left at 2.
     */
    public final boolean commit() {
        if (this.mode == 2) {
            try {
                if (this.recordCount == 0) {
                    // The whole 450-byte buffer is saved, not just the bytes written.
                    this.store.addRecord(this.buffer, 0, this.buffer.length);
                } else {
                    this.store.setRecord(1, this.buffer, 0, this.buffer.length);
                }

                this.store.closeRecordStore();
            } catch (Exception e) {
                try {
                    this.store.closeRecordStore();
                } catch (Exception closeError) {
                }
                return false;
            }
        }

        this.mode = 0;
        return true;
    }

    public final boolean readBoolean() {
        // Each read checks capacity only before it starts, giving false, 0 or an empty string once
        // position has reached it.
        if (this.position >= this.capacity) {
            return false;
        } else {
            boolean check = false;
            if (this.buffer[this.position++] == 1) {
                check = true;
            }

            return check;
        }
    }

    public final byte readByte() {
        return this.position >= this.capacity ? 0 : this.buffer[this.position++];
    }

    public final int readInt() {
        if (this.position >= this.capacity) {
            return 0;
        } else {
            int result = 0;
            int shift = 0;
            for(byte i = 0; i < 4; ++i) {
                // Little-endian, with & 255 to stop sign extension: bytes 0x78 0x56 0x34 0x12 give
                // 0x12345678.
                result |= (this.buffer[this.position++] & 255) << shift;
                shift += 8;
            }

            return result;
        }
    }

    public final String readString(int length) {
        if (this.position >= this.capacity) {
            return "";
        } else {
            String result = "";

            for(int i = 0; i < length; ++i) {
                // Each byte becomes a char from 0 to 255.
                char c = (char)(this.buffer[this.position++] & 255);
                result = result + c;
            }

            return result;
        }
    }

    public final void writeBoolean(boolean value) {
        if (this.position >= this.capacity) {
            return;
        }

        this.buffer[this.position++] = value ? (byte)1 : 0;
    }

    public final void writeByte(byte b) {
        if (this.position >= this.capacity) {
            return;
        }

        this.buffer[this.position++] = b;
    }

    public final void writeInt(int value) {
        if (this.position >= this.capacity) {
            return;
        }

        int shift = 0;
        for(byte i = 0; i < 4; ++i) {
            // Low byte first, the order readInt expects.
            this.buffer[this.position++] = (byte)(value >> shift & 255);
            shift += 8;
        }

    }

    private void writeRaw(String value) {
        if (this.position >= this.capacity) {
            return;
        }

        for(int i = 0; i < value.length(); ++i) {
            // Keeps only the low 8 bits of each char.
            this.buffer[this.position++] = (byte)value.charAt(i);
        }

    }

    public final void writeString(String value, int fixedLength) {
        if (this.position >= this.capacity) {
            return;
        }

        // Pads with spaces or cuts to fixedLength, so "AB" with 4 is stored as "AB  " and
        // readString(4) returns it with the spaces.
        if (fixedLength > value.length()) {
            int padding = fixedLength - value.length();
            for(int i = 0; i < padding; ++i) {
                value = value + ' ';
            }
        } else if (value.length() > fixedLength) {
            value = value.substring(0, fixedLength);
        }

        this.writeRaw(value);
    }
}
