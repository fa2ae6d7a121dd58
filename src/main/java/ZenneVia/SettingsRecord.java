/*
 * Typed view over numbered fields of SettingsBase. Getters decode fields 0 to 4, 9 and 10 with
 * defaults, and setters encode values into fields 0 to 6, 9 and 10. Pairing is by field index, not
 * by name: setCreatedTime writes field 1, which getVersion reads, and setIncluded writes field 2,
 * which isReadOnly reads. Fields 5 and 6 are only written here. The flag getters query flagSet by
 * their own index.
 */
package ZenneVia;

class SettingsRecord extends SettingsBase {

    public String getKeyName() {
        return this.readString(this.getField(0), null);
    }

    public long getVersion() {
        return this.readLong(this.getField(1), 0L);
    }

    public boolean isReadOnly() {
        return this.readBoolean(this.getField(2), false);
    }

    public int getPageSize() {
        // Unlike the other getters, no default is passed, so a missing page size is left to
        // readInt.
        return this.readInt(this.getField(3));
    }

    public int getPageCount() {
        return this.readInt(this.getField(4));
    }

    public long getChangeCounter() {
        return this.readLong(this.getField(9), 0L);
    }

    public long getFileSize() {
        // Field 10 uses its own read and encode pair, readLongOrZero and encodeLongValue, unlike
        // the long in field 9.
        return this.readLongOrZero(this.getField(10), 0L);
    }

    public boolean isIncludeHeader() {
        return this.flagSet(3);
    }

    public boolean isSynchronous() {
        return this.flagSet(4);
    }

    public boolean isAutoVacuum() {
        return this.flagSet(5);
    }

    public boolean isSecureDelete() {
        return this.flagSet(9);
    }

    public boolean isWalMode() {
        return this.flagSet(10);
    }

    public void setKeyName(String value) {
        this.setField(this.encodeString(value), 0);
    }

    public void setCreatedTime(long value) {
        this.setField(this.encodeLong(value), 1);
    }

    public void setIncluded(boolean value) {
        this.setField(this.encodeBoolean(value), 2);
    }

    public void setPageSize(int value) {
        this.setField(this.encodeInt(value), 3);
    }

    public void setPageCount(int value) {
        this.setField(this.encodeInt(value), 4);
    }

    /**
     * Payload and header values are stored as given, without encoding.
     */
    public void setPayload(PayloadValue payload) {
        this.setField(payload, 5);
    }

    public void setHeaderBlock(HeaderValue header) {
        this.setField(header, 6);
    }

    public void setChangeCounter(long value) {
        this.setField(this.encodeLong(value), 9);
    }

    public void setFileSize(long value) {
        this.setField(this.encodeLongValue(value), 10);
    }

    public SettingsRecord() {
        // Every new record starts with descriptor 18 and format code Double.BYTES * 24, which is 8
        // * 24 = 192.
        this.setDescriptor(this.encodeLongValue(18L));
        this.setFormatCode(Double.BYTES * 24);
    }
}
