// Stand-in for the macOS host: the "Apple" security provider, serving only the Keychain stand-in.
package apple;

import java.security.Provider;

@SuppressWarnings("serial")
public class AppleProvider extends Provider {

    public AppleProvider() {
        super("Apple", "1.0", "Stand-in for the macOS Keychain");
        put("KeyStore.KeychainStore", KeychainStore.class.getName());
    }
}
