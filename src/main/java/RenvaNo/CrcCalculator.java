package RenvaNo;

// CRC-32 (as gzip uses it).
class CrcCalculator extends java.util.zip.CRC32 {
}
