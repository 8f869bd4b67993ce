// Stand-in for the macOS Keychain: KeyStore "KeychainStore" of provider "Apple". load(null, null)
// reads the PKCS12 file named by the system properties keychain.file and keychain.password, whose
// password also opens its private keys; the members that FirmaUNA does not call throw.
package apple;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeychainStore extends KeyStoreSpi {
    private final Map<String, KeyStore.PrivateKeyEntry> entradas = new LinkedHashMap<>();

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        // The password comes from the keychain.password property, not from the load argument, and
        // it also unlocks every private key. Passwords given to load or getKey are therefore never
        // checked here, unlike the real Keychain, which gets its keys from macOS.
        char[] clave = System.getProperty("keychain.password", "").toCharArray();
        entradas.clear();
        try (InputStream in = new FileInputStream(System.getProperty("keychain.file"))) {
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            p12.load(in, clave);
            for (String alias : Collections.list(p12.aliases())) {
                entradas.put(alias, (KeyStore.PrivateKeyEntry) p12.getEntry(alias, new KeyStore.PasswordProtection(clave)));
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(entradas.keySet());
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return entradas.containsKey(alias) ? entradas.get(alias).getPrivateKey() : null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return entradas.containsKey(alias) ? entradas.get(alias).getCertificateChain() : null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return entradas.containsKey(alias) ? entradas.get(alias).getCertificate() : null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int engineSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException();
    }
}
