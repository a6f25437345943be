// Stand-in for the Capacitor plugin com.whitestein.securestorage.SecureStoragePlugin: the app uses nothing of it but its class.
package com.whitestein.securestorage;

import com.getcapacitor.Plugin;

public class SecureStoragePlugin extends Plugin {
}
