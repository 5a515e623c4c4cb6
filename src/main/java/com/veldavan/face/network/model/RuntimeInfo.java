package com.veldavan.face.network.model;

public class RuntimeInfo {
    public String hash;
    public String algVerison;
}
