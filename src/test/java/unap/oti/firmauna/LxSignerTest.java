package unap.oti.firmauna;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.pdf.AcroFields;

class LxSignerTest {

    @AfterEach
    void restaurar() {
        Llavero.restaurar();
    }

    @Test
    void firmaConElLlaveroYUbicaElSelloConLaAlturaDeLaPaginaFirmada(@TempDir Path dir) throws Exception {
        Llavero.comoMac();
        // Page 1 is A4 portrait and page 2 is 842 by 595 landscape, so only page 2's height of 595
        // yields the expected top.
        Path pdf = Ui.pdf(dir.resolve("acta.pdf"), PDRectangle.A4, new PDRectangle(842, 595));
        // Arguments are keystore type, provider, alias, CN, source path, x, y and a page counted
        // from 1, as sello.page equal to 2 confirms.
        new LxSigner().SignPdf("KeychainStore", "Apple", "juan", Llavero.CN, pdf.toString(), 200, 300, 2);
        AcroFields.FieldPosition sello = Llavero.firmaValida(dir.resolve("acta[FU].pdf"));
        assertEquals(2, sello.page);
        // x 200 gives 176; y 300 gives 595 - 283.5, truncated to 311, and the box spans 40 below.
        assertEquals(176, sello.position.getLeft());
        // The bottom is the top, 311, minus the 40-unit box height.
        assertEquals(271, sello.position.getBottom());
        // A right edge of 336 from a left of 176 makes the box 160 units wide.
        assertEquals(336, sello.position.getRight());
        assertEquals(311, sello.position.getTop());
    }

    @Test
    void nombresHastaFauOUnNumero() {
        LxSigner signer = new LxSigner();
        // Runs of spaces collapse to one, letters turn uppercase, and the name stops before FAU.
        assertEquals("PEREZ QUISPE JUAN", signer.extraerNombres("Perez  Quispe Juan FAU 20123456789 soft"));
        // Without FAU the name stops at the first all-digit word.
        assertEquals("ROSA MAMANI", signer.extraerNombres("Rosa Mamani 20123456789 hard"));
    }

    @Test
    void copiaFirmadaLlevaFuAntesDeLaExtension() {
        String dir = "docs" + File.separator;
        assertEquals(dir + "acta[FU].pdf", LxSigner.agregarNombreFirmado(dir + "acta.pdf"));
        // Only the last dot marks the extension, so earlier dots stay in the name.
        assertEquals(dir + "acta.v2[FU].pdf", LxSigner.agregarNombreFirmado(dir + "acta.v2.pdf"));
        // With no dot, [FU] goes at the end.
        assertEquals(dir + "informe[FU]", LxSigner.agregarNombreFirmado(dir + "informe"));
        // A dot at the start of the file name does not count as an extension even with a folder
        // before it, so [FU] goes at the end.
        assertEquals(dir + ".pdf[FU]", LxSigner.agregarNombreFirmado(dir + ".pdf"));
    }
}
