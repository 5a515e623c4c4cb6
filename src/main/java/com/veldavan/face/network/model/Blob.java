package com.veldavan.face.network.model;

public class Blob {
    public BlobElem[] blobElem;
    public String blobVersion;
}
