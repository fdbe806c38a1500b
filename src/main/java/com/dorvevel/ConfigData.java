package com.dorvevel;

public class ConfigData {

    public String label;
    public String text;
    public int count;

    boolean flagA = false;
    boolean flagB = false;
    boolean flagC = false;

    int valueD = 0;
    int valueE = 0;
    int valueF = 0;
    int valueG = 0;
    int fieldH;
    int fieldI;
    int fieldJ;
    int fieldK;
    String textM;
    int fieldP;
    int fieldQ;
    int fieldR;
    int fieldS;
    int fieldT;
    String textU;

    /**
     * The constructor is package-private, so instances can be created only from within
     * com.dorvevel.
     */
    ConfigData() {}
}
