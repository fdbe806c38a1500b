package com.dorvevel;

public class DeviceInfo {

    private int stage = 0;
    /**
     * Default 13 (0x0D) maps to "326 OBD" in modelName once deviceType is 1.
     */
    private int modelCode = 13;
    private int flags = 0;
    private int versionMajor = 0;
    private int versionMinor = 8;
    private int revision;
    private int buildNumber;

    private String serial;
    private String label;

    private int slot;
    private int slotCount;

    private int gasHours;
    private int gasMinutes;
    private int gasSeconds;
    private int petrolHours;
    private int petrolMinutes;
    private int petrolSeconds;

    private int level;
    private int mode = 0;

    private int maxRpm;
    private int maxLoad;
    private int counter = 0;

    private int deviceType = 0;

    private int valueA;
    private int valueB;
    private int valueC;

    private int injectorOutputs = 8;

    private int valueH;
    private int valueI;
    private int valueJ;

    public int getInjectorOutputs() {
        return injectorOutputs;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * modelName may return null, and string concatenation then yields "TECH null".
     */
    public String getModelLabel() {
        return "TECH " + modelName();
    }

    public String getFullLabel() {
        return "TECH " + modelName() + "  " + getVersionString();
    }

    /**
     * Gives major.minor.revision, adding .build only when buildNumber is nonzero, for example
     * 0.8.3 or 0.8.3.12.
     */
    public String getVersionString() {
        StringBuilder sb = new StringBuilder();
        sb.append(versionMajor);
        sb.append(".");
        sb.append(versionMinor);
        sb.append(".");
        sb.append(revision);

        if (buildNumber != 0) {
            sb.append(".");
            sb.append(buildNumber);
        }

        return sb.toString();
    }

    /**
     * Names exist only for deviceType 1 with one of the listed model codes. Any other combination
     * returns null, including the default deviceType 0.
     */
    private String modelName() {
        String str = null;
        switch (deviceType) {
            case 1:
                switch (modelCode) {
                    case 0x01:
                        str = "104";
                        break;
                    case 0x02:
                        str = "114";
                        break;
                    case 0x03:
                        str = "204";
                        break;
                    case 0x04:
                        str = "214";
                        break;
                    case 0x05:
                        str = "304";
                        break;
                    case 0x06:
                        str = "316";
                        break;
                    case 0x07:
                        str = "318";
                        break;
                    case 0x08:
                        str = "504";
                        break;
                    case 0x09:
                        str = "516";
                        break;
                    case 0x0A:
                        str = "518";
                        break;
                    case 0x0B:
                        str = "314";
                        break;
                    case 0x0C:
                        str = "324 OBD";
                        break;
                    case 0x0D:
                        str = "326 OBD";
                        break;
                    case 0x0E:
                        str = "328 OBD";
                        break;
                    case 0x0F:
                        str = "124";
                        break;
                    case 0x10:
                        str = "224";
                        break;
                    case 0x11:
                        str = "326";
                        break;
                    case 0x12:
                        str = "328";
                        break;
                    case 0x13:
                        str = "324";
                        break;
                    case 0x29:
                        str = "ONE";
                        break;
                }
                break;
        }
        return str;
    }

    /**
     * Weights gasHours by 60 and adds gasMinutes, so 2 and 15 give 135.
     */
    private double minutesOn()    { return (getGasHours() * 60) + getGasMinutes(); }
    private double minutesOff()   { return (getPetrolHours() * 60) + getPetrolMinutes(); }
    private double minutesTotal() { return minutesOn() + minutesOff(); }

    /**
     * When both totals are 0 this is 0.0/0.0, which is NaN and is formatted as "NaN".
     */
    public double percentOn()  { return 100.0d * minutesOn() / minutesTotal(); }
    public double percentOff() { return 100.0d * minutesOff() / minutesTotal(); }

    /**
     * Fields are zero-padded, so 7, 3 and 5 give "0007-03-05".
     */
    public String runTimeOnString() {
        return   String.format("%04d", gasHours)
                + "-"
                + String.format("%02d", gasMinutes)
                + "-"
                + String.format("%02d", gasSeconds);
    }

    public String runTimeOffString() {
        return   String.format("%04d", petrolHours)
                + "-"
                + String.format("%02d", petrolMinutes)
                + "-"
                + String.format("%02d", petrolSeconds);
    }

    /**
     * %.01f rounds to one decimal and uses the default locale's decimal separator.
     * Run times: on gas the installation is on (runTimeOnLabel), on petrol off (runTimeOffLabel).
     */
    public String runTimeOnLabel()  { return runTimeOnString() + String.format("   [ %.01f", percentOn())  + "% ]"; }
    public String runTimeOffLabel() { return runTimeOffString() + String.format("   [ %.01f", percentOff()) + "% ]"; }

    public int  getStage()        { return stage; }
    public void setStage(int s)   { stage = s; }
    public void setLabel(String s){ label = s; }

    public int  getModelCode()        { return modelCode; }
    public void setModelCode(int m)   { modelCode = m; }
    public void setSerial(String s)   { serial = s; }

    public int  getFlags()        { return flags; }
    public void setFlags(int f)   { flags = f; }

    public int  getVersionMajor()       { return versionMajor; }
    public void setVersionMajor(int v)  { versionMajor = v; }
    public int  getVersionMinor()       { return versionMinor; }
    public void setVersionMinor(int v)  { versionMinor = v; }
    public int  getDeviceType()         { return deviceType; }
    public void setDeviceType(int t)    { deviceType = t; }

    public int  getRevision()                { return revision; }
    public void setRevision(int r)           { revision = r; }
    public void setBuildNumber(int b)        { buildNumber = b; }

    /**
     * 41 is 0x29, the code that modelName labels "ONE".
     * That model has no buzzer test.
     */
    public boolean isModelOne() { return (modelCode == 41); }
    /**
     * Tests bit 1 of flags, so 0x06 is flagged and 0x05 is not.
     * The flag is the rail pressure emulator option.
     */
    public boolean isFlagged()  { return ((flags & 0x02) != 0); }

    public int  getValueA()         { return valueA; }
    public void setValueA(int a)    { valueA = a; }

    public int  getValueB()         { return valueB; }
    public void setValueB(int b)    { valueB = b; }

    public int  getValueC()         { return valueC; }
    public void setValueC(int c)    { valueC = c; }

    public void setInjectorOutputs(int n) { injectorOutputs = n; }
    public void setValueH(int h) { valueH = h; }
    public void setValueI(int i) { valueI = i; }
    public void setValueJ(int j) { valueJ = j; }

    public int  getLevel()        { return level; }
    public void setLevel(int l)   { level = l; }

    public int  getMode()         { return mode; }
    /**
     * Only modes 0 and 2 set the limits, to 128 and 100. Any other mode keeps the previous maxRpm
     * and maxLoad, which stay 0 until mode 0 or 2 has been set once.
     */
    public void setMode(int m) {
        mode = m;
        switch (mode) {
            case 0:
                maxRpm = 128;
                maxLoad = 100;
                break;
            case 2:
                maxRpm = 128;
                maxLoad = 100;
                break;
        }
    }

    public int  getMaxRpm()       { return maxRpm; }
    public int  getMaxLoad()      { return maxLoad; }

    public String getLabel()          { return label; }

    public int  getSlot()        { return slot; }
    public void setSlot(int s)   { slot = s; }
    public int  getSlotCount()       { return slotCount; }
    public void setSlotCount(int s)  { slotCount = s; }

    public void setGasHours(int h)  { gasHours = h; }
    public int  getGasHours()       { return gasHours; }

    public void setGasMinutes(int m) { gasMinutes = m; }
    public int  getGasMinutes()      { return gasMinutes; }

    public void setGasSeconds(int s)   { gasSeconds = s; }

    public void setPetrolHours(int h) { petrolHours = h; }
    public int  getPetrolHours()           { return petrolHours; }

    public int  getPetrolMinutes()         { return petrolMinutes; }
    public void setPetrolMinutes(int m)    { petrolMinutes = m; }

    public void setPetrolSeconds(int s)  { petrolSeconds = s; }

    private int controllerType, controllerSubtype, hardwareRevision, companyId;
    private String productionDate;
    private int bootVersion, bootRevision, settingsPages, workHours, backupFlag, gasType, busType;
    private int interfaceMode, region, capacity, licenceLow, licenceHigh;
    private int injectorScaleA, injectorScaleB;

    public int  getControllerType()          { return controllerType; }
    public void setControllerType(int t)     { controllerType = t; }
    public void setControllerSubtype(int t)  { controllerSubtype = t; }
    public void setHardwareRevision(int r)   { hardwareRevision = r; }
    public int  getCompanyId()               { return companyId; }
    public void setCompanyId(int c)          { companyId = c; }
    public void setProductionDate(String d)  { productionDate = d; }
    public void setBootVersion(int v)        { bootVersion = v; }
    public void setBootRevision(int r)       { bootRevision = r; }
    public int  getSettingsPages()           { return settingsPages; }
    public void setSettingsPages(int p)      { settingsPages = p; }
    public void setWorkHours(int h)          { workHours = h; }
    public void setBackupFlag(int f)         { backupFlag = f; }
    public void setGasType(int t)            { gasType = t; }
    public void setBusType(int t)            { busType = t; }
    public void setInterfaceMode(int m)      { interfaceMode = m; }
    public void setRegion(int r)             { region = r; }
    public void setCapacity(int c)           { capacity = c; }
    public void setLicenceLow(int l)         { licenceLow = l; }
    public void setLicenceHigh(int h)        { licenceHigh = h; }

    /**
     * Units of the petrol (A) and gas (B) injection times in a status frame, in microseconds per
     * count.
     */
    public int  getInjectorScaleA()          { return injectorScaleA; }
    public void setInjectorScaleA(int s)     { injectorScaleA = s; }
    public int  getInjectorScaleB()          { return injectorScaleB; }
    public void setInjectorScaleB(int s)     { injectorScaleB = s; }

    public String getSerialNumber()          { return serial; }

    /**
     * Neither the identity reply nor the status frame carries a switch for the lambda probes, so
     * they are never disabled and their values are always shown.
     */
    public boolean isLambdaDisabled()  { return false; }

    /**
     * Before the first status frame (event 9 comes first), the chart of the frame the service asks
     * for: its command 0 and one request every 11 polls of 10 ms. One sample is the 255 bytes that
     * the service copies of each frame, for the whole link, as the scope keeps its samples.
     */
    private int chartType, chartInterval = 110;
    private final int chartLength = 255;
    private long lastFrameTime;

    /**
     * Then the scope's chart comes from the status frames as the service hands them on (event 5):
     * the reply's command is the chart type (the layout the channel table reads), and the time
     * since the previous frame is the sample interval in ms.
     */
    public synchronized void setLiveFrame(byte[] frame, long time) {
        chartType = frame[5] & 0xFF;
        chartInterval = lastFrameTime == 0 ? 0 : (int) (time - lastFrameTime);
        lastFrameTime = time;
    }

    public synchronized int getChartType()     { return chartType; }
    public synchronized int getChartInterval() { return chartInterval; }
    public synchronized int getChartLength()   { return chartLength; }

    /**
     * Size of the controller's maps: 20 rows, one an rpm point (600 to 6300 rpm), of 25 load cells
     * (4 to 100 %); 500 cells, the 0x1F4 of the rpm correction write.
     */
    public int getRows()          { return 20; }
    public int getColumns()       { return 25; }
    /** Cells of the 2D multiplier that reply 0x22B0 carries; no reply gives their number. */
    public int getMultiplierSize() { return 16; }
}
