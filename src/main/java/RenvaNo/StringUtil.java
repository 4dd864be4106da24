package RenvaNo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

class StringUtil {
  private static final Locale EMPTY_LOCALE = new Locale("");
  
  public static boolean isEmpty(String obj) {
    return (obj == null || (obj.length() <= 0));
  }
  
  public static boolean equalsNullSafe(String paramString1, String paramString2) {
    if (paramString1 == null)
      return (paramString2 == null); 
    return paramString1.equals(paramString2);
  }
  
  public static boolean equalsIgnoreCase(String paramString1, String paramString2) {
    return equalsIgnoreCaseLocale(paramString1, paramString2, EMPTY_LOCALE);
  }
  
  public static boolean equalsIgnoreCaseLocale(String paramString1, String paramString2, Locale paramLocale) {
    if (paramString1 == null || paramString2 == null)
      return (paramString1 == null && paramString2 == null); 
    if (paramString1.length() != paramString2.length())
      return false; 
    if (paramLocale == null)
      return paramString1.equalsIgnoreCase(paramString2); 
    if (paramString1.equals(paramString2))
      return true; 
    paramString1 = paramString1.toLowerCase(paramLocale);
    paramString2 = paramString2.toLowerCase(paramLocale);
    if (paramString1.equals(paramString2))
      return true; 
    paramString1 = paramString1.toUpperCase(paramLocale);
    paramString2 = paramString2.toUpperCase(paramLocale);
    return paramString1.equals(paramString2);
  }
  
  public static int parseInt(String paramString) {
    return Integer.parseInt(paramString);
  }
  
  public static String intToString(int paramInt) {
    return Integer.toString(paramInt);
  }
  
  public static String padWithIndex(String paramString, int paramInt) {
    String str = intToString(paramInt);
    if (str.length() == 1)
      str = '0' + str; 
    return paramString + str;
  }
  
  public static boolean isDigitChar(char paramChar) {
    return (paramChar >= '0' && paramChar <= '9');
  }
  
  public static boolean isAllDigits(String paramString) {
    for (int i = 0; i < paramString.length(); i++) {
      if (!isDigitChar(paramString.charAt(i)))
        return false; 
    } 
    return true;
  }
  
  public static boolean isWhitespaceChar(char paramChar) {
    return Character.isWhitespace(paramChar);
  }
  
  public static String toIdentifier(String paramString) {
    return sanitizeIdentifier(paramString, '_');
  }
  
  public static String sanitizeIdentifier(String paramString, char paramChar) {
    if (isEmpty(paramString))
      return ""; 
    StringBuilder stringBuilder = new StringBuilder();
    char c;
    if ((c = paramString.charAt(0)) != '_' && !isLetterChar(c))
      stringBuilder.append(paramChar); 
    stringBuilder.append(c);
    int length = paramString.length();
    for (int i = 1; i < length; i++) {
      if (isLetterChar(c = paramString.charAt(i)) || isDigitCharacter(c) || c == '-' || c == '_' || c == '.') {
        stringBuilder.append(c);
      } else {
        stringBuilder.append('_');
      } 
    } 
    return stringBuilder.toString();
  }
  
  public static boolean isValidDate(String paramString1, String paramString2) {
    try {
      SimpleDateFormat simpleDateFormat;
      (simpleDateFormat = new SimpleDateFormat(paramString2)).setLenient(false);
      simpleDateFormat.parse(paramString1);
      return true;
    } catch (Throwable throwable) {
      return false;
    } 
  }
  
  public static CryptoException segmentTagNotDefinedError(String paramString) {
    return new CryptoException(1004, "The segment with tag " + paramString + " is not defined in the specified schema.");
  }
  
  public static CryptoException newErrorFromMessage(String paramString) {
    return new CryptoException(1010, paramString);
  }
  
  public static CryptoException missingElementError(String paramString, int paramInt) {
    return new CryptoException(1011, "Segment " + paramString + " does not have an element at position " + paramInt);
  }
  
  public static CryptoException compositeElementError(String paramString, int paramInt) {
    return new CryptoException(1020, "Element at position " + paramInt + " in segment " + paramString + " is a composite structure.");
  }
  
  public static CryptoException notCompositeElementError(String paramString, int paramInt) {
    return new CryptoException(1020, "Element at position " + paramInt + " in segment " + paramString + " is not a composite structure.");
  }
  
  public static CryptoException missingComponentError(String paramString, int paramInt) {
    return new CryptoException(1011, "Element " + paramString + " does not have a component at position " + paramInt);
  }
  
  public static CryptoException missingFieldValueError(String paramString1, String paramString2) {
    return new CryptoException(1011, "Segment " + paramString1 + " does not have a value for field " + paramString2);
  }
  
  public static boolean fileExists(String paramString) {
    File file = new File(paramString);
    return file.exists();
  }
  
  public static boolean isLetterChar(char paramChar) {
    return Character.isLetter(paramChar);
  }
  
  public static boolean isDigitCharacter(char paramChar) {
    return Character.isDigit(paramChar);
  }
  
  public static CryptoException wrapException(Throwable paramThrowable) {
    if (paramThrowable instanceof IOException)
      throw new CryptoException(paramThrowable, 1000, paramThrowable.getMessage()); 
    throw new CryptoException(paramThrowable, 1099, paramThrowable.getMessage());
  }
  
  public static void truncateBuilder(StringBuilder paramStringBuilder, int paramInt) {
    paramStringBuilder.setLength(paramInt);
  }
}
