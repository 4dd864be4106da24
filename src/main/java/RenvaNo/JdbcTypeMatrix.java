package RenvaNo;

class JdbcTypeMatrix {
    // one slot per index returned by typeIndex (0..19)
    private static int typeCount = 20;
    private TypeHandler[] cells;

    public JdbcTypeMatrix ( int rowCount ) {
        this.cells = new TypeHandler[rowCount * typeCount];
    }

    public TypeHandler get ( int row, int jdbcType ) {
        return this.cells[row * typeCount + typeIndex( jdbcType )];
    }

    public void set ( int row, int jdbcType, TypeHandler value ) {
        this.cells[row * typeCount + typeIndex( jdbcType )] = value;
    }

    private int typeIndex ( int jdbcType ) {
        switch (jdbcType) {
            case -99:
                return 19;
            case -6:
                return 9;
            case -5:
                return 12;
            case -4:
                return 2;
            case -3:
                return 1;
            case -2:
                return 0;
            case 2:
                return 17;
            case 3:
                return 7;
            case 4:
                return 11;
            case 5:
                return 10;
            case 6:
                return 13;
            case 8:
                return 8;
            case 12:
                return 14;
            case 16:
                return 4;
            case 91:
                return 5;
            case 92:
                return 15;
            case 93:
                return 6;
            case 2000:
                return 16;
            case 2004:
                return 3;
            case 66647:
                return 18;
            default:
                return 0;
        }

    }
}
