package dravivik.util;

import viewer.chirashi.chirashiviewer.util.ViewerLogger;

/**
 * アプリのログ出力。ビューアのロガーと同じもの。
 */
public class Logger extends ViewerLogger {
}
