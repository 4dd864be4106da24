package RenvaNo;

// The value of a privilege column ('Y' or 'N').
enum PrivilegeValue {
    Y, N;
}
