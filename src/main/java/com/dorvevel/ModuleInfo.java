/*
 * Public fields that the module's identity reply fills in; except programState, they start at
 * Java's defaults of 0, false and null.
 */
package com.dorvevel;

/**
 * Identity of the OBD module, filled from its 0x8CF1 reply.
 */
public class ModuleInfo {

    public boolean simpleVersion;
    public int deviceType, versionMajor, versionMinor, versionBuild, protocol;
    public int optionA, optionB, optionC, optionD, revision;
    public String description, name, buildDate, versionText;
    /** State of the module's program, 0 OK, 1 to 3 faults (byte 1 of its reply); -1 until the module reports it. */
    public int programState = -1;
}
