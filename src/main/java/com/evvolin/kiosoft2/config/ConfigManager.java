/*
 * Keeps app settings and the signed-in user's state in two places: static fields on AppConfig for
 * quick access, and a SharedPreferences store (plus a few MMKV keys) so they last across restarts.
 * initConfigManager hands in the store, and initData then copies the persisted keys back into
 * AppConfig. The many save methods write a value to the matching AppConfig field, its key, or
 * both. Logout goes through removeUserInfo, which files the current room under the current
 * location, then blanks user fields in memory and deletes their keys. Several keys end with
 * AppConfig.USER_ID, so what they read or write depends on which user is set when the call runs.
 */
package com.evvolin.kiosoft2.config;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.evvolin.kiosoft2.MyApplication;
import com.evvolin.kiosoft2.api.data.AccountBalance;
import com.evvolin.kiosoft2.models.QRCodeTimeoutBySave;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigManager {
     /**
      * One store for the whole process. It stays null until initConfigManager runs, so any method
      * that touches it before then throws. The exception is getUpdateTime, which checks for null
      * first.
      */
     public static SharedPreferences sharedPreferences;

     //初始化
     public static void initConfigManager(SharedPreferences sp){
          sharedPreferences=sp;
     }

     //还原数据
     public static void initData(){
          // Must run after initConfigManager. The defaults here are what a fresh install sees.
          // Most flags default to "0" or empty, but offline, HIDE_REFUND, auto_refill and
          // wallent_select default to "1".
          AppConfig.SRC=sharedPreferences.getString("src","");
          AppConfig.VENDOR_ID=sharedPreferences.getString("vendor_id","");
          AppConfig.DEVICE_UUID=sharedPreferences.getString("device_uuid","");
          AppConfig.WASHBOARD_URL=sharedPreferences.getString("washboard_url","");
          AppConfig.WASHBOARD_KEY=sharedPreferences.getString("washboard_key","");
          AppConfig.VALUE_URL=sharedPreferences.getString("value_url","");

          AppConfig.USER_NAME=sharedPreferences.getString("user_name","");
          AppConfig.IS_REMEMBER_PWD=sharedPreferences.getBoolean("is_remember_pwd",false);
          AppConfig.PWD=sharedPreferences.getString("pwd","");
          AppConfig.USER_ID=sharedPreferences.getString("user_id","");
          AppConfig.ACCOUNT_NO=sharedPreferences.getString("acnt_no","");
          // The key is IF_SHOULD_REFRESH_BALANCE, the same key saveShouldRefreshBalance writes.
          AppConfig.IS_REFRESH_BALANCE=sharedPreferences.getBoolean("IF_SHOULD_REFRESH_BALANCE",false);
          AppConfig.ACCOUNT_BALANCE=sharedPreferences.getString("acnt_balance","");
          AppConfig.CREDIT_BALANCE=sharedPreferences.getString("credit_balance","");
          AppConfig.BONUS_BALANCE=sharedPreferences.getString("bonus_balance","");
          AppConfig.USER_TOKEN=sharedPreferences.getString("user_token","");
          AppConfig.USER_PUBLIC_KEY=sharedPreferences.getString("client_public_key","");
          AppConfig.CARD_NO=sharedPreferences.getString("card_no","");
          AppConfig.CARD_BALANCE=sharedPreferences.getString("card_balance","");
          AppConfig.IS_GET_BONUS = sharedPreferences.getString("IS_GET_BONUS","0");
          AppConfig.REFERRING = sharedPreferences.getString("referring","");
          AppConfig.REFERRED = sharedPreferences.getString("referred","");
          AppConfig.AMOUNT_REFERRED = sharedPreferences.getString("account_referred","");
          AppConfig.USER_PHONE = sharedPreferences.getString("user_phone","");

          AppConfig.LOCATION_ENCRYPTION = sharedPreferences.getString("location_encryption","0");
          AppConfig.LOCATION_OPEN_POINTS = sharedPreferences.getBoolean("location_open_points",false);
          AppConfig.LOCATION_NAME=sharedPreferences.getString("location_name","");
          AppConfig.SITE_CODE=sharedPreferences.getString("site_code","");
          AppConfig.DEVICE_TYPE=sharedPreferences.getString("device_type","");
          AppConfig.ZIPCODE=sharedPreferences.getString("zipcode","");
          AppConfig.LOCATION_CODE=sharedPreferences.getString("location_code","");
          AppConfig.BT_CAPABILITY=sharedPreferences.getString("bt_capability","");
          AppConfig.MOBIL_CAPABILITY=sharedPreferences.getString("mobil_capability","");
          AppConfig.MACHINE_METHOD=sharedPreferences.getString("machine_method","");
          AppConfig.TOKEN_LIST=sharedPreferences.getString("token_list","");

          AppConfig.VALUE_TOKEN=sharedPreferences.getString("value_token","");
          AppConfig.VALUE_TOKEN_OLD=sharedPreferences.getString("value_token_old","");
          AppConfig.VALUE_TOKEN_NEW=sharedPreferences.getString("value_token_new","");

          // The default is the literal word "empty", not an empty string, so a check for "no value
          // saved" must compare against that word.
          AppConfig.NO_ROOMS = sharedPreferences.getString("no_rooms","empty");
          AppConfig.API_STATUS=sharedPreferences.getString("api_status","");
          AppConfig.SHOW_PIRVACY = sharedPreferences.getString("show_privacy","0");
          AppConfig.SMS_Ability=sharedPreferences.getString("SMS_Ability", "0");
          AppConfig.BONUS_Ability=sharedPreferences.getString("BONUS_Ability", "0");
          AppConfig.REFERAL_Ability=sharedPreferences.getString("REFERAL_Ability", "0");
          AppConfig.OFFLINE=sharedPreferences.getString("offline", "1");
          AppConfig.LAUNDRY_PORTAL_VERSION=sharedPreferences.getString("LAUNDRY_PORTAL_VERSION", "");
          AppConfig.LOCATION_ID=sharedPreferences.getString("LOCATION_ID", "");
          AppConfig.HIDE_REFUND=sharedPreferences.getString("HIDE_REFUND", "1");
          AppConfig.GOOGLE_ABILITY=sharedPreferences.getString("GOOGLE_ABILITY", "0");
          AppConfig.FACEBOOK_ABILITY=sharedPreferences.getString("FACEBOOK_ABILITY", "0");
          AppConfig.AUTO_REFILL=sharedPreferences.getString("auto_refill", "1");
          AppConfig.SERVICE_ONLY=sharedPreferences.getString("SERVICE_ONLY", "0");

          AppConfig.SHELL_KEY=sharedPreferences.getString("shell_key","");
          AppConfig.SHELL_KEY_ENCRYPT=sharedPreferences.getString("shell_key_encrypt","");

          AppConfig.APP_SETTING_LANGUAGE=sharedPreferences.getString("settings_language", "auto");
          AppConfig.CURRENT_LANGUAGE=sharedPreferences.getString("settings_current_language", "en");
          AppConfig.USER_ROOM=sharedPreferences.getString("user_room", "");
          AppConfig.ROOM_NUM=sharedPreferences.getInt("room_num",0);
          // Android documents that the set returned by getStringSet must not be modified.
          // AppConfig keeps that instance directly, so code that changes APP_SUPPORT_LANGUAGE
          // should build a new set and pass it to saveSupportLanguage.
          AppConfig.APP_SUPPORT_LANGUAGE = sharedPreferences.getStringSet("supportlang",new HashSet<>());
          AppConfig.APP_SETTING_WALLET = sharedPreferences.getString("wallent_select", "1");
          AppConfig.APP_TRANSACTION_STATUS = sharedPreferences.getInt("TranSactionStatus", 0);
          AppConfig.APP_SENDEATIME = sharedPreferences.getLong("send_eatime", 0);
          AppConfig.APP_GUIDE_STATUS = sharedPreferences.getInt("GuideStatus", 0);
          AppConfig.HAVE_TRANS = sharedPreferences.getBoolean("have_trans",false);
          AppConfig.ATRIUM_SIGN_IN=sharedPreferences.getBoolean("attrium_signin",false);

          // These clear whatever list instances AppConfig already holds. If "support_wallet" is
          // absent, APP_SUPPORT_WALLET_LIST stays the now-empty list, the loop below does nothing,
          // and APP_SETTING_CARDNUM and APP_SETTING_BALANCE keep their earlier values.
          AppConfig.APP_SUPPORT_WALLET_LIST.clear();
          AppConfig.APP_SUCCESS_WALLET_LIST.clear();
          // The stored object is deserialized twice: once for this null check and again for the
          // cast.
          if(Utils.getObjectFromSharedPref(sharedPreferences,"support_wallet") != null) {
               AppConfig.APP_SUPPORT_WALLET_LIST = (List<AccountBalance.AccountBalanceBean>) Utils.getObjectFromSharedPref(sharedPreferences, "support_wallet");
          }

          // The loop does two separate jobs. Each entry whose transType equals the selected wallet
          // sets the card number and balance, so if several match, the last one wins. Each entry
          // with status "success" is copied into the success list. Example: entries {transType
          // "1", status "success"} and {transType "2", status "failed"} with APP_SETTING_WALLET
          // "1" take the card from the first entry, and the success list holds only that first
          // entry.
          for (int i = 0; i < AppConfig.APP_SUPPORT_WALLET_LIST.size(); i++) {
               if (AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getTransType().equals(AppConfig.APP_SETTING_WALLET)) {
                    AppConfig.APP_SETTING_CARDNUM = AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getCardNumber();
                    AppConfig.APP_SETTING_BALANCE = Utils.formatTouchBalance(""+AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getBalance());
               }
               if (AppConfig.APP_SUPPORT_WALLET_LIST.get(i).getStatus().equals("success")) {
                    AppConfig.APP_SUCCESS_WALLET_LIST.add(AppConfig.APP_SUPPORT_WALLET_LIST.get(i));
               }
          }
     }

     //保存每个location的User_room
     public static void saveLocationRoom(Map<String,String> location_id_list){
          // Replaces the whole stored map, so callers pass the full map, not just the changed
          // entry.
          Utils.saveObjectToSharedPref(sharedPreferences,"location_id_list",location_id_list);
     }

     //获取保存的room
     public static Map<String,String> getLocationRoom(){
          // Stays null when the key is absent or the stored object can't be cast to a Map. Callers
          // such as removeUserInfo check for null before using the result.
          Map<String,String> locationrooms=null;
          try{
               locationrooms=(Map<String, String>) Utils.getObjectFromSharedPref(sharedPreferences, "location_id_list");
          }catch (Exception e){
               e.printStackTrace();
          }

          return locationrooms;
     }

     //是否已经连接过LC卡
     public static void saveIfHaveLC(Boolean isHaveLc) {
          // The key has no user suffix, so this flag is shared by every account on the device and
          // defaults to false.
          Utils.addDataToSharedPref(sharedPreferences, "ifhavelc", isHaveLc);
     }

     public static Boolean getIfHaveLC(){
          return sharedPreferences.getBoolean("ifhavelc", false);
     }

     //是否可以评分
     public static void saveCanRating(Boolean isCanRating) {
          // Per user: with USER_ID "42" the key is "ifhave42". getCanRating defaults to true, so
          // rating is allowed until false is saved for that user.
          Utils.addDataToSharedPref(sharedPreferences, "ifhave"+AppConfig.USER_ID, isCanRating);
     }

     public static Boolean getCanRating(){
          return sharedPreferences.getBoolean("ifhave"+AppConfig.USER_ID, true);
     }

     //消息更新时间
     public static void saveUpdateDate(String date) {
          // Keeps the cached field and the per-user key in step, for example
          // "message_update_date-42".
          AppConfig.NEW_MESSAGE_UPDATE_DATE = date;
          Utils.addDataToSharedPref(sharedPreferences, "message_update_date-"+AppConfig.USER_ID, AppConfig.NEW_MESSAGE_UPDATE_DATE);
     }

     public static String getUpdateTime(){
          if(sharedPreferences!=null){
               // Returns "-1" when nothing has been saved for this user. If the store is not set
               // yet, the cached field is returned unchanged.
               AppConfig.NEW_MESSAGE_UPDATE_DATE=sharedPreferences.getString("message_update_date-"+AppConfig.USER_ID,"-1");
          }
          return AppConfig.NEW_MESSAGE_UPDATE_DATE;
     }

     //启动成功次数
     public static void saveSuccTimes(int start_succ_times) {
          // Per-user counter stored under a key such as "start_succ_times-42". After logout clears
          // USER_ID, calls hit the shared key "start_succ_times-".
          AppConfig.START_SUCC_TIMES = start_succ_times;
          Utils.addDataToSharedPref(sharedPreferences, "start_succ_times-"+AppConfig.USER_ID, AppConfig.START_SUCC_TIMES);
     }

     public static void saveSuccTimes4Normal(int start_succ_times_normal) {
          AppConfig.START_SUCC_TIMES_NORMAL = start_succ_times_normal;
          Utils.addDataToSharedPref(sharedPreferences, "start_succ_times_normal-"+AppConfig.USER_ID, AppConfig.START_SUCC_TIMES_NORMAL);
     }

     public static int getSuccTimes(){
          // Reading also refreshes the AppConfig cache. The value is 0 when never saved for this
          // user.
          return AppConfig.START_SUCC_TIMES=sharedPreferences.getInt("start_succ_times-"+AppConfig.USER_ID,0);
     }
     public static int getSuccTimes4Normal(){
          // Same pattern as getSuccTimes, under the "start_succ_times_normal-" prefix.
          return AppConfig.START_SUCC_TIMES_NORMAL=sharedPreferences.getInt("start_succ_times_normal-"+AppConfig.USER_ID,0);
     }

     public static void saveNeedShowDialog(boolean needShowDialoh) {
          AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND = needShowDialoh;
          Utils.addDataToSharedPref(sharedPreferences, "need_show_dialog-"+AppConfig.USER_ID, AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND);
     }

     public static boolean getNeedShowDialog(){
          // Like the counters: it refreshes the cached flag and returns false if never saved for
          // this user.
          return AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND=sharedPreferences.getBoolean("need_show_dialog-"+AppConfig.USER_ID,false);
     }

     //清除用户相关信息
     public static void removeUserInfo(){
         Log.e("onResponse0077dev", "removeUserInfo:****************** " );

          // Must run before USER_ROOM is blanked and "user_room" is removed further down, so the
          // room can be recalled per location after logout. It only records the room when a map
          // already exists. Example: LOCATION_ID "L7" and USER_ROOM "204" add "L7" mapped to
          // "204", then rewrite the whole map.
          if(!TextUtils.isEmpty(AppConfig.LOCATION_ID)&&getLocationRoom()!=null&&!TextUtils.isEmpty(AppConfig.USER_ROOM)){
               Map<String,String> locationMap=getLocationRoom();
              Log.e("0088", "removeUserInfo:"+AppConfig.LOCATION_ID);
               locationMap.put(AppConfig.LOCATION_ID,AppConfig.USER_ROOM);
               saveLocationRoom(locationMap);
          }

          // An absent key reads as "0". So only sessions that saved a non-"0" third_board lose the
          // saved user name. Others keep user_name for the next login.
          if(!sharedPreferences.getString("third_board","0").equals("0")){
               AppConfig.USER_NAME="";
               AppConfig.THIRD_BOARD="0";
               Utils.removeDataFromSharedPref(sharedPreferences,"third_board");
               Utils.removeDataFromSharedPref(sharedPreferences,"user_name");
          }
          // With remember on, the stored password is kept alongside user_name for the next login.
          if(!AppConfig.IS_REMEMBER_PWD){
               AppConfig.PWD="";
               Utils.removeDataFromSharedPref(sharedPreferences,"pwd");
          }
          // Resets in memory the user fields that initData would restore. APP_SETTING_WALLET goes
          // back to "1" and APP_SETTING_BALANCE to "0".
          AppConfig.USER_ID="";
          AppConfig.ACCOUNT_NO="";
          AppConfig.ACCOUNT_BALANCE="";
          AppConfig.CREDIT_BALANCE="";
          AppConfig.BONUS_BALANCE="";
          AppConfig.USER_TOKEN="";
          AppConfig.USER_PUBLIC_KEY="";
          AppConfig.CARD_NO="";
          AppConfig.CARD_BALANCE="";
          AppConfig.IS_GET_BONUS = "";
          AppConfig.REFERRING = "";
          AppConfig.REFERRED = "";
          AppConfig.AMOUNT_REFERRED = "";
          AppConfig.USER_PHONE = "";
          AppConfig.VALUE_TOKEN="";
          AppConfig.VALUE_TOKEN_OLD="";
          AppConfig.VALUE_TOKEN_NEW="";
          AppConfig.USER_ROOM="";
          AppConfig.APP_SETTING_WALLET="1";
          AppConfig.APP_SETTING_CARDNUM="";
          AppConfig.APP_SETTING_BALANCE="0";
          AppConfig.APP_SETTING_WALLETNAME="";
          AppConfig.SUPPORT_KIOSOFT=true;
          AppConfig.HAVE_TRANS=false;
          // Assigns a new list instead of clearing the old one, so any code still holding the
          // previous list keeps its entries.
          AppConfig.APP_SUPPORT_WALLET_LIST=new ArrayList<>();
          AppConfig.ATRIUM_SIGN_IN=false;
          AppConfig.APP_TRANSACTION_STATUS=0;
          AppConfig.APP_SENDEATIME=0L;

          // Only user keys are deleted. Location settings, language, src, vendor id, device uuid,
          // washboard config and all MMKV keys stay, so device and location setup survives logout.
          Utils.removeDataFromSharedPref(sharedPreferences,"user_id");
          Utils.removeDataFromSharedPref(sharedPreferences,"acnt_no");
          Utils.removeDataFromSharedPref(sharedPreferences,"acnt_balance");
          Utils.removeDataFromSharedPref(sharedPreferences,"credit_balance");
          Utils.removeDataFromSharedPref(sharedPreferences,"bonus_balance");
          Utils.removeDataFromSharedPref(sharedPreferences,"user_token");
          Utils.removeDataFromSharedPref(sharedPreferences,"card_no");
          Utils.removeDataFromSharedPref(sharedPreferences,"card_balance");
          Utils.removeDataFromSharedPref(sharedPreferences,"value_token");
          Utils.removeDataFromSharedPref(sharedPreferences,"value_token_old");
          Utils.removeDataFromSharedPref(sharedPreferences,"value_token_new");
          Utils.removeDataFromSharedPref(sharedPreferences,"referring");
          Utils.removeDataFromSharedPref(sharedPreferences,"referred");
          Utils.removeDataFromSharedPref(sharedPreferences,"account_referred");
          Utils.removeDataFromSharedPref(sharedPreferences,"user_phone");
          Utils.removeDataFromSharedPref(sharedPreferences,"client_public_key");
          Utils.removeDataFromSharedPref(sharedPreferences,"wallent_select");
          Utils.removeDataFromSharedPref(sharedPreferences,"TranSactionStatus");
          Utils.removeDataFromSharedPref(sharedPreferences,"send_eatime");
          Utils.removeDataFromSharedPref(sharedPreferences,"have_trans");
          Utils.removeDataFromSharedPref(sharedPreferences,"support_wallet");
          Utils.removeDataFromSharedPref(sharedPreferences,"attrium_signin");
          Utils.removeDataFromSharedPref(sharedPreferences,"IS_GET_BONUS");
          Utils.removeDataFromSharedPref(sharedPreferences,"user_room");
     }

     public static void saveUserInfo(){
          // Writes the AppConfig user fields exactly as they stand, so call it after login has
          // filled them. The password is always written here; removeUserInfo deletes it at logout
          // when IS_REMEMBER_PWD is false.
          Utils.addDataToSharedPref(sharedPreferences,"user_name",AppConfig.USER_NAME);
          Utils.addDataToSharedPref(sharedPreferences,"is_remember_pwd",AppConfig.IS_REMEMBER_PWD);
          Utils.addDataToSharedPref(sharedPreferences,"pwd",AppConfig.PWD);
          Utils.addDataToSharedPref(sharedPreferences,"user_id",AppConfig.USER_ID);
          Utils.addDataToSharedPref(sharedPreferences,"acnt_no",AppConfig.ACCOUNT_NO);
          Utils.addDataToSharedPref(sharedPreferences,"acnt_balance",AppConfig.ACCOUNT_BALANCE);
          Utils.addDataToSharedPref(sharedPreferences,"user_token",AppConfig.USER_TOKEN);
          Utils.addDataToSharedPref(sharedPreferences,"card_no",AppConfig.CARD_NO);
          Utils.addDataToSharedPref(sharedPreferences,"card_balance",AppConfig.CARD_BALANCE);
          Utils.addDataToSharedPref(sharedPreferences,"referring",AppConfig.REFERRING);
          Utils.addDataToSharedPref(sharedPreferences,"IS_GET_BONUS",AppConfig.IS_GET_BONUS);
          Utils.addDataToSharedPref(sharedPreferences,"referred",AppConfig.REFERRED);
          Utils.addDataToSharedPref(sharedPreferences,"account_referred",AppConfig.AMOUNT_REFERRED);
          Utils.addDataToSharedPref(sharedPreferences,"user_phone",AppConfig.USER_PHONE);
          Utils.addDataToSharedPref(sharedPreferences,"auto_refill",AppConfig.AUTO_REFILL);
          // Persisting third_board is what lets removeUserInfo tell, after a restart, whether this
          // login came from a third-party board.
          Utils.addDataToSharedPref(sharedPreferences,"third_board",AppConfig.THIRD_BOARD);
     }

     public static void saveSrc(String src){
          // Sets memory and store together. removeSrc undoes both.
          AppConfig.SRC=src;
          Utils.addDataToSharedPref(sharedPreferences,"src",src);
     }
     public static String getCurrentVersion(){
          // Returns "0" when no version has been saved yet.
          return sharedPreferences.getString("currentVersion","0");
     }

     public static void saveCurrentVersion(String value){
          Utils.addDataToSharedPref(sharedPreferences,"currentVersion",value);
     }
     public static String getThirdBoard(){
          // Reads the store directly and returns "" when the key is absent, while removeUserInfo
          // compares against a "0" default for the same key.
          return sharedPreferences.getString("third_board","");
     }
     public static void removeSrc(){
          AppConfig.SRC="";
          Utils.removeDataFromSharedPref(sharedPreferences,"src");
     }

     public static void saveVendorId(String vendor_id){
          // Kept through logout; removeUserInfo does not touch "vendor_id".
          AppConfig.VENDOR_ID=vendor_id;
          Utils.addDataToSharedPref(sharedPreferences,"vendor_id",vendor_id);
     }

     public static void saveUuid(String device_uuid){
          // Kept through logout; removeUserInfo does not touch "device_uuid".
          AppConfig.DEVICE_UUID=device_uuid;
          Utils.addDataToSharedPref(sharedPreferences,"device_uuid",device_uuid);
     }

     public static void saveWashboardConfig(){
          // Persists the three washboard fields as they already are in AppConfig, so the caller
          // sets those fields first. initData reads them back under the same keys.
          Utils.addDataToSharedPref(sharedPreferences,"washboard_url",AppConfig.WASHBOARD_URL);
          Utils.addDataToSharedPref(sharedPreferences,"washboard_key",AppConfig.WASHBOARD_KEY);
          Utils.addDataToSharedPref(sharedPreferences,"value_url",AppConfig.VALUE_URL);
     }

     public static void savePublicKey(String user_public_key){
          // Memory and store are set together. removeUserInfo clears both at logout.
          AppConfig.USER_PUBLIC_KEY=user_public_key;
          Utils.addDataToSharedPref(sharedPreferences,"client_public_key",user_public_key);
     }

     public static String getLocalPublicKey(){
          // Reads the store, not the AppConfig cache, so it reflects the last persisted key even
          // if the field was changed in memory.
          return sharedPreferences.getString("client_public_key","");
     }

     public static void saveAccountPoints(String account_points){
          // Sets memory and store together under "account_points".
          AppConfig.ACCOUNT_POINTS=account_points;
          Utils.addDataToSharedPref(sharedPreferences,"account_points",account_points);
     }

     public static void saveBonusBalance(String bonus_balance){
          AppConfig.BONUS_BALANCE=bonus_balance;
          Utils.addDataToSharedPref(sharedPreferences,"bonus_balance", bonus_balance);
     }

     public static void saveAccountPointsInfo(String accountInfo){
          // Uses the default MMKV instance, which is separate from sharedPreferences.
          // removeUserInfo does not clear it.
          MMKV.defaultMMKV().encode("AccountPointsInfo",accountInfo);
     }

     /**
      * Logs the new balance, then sets memory and the "acnt_balance" key together.
      */
     public static void saveAcntBalance(String acntBalance){
          Log.e("dev", "saveAcntBalance: "+acntBalance );
          AppConfig.ACCOUNT_BALANCE=acntBalance;
          Utils.addDataToSharedPref(sharedPreferences,"acnt_balance",acntBalance);

     }

     public static void saveCreditBalance(String creditBalance){
          // Memory and store are set together. removeUserInfo clears both at logout.
          AppConfig.CREDIT_BALANCE = creditBalance;
          Utils.addDataToSharedPref(sharedPreferences,"credit_balance",creditBalance);
     }

     public static String getAccountPointsInfo(){
          // Reads back the string written by saveAccountPointsInfo from the same default MMKV
          // instance.
          return MMKV.defaultMMKV().decodeString("AccountPointsInfo");
     }

     public static void saveCycleList(String cycleBean){
          // The cycle list is kept in MMKV as a plain string, so it is not affected by
          // removeUserInfo.
          MMKV.defaultMMKV().encode("cycleList",cycleBean);
     }

     public static String getCycleList(){
          return MMKV.defaultMMKV().decodeString("cycleList");
     }
     public static void saveCycleStatus(String  status){
          // Stored next to cycleList in the default MMKV instance. getCycleStatus reads the same
          // key.
          MMKV.defaultMMKV().encode("cycleStatus",status);
     }

     public static String getCycleStatus(){
          return MMKV.defaultMMKV().decodeString("cycleStatus");
     }

     public static void  saveMyRequestService(String json){
          // Stored as a raw JSON string with no per-user suffix. The getter returns "" when
          // nothing is saved.
          Utils.addDataToSharedPref(sharedPreferences,"my_service_request",json);
     }
     public static String  getMyRequestService(){
          return sharedPreferences.getString("my_service_request","");
     }

     public static void  saveThirdBoard(String thirdBoard){
          // Both copies must be kept in step, because removeUserInfo checks the stored key, not
          // the field.
          AppConfig.THIRD_BOARD=thirdBoard;
          Utils.addDataToSharedPref(sharedPreferences,"third_board",thirdBoard);
     }

     public static void saveCardInfo(String cardBalance,String cardNo){
          // Both card fields are set before they are persisted, so memory and store agree even if
          // only one key write takes effect.
          AppConfig.CARD_BALANCE=cardBalance;
          AppConfig.CARD_NO=cardNo;
          Utils.addDataToSharedPref(sharedPreferences,"card_balance",AppConfig.CARD_BALANCE);
          Utils.addDataToSharedPref(sharedPreferences,"card_no",AppConfig.CARD_NO);
     }

     public static void saveIsGetBonus(String isGetBonus){
          // removeUserInfo sets the field to "" and deletes the key, while initData defaults the
          // key to "0".
          AppConfig.IS_GET_BONUS = isGetBonus;
          Utils.addDataToSharedPref(sharedPreferences,"IS_GET_BONUS", isGetBonus);
     }

     public static void saveReferred(String referred,String account_referred){
          // Both referral fields change together and are both removed at logout.
          AppConfig.REFERRED = referred;
          AppConfig.AMOUNT_REFERRED = account_referred;
          Utils.addDataToSharedPref(sharedPreferences,"referred",AppConfig.REFERRED);
          Utils.addDataToSharedPref(sharedPreferences,"account_referred",AppConfig.AMOUNT_REFERRED);
     }
     //保存支持的钱包类型
     public static void saveSupportWalletList(List<AccountBalance.AccountBalanceBean> result){
          // result must be non-null, because its size is read for the log.
          Log.e("dev", "saveSupportWalletList: "+result.size() );
          // Only the store is written. APP_SUPPORT_WALLET_LIST and the derived card, balance and
          // success list change only when initData next runs.
          Utils.saveObjectToSharedPref(sharedPreferences,"support_wallet",result);
     }

     public static void saveSupportWallet() {
          Utils.addDataToSharedPref(sharedPreferences,"support_kiosoft", AppConfig.SUPPORT_KIOSOFT);
     }

     public static void saveLocationInfo(){
          // Persists AppConfig's location fields under the same keys initData reads, so the caller
          // fills those fields first.
          Utils.addDataToSharedPref(sharedPreferences,"location_name",AppConfig.LOCATION_NAME);
          Utils.addDataToSharedPref(sharedPreferences,"site_code",AppConfig.SITE_CODE);
          Utils.addDataToSharedPref(sharedPreferences,"device_type",AppConfig.DEVICE_TYPE);
          Utils.addDataToSharedPref(sharedPreferences,"zipcode",AppConfig.ZIPCODE);
          Utils.addDataToSharedPref(sharedPreferences,"location_code",AppConfig.LOCATION_CODE);
          Utils.addDataToSharedPref(sharedPreferences,"bt_capability",AppConfig.BT_CAPABILITY);
          Utils.addDataToSharedPref(sharedPreferences,"mobil_capability",AppConfig.MOBIL_CAPABILITY);
          Utils.addDataToSharedPref(sharedPreferences,"machine_method",AppConfig.MACHINE_METHOD);
          Utils.addDataToSharedPref(sharedPreferences,"SMS_Ability",AppConfig.SMS_Ability);
          Utils.addDataToSharedPref(sharedPreferences,"BONUS_Ability",AppConfig.BONUS_Ability);
          Utils.addDataToSharedPref(sharedPreferences,"REFERAL_Ability",AppConfig.REFERAL_Ability);
          Utils.addDataToSharedPref(sharedPreferences,"offline",AppConfig.OFFLINE);
          Utils.addDataToSharedPref(sharedPreferences,"LAUNDRY_PORTAL_VERSION",AppConfig.LAUNDRY_PORTAL_VERSION);
          Utils.addDataToSharedPref(sharedPreferences,"LOCATION_ID",AppConfig.LOCATION_ID);
          Utils.addDataToSharedPref(sharedPreferences,"GOOGLE_ABILITY",AppConfig.GOOGLE_ABILITY);
          Utils.addDataToSharedPref(sharedPreferences,"FACEBOOK_ABILITY",AppConfig.FACEBOOK_ABILITY);
          Utils.addDataToSharedPref(sharedPreferences,"HIDE_REFUND",AppConfig.HIDE_REFUND);
          Utils.addDataToSharedPref(sharedPreferences,"SERVICE_ONLY",AppConfig.SERVICE_ONLY);
          Utils.addDataToSharedPref(sharedPreferences,"location_encryption",AppConfig.LOCATION_ENCRYPTION);
          Utils.addDataToSharedPref(sharedPreferences,"location_open_points",AppConfig.LOCATION_OPEN_POINTS);
     }

     public static void saveLocationOpenPoints(){
          // Persists only the points flag, under the key saveLocationInfo also writes.
          Utils.addDataToSharedPref(sharedPreferences,"location_open_points",AppConfig.LOCATION_OPEN_POINTS);
     }

     public static void saveTokenList(String token_list){
          // removeTokenList undoes both the field and the key.
          AppConfig.TOKEN_LIST=token_list;
          Utils.addDataToSharedPref(sharedPreferences,"token_list",token_list);
     }

     public static void removeTokenList(){
          AppConfig.TOKEN_LIST="";
          Utils.removeDataFromSharedPref(sharedPreferences,"token_list");
     }

     public static void saveValueToken(String value_token,boolean is_old){
          Log.e("dev", "saveValueToken:isold: "+is_old);
          // value_token always takes the newest token. The branches below decide only the old and
          // new slots.
          AppConfig.VALUE_TOKEN=value_token;
          Utils.addDataToSharedPref(sharedPreferences,"value_token",value_token);


          // Offline with an earlier transaction is the only case that clears the opposite slot.
          // Example: offline, HAVE_TRANS true, is_old false, token "T" sets VALUE_TOKEN_NEW to
          // "T", blanks VALUE_TOKEN_OLD, and removes "value_token_old".
          if(!Utils.isNetworkAvailable(MyApplication.getInstance())){//无网络
               if(AppConfig.HAVE_TRANS){//有旧的交易
                    if(is_old){//存旧的交易
                         AppConfig.VALUE_TOKEN_OLD=value_token;
                         AppConfig.VALUE_TOKEN_NEW="";
                         Utils.addDataToSharedPref(sharedPreferences, "value_token_old", AppConfig.VALUE_TOKEN_OLD);
                         Utils.removeDataFromSharedPref(sharedPreferences,"value_token_new");

                    }else{//存新的交易
                         AppConfig.VALUE_TOKEN_NEW=value_token;
                         AppConfig.VALUE_TOKEN_OLD="";
                         Utils.addDataToSharedPref(sharedPreferences, "value_token_new", AppConfig.VALUE_TOKEN_NEW);
                         Utils.removeDataFromSharedPref(sharedPreferences,"value_token_old");
                    }
               }else{//无旧的交易
                    // Offline with no earlier transaction: only the chosen slot is written and the
                    // other keeps its value.
                    if(is_old){
                         AppConfig.VALUE_TOKEN_OLD=value_token;
                         Utils.addDataToSharedPref(sharedPreferences, "value_token_old", value_token);
                    }else {
                         AppConfig.VALUE_TOKEN_NEW = value_token;
                         Utils.addDataToSharedPref(sharedPreferences, "value_token_new", value_token);
                    }
               }
          }else{//有网络
               // Online behaves like offline with no earlier transaction: only the chosen slot
               // changes.
               if(is_old){
                    AppConfig.VALUE_TOKEN_OLD=value_token;
                    Utils.addDataToSharedPref(sharedPreferences,"value_token_old",value_token);
               }else{
                    AppConfig.VALUE_TOKEN_NEW=value_token;
                    Utils.addDataToSharedPref(sharedPreferences,"value_token_new",value_token);
               }
          }
     }

     public static void saveNoRooms(String no_rooms){
          // Overwrites the "empty" default that initData uses.
          AppConfig.NO_ROOMS = no_rooms;
          Utils.addDataToSharedPref(sharedPreferences,"no_rooms", AppConfig.NO_ROOMS);
     }

     public static void savePrivacyList(String value){
          // Appends to the stored list without checking for duplicates. If the stored list is
          // missing or can't be cast, it starts from an empty list, which then replaces whatever
          // was stored.
          List<String> privacyList=new ArrayList<>();
          if(getPrivacyList()!=null){
               privacyList=getPrivacyList();
          }
          Utils.getObjectFromSharedPref(sharedPreferences,"privacylist");
          privacyList.add(value);
          // The whole list is written back under the same key on every call.
          Utils.saveObjectToSharedPref(sharedPreferences,"privacylist",privacyList);
     }

     public static List<String> getPrivacyList(){
          List<String> list=null;
          try{
               // Returns null when the key is absent or the stored object is not a List.
               // savePrivacyList treats that as an empty list.
               list=(List<String>) Utils.getObjectFromSharedPref(sharedPreferences, "privacylist");
          }catch (Exception e){
               new StringBuilder().append("savePrivacy").append(e.getMessage());
               e.printStackTrace();
          }

          return list;
     }

     public static void saveRoom(String userRoom,String roomNum){
          // user_room gets roomNum. room_num is written from AppConfig.ROOM_NUM as it currently
          // stands, so callers set that field before calling.
          AppConfig.USER_ROOM=roomNum;
          Utils.addDataToSharedPref(sharedPreferences, "user_room", roomNum);
          Utils.addDataToSharedPref(sharedPreferences,"room_num",AppConfig.ROOM_NUM);

     }

     public static void savePrivacy(String value){
          // The key "show_privacy" defaults to "0" in initData.
          AppConfig.SHOW_PIRVACY = value;
          Utils.addDataToSharedPref(sharedPreferences,"show_privacy", AppConfig.SHOW_PIRVACY);
     }

     public static void saveShouldRefreshBalance(boolean isShould){
          // Persisted so the refresh request survives a restart; initData restores it.
          AppConfig.IS_REFRESH_BALANCE = isShould;
          Utils.addDataToSharedPref(sharedPreferences,"IF_SHOULD_REFRESH_BALANCE", AppConfig.IS_REFRESH_BALANCE);
     }

     public static void saveIsNewApi(String isNewApi){
          // Stored under "api_status" and restored by initData.
          AppConfig.API_STATUS = isNewApi;
          Utils.addDataToSharedPref(sharedPreferences,"api_status", AppConfig.API_STATUS);
     }

     public static void saveRoomList(List<LocationResponse.Room> list){
        // The list is serialized as one object. getRoomList returns null if it can't be read back.
        Utils.saveObjectToSharedPref(sharedPreferences,"roomList",list);
     }

     public static List<LocationResponse.Room> getRoomList(){
          List<LocationResponse.Room> list=null;
          try{
               // A stored object that isn't a List is caught and null is returned, so callers must
               // handle null.
               list=(List<LocationResponse.Room>) Utils.getObjectFromSharedPref(sharedPreferences, "roomList");
          }catch (Exception e){
               new StringBuilder().append("getRoomList: catch").append(e.getMessage());
               e.printStackTrace();
          }

          return list;
     }

     public static void saveSupportNewBTName(Boolean canBind){
          // Device-wide flag without a user suffix. The getter defaults to false.
          Utils.addDataToSharedPref(sharedPreferences,"SUPPORT_BTMANE",canBind);
     }

     public static Boolean getSupportNewBTName(){
          return sharedPreferences.getBoolean("SUPPORT_BTMANE",false);
     }

     public static void saveDeviceType(){
          // Persists the current AppConfig.DEVICE_TYPE, so set the field first.
          Utils.addDataToSharedPref(sharedPreferences,"device_type",AppConfig.DEVICE_TYPE);
     }

     public static void saveMachineMethod(){
          // Persists the current AppConfig.MACHINE_METHOD, so set the field first.
          Utils.addDataToSharedPref(sharedPreferences,"machine_method",AppConfig.MACHINE_METHOD);
     }

     public static void saveUserLevel(String userlevel){
          AppConfig.USER_LEVEL = userlevel;
          // initData does not read this key. getUserLevel reads the store directly and returns ""
          // when nothing is saved.
          Utils.addDataToSharedPref(sharedPreferences, "user_level", userlevel);
     }

     public static String getUserLevel(){
         return sharedPreferences.getString("user_level","");
     }

     public static void saveQRCodeTimeout(QRCodeTimeoutBySave qrCodeTimeoutBySave){
          // Always written, but only read back on cpmobile builds.
          Utils.saveObjectToSharedPref(sharedPreferences,"qrcode_timeout_by_save",qrCodeTimeoutBySave);
     }

     public static QRCodeTimeoutBySave getQRCodeTimeout(){
          // On other builds this returns null without touching the store, even if a value was
          // saved.
          if(!AppDict.isCpmobile()){
               return null;
          }
          QRCodeTimeoutBySave qrCodeTimeoutBySave=null;

          try{
               qrCodeTimeoutBySave = (QRCodeTimeoutBySave) Utils.getObjectFromSharedPref(sharedPreferences, "qrcode_timeout_by_save");
          }catch (Exception e){
               e.printStackTrace();
          }

          return qrCodeTimeoutBySave;
     }

     public static void saveSendEATime(Long time){
          // initData restores it with getLong. removeUserInfo resets it to 0 and removes the key.
          AppConfig.APP_SENDEATIME = time;
          Utils.addDataToSharedPref(sharedPreferences,"send_eatime", time);
     }

     public static void saveTranSactionStatus(int status){
          // Cleared to 0 at logout, unlike GuideStatus, which survives.
          AppConfig.APP_TRANSACTION_STATUS = status;
          Utils.addDataToSharedPref(sharedPreferences,"TranSactionStatus", status);
     }

     public static void saveguideStatus(int status){
          // Not removed at logout, so the guide state is kept per device, not per user.
          AppConfig.APP_GUIDE_STATUS = status;
          Utils.addDataToSharedPref(sharedPreferences,"GuideStatus", status);
     }

     public static void saveCurrentLanguage(String language){
          // Defaults to "en" when nothing is saved. It is kept apart from the user's language
          // setting below.
          AppConfig.CURRENT_LANGUAGE =language;
          Utils.addDataToSharedPref(sharedPreferences, "settings_current_language", language);
     }

     public static void saveLanguage(String language){
          // Defaults to "auto" in initData.
          AppConfig.APP_SETTING_LANGUAGE = language;
          Utils.addDataToSharedPref(sharedPreferences, "settings_language", language);
     }

     public static void saveShellKey(String shellKey,String shellKeyEncrypt){
          // Only the store is written. AppConfig's shell key fields pick these up the next time
          // initData runs.
          Utils.addDataToSharedPref(sharedPreferences,"shell_key",shellKey);
          Utils.addDataToSharedPref(sharedPreferences,"shell_key_encrypt",shellKeyEncrypt);
     }

     public static void  saveSupportLanguage(Set<String> list) {
          // AppConfig keeps the passed set itself, so changing it later also changes the cached
          // value.
          AppConfig.APP_SUPPORT_LANGUAGE =list;
          Utils.addDataToSharedPref(sharedPreferences, "supportlang", list);
     }

     public static void  saveWallentSelect(String transType,int cardnum) {
          Log.e("dev", "saveWallentSelect: "+transType+"==="+cardnum );
          // Only transType is kept. initData uses it to choose which supported wallet provides the
          // card number and balance.
          AppConfig.APP_SETTING_WALLET =transType;
          Utils.addDataToSharedPref(sharedPreferences, "wallent_select", transType);
     }

     public static void  saveHaveTrans(boolean havetrans) {
          // HAVE_TRANS decides which branch saveValueToken takes when the network is down.
          AppConfig.HAVE_TRANS =havetrans;
          Utils.addDataToSharedPref(sharedPreferences, "have_trans", havetrans);
     }

     public static void  saveAttriumSignin(boolean isSignIn) {
          // Cleared to false in memory and store by removeUserInfo.
          AppConfig.ATRIUM_SIGN_IN =isSignIn;
          Utils.addDataToSharedPref(sharedPreferences, "attrium_signin", isSignIn);
     }
}
