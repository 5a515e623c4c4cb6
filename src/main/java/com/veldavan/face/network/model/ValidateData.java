package com.veldavan.face.network.model;

public class ValidateData {
    public Blob blob;
    public Meta meta;
}
