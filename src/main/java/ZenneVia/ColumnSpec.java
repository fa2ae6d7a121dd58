/*
 * ColumnSpec keeps a column's fixed facts, which the Builder constructor takes, and its optional
 * flags, which chained Builder setters add; build copies them all into a new spec. After building,
 * only the name (setFirstValue) and the data type (setValue) can change. A header row and type
 * detection can therefore refine a spec that was created before the rows were read. Insertable and
 * updateable start as the opposite of readOnly, and multiValue starts as an empty string.
 */
package ZenneVia;

/**
 * A column of a sheet or report as SheetColumnsReader finds it: a standard column every sheet has
 * (RowId and the pseudo columns) or one of the sheet's own, with its data type (detected from the
 * column format or the rows), its Smartsheet column id and format, and how it can be written.
 */
public class ColumnSpec {
    /**
     * Not final, because setFirstValue may replace the built name with a header value.
     */
    private String name;
    /**
     * Not final, because setValue replaces it; getDataType reports "unknown" as "string".
     */
    private String dataType;
    private final String description;
    private final boolean standard;
    private final boolean readOnly;
    private final short ordinal;
    private boolean key;
    private boolean insertable;
    private boolean updateable;
    private boolean required;
    private boolean primary;
    private int maxRows;
    private String multiValue = "";
    private String columnId;
    private String format;
    private String hyperlinkSource;

    private ColumnSpec(Builder b) {
        name = b.name;
        dataType = b.dataType;
        description = b.description;
        standard = b.standard;
        readOnly = b.readOnly;
        ordinal = b.ordinal;
        key = b.key;
        insertable = b.insertable;
        updateable = b.updateable;
        required = b.required;
        primary = b.primary;
        maxRows = b.maxRows;
        // The builder's value is copied as it is, so a spec whose builder got setMultiValue(null)
        // holds null despite the field's initializer.
        multiValue = b.multiValue;
        columnId = b.columnId;
        format = b.format;
        hyperlinkSource = b.hyperlinkSource;
    }

    public String getName() {
        return name;
    }

    // the type name; a column whose type detection found no value is a string
    public String getDataType() {
        // "unknown" gives "string". Any other value, including null when nothing was set, is
        // returned unchanged.
        return "unknown".equals(dataType) ? "string" : dataType;
    }

    public String getDescription() {
        return description;
    }

    public short getOrdinal() {
        return ordinal;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isStandard() {
        return standard;
    }

    // the standard columns other than the key: they are written, not read
    public boolean isPseudo() {
        // RowId, marked standard and key, is not pseudo. A standard column without key is pseudo.
        // A sheet's own column (standard false) is never pseudo, even when it is a key.
        return standard && !key;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isInsertable() {
        return insertable;
    }

    public boolean isUpdateable() {
        return updateable;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isPrimary() {
        return primary;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public String getMultiValue() {
        return multiValue;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getFormat() {
        return format;
    }

    public boolean hasHyperlink() {
        return hyperlinkSource != null;
    }

    public String getHyperlinkSource() {
        return hyperlinkSource;
    }

    // Header: the value of the first row names the column
    public void setFirstValue(String value) {
        // A null or blank header cell keeps the name the spec was built with, so the column is
        // never left nameless.
        if (!StringUtils.isBlank(value)) {
            name = value;
        }
    }

    // the type detection's type for the column
    public void setValue(String type) {
        // No check is made; "unknown" is stored and only mapped to "string" when read.
        dataType = type;
    }

    public static class Builder {
        private final String name;
        private final String dataType;
        private final String description;
        private final boolean standard;
        private final boolean readOnly;
        private final short ordinal;
        /**
         * Until a setter is called, key, required and primary are false and maxRows is 0.
         */
        private boolean key;
        private boolean insertable;
        private boolean updateable;
        private boolean required;
        private boolean primary;
        private int maxRows;
        private String multiValue = "";
        private String columnId;
        private String format;
        private String hyperlinkSource;

        public Builder(String name, String dataType, String description, boolean standard, boolean readOnly, short ordinal) {
            this.name = name;
            this.dataType = dataType;
            this.description = description;
            this.standard = standard;
            this.readOnly = readOnly;
            this.ordinal = ordinal;
            // Derived here, but setInsertable and setUpdateable called later override this, so a
            // read-only column can still be made insertable.
            this.insertable = !readOnly;
            this.updateable = !readOnly;
        }

        public Builder setKey(boolean key) {
            this.key = key;
            return this;
        }

        public Builder setInsertable(boolean insertable) {
            this.insertable = insertable;
            return this;
        }

        public Builder setUpdateable(boolean updateable) {
            this.updateable = updateable;
            return this;
        }

        public Builder setRequired(boolean required) {
            this.required = required;
            return this;
        }

        public Builder setPrimary(boolean primary) {
            this.primary = primary;
            return this;
        }

        public Builder setMaxRows(int maxRows) {
            this.maxRows = maxRows;
            return this;
        }

        public Builder setMultiValue(String multiValue) {
            this.multiValue = multiValue;
            return this;
        }

        public Builder setColumnId(String columnId) {
            this.columnId = columnId;
            return this;
        }

        public Builder setFormat(String format) {
            this.format = format;
            return this;
        }

        public Builder setHyperlinkSource(String hyperlinkSource) {
            this.hyperlinkSource = hyperlinkSource;
            return this;
        }

        /**
         * Every field is copied, so setter calls made after build do not change a spec already
         * built, and one builder can build several specs.
         */
        public ColumnSpec build() {
            return new ColumnSpec(this);
        }
    }
}
