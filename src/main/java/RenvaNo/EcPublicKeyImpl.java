/*
 * Holds an elliptic-curve public key as an affine point, its curve parameters and a curve name,
 * and exposes them through the standard ECPublicKey interface. getEncoded pads both coordinates to
 * the curve's field length, encodes them as a point, and wraps that point together with the curve
 * name.
 */
package RenvaNo;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.Objects;

class EcPublicKeyImpl
  implements ECPublicKey
{
  private ECPoint point;
  private ECParameterSpec params;
  private String curveName;
  
  public EcPublicKeyImpl(BigInteger affineX, BigInteger affineY, ECParameterSpec paramSpec, String curveOid)
  {
    point = new ECPoint(affineX, affineY);
    params = paramSpec;
    curveName = curveOid;
  }
  
  @Override
  public ECPoint getW()
  {
    return point;
  }
  
  @Override
  public String getAlgorithm()
  {
    return "ECC";
  }
  
  @Override
  public String getFormat()
  {
    return "";
  }
  
  @Override
  public byte[] getEncoded()
  {
    EcPointData keyInfo = new EcPointData();
    keyInfo.setCurve(curveName);
    // Both coordinates are brought to the field length before encoding, so a coordinate whose
    // toByteArray form is shorter or longer still fills a fixed-size slot.
    keyInfo.x = EcPointData.fitLength(point.getAffineX().toByteArray(), keyInfo.getFieldLength());
    keyInfo.y = EcPointData.fitLength(point.getAffineY().toByteArray(), keyInfo.getFieldLength());
    
    byte[] encodedPoint = keyInfo.encode(false);
    
    PublicKeyEncoding response = new PublicKeyEncoding();
    response.curveName = curveName;
    response.keyBytes = encodedPoint;
    return response.encode();
  }
  
  @Override
  public ECParameterSpec getParams()
  {
    return params;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof EcPublicKeyImpl)) {
      return false;
    }
    
    EcPublicKeyImpl y = (EcPublicKeyImpl)obj;
    // Keys are equal when both coordinates and the curve name match; params are not compared.
    return (point.getAffineX().equals(y.point.getAffineX())) && (point.getAffineY().equals(y.point.getAffineY())) && (curveName.equals(y.curveName));
  }
  
  @Override
  public int hashCode()
  {
    // This hashes the same point and name that equals compares, so equal keys get equal hash
    // codes.
    return Objects.hash(point, curveName);
  }
}
