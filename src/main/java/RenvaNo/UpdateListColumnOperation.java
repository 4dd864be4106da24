package RenvaNo;

// spsUpdateListColumn: Lists.asmx UpdateList updateFields for the ColumnName# inputs.
public class UpdateListColumnOperation extends ColumnUpdate {
	@Override
	protected String fieldsParameter() {
		return "updateFields";
	}
}
