/*
 * Computes a four-character Soundex code from exactly one argument. The first letter is kept after
 * upper-casing, consonants after it are mapped to digits 1–6, adjacent repeats are collapsed, and
 * the result is padded with zeros. A null or empty argument yields "0000".
 */
package RenvaNo;

/**
 * Basic implementation of Soundex algorithm
 */
public class SharePointSoundex extends FunctionBase implements Function {

  @Override
  public String evaluate(String[] args) throws ServiceException {
    if (args.length != 1)
      throw ExceptionFactory.create(StringUtils.nameOf(this), "You must set one parameter.", new Object[0]);

    if (args[0] == null) return "0000";
    else if (args[0] instanceof String && args[0].length() == 0) return "0000";

    args[0] = args[0].toUpperCase();
    String ttrim = "" + args[0].charAt(0);

    char last = 0;
    for (int i = 0; i < args[0].length() && ttrim.length() < 4; i++) {
      char code = 0;
      switch (args[0].charAt(i)) {
        case 'B' :
        case 'F' :
        case 'P' :
        case 'V' :
          code = '1';
          break;
        case 'C' :
        case 'G' :
        case 'J' :
        case 'K' :
        case 'Q' :
        case 'S' :
        case 'X' :
        case 'Z' :
          code = '2';
          break;
        case 'D' :
        case 'T' :
          code = '3';
          break;
        case 'L' :
          code = '4';
          break;
        case 'M' :
        case 'N' :
          code = '5';
          break;
        case 'R' :
          code = '6';
          break;
        default :
          break;
      }
      // Vowels reset last to 0, while H and W leave it in place. For example, ROBERT traces R,
      // then B→1, R→6, T→3, giving R163, and the loop stops once four characters are reached.
      if (i > 0 && code != 0 && code != last)
        ttrim += code;
      if (args[0].charAt(i) != 'H' && args[0].charAt(i) != 'W')
        last = code;
    }

    while (ttrim.length() < 4)
      ttrim += '0';

    return ttrim;
  }

}
