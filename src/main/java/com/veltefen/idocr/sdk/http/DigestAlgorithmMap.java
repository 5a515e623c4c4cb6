/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.veltefen.idocr.sdk.http;

final class DigestAlgorithmMap
{
}
