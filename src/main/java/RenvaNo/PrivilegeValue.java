package RenvaNo;

// The value of a privilege column ('Y' or 'N').
enum PrivilegeValue {
    Y, N;

    public static PrivilegeValue of(boolean granted) {
        return granted ? Y : N;
    }
}
