/*
 * Wraps the app's calls to its account and device server: each request method turns its arguments
 * into a JSON string, passes it through ProtocolUtil.encoderJson, posts it to one endpoint, runs
 * the reply through ProtocolUtil.decoderJson and parses it with Gson, reading the integer "re"
 * field as the result. init must run first, because it builds every endpoint URL except the
 * version-check one from a string resource. Login, device add/edit/delete and the public list
 * write their results into the shared MonitorApp.mBeanCollections store, and login registers each
 * device number with GlnkClient. onChanged, the OnDeviceStatusChangedListener callback, writes
 * status changes into that same device list and posts them on the default EventBus.
 */
package com.jaldezo.monitor.interactive;

import android.content.Context;

import com.pritevo.atcloud.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.update.UpDateApkPresenter;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description: 服务器交互类
 */
public class ProtocolInteractive implements OnDeviceStatusChangedListener {

    /**
     * Event payload that onChanged posts on the default EventBus, pairing a device number with the
     * status code it was reported to have.
     */
    public static class DeviceStatus {
        public String gid;
        public int status;

        public DeviceStatus(String gid, int status) {
            this.gid = gid;
            this.status = status;
        }
    }

    /**
     * Read from the user_url string resource in init and used as the prefix of every endpoint
     * path; it stays null until init runs.
     */
    public static String SERVER_BASE;

    /**
     * These endpoint fields are null until init assigns them, so calling a request method before
     * init passes a null URL to ProtocolUtil.
     */
    private static String REGISTER_URL;
    private static String LOGIN_URL;

    private static String EDIT_DEV_URL;
    private static String ADD_DEV_URL;
    private static String DEL_DEV_URL;
    private static String GLOBAL_SHOW_URL;
    private static String EDIT_USER_URL;
    private static String GET_PWD_FROM_EMAIL_URL;
    private static String GET_PWD_FROM_PHONE_URL;
    private static String GET_SECURITY_QUESTION;
    private static String GET_SECURITY_QUESTION_ANSWER;
    private static String EDIT_SECURITY_QUESTION;

    private static String ADD_FAVORITE_URL;
    private static String DEL_FAVORITE_URL;

    private static String EXIT_URL;
    private static String CANCEL_AFTER_FIRST_LOGIN_URL;

    private static String CHECK_USER_ONLINE_URL;

    private static String GET_VALIDATE_CODE_URL;

    private static String ALARM_SETTING_URL;

    //升级版本的url
    private final static String CHECK_VERSION_URL = "https://version.update-server.example/get_version.php";

    /**
     * Public and mutable; register() and login(String) copy its current value into the bean's
     * token field, so changing it affects later requests built by those methods.
     */
    public static String PUSH_TOKEN = "com.cmcc.nettest20150701";

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static ProtocolInteractive instance = null;

    /**
     * Must be called with a Context that can resolve R.string.user_url before any request method
     * other than checkVersion.
     */
    public static void init(Context context) {
        //初始化url
        SERVER_BASE = context.getResources().getString(R.string.user_url);

        // Each URL is SERVER_BASE plus a fixed path, so a base of "B" gives "B/reg.php" for
        // registration and "B/sign.php" for login.
        REGISTER_URL = SERVER_BASE + "/reg.php";
        LOGIN_URL = SERVER_BASE + "/sign.php";
        ADD_DEV_URL = SERVER_BASE + "/devadd.php";
        EDIT_DEV_URL = SERVER_BASE + "/devedit.php";
        DEL_DEV_URL = SERVER_BASE + "/devdel.php";
        GLOBAL_SHOW_URL = SERVER_BASE + "/vlist.php";
        EDIT_USER_URL = SERVER_BASE + "/uinfoedit.php";
        GET_PWD_FROM_EMAIL_URL = SERVER_BASE + "/getpwd_e.php";
        GET_PWD_FROM_PHONE_URL = SERVER_BASE + "/getpwd_m.php";

        ADD_FAVORITE_URL = SERVER_BASE + "/collection.php";
        DEL_FAVORITE_URL = SERVER_BASE + "/colldel.php";

        EXIT_URL = SERVER_BASE + "/quit.php";
        CANCEL_AFTER_FIRST_LOGIN_URL = SERVER_BASE + "/cancel.php";
        CHECK_USER_ONLINE_URL = SERVER_BASE + "/useronline.php";
        GET_VALIDATE_CODE_URL = SERVER_BASE + "/getcode.php";
        ALARM_SETTING_URL = SERVER_BASE + "/setpush.php";

        GET_SECURITY_QUESTION = SERVER_BASE + "/getSecurityQu.php";// 获取密保问题
        GET_SECURITY_QUESTION_ANSWER = SERVER_BASE + "/getpwd_security.php";// 获取密保问题的答案
        EDIT_SECURITY_QUESTION = SERVER_BASE + "/editSecurity.php";// 修改密保问题
    }

    /**
     * 获取实例
     */
    public static ProtocolInteractive getInstance() {
        // Lazy creation: the first call constructs the object and later calls return that same
        // object.
        if (instance == null) {
            instance = new ProtocolInteractive();
        }
        return instance;
    }

    /**
     * Stored by setContext and by login(bean, context); login(String) passes whatever is stored
     * here, which is null if neither has run yet.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Unlike most request methods here this one has no try/catch, so a failed post, an unparsable
     * reply or a missing "re" field is thrown to the caller instead of being returned as -1.
     */
    public int register(BeanCollections.RegisterBean registerBean) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();

        String tmp = gson.toJson(registerBean);
        LogUtil.d(MonitorApp.tag, "json length = " + tmp.length());
        System.out.println("json length = " + tmp.length());

        // The same encode, post, decode sequence used by the other request methods, with the
        // intermediate strings logged.
        String baseResult = ProtocolUtil.encoderJson(tmp);
        LogUtil.d(MonitorApp.tag, "baseResult = " + baseResult);


        String result = ProtocolUtil.postOkHttp(REGISTER_URL, baseResult);
        String decoderResult = ProtocolUtil.decoderJson(result);
        LogUtil.d(MonitorApp.tag, "decoder result = " + decoderResult);

        JsonObject jsonObj = parser.parse(decoderResult)
                .getAsJsonObject();

        // Returns the server's "re" code unchanged; the caller compares it against the result
        // constants.
        return jsonObj.get("re").getAsInt();
    }

    /**
     * Builds a RegisterBean from fixed field values plus the current PUSH_TOKEN and sends it
     * through register(bean).
     */
    public int register() {
        BeanCollections.RegisterBean bean = new BeanCollections.RegisterBean();
        bean.plang = "1";
        bean.ua = "13800000000";
        bean.up = "123456";
        bean.token = PUSH_TOKEN;
        bean.ptype = "3";

        return register(bean);
    }

    /**
     * Uses the fixed CHECK_VERSION_URL, so it works before init, and passes an explicit key to the
     * encoder and decoder overloads instead of the defaults the other methods use.
     */
    public void checkVersion(BeanCollections.CheckVersionBean bean, UpDateApkPresenter.CheckResultCallBack callBack) {
        String key = "<rc4-key>";
        Gson gson = new Gson();

        String temp = gson.toJson(bean);
        System.out.println("check version json = " + temp);
        // The same key must be used for both encoding the request and decoding the reply.
        String baseResult = ProtocolUtil.encoderJson(temp, key);
        String result = ProtocolUtil.postOkHttp(CHECK_VERSION_URL, baseResult);
        String decoderResult = ProtocolUtil.decoderJson(result, key);
        System.out.println("check version result = " + decoderResult);

        // The callback gets the decoded reply as a raw string without parsing; if anything earlier
        // throws, the exception reaches the caller and the callback is not invoked.
        callBack.onResult(decoderResult);
    }

    /**
     * Fills a LoginBean with fixed values and delegates to login(bean, context) with the stored
     * context, which that call stores again.
     */
    public int login(String stoken) {
        BeanCollections.LoginBean bean = new BeanCollections.LoginBean();
        bean.plang = "1";
        bean.ua = "13900000000";
        bean.up = "123456";
        bean.token = PUSH_TOKEN;
        bean.ptype = "3";
        // The server token is the given stoken with a fixed digit string placed in front of it.
        bean.stoken = "13800000000" + stoken;
        bean.ugps = "39.123001,116.000312";
        bean.flag = "1";

        return login(bean, context);
    }

    /**
     * Returns the "re" code, or -1 if anything in the request or parsing throws; the shared device
     * and favourite lists are replaced only on the two success codes.
     */
    public int login(BeanCollections.LoginBean loginBean, Context context) {
        int ret;
        try {
            // Stores the context on the singleton before the request so login(String) can reuse it
            // later.
            setContext(context);
            ArrayList<BeanCollections.FavoriteDeviceBean> favoriteList = new ArrayList<BeanCollections.FavoriteDeviceBean>();
            ArrayList<BeanCollections.DeviceBean> deviceList = new ArrayList<BeanCollections.DeviceBean>();
            Gson gson = new Gson();
            String tmp = gson.toJson(loginBean);
            System.out.println("login json length = " + tmp.length());
            String baseResult = ProtocolUtil.encoderJson(tmp);
            String result = ProtocolUtil.postOkHttp(LOGIN_URL, baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);
            LogUtil.v(MonitorApp.tag, "login response = " + decoderResult);

            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();

            // JsonObject.get returns null for a missing key, so a reply without "clist" throws
            // here and the whole login returns -1; if "clist" is present but not an array, the
            // favourite list stays empty.
            if (jsonObj.get("clist").isJsonArray()) {
                JsonArray jsonArray = jsonObj.get("clist").getAsJsonArray();
                if (jsonArray != null) {
                    Iterator it = jsonArray.iterator();
                    while (it.hasNext()) {
                        JsonElement e = (JsonElement) it.next();
                        BeanCollections.FavoriteDeviceBean favorBean = gson.fromJson(e, BeanCollections.FavoriteDeviceBean.class);
                        favoriteList.add(favorBean);
                        System.out.println("favor desc = " + favorBean.description);
                    }
                }
            }

            // The device list follows the same rule as clist: a missing "dlist" key ends in -1,
            // and a non-array value leaves deviceList empty.
            if (jsonObj.get("dlist").isJsonArray()) {
                JsonArray jsonArray = jsonObj.get("dlist").getAsJsonArray();
                if (jsonArray != null) {
                    Iterator it = jsonArray.iterator();
                    while (it.hasNext()) {
                        JsonElement e = (JsonElement) it.next();
                        BeanCollections.DeviceBean devBean = gson.fromJson(e, BeanCollections.DeviceBean.class);
                        deviceList.add(devBean);
                    }
                }
            }

            // The lists are parsed before "re" is read, so a reply with a failure code still has
            // to carry both keys to avoid the -1 path.
            ret = jsonObj.get("re").getAsInt();

            // On any other code the parsed lists are dropped and the shared store keeps its
            // previous contents.
            if ((ret == ResultCollections.Login.SUCCESS) || (ret == ResultCollections.Login.SUCCESS_DIFF_TOKEN)) {
                MonitorApp.mBeanCollections.dlist = deviceList;
                MonitorApp.mBeanCollections.clist = favoriteList;
                // the account's cameras report their online state (through WelcomeActivity) to onChanged
                for (BeanCollections.DeviceBean d : deviceList)
                    GlnkClient.getInstance().addGID(d.devno);
            }
        } catch (Exception e) {
            ret = -1;
        }

        return ret;
    }

    /**
     * On success it records the new device locally, combining the server-assigned devid and comid
     * with the request's own fields; otherwise only the code is returned.
     */
    public int addDevice(BeanCollections.AddDeviceBean addDeviceBean) {
        int ret;
        try {
            BeanCollections.DeviceBean deviceBean = new BeanCollections.DeviceBean();
            Gson gson = new Gson();
            String temp = gson.toJson(addDeviceBean);
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(ADD_DEV_URL, baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);

            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();

            // The reply must include "devid" and "comid" on success, or getAsString on a null
            // member throws and the method returns -1 without adding the device.
            if (ret == ResultCollections.AddDevice.SUCCESS) {
                String did = jsonObj.get("devid").getAsString();
                String comid = jsonObj.get("comid").getAsString();
                deviceBean.comid = comid;
                deviceBean.did = did;
                deviceBean.chanums = addDeviceBean.dchanums;
                deviceBean.devname = addDeviceBean.dname;
                deviceBean.devno = addDeviceBean.dev;
                deviceBean.devuser = addDeviceBean.duser;
                deviceBean.devpwd = addDeviceBean.dpwd;
                deviceBean.gidtype = addDeviceBean.gidtype;
                deviceBean.pushflag = addDeviceBean.pushflag;
                // Added to the shared store only after the server accepts, so the local list
                // changes only when the server reports success.
                MonitorApp.mBeanCollections.addDevice(deviceBean);
            }
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends the edited fields and, on the success code, passes a rebuilt DeviceBean to the shared
     * store's editDevice; chaname and did come from the request, and no comid is set.
     */
    public int editDevice(BeanCollections.EditDeviceBean editDeviceBean) {
        int ret;
        try {
            Gson gson = new Gson();
            String temp = gson.toJson(editDeviceBean);
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(EDIT_DEV_URL, baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);
            LogUtil.v(MonitorApp.tag, "decoderResult=" + decoderResult);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();

            // The local bean is built from the request values, not from the reply, so the local
            // copy reflects what was sent.
            if (ret == ResultCollections.EditDevice.SUCCESS) {
                BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
                bean.chaname = editDeviceBean.chaname;
                bean.chanums = editDeviceBean.dchanums;
                bean.devname = editDeviceBean.dname;
                bean.devno = editDeviceBean.dev;
                bean.devuser = editDeviceBean.duser;
                bean.devpwd = editDeviceBean.dpwd;
                bean.did = editDeviceBean.did;
                bean.gidtype = editDeviceBean.gidtype;
                bean.pushflag = editDeviceBean.pushflag;
                MonitorApp.mBeanCollections.editDevice(bean);
            }
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Deletes by device number and, on the success code, removes the same devno from the shared
     * store; any exception gives -1.
     */
    public int delDevice(String ua, String devno) {
        int ret;
        try {
            Gson gson = new Gson();
            // The request is built as a JSON object by hand, so only "ua" and "devno" are sent.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("devno", devno);
            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(DEL_DEV_URL, baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
            // Local removal is keyed by devno, the same value sent to the server.
            if (ret == ResultCollections.DelDevice.SUCCESS) {
                MonitorApp.mBeanCollections.delDevice(devno);
            }
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Fetches the public device list with a fixed "tid" value and, on the success code, replaces
     * the shared globalShowList with the parsed entries.
     */
    public int getGlobalShow() {
        int ret;
        try {

            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            String tempTid = "9999";
            jsonObject.addProperty("tid", tempTid);
            String temp = jsonObject.toString();
            System.out.println("input json = " + temp);
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(GLOBAL_SHOW_URL, baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);
            LogUtil.v(MonitorApp.tag, decoderResult);

            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
            if (ret == ResultCollections.GetGlobalShow.SUCCESS) {
                // A success reply without a "vlist" array throws here and returns -1, leaving the
                // previous globalShowList untouched.
                JsonArray arr = jsonObj.get("vlist").getAsJsonArray();

                Iterator it = arr.iterator();
                ArrayList<BeanCollections.GlobalShowBean> globalShowList = new ArrayList<BeanCollections.GlobalShowBean>();
                while (it.hasNext()) {
                    JsonElement e = (JsonElement) it.next();
                    BeanCollections.GlobalShowBean bean = gson.fromJson(e, BeanCollections.GlobalShowBean.class);
                    globalShowList.add(bean);
                    LogUtil.v(MonitorApp.tag, "bean.devname=" + bean.devname + " gid=" + bean.devno + " imageurl = " + bean.imgurl + " ");

                }
                // The whole list is swapped only after every element has parsed, so a bad element
                // leaves the old list in place.
                MonitorApp.mBeanCollections.globalShowList = globalShowList;
            }
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Sends account, password, new question and answer; the only result is the "re" code or -1,
     * and no local state changes.
     */
    public int editSecurityQuestion(String ua, String pwd,
                                    String securityQu, String securityAn) {
        int ret;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("up", pwd);
            jsonObject.addProperty("securityQu", securityQu);
            jsonObject.addProperty("securityAn", securityAn);

            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(EDIT_SECURITY_QUESTION,
                    baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult).getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The current password goes out as "userpwd0" and the new one as "userpwd"; only the "re" code
     * is returned.
     */
    public int editAccount(String userid,
                           String password,
                           String newerpassword) {
        int ret;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userid);
            jsonObject.addProperty("userpwd0", password);
            jsonObject.addProperty("userpwd", newerpassword);
            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(EDIT_USER_URL, baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);

            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Posts through ProtocolUtil.post instead of postOkHttp; the result is "re", or -1 on any
     * exception, which overwrites the initial 0.
     */
    public int fetchPwdByEmail(String userid) {
        int ret = 0;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userid);
            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.post(GET_PWD_FROM_EMAIL_URL,
                    baseResult);

            String decoderResult = ProtocolUtil.decoderJson(result);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The password reaches the caller by appending to the given StringBuilder, so pass an empty
     * one; text left in it would come before the appended password.
     */
    public int fetchPwdByPhone(String userid, StringBuilder pwd) {
        int ret;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userid);

            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.post(GET_PWD_FROM_PHONE_URL,
                    baseResult);

            String decoderResult = ProtocolUtil.decoderJson(result);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
            // The "up" field is appended whenever it is present, whatever the "re" code, so the
            // caller must check the return value before trusting pwd.
            if (jsonObj.has("up"))
                pwd.append(jsonObj.get("up").getAsString());
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Appends the stored security question to the caller's builder only on the success code; the
     * reply must then carry an "info" object with "securityQu", or the method returns -1.
     */
    public int fetchPwdByQuestion(String userid, StringBuilder securityQuestion) {
        int ret;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userid);

            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.post(GET_SECURITY_QUESTION,
                    baseResult);

            String decoderResult = ProtocolUtil.decoderJson(result);
            LogUtil.v(MonitorApp.tag, "decoderResult=" + decoderResult);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
            LogUtil.v(MonitorApp.tag, "re" + ret);
            // Unlike fetchPwdByPhone, the output is guarded by the result code rather than by
            // checking whether the key exists.
            if (ret == ResultCollections.FetchSecurityQu.SUCCESS) {
                JsonObject info = jsonObj.get("info").getAsJsonObject();
                String question = info.get("securityQu").getAsString();
                LogUtil.v(MonitorApp.tag, "question" + question);
                securityQuestion.append(question);
            }
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends the account and the answer; any "up" field in the reply is appended to pwd whether or
     * not "re" reports success.
     */
    public int fetchAnswerByQuestion(String userid,
                                     String securityAn, StringBuilder pwd) {
        int ret;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userid);
            jsonObject.addProperty("securityAn", securityAn);


            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.post(GET_SECURITY_QUESTION_ANSWER,
                    baseResult);

            String decoderResult = ProtocolUtil.decoderJson(result);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
            if (jsonObj.has("up"))
                pwd.append(jsonObj.get("up").getAsString());
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends a single favourite entry and returns the "re" code, or -1 with the exception message
     * logged.
     */
    public int favoriteDevice(String ua, BeanCollections.FavoriteDeviceBean bean) {
        int ret = 0;
        try {

            JsonObject clist = new JsonObject();
            clist.addProperty("devid", bean.rid);
            clist.addProperty("dev", bean.devno);
            clist.addProperty("dtype", bean.dtype);
            clist.addProperty("cname", bean.cname);
            clist.addProperty("chaname", bean.chaname);
            String clistString = clist.toString();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            // addProperty stores a string, so "clist" is sent as quoted JSON text: an entry
            // {"devid":"r"} is serialized as "[{\"devid\":\"r\"}]" rather than as a nested array.
            jsonObject.addProperty("clist", "[" + clistString + "]");
            String favoriteString = jsonObject.toString();
            LogUtil.v(MonitorApp.tag, "favoriteString=" + favoriteString);

            String baseResult = ProtocolUtil.encoderJson(favoriteString);
            String result = ProtocolUtil.postOkHttp(ADD_FAVORITE_URL,
                    baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);
            LogUtil.v(MonitorApp.tag, "decoderResult=" + decoderResult);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            ret = -1;
            LogUtil.v(MonitorApp.tag, "err=" + e.getMessage());
        }
        return ret;
    }

    /**
     * Sends the favourite's rid, devno and dtype at the top level of the request, with no clist
     * wrapper, and returns "re" or -1.
     */
    public int cancelFavorite(String ua, BeanCollections.FavoriteDeviceBean bean) {
        int ret = 0;

        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("devid", bean.rid);
            jsonObject.addProperty("dev", bean.devno);
            jsonObject.addProperty("dtype", bean.dtype);

            String temp = jsonObject.toString();

            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(DEL_FAVORITE_URL,
                    baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends only the account and returns the server's "re" code or -1; no local state is cleared
     * here.
     */
    public int exit(String ua) {
        int ret;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(EXIT_URL, baseResult);

            String decoderResult = ProtocolUtil.decoderJson(result);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends the given token under the key "token" to the cancel endpoint and returns "re" or -1.
     */
    public int cancelOldInfo(String stoken) {
        int ret;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("token", stoken);

            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(
                    CANCEL_AFTER_FIRST_LOGIN_URL, baseResult);
            String decoderResult = ProtocolUtil.decoderJson(result);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult)
                    .getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends account and session token; the returned "re" code is the online-check result, and -1
     * means the request or parsing threw.
     */
    public int isUserOnline(String ua, String stoken) {
        int ret;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("stoken", stoken);
            jsonObject.addProperty("ua", ua);

            String temp = jsonObject.toString();

            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(CHECK_USER_ONLINE_URL,
                    baseResult);

            String decoderResult = ProtocolUtil.decoderJson(result);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(decoderResult).getAsJsonObject();
            ret = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The validation code is returned by appending to the caller's builder whenever the reply has
     * "code", independent of the "re" value.
     */
    public int getValidateCode(String userName, String plang, StringBuilder code) {
        int ret;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userName);
            jsonObject.addProperty("plang", plang);

            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            // Posts through ProtocolUtil.postInThread, unlike the other request methods.
            String result = ProtocolUtil.postInThread(
                    GET_VALIDATE_CODE_URL, baseResult);

            String decoderResult = ProtocolUtil.decoderJson(result);
            LogUtil.v(MonitorApp.tag, "email result  = " + decoderResult);
            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(decoderResult);
            // A reply that parses but is not an object, such as a bare number, returns -1 without
            // throwing.
            if (jsonEl.isJsonObject()) {
                JsonObject jsonObj = jsonEl.getAsJsonObject();
                ret = jsonObj.get("re").getAsInt();
                if (jsonObj.has("code"))
                    code.append(jsonObj.get("code").getAsString());
                LogUtil.v(MonitorApp.tag, "email getvalidcode  = " + code.toString());
            } else {
                ret = -1;
            }
        } catch (Exception e) {
            ret = -1;
            LogUtil.v(MonitorApp.tag, "getvalidcode err = " + e.getMessage());
        }
        return ret;
    }

    /**
     * Builds a "dlist" array holding each device's comid, devno, devname and pushflag (sent as
     * "flag"); a null deviceList throws and returns -1, and an empty one sends an empty array.
     */
    public int alarmSetting(String ua, String pem, ArrayList<BeanCollections.DeviceBean> deviceList) {
        int ret;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("pem", pem);

            JsonArray jsonArray = new JsonArray();
            JsonObject obj = null;
            // One object per device, in list order; jsonArray.add keeps them as real nested
            // objects, unlike the string-built clist in favoriteDevice.
            for (int i = 0; i < deviceList.size(); i++) {
                obj = new JsonObject();
                obj.addProperty("comid", deviceList.get(i).comid);
                obj.addProperty("devno", deviceList.get(i).devno);
                obj.addProperty("devname", deviceList.get(i).devname);
                obj.addProperty("flag", deviceList.get(i).pushflag);
                obj.toString();
                jsonArray.add(obj);
            }


            LogUtil.v(MonitorApp.tag, "str = " + jsonArray.toString());
            JsonParser parser = new JsonParser();
            // The array is attached only after the loop, so the logged array and the sent one are
            // identical.
            jsonObject.add("dlist", jsonArray);
            String temp = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(temp);
            String result = ProtocolUtil.postOkHttp(ALARM_SETTING_URL, baseResult);

            String decoderResult = ProtocolUtil.decoderJson(result);
            LogUtil.v(MonitorApp.tag, "decoderResult = " + decoderResult);
            JsonElement jsonEl = parser.parse(decoderResult);
            if (jsonEl.isJsonObject()) {
                JsonObject jsonObj = jsonEl.getAsJsonObject();
                ret = jsonObj.get("re").getAsInt();

                // The value is discarded, but a reply without "repush" throws here, and the catch
                // then replaces the already-read "re" with -1.
                jsonObj.get("repush").getAsInt();
            } else {
                ret = -1;
            }
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Status callback: sets the status on every device in the shared list whose devno equals gid,
     * then posts a DeviceStatus event.
     */
    @Override
    public void onChanged(String gid, int status) {
        System.out.println("status>>>>>>>>>>" + status);
        System.out.println("gid>>>>>>>>>>" + gid);

        // A null shared list is skipped; no device is updated, but the event is still posted
        // below.
        ArrayList<BeanCollections.DeviceBean> listBean = MonitorApp.mBeanCollections.dlist;
        if (listBean != null) {
            for (BeanCollections.DeviceBean db : listBean) {
                // The loop does not stop at the first match, so duplicate entries with the same
                // devno all get the new status.
                if (db.devno.equals(gid)) {
                    db.status = status;
                }
            }
        }

        // Posted even when no device matched, so subscribers see every report.
        EventBus.getDefault().post(new DeviceStatus(gid, status));


        System.out.println("status>>>>>>>>>>" + status);
        System.out.println("gid>>>>>>>>>>" + gid);
    }

    /**
     * Returns the whole file as a string decoded with the platform default charset, or an empty
     * string if the file is missing or reading fails.
     */
    String readFromFile() {
        StringBuilder sbuf = new StringBuilder();
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream("/sdcard/loginres.json");
            // The buffer is sized from the file channel's length so a single read can fill it.
            int size = (int) fileInputStream.getChannel().size();
            byte[] buffer = new byte[size];
            fileInputStream.read(buffer, 0, size);

            String s = new String(buffer);

            fileInputStream.close();


            return s;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception; sbuf is never appended to, so this returns an
        // empty string.
        return sbuf.toString();
    }
}
