package RenvaNo;

// Builds a routine's parameter list as mysql.proc.param_list holds it: "IN name type, ..." (type from the parameter's getPrivilege).
class ParamListBuilder {
    protected String name;
    protected TablePrivilegeInfo[] columns = new TablePrivilegeInfo[0];

    public void setName(String name) {
        this.name = name;
    }

    public void setColumns(TablePrivilegeInfo[] columns) {
        this.columns = columns == null ? new TablePrivilegeInfo[0] : columns;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        for (TablePrivilegeInfo p : columns) {
            if (p.getColumn() == null)
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            String type = StringUtils.isNullOrEmpty(p.getPrivilege()) ? "VARCHAR(255)" : p.getPrivilege();
            sb.append("IN ").append(p.getColumn()).append(' ').append(type);
        }
        return sb.toString();
    }
}
