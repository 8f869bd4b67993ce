/*
 * Signs a PDF with a key held in a platform keystore and writes a visibly stamped copy beside the
 * original. SignPdf loads the keystore, takes the key and chain by alias, names the output with
 * agregarNombreFirmado and delegates to signPdfWithCert. That method uses iText 5 to add a
 * detached CMS signature with an image and text block at a chosen page and point. On failure the
 * output file is deleted and the exception rethrown; on success the copy opens in the desktop's
 * default viewer.
 */
package unap.oti.firmauna;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LxSigner {

    public void SignPdf(String keystoreType,
            String keystoreProvider,
            String alias,
            String CN,
            String srcPdf,
            int x,
            int y,
            int page) throws Exception {

        // Type and provider arrive from the certificate dialog and select the keystore
        // implementation.
        KeyStore keystore = KeyStore.getInstance(keystoreType, keystoreProvider);
        // A null stream and password load a keystore that needs no file, as stores backed by the
        // operating system do.
        keystore.load(null, null);

        // The key is fetched with no password; an alias without a key gives null, signing then
        // fails inside signPdfWithCert, and the cleanup below runs.
        PrivateKey privateKey = (PrivateKey) keystore.getKey(alias, null);
        Certificate[] chain = keystore.getCertificateChain(alias);

        // For example /docs/acta.pdf is written to /docs/acta[FU].pdf, so the source file is not
        // overwritten.
        String destPdf = agregarNombreFirmado(srcPdf);
        try {
            signPdfWithCert(srcPdf, destPdf, privateKey, chain, CN, x, y, page);
        } catch (Exception ex) {
            // A failed signing leaves no partial copy behind, and the caller is told.
            new File(destPdf).delete();
            throw ex;
        }

        // The viewer opens only once the signed copy is written.
        try {
            File archivo = new File(destPdf);
            if (archivo.exists()) {
                // With no registered viewer the IOException is only printed, and the signed file
                // stays in place.
                Desktop.getDesktop().open(archivo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void signPdfWithCert(String srcPdf,
            String destPdf,
            PrivateKey pk,
            Certificate[] chain,
            String CN,
            int x,
            int y,
            int page) throws Exception {
        // The output is opened first so the finally block can close it; if reading the source then
        // fails, SignPdf deletes the empty file.
        FileOutputStream os = new FileOutputStream(destPdf);
        PdfReader reader = null;
        try {
            reader = new PdfReader(srcPdf);
            // '\0' keeps the source PDF version, null buffers in memory rather than a temp file,
            // and true writes in append mode so earlier revisions and signatures remain.
            PdfStamper stamper = PdfStamper.createSignature(reader, os, '\0', null, true);
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();

            // The signed page is measured, so the y flip holds for pages of any size.
            Rectangle pageSize = reader.getPageSizeWithRotation(page);
            float height = pageSize.getHeight();

            System.out.println("src=" + srcPdf + "\ndest=" + destPdf);
            appearance.setReasonCaption("RPLM2025");
            appearance.setReason("FirmaUna Mac");
            appearance.setLocation("Puno, PE");
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
        
            // y is flipped because PDF space grows upward from the bottom; x=200, y=300 on an
            // 842-point page give px=176 and py=(int)558.5=558, a box 176..336 across and 518..558
            // high.
            int px = (int)(x*0.88), py = (int)(height-y*0.945);
            // A null field name lets iText create a fresh signature field, so repeated signings do
            // not clash.
            appearance.setVisibleSignature( new Rectangle(px,py,px+160,py-40), page, null);

            LocalDateTime fecha = LocalDateTime.now();
            DateTimeFormatter frmt = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
            String strStamp = "Firmado digitalmente por:\n"+ extraerNombres(CN)
                        + "\nMotivo: En conformidad"+"\nFecha : "+ fecha.format(frmt)
                        + "\nFirmado con FirmaUNA-Mac";
            // A common name such as "Alpha Beta FAU 2049 soft" appears on the stamp as "ALPHA
            // BETA".
            appearance.setLayer2Text(strStamp);

            // Loaded as a classpath resource, so the stamp image travels with the application.
            Image img = Image.getInstance(getClass().getResource("/sello01.png"));
            appearance.setSignatureGraphic(img);

            // SHA-256 with the default provider; the digest side comes from BouncyCastle.
            ExternalSignature signature = new PrivateKeySignature(pk, "SHA-256", null);
            ExternalDigest digest = new BouncyCastleDigest();
            // No CRLs, OCSP or timestamp are embedded, and 0 lets iText choose the reserved
            // signature size.
            MakeSignature.signDetached(appearance, digest, signature, chain, null, null, null, 0, MakeSignature.CryptoStandard.CMS);

            stamper.close();
        } finally {
            os.close();
            if (reader != null) {
                reader.close();
            }
        }
    }

    public String extraerNombres(String texto) {
        // Dividir el texto en palabras
        String[] palabras = texto.split("\\s+");
        StringBuilder nombres = new StringBuilder();

        for (String palabra : palabras) {
            // Detener si encontramos "FAU" o cualquier número
            if (palabra.equalsIgnoreCase("FAU") || palabra.matches("\\d+")) {
                break;
            }
            nombres.append(palabra).append(" ");
        }

        return nombres.toString().trim().toUpperCase();
    }

    public static String agregarNombreFirmado(String rutaArchivo) {
        // Separar la extensión del archivo
        File archivo = new File(rutaArchivo);
        // getParent is null for a bare file name, and new File(null, name) is then just the name.
        String carpeta = archivo.getParent();
        String nombreArchivo = archivo.getName();
        String extension = "";
        
        // Dividir el nombre en parte y extensión
        int punto = nombreArchivo.lastIndexOf(".");
        String nombreSinExt;
        // punto > 0 treats a name starting with a dot as having no extension, so ".pdf" becomes
        // ".pdf[FU]" and "notes" becomes "notes[FU]".
        if (punto > 0) {
            nombreSinExt = nombreArchivo.substring(0, punto);
            extension = nombreArchivo.substring(punto);
        } else {
            nombreSinExt = nombreArchivo;
        }

        // Nombre modificado
        String nuevoNombre = nombreSinExt + "[FU]" + extension;

        // Ruta completa modificada
        return new File(carpeta, nuevoNombre).getPath();
    }

    /**
     * Unlike signPdfWithCert, this writes without append mode, names the field "Signature", scales
     * x by 0.89, and leaves y unscaled.
     */
    public static void OK_signPdfWithCert(String srcPdf,
            String destPdf,
            PrivateKey pk,
            Certificate[] chain,
            String CN,
            int x, int y, int page) throws Exception {
        FileOutputStream os = new FileOutputStream(destPdf);
        PdfReader reader = null;
        try {
            reader = new PdfReader(srcPdf);
            PdfStamper stamper = PdfStamper.createSignature(reader, os, '\0');
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();

            Rectangle pageSize = reader.getPageSizeWithRotation(page);
            float height = pageSize.getHeight();

            System.out.println("Altura=" + height + " :: posY=" + y);
            System.out.println("Firma=" + CN + " :: pag=" + page);
            appearance.setReason("FirmaUna Mac");
            appearance.setLocation("Puno, PE");
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
            // The box grows upward from the flipped point: x=200, y=300 and height 842 give
            // 178..338 across and 542..582 high.
            appearance.setVisibleSignature(new Rectangle((int)(x*0.89), height - y, (int)(x*0.89) + 160, height - y + 40), page, "Signature");

            // A relative path, resolved against the process working directory rather than the
            // classpath.
            Image img = Image.getInstance("sello03.png");
            String strStamp = "Firmado digitalmente por:\n" + CN;
            appearance.setSignatureGraphic(img);
            appearance.setLayer2Text(strStamp);

            ExternalSignature signature = new PrivateKeySignature(pk, "SHA-256", null);
            ExternalDigest digest = new BouncyCastleDigest();
            MakeSignature.signDetached(appearance, digest, signature, chain, null, null, null, 0, MakeSignature.CryptoStandard.CMS);

            stamper.close();
        } finally {
            os.close();
            if (reader != null) {
                reader.close();
            }
        }
    }

}
