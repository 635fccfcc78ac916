package cn.lannonix.owl.model

/**
 * eventbus Supplier
 */
class SupplierEvent
