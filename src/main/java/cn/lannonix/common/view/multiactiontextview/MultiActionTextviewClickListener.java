/*
 * Callback interface whose single method receives the InputObject tied to the clicked text.
 */
package cn.lannonix.common.view.multiactiontextview;

public interface MultiActionTextviewClickListener {
    void onTextClick(InputObject object);
}
