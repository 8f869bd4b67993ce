/*
 * Builds a fixed-size Swing window with a PDF picker button, single/batch radio buttons and a
 * look-and-feel selector, and drives the signing flow from it. Pressing the button runs
 * doSelecPdf. It picks one or many PDFs and renders the first one's pages with PDFBox through
 * DoPdfTojpg for preview. It then collects a page and position and a certificate from dialogs, and
 * hands each file to LxSigner. applyTheme swaps the global look and feel and refreshes this
 * frame's components. The rbLote field is the only state shared between construction and
 * doSelecPdf.
 */
package unap.oti.firmauna;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.intellijthemes.FlatArcIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatDarkFlatIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatLightFlatIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatXcodeDarkIJTheme;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class FirmaUnaMac extends JFrame {
    /**
     * Kept as a field because doSelecPdf reads it at click time to choose between one file and
     * many; the single-file button only has to sit in the group.
     */
    private JRadioButton rbLote;

    public FirmaUnaMac() {
        // With the null layout, every component below is placed by its absolute setBounds
        // rectangle, which the 665 by 435 size and setResizable(false) keep in view.
        FirmaUnaPan fondo = new FirmaUnaPan("/fondo.png");
        fondo.setLayout(null);

        // === ComboBox para temas ===
        String[] temas = {
            "Flat Dark",
            "Flat Arc",
            "Flat Xcode Dark",
            "Flat Light Flat",
            "Flat Dark Flat",
            "Swing Default",
            "System Default"
        };

        JComboBox<String> cboTheme = new JComboBox<>(temas);
        // Index 6 is "System Default", the same theme applied at the end of the constructor; the
        // listener is attached only afterwards, so this selection fires no theme change by itself.
        cboTheme.setSelectedIndex(6);
        cboTheme.setBounds(225, 382, 150, 20);
        fondo.add(cboTheme);

        // === Botón principal ===
        JButton btnSelec = new JButton("Seleccione un PDF");
        ImageIcon icono = new ImageIcon(getClass().getResource("/icono.png"));
        btnSelec.setIcon(icono);
        btnSelec.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSelec.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnSelec.setHorizontalAlignment(SwingConstants.CENTER);
        btnSelec.setFocusPainted(false);
        btnSelec.setBounds(55, 100, 200, 180);
        btnSelec.setFont(new Font("Arial", Font.BOLD, 11));

        // === RadioButtons ===
        JRadioButton rbArchivo = new JRadioButton("Un archivo");
        rbLote = new JRadioButton("Lote masivo");
        rbArchivo.setBounds(60, 285, 100, 30);
        rbLote.setBounds(160, 285, 100, 30);

        // The group makes the two options exclusive, and selecting rbArchivo makes single-file
        // mode the default.
        ButtonGroup group = new ButtonGroup();
        group.add(rbArchivo);
        group.add(rbLote);
        rbArchivo.setSelected(true);

        // === Etiqueta ===
        JLabel label = new JLabel("Software institucional de firma digital");
        label.setBounds(15, 335, 250, 30);
        label.setFont(new Font("Arial", Font.PLAIN, 11));

        // Hacer los componentes transparentes
        btnSelec.setOpaque(false);
        // Clearing opacity lets the panel's background image show through behind each control.
        rbArchivo.setOpaque(false);
        rbLote.setOpaque(false);
        label.setOpaque(false);

        // Agregar componentes al panel
        fondo.add(btnSelec);
        fondo.add(rbArchivo);
        fondo.add(rbLote);
        fondo.add(label);

        setContentPane(fondo);
        setSize(665, 435);
        setResizable(false);
        // Closing the window ends the JVM.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setTitle("FirmaUNA 1.0 - 2025 Mac");
        setLocationRelativeTo(null);

        // === Acción al cambiar el tema ===
        cboTheme.addActionListener(e -> applyTheme((String) cboTheme.getSelectedItem()));

        // === Acción del botón ===
        btnSelec.addActionListener(e -> doSelecPdf());

        // === Tema inicial ===
        applyTheme(temas[6]); // System Default
    }

    // === Función para seleccionar el PDF ===
    public void doSelecPdf() {
        // Flow: choose a file, render preview pages, pick page and position, pick a certificate,
        // then sign. With "Lote masivo", several files are chosen, the first is previewed, and each
        // is signed at that page and position with that certificate.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Seleccionar archivo PDF");

        // Filtro para solo PDF
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Archivos en formato portable PDF (*.pdf)", "pdf");
        fileChooser.setFileFilter(filter);
        fileChooser.setAcceptAllFileFilterUsed(false);
        // Multi-selection follows the radio button as it is at the moment of the click.
        fileChooser.setMultiSelectionEnabled(rbLote.isSelected());

        int result = fileChooser.showOpenDialog(this);
        BufferedImage imgs[];

        if (result == JFileChooser.APPROVE_OPTION) {
            // In batch mode this is one of the chosen files, and it alone is previewed; the page
            // and guide rectangle picked on it are applied unchanged to every file.
            File archivo = fileChooser.getSelectedFile();
            // In single mode getSelectedFiles may be empty, so the one choice is wrapped in a
            // one-element array and the loop below treats both modes alike.
            File archivos[] = rbLote.isSelected() ? fileChooser.getSelectedFiles() : new File[] { archivo };
            // If the PDF cannot be read, this returns a one-element array holding null rather than
            // throwing, and there is nothing to preview.
            imgs = DoPdfTojpg(archivo.getAbsolutePath());
            if (imgs.length == 1 && imgs[0] == null) {
                JOptionPane.showMessageDialog(this, "No se pudo leer el PDF: " + archivo.getName());
                return;
            }
            // The preview dialog gets every rendered page; after showDialog returns true, its
            // current page and guide rectangle become the signing position.
            DialogView dlg = new DialogView(null, imgs);
            if (dlg.showDialog()) {
                System.out.println("OK presionado!");
                System.out.println("Pagina: " + dlg.getCurrentPage());
                System.out.println("AreaCursor: " + dlg.getGuideRectangle());
                DialogCerts lstCert = new DialogCerts(null);
                if (lstCert.showDialog()) {
                    // Each file is signed on its own: an exception is printed and the loop moves
                    // on, so one unreadable PDF does not stop the rest of a batch.
                    for (File pdf : archivos) {
                        try {
                            LxSigner sign = new LxSigner();
                            // x and y are the guide rectangle's corner in preview pixels; LxSigner
                            // scales and flips them into page coordinates.
                            sign.SignPdf(lstCert.keystoreType, lstCert.keystoreProvider, lstCert.certAlias, 
                                    lstCert.certCN, pdf.getAbsolutePath(), 
                                    dlg.getGuideRectangle().x, dlg.getGuideRectangle().y, dlg.getCurrentPage());
                            System.out.println("PDF firmado correctamente: ");
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                }
            }
        }
    }

    // Convertir el PDF a JPG´s
    public static void convertirPdf(String rutaPdf, String directorioSalida) throws IOException {
        // try-with-resources closes the document even when writing a page fails.
        try (PDDocument documento = Loader.loadPDF(new File(rutaPdf))) {
            PDFRenderer renderer = new PDFRenderer(documento);

            for (int pagina = 0; pagina < documento.getNumberOfPages(); pagina++) {
                // Output images use 130 DPI, sharper than the 76 DPI preview.
                BufferedImage imagen = renderer.renderImageWithDPI(pagina, 130, ImageType.RGB);
                // PDFBox indexes pages from 0, so the first page is written as pagina_1.jpg inside
                // directorioSalida.
                String nombreArchivo = String.format("%s/pagina_%d.jpg", directorioSalida, pagina + 1);

                ImageIO.write(imagen, "JPEG", new File(nombreArchivo));
                System.out.println("Pagina " + (pagina + 1) + " convertida: " + nombreArchivo);
            }
        }
    }

    public static BufferedImage[] DoPdfTojpg(String rutaPdf) {
        // Preset to one null slot, so a load failure returns a length-1 array holding null, the
        // case doSelecPdf checks.
        BufferedImage imgs[] = new BufferedImage[1];
        try (PDDocument doc = Loader.loadPDF(new File(rutaPdf))) {
            PDFRenderer render = new PDFRenderer(doc);

            // Replaced by one slot per page once the document loads; a document with no pages
            // yields an empty array.
            imgs = new BufferedImage[doc.getNumberOfPages()];
            for (int pagina = 0; pagina < doc.getNumberOfPages(); pagina++) {
                // 76 DPI keeps previews small: a 612-point-wide page renders at 612 / 72 * 76 =
                // 646 pixels wide.
                imgs[pagina] = render.renderImageWithDPI(pagina, 76, ImageType.RGB);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return imgs;
    }

    // === Método para aplicar temas ===
    private void applyTheme(String theme) {
        try {
            switch (theme) {
                case "Flat Dark" ->
                    UIManager.setLookAndFeel(new FlatDarkLaf());
                case "Flat Arc" ->
                    UIManager.setLookAndFeel(new FlatArcIJTheme());
                case "Flat Xcode Dark" ->
                    UIManager.setLookAndFeel(new FlatXcodeDarkIJTheme());
                case "Flat Light Flat" ->
                    UIManager.setLookAndFeel(new FlatLightFlatIJTheme());
                case "Flat Dark Flat" ->
                    UIManager.setLookAndFeel(new FlatDarkFlatIJTheme());
                // The two default themes are set by class name, the others by instance.
                case "Swing Default" ->
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                case "System Default" ->
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                // Any name not listed falls back to FlatLaf's light theme.
                default ->
                    UIManager.setLookAndFeel(new FlatLightLaf());
            }

            // Components already built keep their old UI delegates until this walks the frame's
            // tree.
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {
            // setLookAndFeel throwing leaves the previous look and feel in place, and the error is
            // only printed.
            ex.printStackTrace();
        }
    }

    public static void main(String[] args) {
        new FirmaUnaMac().setVisible(true);
    }
}
