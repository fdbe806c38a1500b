package com.dorvevel;

/**
 * Identity of the OBD module, filled from its 0x8CF1 reply.
 */
public class ModuleInfo {

    public boolean simpleVersion;
    public int deviceType, versionMajor, versionMinor, versionBuild, protocol;
    public int optionA, optionB, optionC, optionD, revision;
    public String description, name, buildDate, versionText;
}
