/*
 * Lists the backend endpoints, each pairing a path fragment with the request encoding it needs.
 * Callers pick an entry, build its address with getUrl(), and read the encoding from httpMethod.
 * Every entry except OSS_UPLOAD is POST_JSON under the /owl/api/ route; OSS_UPLOAD is plain POST
 * under /owl/.
 */
package cn.lannonix.owl.constants

import cn.lannonix.owl.F

/**
 * cmd and httpMethod are var, so any code can change an entry's path or encoding at run time, and
 * every user sees the change because each enum entry is a single shared instance.
 */
enum class API(var cmd: String, var httpMethod: HttpMethod) {
    SEND_SMS_CODE("sms/code", HttpMethod.POST_JSON),
    LOGIN("login", HttpMethod.POST_JSON),
    USER_INFO("user/info", HttpMethod.POST_JSON),
    MODIFY_USER("user/modify", HttpMethod.POST_JSON),
    /**
     * These four entries reuse MODIFY_USER's path and so produce the same URL; only the enum
     * identity tells the caller's cases apart.
     */
    MODIFY_USER_AVATAR("user/modify", HttpMethod.POST_JSON),
    MODIFY_USER_LICENSE_1("user/modify", HttpMethod.POST_JSON),
    MODIFY_USER_LICENSE_2("user/modify", HttpMethod.POST_JSON),
    MODIFY_USER_NICK_NAME("user/modify", HttpMethod.POST_JSON),
    REFRESH_TOKEN("user/refreshToken", HttpMethod.POST_JSON),
    MODIFY_PHONE("user/changePhone", HttpMethod.POST_JSON),
    LOGOUT("logout", HttpMethod.POST_JSON),
    FEEDBACK_COMMIT("feedback/commit", HttpMethod.POST_JSON),
    SUPPLIERS("member/suppliers", HttpMethod.POST_JSON),
    CLIENTS("member/clients", HttpMethod.POST_JSON),
    SCAN_CONFIRM_LIST("scan/confirm/list", HttpMethod.POST_JSON),//待确认,根据扫码类型和类别查询
    SCAN_CONFIRM_TRACE("scan/confirm/trace", HttpMethod.POST_JSON),//待确认,获取商品信息
    SCAN_JUDGE("scan/judge", HttpMethod.POST_JSON),//根据http请求的代码判断跟需要做什么
    SCAN_CONFIRM_ADD_PHOTO("scan/confirm/addPhoto", HttpMethod.POST_JSON),//待确认,提交图片,可一次提交多对
    SCAN_GOODS_INFO("scan/goodsInfo", HttpMethod.POST_JSON),//根据二维码找到商品信息的扫码动作
    SCAN_CONFIRM("scan/confirm", HttpMethod.POST_JSON),//待确认,确认提交，可批量提交
    USER_SEARCH("user/search", HttpMethod.POST_JSON),//通过手机号查询用户信息
    MEMBER_ADD_CHILD("member/addChild", HttpMethod.POST_JSON),//添加下级
    MEMBER_MODIFY_CHILD("member/modifyChild", HttpMethod.POST_JSON),//修改下级关联
    MEMBER_REMOVE_CHILD("member/removeChild", HttpMethod.POST_JSON),//移除下级关联
    CONFIRM_CODES("scan/confirm/codes", HttpMethod.POST_JSON),//待确认条码集合列表
    MEMBER_SLAVES("member/operators", HttpMethod.POST_JSON),//下级成员列表
    MEMBER_MASTERS("member/masters", HttpMethod.POST_JSON),//上级成员列表
    MEMBER_ADD_OPERATOR("member/addOperator", HttpMethod.POST_JSON),//添加操作员
    MEMBER_REMOVE_OPERATOR("member/removeOperator", HttpMethod.POST_JSON),//移除操作员
    MEMBER_RELIEVE("member/relieve", HttpMethod.POST_JSON),//解除当前用户的成员关系
    MEMBER_MODIFY_REMARK_NAME("member/modifyRemarkName", HttpMethod.POST_JSON), //成员修改关联备注
    SCAN_CHAIN("scan/chain", HttpMethod.POST_JSON),//扫码溯源
    SCAN_CONFIRM_CANCEL("scan/confirm/cancel", HttpMethod.POST_JSON),//确认取消
    NOTIFICATION_SET_READ("notification/setRead", HttpMethod.POST_JSON),//设置通知已读
    NOTIFICATION_LIST("notification/list", HttpMethod.POST_JSON),//通知消息列表
    NOTIFICATION_HAS_UNREAD("notification/hasUnRead", HttpMethod.POST_JSON),//是否有未读消息
    COMMON_APP_VERSION("version/newest", HttpMethod.POST_JSON),//获取App最新版本
    /**
     * This is the only entry that is not POST_JSON and not under /api/; getUrl singles it out by
     * identity.
     */
    OSS_UPLOAD("oss/upload", HttpMethod.POST);//上传图片

    /**
     * Joins the parts: LOGIN gives F.domain + "/owl/api/login" and OSS_UPLOAD gives F.domain +
     * "/owl/oss/upload". cmd has no leading slash, so the separator comes from the middle segment.
     */
    fun getUrl(): String {
        return F.domain + "/owl" + (if (this == OSS_UPLOAD) "/" else "/api/") + cmd
    }

}
