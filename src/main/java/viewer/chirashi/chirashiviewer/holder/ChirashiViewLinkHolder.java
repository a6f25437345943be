/*
 * Callback for when a link load finishes, given an exception or the loaded object.
 */
package viewer.chirashi.chirashiviewer.holder;

/**
 *ChirashiViewインターフェース
 *
 */
public interface ChirashiViewLinkHolder {
	abstract void linkDidLoad(Exception result, Object obj);
}
