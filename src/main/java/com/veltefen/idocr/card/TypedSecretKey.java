/*
 * Secret key that also carries a one-byte variant. Equality and hashing include the variant, so
 * keys with equal bytes and algorithm but different variants are unequal.
 */
package com.veltefen.idocr.card;

import javax.crypto.spec.SecretKeySpec;

/**
 * extension to {@link SecretKeySpec} carrying additional information about the algorithm variant
 */
public class TypedSecretKey extends SecretKeySpec implements EidKeySpec {
  public byte variant;

  public TypedSecretKey(byte[] key, String algorithm, byte variant) {
    super(key, algorithm);
    this.variant = variant;
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + variant;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!super.equals(obj)) return false;
    // An exact class match is required, so a plain SecretKeySpec or a subclass never equals a
    // TypedSecretKey.
    if (TypedSecretKey.class != obj.getClass()) return false;
    TypedSecretKey other = (TypedSecretKey) obj;
    return variant == other.variant;
  }

  @Override
  public byte[] getKey() {
    return super.getEncoded();
  }
}
