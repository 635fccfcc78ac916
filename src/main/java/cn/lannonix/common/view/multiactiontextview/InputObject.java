package cn.lannonix.common.view.multiactiontextview;

/**
 * Declares no fields or methods.
 */
public class InputObject {
}
