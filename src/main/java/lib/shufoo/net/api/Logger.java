package lib.shufoo.net.api;

import viewer.chirashi.chirashiviewer.util.ViewerLogger;

/**
 * APIライブラリのログ出力。ビューアのロガーと同じもの。
 */
class Logger extends ViewerLogger {
}
