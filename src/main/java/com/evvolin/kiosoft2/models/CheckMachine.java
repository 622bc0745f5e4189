package com.evvolin.kiosoft2.models;

/**
 * A machine found in a check scan and the faults found in its name: 1 = fault, 0 = fine.
 */
public class CheckMachine {
    /**
     * Each check field holds 1 for a fault and 0 when fine. A field never set stays 0, so it reads
     * as no fault.
     */
    private String machineName;
    private int XXXCheck;
    private int serialNumberCheck;
    private int labelIdCheck;
    private int srcCheck;

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public void setXXXCheck(int XXXCheck) {
        this.XXXCheck = XXXCheck;
    }

    public void setSerialNumberCheck(int serialNumberCheck) {
        this.serialNumberCheck = serialNumberCheck;
    }

    public void setLabelIdCheck(int labelIdCheck) {
        this.labelIdCheck = labelIdCheck;
    }

    public void setSrcCheck(int srcCheck) {
        this.srcCheck = srcCheck;
    }
}
