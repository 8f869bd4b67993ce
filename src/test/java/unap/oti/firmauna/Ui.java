package unap.oti.firmauna;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/** Test helpers: finds components by type and text, and writes blank PDFs with PDFBox. */
final class Ui {
    private Ui() {
    }

    /** The first component of the type whose button or label text is texto (any text if null). */
    static <T extends Component> T buscar(Container raiz, Class<T> tipo, String texto) {
        for (Component c : raiz.getComponents()) {
            String t = c instanceof AbstractButton b ? b.getText() : c instanceof JLabel l ? l.getText() : null;
            if (tipo.isInstance(c) && (texto == null || texto.equals(t))) {
                return tipo.cast(c);
            }
            if (c instanceof Container hijo) {
                T encontrado = buscar(hijo, tipo, texto);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }

    static Path pdf(Path ruta, PDRectangle... paginas) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (PDRectangle tamano : paginas) {
                doc.addPage(new PDPage(tamano));
            }
            doc.save(ruta.toFile());
        }
        return ruta;
    }
}
