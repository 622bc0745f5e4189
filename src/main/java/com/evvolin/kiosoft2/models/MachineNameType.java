package com.evvolin.kiosoft2.models;

/**
 * Machine kinds by the prefix of the reader's advertised Bluetooth name (2 letters, then the
 * room and machine fields). The second letter is O for a reader that may run offline and F for
 * one that must reach the server; SC, SD, WS, CS and CE all count as a busy machine (CS's type).
 */
public enum MachineNameType {
    MACHINE_LO("LO", 1),
    MACHINE_LF("LF", 2),
    MACHINE_CO("CO", 3),
    MACHINE_CF("CF", 4),
    MACHINE_SO("SO", 5),
    MACHINE_SF("SF", 6),
    MACHINE_DO("DO", 7),
    MACHINE_DF("DF", 8),
    MACHINE_AO("AO", 9),
    MACHINE_AF("AF", 10),
    MACHINE_BO("BO", 11),
    MACHINE_BF("BF", 12),
    MACHINE_EO("EO", 13),
    MACHINE_EF("EF", 14),
    /**
     * Five prefixes share type 15, so getType cannot tell them apart; use getName for that.
     */
    MACHINE_SC("SC", 15),
    MACHINE_SD("SD", 15),
    MACHINE_WS("WS", 15),
    MACHINE_CS("CS", 15),
    MACHINE_CE("CE", 15);

    /**
     * Separate from Enum.name(): getName gives "LO", while name() gives "MACHINE_LO".
     */
    private final String name;
    private final int type;

    MachineNameType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
