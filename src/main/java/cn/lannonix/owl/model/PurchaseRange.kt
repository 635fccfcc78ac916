/*
 * Pairs a purchase type with a subject key: a Supplier gives type 1 and any other ISupplier gives
 * type 2.
 */
package cn.lannonix.owl.model

data class PurchaseRange(var typePurchase: Int = 0, var pkSubject: Long = 0) {
  constructor(iSupplier: ISupplier) : this(
    if (iSupplier is Supplier) 1 else 2, iSupplier.getPk()
  )
}
