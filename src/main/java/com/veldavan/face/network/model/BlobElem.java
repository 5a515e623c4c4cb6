package com.veldavan.face.network.model;

public class BlobElem {
    public String subType;
    public String version;
    public String type;
    public int idx;
}
