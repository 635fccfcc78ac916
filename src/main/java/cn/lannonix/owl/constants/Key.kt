/*
 * String keys shared between components that store or pass values. All the values shown are
 * distinct, so no two constants collide in the same key space. Most values repeat the constant
 * name in lower case.
 */
package cn.lannonix.owl.constants

/**
 * 键。
 */

object Key {

    const val SP_USER_INFO = "sp_user_info"

    const val LAST_LOGIN_ACCOUNT = "last_login_account"

    const val SELECT_PHOTO_PATH = "select_photo_path"

    const val SELECT_SUPPLIER_NONE = "select_supplier_none"//选择供应商界面不加入未备案供应商

    const val PURCHASE_SUPPLIER = "purchase_supplier"

    const val PURCHASE_SUPPLIER_LIST = "purchase_supplier_list"

    const val MAX_NUMBER_SELECTABLE = "max_number_selectable"

    const val ROLE_SELECT_POS = "role_select_pos"//选择角色的界面

    const val SUPPLIER_LIST = "supplier_list"

    const val REMARK = "remark"

    const val GOODS = "goods"

    const val CUSTOMER = "customer"

    const val ACCOUNT_LIST = "account_list"

    const val IMAGE_ADD_URL = "image_add_url"

    const val SCAN_QR_CODE = "scan_qr_code"

    const val SCAN_CHAIN = "scan_chain"

    const val SCAN_CHAIN_GOODS = "scan_chain_goods"

    /**
     * The value does not follow the constant's name, so any code that writes or reads this entry
     * by a literal string must use "pk_goods_list".
     */
    const val SCAN_CONFIRM_LIST = "pk_goods_list"

    const val SELECT_FOLDER_PATH = "select_folder_path"

    const val SELECT_PHOTO_CODE = "select_photo_code"

    const val LATEST_FIRST_IMG = "latest_first_img"

    const val LATEST_COUNT = "latest_count"

    const val CODE_LIST_SIZE = "code_list_size"

}
