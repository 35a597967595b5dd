package com.pritatix.sdk.util;

import com.pritatix.sdk.SocketHelper;

public class BaseConstantUtil {

    /**
     * 经纬接口返回结果key标志
     */
    public static String RESULT = "result";


    /** 经纬接口返回码 */
    /**
     * 请求结果为成功
     */
    public static String STATUS_SUCCESS = "1";

    /**
     * 请求结果为失败
     */
    public static String STATUS_FAIL = "2";
    /**
     * 过期激活状态
     */
    public static String STATUS_NEED_ACTIVATE = "9";

    /**
     * 请求结果标志key
     */
    public static String STATUS = "status";

    public static String HTTP_RESULT_SUC = "1";

    /**
     *  登录成功
     */
    public static final int MSG_LOGIN_SUCCESS = 0;
    /**
     * 登录失败
     */
    public static final int MSG_LOGIN_FAIL = 2;
    /**
     * 订单生成成功
     */
    public static final int MSG_ORDER_GENERATE_SUCCESS = 3;
    /**
     * 订单生成失败
     */
    public static final int MSG_ORDER_GENERATE_FAIL = 4;
    /**
     * 支付成功
     */
    public static final int MSG_PAY_SUCCESS = 5;
    /**
     * 支付失败
     */
    public static final int MSG_PAY_FAIL = 6;
    /**
     * 进入游戏时用户信息过期(登出)
     */
    public static final int MSG_LOGOUT = 7;
    /**
     * 关闭sdk回调
     */
    public static final int MSG_QUIT = 8;
    /**
     * 支付通知回调
     */
    public static final int MSG_NOTIFY = 9;
    /**
     * 自定义行为回调
     */
    public static final int MSG_ACTION = 10;


    /**
     * 激活码激活错误
     */
    public static final int MSG_ACTIVATE_FAIL = 11;
    /**
     * 关闭登陆时的dialog界面
     */
    public static final int MSG_FINISH_LOGINDIALOG =12;
    /**
     * 绑定实名认证错误
     */
    public static final int MSG_BIND_IDCARD_FAIL =13;
    /**
     * 绑定实名认证成功
     */
    public static final int MSG_BIND_IDCARD_SUCCESS =14;

    /**
     * 幅员限制
     */
    public static final int MSG_AREA_STINT = 15;


    public final static String PAGE = "/mobile/sdk/";

    public static String MONEY_CNY = "CNY";

    // 启动charge众玩未安装
    public static final String START_PLUG_NULL = "10";

    // 支付失败返回错误码
    public static final String NOTPAY = "10019";

    /**
     * 玩家密码错误
     */
    public static final String PWD_ERROR_TYPE = "10001";
    /**
     * 玩家账号被停用
     */
    public static final int MSG_ACCOUNT_STOP_USE = 16;
    /**
     *  老账号升级新账号登录失败
     */
    public static final String UPGRADE_LOGIN_FAIL = "10024";


    /**********************  ↓登录校验 ↓  ***********************/
    public static final int STATUS_LOGIN_AUTH_FAIL = -1;

    public static final int STATUS_LOGIN_AUTH_CANCLE = -2;

    public static final int STATUS_LOGIN_DATA_PARSE_EXCEPTION = -3;

    public static final int STATUS_LOGIN_RETURN_NULL = -4;

    public static final int STATUS_LOGIN_ERROR = -5;

    /**
     * sdk未初始化状态码
     */
    public static final int STATUS_LOGIN_UN_INIT = -6;


    /**浮点按钮支持的游戏方向*/
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE_PORTRAIT = 2;

    public static final String PRITATIX_FILE_NAME = "data.txt";

    public static final String PRITATIX_FILE_NAME_UUID = "uuid.txt";

    public static final String PRITATIX_PREFERENCE = "pritatixConfig";

    public static final String PRITATIX_DATA_FILE_NAME = "leitingdata.txt";

    public static final String CHECK_IP_FILE = "ipCheck.txt";
    /**
     * 本地文件夹路径
     */
    public static final  String PRITATIX_FILE_PATH = "pritatixSdk";
    public static int REQUEST_CODE_NO_BACK;

    /**
     * 检测充值提交信息是否有效
     */
    public static final String PRITATIX_CHECK_WALLOW = "/sdk/pay!checkWallow.action";

    public static final String PRITATIX_CHECK_WALLOW_DEMO = "/terrace/phone_charge!checkWallowAccess.action";
    /**
     * 分公司支付记录信息（即充值信息补发）
     */
    public static final String PRITATIX_PAY_RECORD = "/terrace/notify_back!payRecord.action";
    /**
     * 根据当前渠道领取激活码的方式判断是否可以获取激活码
     */
    public static final String PRITATIX_ACTIVATE_GAME_URL = "/aes/user/activate";

    public static final String G_1 = SocketHelper.G1();
    public static final String PRITATIX_LOGMONITOR_URL = "ODg6Cj290jF/9jyHyIBlUAGueup2F6kMRBqfDMdcwLI=";

    /**
     * 创建订单地址
     */
    public static final String CREATE_ORDER_URL = "/sdk/pay!createOrder.action";
    public static final String LT_PROTOCOL_HTML = "/terrace/news/news_detail_ff80808171a5bad00171a64e53870006.html";
    public static final String LT_CHILD_PROTOCOL_HTML = "/terrace/news/news_detail_ff80808171a5bad00171a64f785b0007.html";
    public static final String LT_PRIVACY_HTML = "/terrace/news/news_detail_ff8080816f6510d4016f9e532924003e.html";

    /**
     *  用户是否已经同意隐私和协议保存文件
     */
    public static final String  PRIVACY_RECORD_FILE = "PrivacyPolicyData.txt";

    public static final String  PROTOCOL_RECORD_FILE = "ProtocolData.txt";

    /**
     * 点击finish之后，通过该请求获得最新的充值信息（由于某种原因造成充值未能成功，则通过该请求获得）
     */
    public static final String get_pay_result = "/sdk/pay!getResult.action";
    /**
     * 忘记帐号地址
     */
    public static final String LT_FORGET_ACCOUNT_URL="2WhwEmQPPrtwSVDDfabpw2hhgfRn9vIM9tgRf9gKWXNCfeIbVGUJQpEHhUEel1Xw8/oKjEjCn3FlcrcwwRAmsA==";

    /**
     * 退出登录地址
     */
    public static final String LT_LOGOUT_URL="Hry/SNqn/FTLgtsR5TZtaKtm5hZz4+IyGsMp34Z3FtjXS1nylDcWsq7SohlljW+h";


    public static final String CHANNEL_REPORT_URL = "ODg6Cj290jF/9jyHyIBlUMSNAKBjGokglGCSe/f1gkFu392lGFqFO++ntOao0ungtrhBrKVncyqMtKveVSEF5fA1u27YVZvxW+RD6Vi9zOM=";

    public static final int PERMISSION_GOTO_SETTING_LOGIN_CODE = 100;

    public static final int TIMEOUT_LOGIN=5000;

    /**
     * 默认超时时间
     */
    public static final int TIMEOUT_DEFAULT = 5000;

    /**
     * sdk全局变量使用的辅助类的类名(去混淆剔除掉的类，不能混淆)
     */
    public static final String LT_SDK_HELPER = "lt_sdk_helper";

    /**
     * SDK获取渠道包给出的配置地址
     */
    public static final String PRITATIX_SDK_CONFIG_URL = "l0o+sf9jL0J6xYkhMqOHIuskVyzZ52W9hmBhoYvw9cM=";

    public static final String LOGIN_BACKUP_URL1 = AesUtil.decrypt("");

    public static final String LOGIN_BACKUP_URL2 = AesUtil.decrypt("");

    public static final String PAY_BACKUP_URL1 = AesUtil.decrypt("");

    public static final String PAY_BACKUP_URL2 = AesUtil.decrypt("");

    /**
     * 检测是否提交成功，是否开启防沉迷
     */
    public static final String SUCCESS_STATUS = "0";

    /**
     * 防沉迷，当前为开启状态不允许进行付款操作
     */
    public static final String STATUS_CHECK_WALLOW_ACCESS_PAY_FAIL = "-13";

    public static final String VIOLATION_APP_INFO_URL = "QeXKdtKzTKeb5IW5sq72gWXZN8vEMZ8C8sXIWevxuhx3eSFNKvGIOrEwOjTP+PytEHp9+u5OKXUHY1CLZJkOMw==";

    public final static String JS_OBJECT = "jsObject";

    /**
     * 调用javascript方法
     */
    public final static String SUCCESS = "success";

    /**
     * 调用javascript方法
     */
    public final static String ERROR = "error";

    /**
     * 调用javascript方法
     */
    public final static String CANCEL = "cancel";
    /**
     * h5隐私协议地址
     */
    public static final String LT_PRIVACY_PROTOCOL_HTML_URL = AesUtil.decrypt("");

    /**
     * 违规应用上报接口
     */
    public static final String REPORT_VIOLATION_APP_API = "/api/plugin_check_log!report.action";
    /**
     * 混淆加密key
     */
    public static final String REPORT_SIGN_KEY = "lt_report_log";

}
