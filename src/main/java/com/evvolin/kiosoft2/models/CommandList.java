package com.evvolin.kiosoft2.models;

/**
 * Two-letter command codes exchanged with the machine controller; each value must match what the
 * controller expects.
 */
public class CommandList {
    public static final String Command_PT = "PT";  //Product kit details 
    public static final String Command_CU = "CU";  //Coin unit value 
    public static final String Command_SP = "SP";  //RemoteStart
    public static final String Command_GV = "GV";  //Get price setting of cloud card
    /**
     * IT and UT both carry table mode with value 1 for yes and 0 for no.
     */
    public static final String Command_IT = "IT";  //Table mode: Yes：IT：1 , No：  IT：0
    public static final String Command_CB = "CB";  //clear business
    /**
     * The argument after the colon selects the mode, 0 to feed coins and 1 not to.
     */
    public static final String Command_FC = "FC";  //FC:0 Feed Coins,  FC:1  Not Feed Coins
    /**
     * Fields after SU are colon-separated in the order shown.
     */
    public static final String Command_SU = "SU";  //Start unit price setting.  First pulse price:Hopper coin value:price:Multimedia amount
    public static final String Command_GI = "GI";  //Businiess report
    public static final String Command_EA = "EA";  //Total amount of coins and cards received
    public static final String Command_UT = "UT";  //Table mode: Yeat：UT：1,    No：UT：0
    public static final String Command_EK = "EK";  //Total coinage
    public static final String Command_AE = "AE";  //Total money accepted today
    public static final String Command_CF = "CF";  //Clear coin feeds
    public static final String Command_CM = "CM";  //Clean machine business information
    public static final String Command_RP = "RP";  //Readable Parameter
    public static final String Command_SK = "SK";  //Sequence check
    public static final String Command_NS = "NS";  //Number of servers
    /**
     * One value per hopper, colon-separated, hopper 1 first.
     */
    public static final String Command_CG = "CG";  //Coin output setting   CG: Hopper1:Hopper2:Hopper3:Hopper4
    public static final String Command_GR = "GR";  //Get home page data and send network version
    /**
     * The number after TK picks the hopper, 0 to 3 for hoppers 1 to 4.
     */
    public static final String Command_TK = "TK";  //TK:0  Refund Hopper1,   TK：1  Refund Hopper2,  TK:2   Refund Hopper3,   TK:3    Refund Hopper4
    public static final String Command_TN = "TN";  //seated time
    public static final String Command_NR = "NR";  //Network recovery after  power off
    public static final String Command_LP = "LP";  //Local support for starting mode
    public static final String Command_RS = "RS";  //Readable Statistics
    public static final String Command_VI = "VI";   //Device number
    public static final String Command_CS = "CS";   //Coin setting
    public static final String Command_VK = "VK";   //Pulse parameters
    public static final String Command_AR = "AR";   //Show machine password management 
    public static final String Command_CI = "CI";   //Card information
    public static final String Command_SE = "SE";   //Multi-channel coin selector enable
    public static final String Command_NC = "NC";   //Set the number of machines
    public static final String Command_RB = "RB";   //Machine resets from scratch
    public static final String Command_SC = "SC";   //Set whether to use virtual coins
    public static final String Command_CO = "CO";   //Set coin speed
    public static final String Command_ND = "ND";   //Setting the network is ON || OFF
    public static final String Command_LC = "LC";   //turn off washing machine||drying machine on and off vending
    public static final String Command_EE = "EE";
    public static final String Command_FU = "FU";
    public static final String Command_GP = "GP";
    public static final String Command_TD = "TD";
    /**
     * Same code as Command_AR; both constants send "AR".
     */
    public static final String HardCode = "AR";     //stm32 received AR

    /**
     * GT, ST and GA concern the stored value on the card rather than machine settings.
     */
    public static final String GetValuetoken = "GT";     //amount of card from mifare card
    public static final String SetValuetoken = "ST";
    public static final String GetAmountcents = "GA";
}
