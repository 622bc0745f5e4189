/*
 * Holds one machine's entry in a room listing as plain mutable fields with getters and setters,
 * none of which check or convert values. Equality is narrower than the data: equals and hashCode
 * use only labelId, Uln and roomId. Two entries for the same room, label and Uln therefore compare
 * equal whatever their status, type or remaining time. Those three fields must be set on an entry
 * before it is compared or hashed.
 */
package com.evvolin.kiosoft2.models;

//房间状态信息类
public class RoomStatus {
    private String roomId;                 //房间的id
    private String roomName;               //房间的名字
    private String labelId;               //房间的标签的ID
    private String machineId;             //机器的id Machine Id
    private String machineType;           //机器的类型   wash   dryer
    private String machineStatus;         //机器的状态   open  closed
    private String serialNumber;              //机器的暂停标识  pause
    /**
     * Defaults to 0 when the setter is never called; this class applies no unit or range to it.
     */
    private long remainingTime;        //暂停的剩余时间
    private String sn;                   //机器的ble号码  SN
    private String deviceName;
    private String saveTimeLanguage;


    private boolean showName;
    /**
     * isDryer and isInHour are stored flags, set only through their setters and never derived from
     * machineType or remainingTime.
     */
    private boolean isDryer;
    private boolean isInHour;
    private String Uln;
    private String machine_manufacturer;
    /**
     * Kept apart from machineType; this class never copies one into the other.
     */
    private String machine_type;
    private String version;


    public String getSaveTimeLanguage() {
        return saveTimeLanguage;
    }

    public void setSaveTimeLanguage(String saveTimeLanguage) {
        this.saveTimeLanguage = saveTimeLanguage;
    }

    public String getMachine_manufacturer() {
        return machine_manufacturer;
    }

    public void setMachine_manufacturer(String machine_manufacturer) {
        this.machine_manufacturer = machine_manufacturer;
    }

    public String getMachine_type() {
        return machine_type;
    }

    public void setMachine_type(String machine_type) {
        this.machine_type = machine_type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isDryer() {
        return isDryer;
    }

    public void setDryer(boolean dryer) {
        isDryer = dryer;
    }

    public boolean isInHour() {
        return isInHour;
    }

    public void setInHour(boolean inHour) {
        isInHour = inHour;
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public String getUln() {
        return Uln;
    }

    public void setUln(String uln) {
        Uln = uln;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getMachineStatus() {
        return machineStatus;
    }

    public void setMachineStatus(String machineStatus) {
        this.machineStatus = machineStatus;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public long getRemainingTime() {
        return remainingTime;
    }


    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }


    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain RoomStatus.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RoomStatus that = (RoomStatus) o;
        // equals is called on this object's fields, so a null labelId, Uln or roomId here throws
        // NullPointerException, while nulls only on that side give false.
        if(labelId.equals(that.labelId) && Uln.equals(that.Uln) && roomId.equals(that.roomId))
            return true;
        else
            return false ;
    }

    /**
     * Uses the three fields equals compares, so equal entries hash alike; like equals, it throws
     * when one of them is null.
     */
    @Override
    public int hashCode() {
        return (labelId.hashCode() * 31 + Uln.hashCode()) * 31 + roomId.hashCode();
    }

    @Override
    public String toString() {
        // Prints display fields only; roomId, Uln, serialNumber, version, machine_manufacturer and
        // machine_type are left out, so two entries that differ only in those fields print the
        // same.
        return "RoomStatus{" +
                "roomName='" + roomName + '\'' +
                ", machineType='" + machineType + '\'' +
                ", labelId='" + labelId + '\'' +
                ", machineStatus='" + machineStatus + '\'' +
                ", remainingTime=" + remainingTime +
                ", sn='" + sn + '\'' +
                ", machineId='" + machineId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", saveTimeLanguage='" + saveTimeLanguage + '\'' +
                ", showName=" + showName +
                ", isDryer=" + isDryer +
                '\'' + ", isInHour=" + isInHour +
                '}';
    }
}
