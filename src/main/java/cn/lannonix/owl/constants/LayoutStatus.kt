/*
 * Five load states a layout can report, including failure and empty data.
 */
package cn.lannonix.owl.constants

/**
 * 布局状态，控制loading
 */

enum class LayoutStatus {
    LOADING,
    LOAD_FAILED,
    SUCCESS,
    NETWORK_DISCONNECT,
    NO_DATA;
}
