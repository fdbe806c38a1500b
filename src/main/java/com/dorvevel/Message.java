/*
 * Mutable bean for one fault entry. Its active flag and its count are independent:
 * ControllerState.addFault files the entry by each one separately, so one entry can be both active
 * and registered. The code and group are set but not read back here.
 */
package com.dorvevel;

/**
 * One controller fault or notice from the fault list: its code, group, kind, whether it is active
 * now, how many times it was registered, and the text shown.
 */
public class Message {

    private FaultCode code;
    private FaultGroup group;
    private MessageType type;
    private boolean active;
    private int count;
    private String text;

    public void setCode(FaultCode code) { this.code = code; }

    public void setGroup(FaultGroup group) { this.group = group; }

    public MessageType getType() { return type; }
    public void setType(MessageType type) { this.type = type; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
