/*
 * Holds application-wide settings and session values as public static fields that any class can
 * read and overwrite directly. There are no methods, so every change is a plain assignment made
 * elsewhere, and every reader sees the value assigned last. Each field starts from its initializer
 * whenever the class is loaded in a new process. Most text values start empty, and several on/off
 * switches are kept as the strings "0" or "1" rather than booleans. A few fields have no
 * initializer and so start as null, false or zero.
 */
package com.evvolin.kiosoft2.config;

import com.evvolin.kiosoft2.api.data.AccountBalance;
import com.evvolin.kiosoft2.models.AccountPoints;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppConfig {

    public static String SRC = "";
    public static String REFERRING = "";
    public static String REFERRED = "";
    /**
     * Switches like this one hold the strings "0" or "1", so they must be compared with equals; ==
     * tests object identity and can fail even when the text matches.
     */
    public static String BONUS_Ability = "0";// 邀请功能
    public static String REFERAL_Ability = "0";// 推荐功能（分享功能）
    public static String SMS_Ability = "0";
    public static String NEW_MESSAGE_UPDATE_DATE = "";// 最新公告的时间

    public static String VALUE_URL = "";
    /**
     * Unlike its neighbours, this field has no initializer, so it is null rather than empty until
     * something assigns it; CURRENT_LANGUAGE below behaves the same way.
     */
    public static String APP_SETTING_LANGUAGE;

    public static String DEVICE_TYPE = "";//设备类型（和MQTT配置的鉴权数据一致）
    public static String DEVICE_UUID = "";
    public static String MACHINE_METHOD = "";//智能机器上门服务模式
    public static String VENDOR_ID = "";// 机器第一次登录成功后服务器返回的设备标识
    public static String UPLOADREADER_TOKEN = "";//用于NewMachineDetailActivity查询机器状态时使用
    /*String*/
    public static String VALUE_TOKEN = "";// 判断是不是萨省
    public static String VALUE_TOKEN_NEW = "";// 第二次是不是萨省(英文标示：valuerTokenNew)
    public static String VALUE_TOKEN_OLD = "";//token的老的一部分
    public static String SITE_CODE = "";// 小区id
    public static String ZIPCODE = "";// 小区邮编(用于加拿大支付宝支付) -- 兼容拿不到邮编的情况
    public static String USER_NAME = "";//用户的名字
    public static String USER_LEVEL = "";//用户的等级
    public static String LOCATION_CODE = "";//小区的code
    public static String LOCATION_NAME = "";//小区名字
    public static String LOCATION_ENCRYPTION = "0";//小区加密方式
    public static String LOCATION_ID = "";//小区的id
    public static int ROOM_NUM = 999;// 楼层
    public static String NO_ROOMS = "empty";// 楼层
    public static String ACCOUNT_NO = "";//用户的子账号
    public static String ACCOUNT_BALANCE = "";// 用户卡内余额
    public static String ACCOUNT_POINTS = "";// 用户积分
    public static String USER_ID = "";//用户的id  判断用login_details里的还是login里的
    public static String USER_EMAIL = "";//用户的email
    public static String PWD = "";  //记住，存密文 记住密码
    public static String USER_TOKEN = "";
    public static String USER_ROOM = "";//楼层房间还在用吗   可能没用
    public static String USER_PHONE = "";
    public static String FACEBOOK_ABILITY = "0";//FB登录
    public static String GOOGLE_ABILITY = "0";//google登录
    public static String SHOW_PIRVACY = "1"; //是否系统显示 Privacy
    public static String AUTO_REFILL = "1";// 是否自动充值
    public static boolean HAVE_TRANS = false;//是否充值过（用于选择跳转新的充值流程还是老的）
    public static String BONUS_BALANCE = "";// Bonus卡内余额

    public static String API_STATUS = "";//菜单栏显示,
    public static String WASHBOARD_URL = "";
    public static String USER_PUBLIC_KEY = "";// 自己加的用户公钥
    public static String SHELL_KEY = "";// shell公钥
    public static String SHELL_KEY_ENCRYPT = "";// shell公钥加密
    /**
     * Has no initializer, so this flag starts false; IS_REMEMBER_PWD below likewise starts false.
     */
    public static boolean NEED_SHOW_DIALOG_WHEN_CLICK_REMIND;
    public static String WASHBOARD_KEY = "";// washboard key
    /**
     * Because this is a HashSet, adding the same language twice keeps one entry, and iteration is
     * not guaranteed to follow insertion order.
     */
    public static Set<String> APP_SUPPORT_LANGUAGE = new HashSet<>();

    /**
     * Stays null until assigned, so readers have to check for null before using it.
     */
    public static AccountPoints accountPointsInfo = null;//积分实体类

    public static int APP_GUIDE_STATUS;//是否显示过引导页面(0不显示，1显示)
    public static int START_SUCC_TIMES = 0;  // 跳转扫码机失败次数
    public static int START_SUCC_TIMES_NORMAL = 0;// 跳转公众号成功次数
    public static String CURRENT_LANGUAGE;//当前显示的语言
    public static String IS_GET_BONUS = "0";// 是否有新邀请用户状态:1是，0否

    public static boolean LOCATION_OPEN_POINTS = false;//获取当前小区是否开启积分 for tv表示是否开启自动登入

    public static String HIDE_REFUND = "1";//是否隐藏 重新下单和退款按钮（跳转新旧流程）
    public static boolean IS_REMEMBER_PWD;          //判断是不是记住密码
    public static String AMOUNT_REFERRED = "";//可领取总金额

    //0新房产账户登录，1旧房产账户登录（兼容老的那些老房产、非房产的情况）
    public static boolean IS_MAIN_ACCOUNT = true;

    public static String OFFLINE = "1";//设备是否在线，默认为1，之后以返回的结果为准
    public static boolean APP_IS_CAMPUS = false;//当前小区支付方式是否为卡支付
    /*是否刷新用户余额*/
    public static boolean IS_REFRESH_BALANCE = false;

    public static String TOKEN_LIST = "";//支持的TOKEN 兼容老的萨省逻辑 之后添加新的地区，都用这个字段，老的字段废弃

    public static String LAUNDRY_PORTAL_VERSION = "";
    public static String SERVICE_ONLY = "";
    public static String THIRD_BOARD = "0";

    //Mypage界面展示
    public static String CARD_BALANCE = "";
    public static String CARD_NO = "";
    public static String CREDIT_BALANCE = "";
    public static String BT_CAPABILITY = "";// mypage界面 底部展示BT状态
    public static String MOBIL_CAPABILITY = "";
    public static boolean IS_REMEMBER_PWD_FOR_REGISTER = false;

    public static String APP_AES_KEY = "YOUR_APP_AES_KEY";

    public static int APP_TRANSACTION_STATUS = 0;  //钱包RELOAD，0代表非RELOAD状态，1代表正在RELOAD

    /**
     * Declared as the boxed Long, so it can hold null; unboxing a null into a long would throw
     * NullPointerException, and the 0L initializer avoids that at start.
     */
    public static Long APP_SENDEATIME = 0L;  //发车时间戳。

    /**
     * This list and the one below are separate shared ArrayLists. Because the fields are not
     * final, a caller may either change a list in place or replace it, and code holding the old
     * reference will not see a replacement.
     */
    public static List<AccountBalance.AccountBalanceBean> APP_SUPPORT_WALLET_LIST = new ArrayList<>();

    public static List<AccountBalance.AccountBalanceBean> APP_SUCCESS_WALLET_LIST = new ArrayList<>();

    public static String APP_SETTING_WALLET = "1";// 用户默认钱包

    public static String APP_SETTING_BALANCE = "0";

    public static String APP_SETTING_CARDNUM = "";

    public static String APP_SETTING_WALLETNAME = "";

    public static boolean APP_WALLETCARD_SUCCESS = false; //用户是否绑定了一份card的余额

    public static boolean APP_ATRIUM_SUCCESS = false;// 用户是否拿过atrium余额

    public static boolean IS_GETBALANCE = false;//判断是否获取过余额

    public static boolean SUPPORT_KIOSOFT = true; //是否支持Kiosoft的余额查询

    public static String ATRIUM_SIGN_IN_ID = "";//用于atrium标识该用户是否具备登入条件

    public static boolean ATRIUM_SIGN_IN = false;// 用户是否应该登入座舱

    public static boolean APP_WALLET_HAVEATRIUM = false;// 用于钱包 除了主账户之外还有其他自定义钱包 防止被reload

    /**
     * One declaration creates all nine Google Pay fields, each starting as an empty string.
     */
    public static String
            GOOGLEPAY_AMOUNT = "",
            GOOGLEPAY_COUNTRY_CODE = "",
            GOOGLEPAY_CURRENCY_CODE = "",
            GOOGLEPAY_GATEWAY = "",
            GOOGLEPAY_GATEWAY_ID = "",
            GOOGLEPAY_MERCHANT_ID = "",
            GOOGLEPAY_MERCHANT_NAME = "",
            GOOGLEPAY_APPTOKEN = "",
            GOOGLEPAY_UNIQUE_MARK = "";

    public static boolean SUPPORT_NEW_BT_NAME = false;// 是否兼容新的BT公司名

}
