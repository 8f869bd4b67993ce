package unap.oti.firmauna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.security.Security;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import apple.MacHost;

/**
 * Plays the macOS host through the stand-in of stubs/, with the sample keychain that the pom names,
 * and checks the signatures written through it.
 */
final class Llavero {
    static final String CN = "PEREZ QUISPE JUAN FAU 20123456789 soft";
    private static final String SO = System.getProperty("os.name");
    private static final String ARCHIVO = System.getProperty("keychain.file");

    private Llavero() {
    }

    static void comoMac() throws Exception {
        if (!new File(ARCHIVO).exists()) {
            assertEquals(0, new ProcessBuilder("bash", "stubs/sample-keychain", ARCHIVO,
                    System.getProperty("keychain.password")).inheritIO().start().waitFor());
        }
        MacHost.comoMac();
    }

    static void restaurar() {
        System.setProperty("os.name", SO);
        System.setProperty("keychain.file", ARCHIVO);
    }

    /** The one signature of the PDF, checked to verify and to be by the valid certificate. */
    static AcroFields.FieldPosition firmaValida(Path pdf) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        PdfReader reader = new PdfReader(pdf.toString());
        AcroFields campos = reader.getAcroFields();
        List<String> nombres = campos.getSignatureNames();
        assertEquals(1, nombres.size());
        PdfPKCS7 firma = campos.verifySignature(nombres.get(0));
        assertTrue(firma.verify());
        assertTrue(campos.signatureCoversWholeDocument(nombres.get(0)));
        assertTrue(firma.getSigningCertificate().getSubjectX500Principal().getName().startsWith("CN=" + CN));
        reader.close();
        return campos.getFieldPositions(nombres.get(0)).get(0);
    }
}
