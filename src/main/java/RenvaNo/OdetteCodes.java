/*
 * Static helpers for a file-transfer protocol layer. They map numeric reason, abort and command
 * codes to two-digit strings and readable text, pick a buffer size, and create or delete temporary
 * files. The text lookups are pure switches with no shared state. The only coordination is in the
 * temporary-file helper, which serializes on a caller-supplied lock object while it reserves a
 * path through ApplicationContext, PathUtils and FileUtils.
 */
package RenvaNo;

import java.io.File;

class OdetteCodes {
    /**
     * Zero-pads 1 to 9 and passes 10 to 12 through; anything else, including 0 and negatives,
     * becomes "99". Example: 7 gives "07", 12 gives "12", 13 gives "99".
     */
    public static String formatTwoDigits(int code) {
        if (code >= 1 && code <= 9) {
            return "0" + String.valueOf(code);
        }
        if (code >= 10 && code <= 12) {
            return "" + Integer.toString(code);
        }
        return "99";
    }

    /**
     * A non-empty caller text wins over the code table, so a code is only translated when no
     * explanation was supplied. Example: (4, null) gives "Invalid password.", while (4, "Bad
     * login") gives "Bad login". Codes outside 1 to 12 give the unspecified text.
     */
    public static String abortReason(int reasonCode, String abortReason) {
        if (abortReason != null && abortReason.length() > 0) {
            return abortReason;
        }
        switch (reasonCode) {
            case 1:
                return "Command not recognised.";
            case 2:
                return "Protocol violation.";
            case 3:
                return "User code not known.";
            case 4:
                return "Invalid password.";
            case 5:
                return "Local site emergency close down.";
            case 6:
                return "Command contained invalid data.";
            case 7:
                return "Exchange Buffer size error.";
            case 8:
                return "Resources not available.";
            case 9:
                return "Time out.";
            case 10:
                return "Mode or capabilities incompatible.";
            case 11:
                return "Invalid challenge response.";
            case 12:
                return "Secure authentication requirements incompatible.";
            case 99:
                return "Unspecified Abort code.";
            default:
                return "Unspecified Abort code.";
        }
    }

    /**
     * Accepts 1 to 6, zero-padded, and 10 to 20 unchanged; 7 to 9 and everything outside those
     * ranges fall to "99". Example: 3 gives "03", 15 gives "15", 8 gives "99".
     */
    public static String formatReasonCode(int reason) {
        try {
            if (reason >= 1 && reason <= 6) {
                return "0" + String.valueOf(reason);
            }
            if (reason < 10 || reason > 20) {
                return "99";
            }
            return "" + Integer.toString(reason);
        } catch (Exception e) {
            return "99";
        }
    }

    /**
     * Treats a null or empty code as 99, then translates numeric input through getFileReasonText.
     * Non-numeric input such as "AB" makes parseInt throw and is returned unchanged. A number with
     * no entry, such as "7", yields the empty string from the default case.
     */
    public static String formatCodeString(String reason2) {
        if (reason2 == null || reason2.length() == 0) {
            reason2 = "99";
        }
        try {
            int reasonCode = Integer.parseInt(reason2);
            return getFileReasonText(reasonCode);
        } catch (Exception e) {
            return reason2;
        }
    }

    /**
     * Knows codes 1 to 6, 10 to 20 and 99; every other code yields an empty string rather than a
     * placeholder text.
     */
    public static String getFileReasonText(int reasonCode) {
        switch (reasonCode) {
            case 1:
                return "Invalid filename.";
            case 2:
                return "Invalid destination.";
            case 3:
                return "Invalid origin.";
            case 4:
                return "Storage record format not supported.";
            case 5:
                return "Maximum record length not supported.";
            case 6:
                return "File size is too big.";
            case 10:
                return "Invalid record count.";
            case 11:
                return "Invalid byte count.";
            case 12:
                return "Access method failure.";
            case 13:
                return "Duplicate file.";
            case 14:
                return "File direction refused.";
            case 15:
                return "Cipher suite not supported.";
            case 16:
                return "Encrypted file not allowed.";
            case 17:
                return "Unencrypted file not allowed.";
            case 18:
                return "Compression not allowed.";
            case 19:
                return "Signed file not allowed.";
            case 20:
                return "Unsigned file not allowed.";
            case 99:
                return "Unspecified reason.";
            default:
                return "";
        }
    }

    /**
     * Same table as getFileReasonText plus codes 21 to 23; unmatched codes also give an empty
     * string.
     */
    public static String getExtendedFileReason(int reasonCode) {
        switch (reasonCode) {
            case 1:
                return "Invalid filename.";
            case 2:
                return "Invalid destination.";
            case 3:
                return "Invalid origin.";
            case 4:
                return "Storage record format not supported.";
            case 5:
                return "Maximum record length not supported.";
            case 6:
                return "File size is too big.";
            case 10:
                return "Invalid record count.";
            case 11:
                return "Invalid byte count.";
            case 12:
                return "Access method failure.";
            case 13:
                return "Duplicate file.";
            case 14:
                return "File direction refused.";
            case 15:
                return "Cipher suite not supported.";
            case 16:
                return "Encrypted file not allowed.";
            case 17:
                return "Unencrypted file not allowed.";
            case 18:
                return "Compression not allowed.";
            case 19:
                return "Signed file not allowed.";
            case 20:
                return "Unsigned file not allowed.";
            case 21:
                return "Invalid file signature.";
            case 22:
                return "File decryption failure.";
            case 23:
                return "File decompression failure.";
            case 99:
                return "Unspecified reason.";
            default:
                return "";
        }
    }

    /**
     * Unlike the file-reason tables, an unmatched code keeps its number in the text, e.g. 5 gives
     * "Unknown reason(5)".
     */
    public static String getNotificationReason(int code) {
        switch (code) {
            case 3:
                return "User code not known";
            case 4:
                return "Invalid password";
            case 9:
                return "Unspecified reason";
            case 11:
                return "Invalid file name";
            case 12:
                return "Invalid destination";
            case 13:
                return "Invalid origin";
            case 14:
                return "Invalid storage record format.";
            case 15:
                return "Maximum record length not supported.";
            case 16:
                return "File size too big.";
            case 20:
                return "Invalid record count.";
            case 21:
                return "Invalid byte count.";
            case 22:
                return "Access method failure.";
            case 23:
                return "Duplicate file.";
            case 24:
                return "File direction refused.";
            case 25:
                return "Cipher suite not supported.";
            case 26:
                return "Encrypted file not allowed.";
            case 27:
                return "Unencrypted file not allowed.";
            case 28:
                return "Compression not allowed.";
            case 29:
                return "Signed file not allowed.";
            case 30:
                return "Unsigned file not allowed";
            case 31:
                return "File signature not valid.";
            case 32:
                return "File decompression failed.";
            case 33:
                return "File decryption failed.";
            case 34:
                return "File processing failed.";
            case 35:
                return "Not delivered to recipient.";
            case 36:
                return "Not acknowledged by recipient.";
            case 50:
                return "Transmission stopped by the operator.";
            case 90:
                return "File size incompatible with recipient's protocol version.";
            case 99:
                return "Unspecified reason.";
            default:
                return "Unknown reason(" + code + ")";
        }
    }

    /**
     * Maps the three certificate operation names to 0, 1 and 2 and any other string to -1. The
     * match is exact and case-sensitive, and a null argument throws NullPointerException from
     * equals.
     */
    public static int parseCertificateOperation(String argument) {
        return argument.equals("ODETTE_CERTIFICATE_REQUEST") ? 0 : argument.equals("ODETTE_CERTIFICATE_REPLACE") ? 1 : argument.equals("ODETTE_CERTIFICATE_DELIVER") ? 2 : -1;
    }

    /**
     * Starts from the decimal form of the code so unmapped commands still print something, e.g. 71
     * gives "71", while 68 gives the DATA description.
     */
    public static String getCommandName(int command) {
        String result = "" + Integer.toString(command);
        switch (command) {
            case 50:
                result = "SFPA (Start File Positive Answer)";
                break;
            case 51:
                result = "SFNA (Start File Negative Answer)";
                break;
            case 52:
                result = "EFPA (End File Positive Answer)";
                break;
            case 53:
                result = "EFNA (End File Negative Answer)";
                break;
            case 65:
                result = "AUCH (Authentication Challenge)";
                break;
            case 67:
                result = "CDT (Set Credit)";
                break;
            case 68:
                result = "DATA (Data Exchange Buffer)";
                break;
            case 69:
                result = "EERP (End to End Response)";
                break;
            case 70:
                result = "ESID (End Session)";
                break;
            case 72:
                result = "SFID (Start File)";
                break;
            case 73:
                result = "SSRM (Start Session Ready Message)";
                break;
            case 74:
                result = "SECD (Security Change Direction)";
                break;
            case 78:
                result = "NERP (Negative End Response)";
                break;
            case 80:
                result = "RTR (Ready To Receive)";
                break;
            case 82:
                result = "CD (Change Direction)";
                break;
            case 83:
                result = "AURP (Authentication Response)";
                break;
            case 84:
                result = "EFID (End File)";
                break;
            case 88:
                result = "SSID (Start Session)";
                break;
        }
        return result;
    }

    /**
     * Reserves a unique path and returns it, deleting the file itself so only the name is handed
     * back. The whole sequence runs while holding the monitor of blockFileAr, so callers sharing
     * that object cannot race on the move-and-rename steps. A failed move deletes the partial file
     * and throws CodecException 304.
     */
    public static String createTempFile(String dir, String originalFileName, Object blockFileAr) throws CodecException {
        String tempFileName;
        synchronized (blockFileAr) {
            File uniqueTempFile = ApplicationContext.getInstance().newTempFile();
            // With a non-empty dir, the fresh temp file is moved there under its generated name;
            // an empty dir leaves it where newTempFile created it.
            if (dir.length() > 0) {
                File tempDir2 = new File(PathUtils.joinPath(dir, uniqueTempFile.getName()));
                if (!FileUtils.moveFile(uniqueTempFile, tempDir2)) {
                    uniqueTempFile.delete();
                    throw new CodecException(304, "Failed to create the temporary file \"" + tempDir2.getName() + "\" in the directory \"" + dir + "\".");
                }
                uniqueTempFile = tempDir2;
            }
            // Only the last path element of originalFileName is kept, so "in/orders.txt" becomes
            // "orders.txt" inside the temp file's current directory.
            if (originalFileName.length() > 0) {
                originalFileName = new File(originalFileName).getName();
                File tempDir3 = new File(PathUtils.joinPath(uniqueTempFile.getParent(), originalFileName));
                // When no dir was given, an existing file with that name is deleted first so the
                // move can take its place. Any exception from the delete is ignored, and the
                // move's result decides success.
                if (dir.length() == 0 && tempDir3.exists()) {
                    try {
                        tempDir3.delete();
                    } catch (Exception e) {
                    }
                }
                if (!FileUtils.moveFile(uniqueTempFile, tempDir3)) {
                    uniqueTempFile.delete();
                    throw new CodecException(304, "Failed to create the temporary file \"" + tempDir3.getName() + "\" in the directory \"" + dir + "\".");
                }
                uniqueTempFile = tempDir3;
            }
            String fullPath = uniqueTempFile.getAbsolutePath();
            // The file is deleted after its path is captured, so the caller receives a free name,
            // not an existing file.
            uniqueTempFile.delete();
            // Without an original name, the generated path gets the current millisecond count
            // appended, so the returned name differs from the file just deleted.
            if (originalFileName.length() > 0) {
                tempFileName = fullPath;
            } else {
                tempFileName = fullPath + System.currentTimeMillis();
            }
        }
        return tempFileName;
    }

    /**
     * Returns 0 when trans is 0 or 1 or when v3 is set. Otherwise, trans 2 or 3 with a zero size
     * gets 4096, and every other case keeps bufferSize. Example: (2, false, 0) gives 4096, (2,
     * false, 8192) gives 8192, (5, false, 0) gives 0.
     */
    public static int adjustBufferSize(int trans, boolean v3, int bufferSize) {
        if (trans == 0 || trans == 1) {
            return 0;
        }
        if (v3) {
            return 0;
        }
        return ((trans == 2 || trans == 3) && bufferSize == 0) ? 4096 : bufferSize;
    }

    /**
     * Best-effort delete: File.delete reports failure by returning false, which is ignored. Any
     * exception, including the NullPointerException from a null name, is swallowed.
     */
    public static void deleteFile(String filename) {
        try {
            File f = new File(filename);
            f.delete();
        } catch (Exception e) {
        }
    }
}
