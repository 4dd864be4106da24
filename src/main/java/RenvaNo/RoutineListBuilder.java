/*
 * Builds a routine listing by walking each database in the catalog, asking its metadata for
 * procedures and then each procedure's columns, and turning every procedure into one row of
 * routine attributes. A failure while listing procedures or columns is reported to the message
 * sink when one is set, and work continues with an empty array, so one failing database or
 * procedure does not abort the list. The collected rows become a RowListResult over the session
 * and views.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates production of the routine list.
 */
final class RoutineListBuilder extends ListResultBuilder {
    /**
     * One parameter builder is reused for every procedure; setName and setColumns overwrite its
     * state before each row is built, so rows must be built one at a time, in order.
     */
    private final ParamListBuilder paramBuilder = new ParamListBuilder();

    /**
     * Creates a new RoutineListBuilder instance with the given context and views.
     */
    public RoutineListBuilder(MetadataSession context, ListDefinition[] views) throws Exception {
        super(context, views);
    }

    /**
     * Builds the routine list by iterating over databases.
     */
    @Override
    public ColumnDefinition buildResult() throws Exception {
        List<PropertyBag> rows = new ArrayList<PropertyBag>();

        for (DatabaseEntry wrapper : this.getCatalog().databases) {
            // Enumerate routines
            LocalizedStringSet[] infos = new LocalizedStringSet[0];
            // Starting from an empty array means a failed call yields no routines for that
            // database rather than a null loop.
            try {
                infos = wrapper.metadata.getProcedures((String) null, (String) null);
            } catch (Exception err) {
                if (null != this.messageSink) this.messageSink.report(0, this.messageSource, StringUtils.errorText(err));
            }

            for (LocalizedStringSet info : infos) {
                TablePrivilegeInfo[] cols = new TablePrivilegeInfo[0];
                // On failure cols stays empty, so the routine still gets a row, built with an
                // empty column set.
                try {
                    cols = wrapper.metadata.getProcedureColumns(null, null, info.getPath());
                } catch (Exception err) {
                    if (null != this.messageSink) this.messageSink.report(0, this.messageSource, StringUtils.errorText(err));
                }

                this.paramBuilder.setName(info.getPath());
                this.paramBuilder.setColumns(cols);

                PropertyBag row = buildRoutineRow(wrapper, info, paramBuilder);

                rows.add(row);
            }
        }

        return new RowListResult(this.session, rows, this.views);
    }

    /**
     * Builds a single routine row from database info.
     */
    private PropertyBag buildRoutineRow(DatabaseEntry wrapper, LocalizedStringSet info, ParamListBuilder body) throws ServiceException {
        // Most fields below are fixed values; only db, name, specific_name, param_list, the
        // timestamps and comment come from the data.
        PropertyBag row = RecordSetFactory.createDefaultView();

        row.put("db", wrapper.name);
        row.put("name", info.getPath());
        row.put("type", "PROCEDURE");
        row.put("specific_name", info.getPath());
        row.put("language", "SQL");
        row.put("sql_data_access", "READS_SQL_DATA");
        row.put("is_deterministic", "NO");
        row.put("security_type", "DEFINER");
        // Builds from the name and columns just set for this procedure.
        row.put("param_list", body.build());
        row.put("body", "BEGIN \r\n END");
        row.put("definer", "admin@localhost");
        // created and modified both come from the clock when the row is built, not from the
        // database.
        row.put("created", clock.format("yyyy-MM-dd HH:mm:ss"));
        row.put("modified", clock.format("yyyy-MM-dd HH:mm:ss"));
        row.put("returns", "");
        row.put("body_utf8", "BEGIN \r\n END");
        row.put("sql_mode", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
        row.put("comment", info.getDescription());
        row.put("character_set_client", "utf8");
        row.put("collation_connection", "utf8_general_ci");
        row.put("database_collation", "utf8_general_ci");

        return row;
    }
}
