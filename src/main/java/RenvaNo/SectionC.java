package RenvaNo;

// v2 attribute certificate: the same shape as the v1 one.
class SectionC extends SectionB {
}
