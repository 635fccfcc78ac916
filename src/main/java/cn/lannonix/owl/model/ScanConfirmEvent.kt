package cn.lannonix.owl.model

/**
 * eventbus ScanConfirm
 */
class ScanConfirmEvent
