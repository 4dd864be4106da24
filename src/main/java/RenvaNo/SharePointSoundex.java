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

    for (int i = 1; i < args[0].length() && ttrim.length() < 4; i++) {
      switch (args[0].charAt(i)) {
        case 'B' :
        case 'F' :
        case 'P' :
        case 'V' :
          ttrim += '1';
          break;
        case 'C' :
        case 'G' :
        case 'J' :
        case 'K' :
        case 'Q' :
        case 'S' :
        case 'X' :
        case 'Z' :
          ttrim += '2';
          break;
        case 'D' :
        case 'T' :
          ttrim += 3;
          break;
        case 'L' :
          ttrim += 4;
          break;
        case 'M' :
        case 'N' :
          ttrim += 5;
          break;
        case 'R' :
          ttrim += 6;
          break;
        default :
          break;
      }
    }

    while (ttrim.length() < 4)
      ttrim += '0';

    return ttrim;
  }

}
