package RenvaNo;

// AddListColumn: POST {Url}/_api/web/lists/GetByTitle('{ListName}')/Fields with {"__metadata":{"type":"SP.Field"},"Title","FieldTypeKind","Required"}
public class AddListFieldAction extends SharepointRequest implements ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		send(context, StringUtils.format("{0}/_api/web/lists/GetByTitle('{1}')/Fields", SharepointAuth.trimSlashes(context.getInput("Url")), quote(context.getInput("ListName"))));
		JsonBuilder body = new JsonBuilder();
		body.set("/json/__metadata/type", "SP.Field", JsonValueType.STRING);
		body.set("/json/Title", context.getInput("ColumnName"), JsonValueType.STRING);
		body.set("/json/FieldTypeKind", SharepointAuth.getColumnTypeId(StringUtils.defaultIfEmpty(context.getInput("ColumnType"), "Text")), JsonValueType.NUMBER);
		if (!StringUtils.isNullOrEmpty(context.getInput("Required")))
			body.set("/json/Required", String.valueOf(StringUtils.toBoolean(context.getInput("Required"), false)), JsonValueType.BOOLEAN);
		client.setBody(body.toString());
		post("POST");
	}
}
