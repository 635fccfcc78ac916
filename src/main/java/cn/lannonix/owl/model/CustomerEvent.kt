package cn.lannonix.owl.model

/**
 *  客户事件总线
 */
class CustomerEvent
