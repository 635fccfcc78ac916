package cn.lannonix.owl.model

/**
 *  子账号事件总线
 */
class SubAccountEvent
