/*
 * Callback interface that is handed the current number string each time it changes.
 */
package cn.lannonix.common.view.numberseparateedittext;

public interface NumberTextWatcher {

    public void onTextChanged(String number);
}
