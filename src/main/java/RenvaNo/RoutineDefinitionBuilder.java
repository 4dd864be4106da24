package RenvaNo;

// Builds INFORMATION_SCHEMA.ROUTINES.ROUTINE_DEFINITION of a procedure: "PROCEDURE name(IN p type, ...)".
class RoutineDefinitionBuilder extends ParamListBuilder {
    public void setParameters(TablePrivilegeInfo[] parameters) {
        setColumns(parameters);
    }

    @Override
    public String build() {
        return "PROCEDURE " + name + "(" + super.build() + ")";
    }
}
