/*
 * Tests the main window and its PDF helpers. It covers the background panel, the controls and
 * theme combo, page images rendered at 76 dpi for preview, one JPG exported per page, and a batch
 * run that signs each readable PDF on the page chosen in the viewer. The batch test arms
 * Ui.alAbrirse watchers for three modal dialogs before doSelecPdf, which then meets them in turn.
 * It captures System.out to count success messages. Llavero.restaurar resets os.name and
 * keychain.file after each test.
 */
package unap.oti.firmauna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FirmaUnaMacTest {

    @AfterEach
    void restaurar() {
        Llavero.restaurar();
    }

    @Test
    void ventanaConSusControlesYTemas() {
        FirmaUnaMac ventana = new FirmaUnaMac();
        // The content pane itself is the FirmaUnaPan that paints the background image.
        assertTrue(ventana.getContentPane() instanceof FirmaUnaPan);
        assertNotNull(Ui.buscar(ventana, JButton.class, "Seleccione un PDF").getIcon());
        assertTrue(Ui.buscar(ventana, JRadioButton.class, "Un archivo").isSelected());
        assertNotNull(Ui.buscar(ventana, JRadioButton.class, "Lote masivo"));
        assertNotNull(Ui.buscar(ventana, JLabel.class, "Software institucional de firma digital"));
        JComboBox<?> temas = Ui.buscar(ventana, JComboBox.class, null);
        // The combo starts on "System Default".
        assertEquals("System Default", temas.getSelectedItem());

        // Map.of has no fixed iteration order, so each theme is checked on its own: selecting its
        // name must install that look and feel class at once.
        Map<String, String> lafs = Map.of(
                "Flat Dark", "com.formdev.flatlaf.FlatDarkLaf",
                "Flat Arc", "com.formdev.flatlaf.intellijthemes.FlatArcIJTheme",
                "Flat Xcode Dark", "com.formdev.flatlaf.intellijthemes.FlatXcodeDarkIJTheme",
                "Flat Light Flat", "com.formdev.flatlaf.intellijthemes.FlatLightFlatIJTheme",
                "Flat Dark Flat", "com.formdev.flatlaf.intellijthemes.FlatDarkFlatIJTheme",
                "Swing Default", UIManager.getCrossPlatformLookAndFeelClassName(),
                "System Default", UIManager.getSystemLookAndFeelClassName());
        lafs.forEach((tema, clase) -> {
            temas.setSelectedItem(tema);
            // The theme name as the third argument labels which entry failed.
            assertEquals(clase, UIManager.getLookAndFeel().getClass().getName(), tema);
        });
        ventana.dispose();
    }

    @Test
    void vistaPreviaUnaImagenPorPaginaA76Dpi(@TempDir Path dir) throws Exception {
        // PDFBox A4 is about 595.3 by 841.9 points.
        Path pdf = Ui.pdf(dir.resolve("dos.pdf"), PDRectangle.A4, PDRectangle.A4);
        BufferedImage[] imgs = FirmaUnaMac.DoPdfTojpg(pdf.toString());
        assertEquals(2, imgs.length);
        // At 76 dpi a point becomes 76/72 pixels: 595.3 gives about 628.3 and 841.9 about 888.7,
        // so a delta of 1 allows either rounding.
        assertEquals(628, imgs[1].getWidth(), 1);
        assertEquals(888, imgs[1].getHeight(), 1);
    }

    @Test
    void exportaCadaPaginaComoJpg(@TempDir Path dir) throws Exception {
        Path pdf = Ui.pdf(dir.resolve("tres.pdf"), PDRectangle.A4, PDRectangle.A4, PDRectangle.A4);
        // Pages are written to the given folder as pagina_1.jpg, pagina_2.jpg and so on, counting
        // from 1.
        FirmaUnaMac.convertirPdf(pdf.toString(), dir.toString());
        for (int i = 1; i <= 3; i++) {
            assertNotNull(ImageIO.read(dir.resolve("pagina_" + i + ".jpg").toFile()));
        }
        // No pagina_4 means exactly one image per page of the three-page file.
        assertTrue(Files.notExists(dir.resolve("pagina_4.jpg")));
    }

    @Test
    void loteMasivoFirmaCadaPdfEnLaPaginaElegida(@TempDir Path dir) throws Exception {
        Llavero.comoMac();
        FirmaUnaMac ventana = new FirmaUnaMac();
        // In batch mode, one page choice and one certificate serve every chosen file. Each watcher
        // acts only once, so the test expects the viewer and the certificate list to open once for
        // the whole batch.
        Ui.buscar(ventana, JRadioButton.class, "Lote masivo").setSelected(true);
        // The text file c.pdf sits between two real PDFs to show that a bad file does not stop the
        // files after it.
        File[] pdfs = {
            Ui.pdf(dir.resolve("a.pdf"), PDRectangle.A4, PDRectangle.A4).toFile(),
            Files.writeString(dir.resolve("c.pdf"), "no es un pdf").toFile(),
            Ui.pdf(dir.resolve("b.pdf"), PDRectangle.A4, PDRectangle.A4).toFile() };
        // The watchers are armed before doSelecPdf because each dialog blocks until closed; they
        // fire in the order the dialogs appear.
        Ui.alAbrirse("Seleccionar archivo PDF", d -> {
            JFileChooser chooser = Ui.buscar(d, JFileChooser.class, null);
            chooser.setSelectedFiles(pdfs);
            chooser.approveSelection();
        });
        Ui.alAbrirse("Visor de Imágenes", d -> {
            // Moving to page 2 before ACEPTAR is what places both signatures on page 2.
            Ui.buscar(d, JButton.class, "sig >>").doClick();
            Ui.buscar(d, JButton.class, "ACEPTAR").doClick();
        });
        Ui.alAbrirse("[+] Lista de Certificados", d -> {
            Ui.buscar(d, JList.class, null).setSelectedIndex(0);
            Ui.buscar(d, JButton.class, "Aceptar").doClick();
        });
        PrintStream consola = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // Success messages are counted from standard output; the finally block restores the
        // console even if doSelecPdf throws.
        System.setOut(new PrintStream(salida, true));
        try {
            ventana.doSelecPdf();
        } finally {
            System.setOut(consola);
        }
        // Each signed copy sits beside its source with [FU] before the extension.
        assertEquals(2, Llavero.firmaValida(dir.resolve("a[FU].pdf")).page);
        assertEquals(2, Llavero.firmaValida(dir.resolve("b[FU].pdf")).page);
        // The unreadable one leaves no copy and is not reported as signed.
        assertTrue(Files.notExists(dir.resolve("c[FU].pdf")));
        // With limit -1, split keeps trailing empty strings, so pieces minus one equals the number
        // of occurrences even when the message ends the output; "x OK y OK" split on "OK" gives 3
        // pieces, so 2.
        assertEquals(2, salida.toString().split("PDF firmado correctamente", -1).length - 1);
        ventana.dispose();
    }
}
