/*
 * Copies cell values from a row's numbered cell fields (cells_0, cells_1, ...) into fields named
 * after the matching columns. The constructor first maps column ids to lower-case column names via
 * mapColumns. The first processed row is scanned by loadCells, which records which cell node feeds
 * which column. Every later row replays that recorded map in processRow. readCellValue picks the
 * suffixed field that supplies each value, according to the display mode.
 */
package ZenneVia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * CellValueMapper maps the returned cells' values, including hyperlink columns, back to their column names.
 */
class CellValueMapper extends RowHandler
{
  private final String columnIdSuffix;
  private final BaseCommand.CellDisplayMode valueType;

  /**
   * Maps a node name (cells_i, or cells_i_hyper for a hyperlink) to its target column; null until
   * the first row is processed.
   */
  private Hashtable<String, String> cellColumns;
  /**
   * Holds every column that has an OTHER:COLUMNID: a plain id maps to that column's own name, and
   * parentId_hyper maps to the name of the hyperlink column.
   */
  private final Hashtable<String, String> hyperlinkColumns;
  /**
   * When true, readCellValue reads the _value field for every mode except Hyperlink.
   */
  private final boolean forceValue;

  public CellValueMapper(RowHandler parent,
                         ColumnSet colDef,
                         PagedRequestBuilder.ObjectKind type,
                         BaseCommand.CellDisplayMode valueType,
                         boolean forceValue)
                  throws ProcedureException
  {
    super(parent);
    hyperlinkColumns = new Hashtable<String, String>();
    // SHEET objects read cells_i_columnid; any other kind reads cells_i_virtualcolumnid.
    columnIdSuffix = (type == PagedRequestBuilder.ObjectKind.SHEET ? "_columnid" : "_virtualcolumnid");

    this.forceValue = forceValue;
    this.valueType = valueType;
    mapColumns(colDef);
  }

  @Override
  public void processRow(ParameterSource args)
          throws ProcedureException
  {
    super.processRow(args);

    String colKey;

    // Null only before the first row, so the scan and mapping happen once and later rows take the
    // else branch.
    if (cellColumns == null)
    {
      cellColumns = new Hashtable<String, String>();
      loadCells(args);
    }
    else
    {
      // Later rows read only the nodes recorded from the first row, so a cell id that first shows
      // up in a later row is never mapped.
      Enumeration keys = cellColumns.keys();
      while (keys.hasMoreElements())
      {
        boolean link;
        colKey = keys.nextElement().toString();
        // keys ending in "_hyper" belong to hyperlink columns
        link = StringUtils.endsWith(colKey, "_hyper", false);

        // A key such as cells_0_hyper is read as cells_0 in Hyperlink mode, which yields
        // cells_0_hyperlink_url.
        Object value = readCellValue(
                (link ? StringUtils.replace(colKey, "_hyper", "") : colKey),  // strip the "_hyper"
                args,
                (link ? BaseCommand.CellDisplayMode.Hyperlink : this.valueType));

        // A missing field leaves the target column unchanged.
        if (value != null)
          args.set(cellColumns.get(colKey), (String) value);
      }
    }
  }

  /**
   * Maps the column ids to their column names; hyperlink columns are keyed by their parent's id.
   */
  private void mapColumns(ColumnSet colDef)
          throws ProcedureException
  {
    for (ColumnInfo col : colDef.getColumns())
    {
      // Columns without an OTHER:COLUMNID are never mapped, so their cells are skipped.
      if (!StringUtils.isNullOrEmpty(col.getAttribute("OTHER:COLUMNID")))
      {
        if (StringUtils.isNullOrEmpty(col.getAttribute("OTHER:HYPERLINK")))
          hyperlinkColumns.put(col.getAttribute("OTHER:COLUMNID"),
                               col.getName().toLowerCase());
        else
        {
          ColumnInfo tmpCol = null;
          try
          {
            tmpCol = colDef.getColumn(col.getAttribute("OTHER:HYPERLINK"));
          }
          catch (ProcedureException pee)
          {
            // A failed parent lookup is rethrown with a message, which fails construction.
            throw ErrorFactory.wrap(pee,
                                 "Hyperlink column couldn't be linked to its parent.");
          }

          // Example: Status has id 123 and StatusLink names Status in OTHER:HYPERLINK, so the map
          // gains 123 -> status and 123_hyper -> statuslink.
          hyperlinkColumns.put(tmpCol.getAttribute("OTHER:COLUMNID") + "_hyper",
                               col.getName().toLowerCase());
        }
      }
    }
  }

  private void loadCells(ParameterSource row)
          throws ProcedureException
  {
    String colId;
    int i = 0;

    // Scanning stops at the first index that has no column id, so cells numbered after a gap are
    // not read.
    colId = row.get("cells_" + i + columnIdSuffix);
    while (colId != null)
    {
      // With cells_0_columnid 123, this writes the cells_0 value for the current mode into status
      // and records cells_0 -> status.
      writeCell(colId, "cells_" + i, row, this.valueType, false);

      // get the hyperlink column value from its parent
      if(hyperlinkColumns.containsKey(colId + "_hyper"))
        writeCell(colId + "_hyper", "cells_" + i, row, BaseCommand.CellDisplayMode.Hyperlink, true);

      i++;
      colId = row.get("cells_" + i + columnIdSuffix);
    }
  }

  /**
   * Copies the cell's value into its mapped column and remembers the mapping.
   */
  private void writeCell(String columnId, String nodeName, ParameterSource row,
                         BaseCommand.CellDisplayMode valueType, boolean hyp)
          throws ProcedureException
  {
    String targetColName;

    targetColName = hyperlinkColumns.get(columnId);
    Object value = readCellValue(nodeName, row, valueType);

    if (!StringUtils.isNullOrEmpty(targetColName))
    {
      if (value != null)
        row.set(targetColName, (String) value);

      // A mapped cell is recorded even when its value is null, so later rows still fill that
      // column.
      cellColumns.put(nodeName + (hyp ? "_hyper" : ""), targetColName);
    }
  }

  private Object readCellValue(String nodeName, ParameterSource row,
                               BaseCommand.CellDisplayMode valueType)
          throws ProcedureException
  {
    Object value = null;
    // Hyperlink mode is never overridden.
    if (forceValue && valueType != BaseCommand.CellDisplayMode.Hyperlink)
      valueType = BaseCommand.CellDisplayMode.Value;

    if (valueType == BaseCommand.CellDisplayMode.Hyperlink)
      value = row.get(nodeName + "_hyperlink_url");
    else if (valueType == BaseCommand.CellDisplayMode.Value)
      value = row.get(nodeName + "_value");
    else if (valueType == BaseCommand.CellDisplayMode.DisplayValue)
      value = row.get(nodeName + "_displayvalue");
    else
    {
      // Read `displayValue` if exists, If not, read `Value`
      value = readCellValue(nodeName, row, BaseCommand.CellDisplayMode.DisplayValue);
      // Any other mode prefers _displayvalue and falls back to _value when that field is missing.
      if (value == null)
        value = readCellValue(nodeName, row, BaseCommand.CellDisplayMode.Value);
    }

    return value;
  }
}
