/*
 * Gathers what the app knows about the connected controller into one object: its identity, 272
 * settings, 32 live measurements, two fault lists, and the flags and counters of the latest status
 * frame. The constructor fills every slot up front, so getSetting and getSensor never return null
 * but throw for indexes past 271 or 31. ConnectionThread writes through the plain setters. The
 * screens read through the derived queries, several of which combine two settings or test a
 * setting's descriptor size or limits rather than its value. Nothing here is synchronised, so each
 * field holds whatever the latest writer left.
 */
package com.dorvevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller as the app knows it (service.controller): its identity, its 256 settings, the
 * live readings and panel state of the latest status frame, and its fault lists. ConnectionThread
 * fills it from the controller's frames.
 */
public class ControllerState {

    /**
     * The controller's identity; the model, injector-output and OBD queries below defer to it.
     */
    public final DeviceInfo info = new DeviceInfo();

    /** Faults active now, and faults the controller has registered (count not zero). */
    public final List<Message> currentErrors = new ArrayList<Message>();
    /**
     * A fault can sit in both lists, because addFault checks active and count independently.
     */
    public final List<Message> registeredErrors = new ArrayList<Message>();

    /**
     * Alarms the live screens highlight: warning bits 0, 1, 3 and 4 of the status frame, in the
     * frame's order of the values they flag (rpm, gas pressure, reducer and gas temperature).
     */
    public boolean rpmAlarm, gasPressureAlarm, gasTemperatureAlarm, reducerTemperatureAlarm;

    /**
     * The controller's settings by index. The descriptor pages cover 0..255; the screens also show
     * settings 256..271, which the values frame fills when it carries them.
     */
    private final List<ControllerSetting> settings = new ArrayList<ControllerSetting>();
    /** Live readings by id: 1 rpm, 2 load, 3 MAP, 4 gas pressure, 5/6 reducer/gas temperature, ... */
    private final Measurement[] sensors = new Measurement[32];

    /**
     * Compared with the key of each new status frame; a different key means the controller
     * restarted (SerwisAplikacji.onSubsystemChanged).
     */
    private int sessionKey;
    /** 1 petrol, 2 gas, 3 and 4 switching over. */
    private int fuelState;
    /** 2 ignition on, 1 off. */
    private int ignitionState;
    private int fuelIndicator, fuelIcon, blink, injectorState, auxA, auxB, sensorBlockLength;
    private float auxLevel;
    private boolean enrichment, leaning, loadPresent;

    public ControllerState() {
        // 272 settings: 0..255 from the descriptor pages plus 256..271 that the screens show; an
        // index past 271 throws.
        for (int i = 0; i < 272; i++) {
            settings.add(new ControllerSetting());
        }
        for (int i = 0; i < sensors.length; i++) {
            sensors[i] = new Measurement();
            // Each measurement records its own id, which is the slot it sits in.
            sensors[i].setIndex(i);
        }
    }

    public List<ControllerSetting> getSettingsList() { return settings; }

    public ControllerSetting getSetting(int index) { return settings.get(index); }

    public void setSettingValue(int index, int value) { settings.get(index).value = value; }

    public Measurement getSensor(int id) { return sensors[id]; }

    /**
     * getLiveValue and setLiveValue throw for ids past 31, as the array holds 32.
     */
    public double getLiveValue(int id) { return sensors[id].getValue(); }

    public void setLiveValue(int id, double value) { sensors[id].setValue(value); }

    /**
     * Clears only the active list; clearWarnings clears the registered one, so a full reload needs
     * both before the addFault calls.
     */
    public void clearFaults() { currentErrors.clear(); }

    public void clearWarnings() { registeredErrors.clear(); }

    /** Sorts a fault from the fault list into the active and the registered list. */
    public void addFault(Message fault) {
        // Active with count 0 goes only to currentErrors; inactive with count 3 goes only to
        // registeredErrors; active with count 3 goes to both.
        if (fault.isActive()) {
            currentErrors.add(fault);
        }
        if (fault.getCount() != 0) {
            registeredErrors.add(fault);
        }
    }

    /**
     * Looks only at the active list; registered faults don't count.
     */
    public boolean hasActiveErrors() { return !currentErrors.isEmpty(); }

    // ---- shared by several screens ----

    /** Gas level shown by the five LEDs: 0 reserve, 1 to 4 the bar, 10 all off. */
    public int getLedLevel() {
        return fuelIcon;
    }

    // ---- controller info, errors, diagnostics, panel, gas gauge ----

    /** LEDs of the switch panel: the gas level 0 to 4, or 10 all off (also with the ignition off). */
    public int getPanelMode() {
        return fuelIndicator;
    }

    /** The panel's gas light: 1 lit (on gas, blinking while switching over), 0 off. */
    public int getPanelState() {
        return blink;
    }

    /** The kind of switch panel fitted: setting 112 ("Rodzaj centralki"). */
    public int getPanelType() {
        // Returns the raw setting value, with no mapping to a panel kind.
        return getSetting(112).getValue();
    }

    /** Panel test and quick switches: every model but the "ONE". */
    public boolean isPanelTestAvailable() {
        // The three panel checks share one rule; a change to it must be made in all three.
        return !info.isModelOne();
    }

    public boolean isQuickSwitchToGasAvailable() {
        return !info.isModelOne();
    }

    public boolean isQuickSwitchToPetrolAvailable() {
        return !info.isModelOne();
    }

    // ---- settings screens, injectors, inspection ----

    /** Hours to the inspection: settings 120 (low byte) and 121 (high byte). */
    private int inspectionHours() {
        // Little-endian word: low byte 0x10 and high byte 0x02 give 16 + 512 = 528 hours.
        return getSetting(120).getValue() + (getSetting(121).getValue() << 8);
    }

    public String getHoursToInspection() {
        return String.valueOf(inspectionHours());
    }

    /** The countdown is on and the inspection not yet due. */
    public boolean isCountdownRunning() {
        // Both checks are needed: setting 122 stays non-zero after the hours reach 0, when the
        // inspection is due.
        return isInspectionCountdownSet() && inspectionHours() > 0;
    }

    public boolean isInspectionCountdownSet() {
        return getSetting(122).getValue() != 0;
    }

    // ---- corrections, maps, visualizations ----

    /**
     * A second rpm correction map, one for each bank of a V engine: the identity gives more than
     * four injector outputs.
     */
    public boolean hasSecondRpmMap() {
        // Six or eight outputs give two maps; four or fewer give one.
        return info.getInjectorOutputs() > 4;
    }

    /** The injectors' opening corrections (settings 104..111): the descriptors give them bytes. */
    public boolean hasOpeningCorrection() {
        // Tests the descriptor's byte size, not the value: a setting the descriptors don't cover
        // keeps size 0.
        return getSetting(104).size != 0;
    }

    // ---- live parameters, simple mode, indicators, sliders ----

    /** Live value 11 (controller temperature) lies at bytes 19..20 of the status frame's sensor block. */
    public boolean hasTemperatureSensor() {
        return sensorBlockLength >= 20;
    }

    /** No status frame carries live value 12 (rail pressure). */
    public boolean hasRailPressureSensor() {
        return false;
    }

    /** The idle speed (setting 56) can be moved when the controller gives it a range. */
    public boolean hasIdleSpeedControl() {
        // Equal limits, including both at 0 before the descriptors arrive, mean no range and so no
        // control.
        return getSetting(56).upperLimit > getSetting(56).lowerLimit;
    }

    // ---- state of the latest status frame ----

    public int getSessionKey() { return sessionKey; }
    public void setSessionKey(int key) { sessionKey = key; }

    public int getFuelState() { return fuelState; }
    public void setFuelState(int state) { fuelState = state; }

    public int getIgnitionState() { return ignitionState; }
    public void setIgnitionState(int state) { ignitionState = state; }

    public void setEnrichment(boolean on) { enrichment = on; }
    public void setLeaning(boolean on) { leaning = on; }
    public void setLoadPresent(boolean present) { loadPresent = present; }
    public void setAuxA(int value) { auxA = value; }
    public void setAuxB(int value) { auxB = value; }
    public void setAuxLevel(float value) { auxLevel = value; }
    public void setFuelIndicator(int mode) { fuelIndicator = mode; }
    public void setFuelIcon(int mode) { fuelIcon = mode; }
    public void setBlink(int state) { blink = state; }
    public void setInjectorState(int state) { injectorState = state; }
    /** Petrol injection type detected at idle: 0 none, 1 to 3 (ConnectionThread). */
    public int getInjectorState() { return injectorState; }
    public void setSensorBlockLength(int length) { sensorBlockLength = length; }
}
