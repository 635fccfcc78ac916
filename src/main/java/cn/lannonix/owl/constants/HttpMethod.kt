/*
 * Request encodings; API entries use POST_JSON, except OSS_UPLOAD, which uses POST.
 */
package cn.lannonix.owl.constants

/**
 * 后台请求tag。
 */

enum class HttpMethod {
    GET,
    POST,
    POST_JSON;
}
