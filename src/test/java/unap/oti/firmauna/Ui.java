package unap.oti.firmauna;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Test helpers: finds components by type and text, acts on a modal dialog once it shows, and
 * writes blank PDFs with PDFBox.
 */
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

    /** Runs accion on the event thread once a dialog with this title shows. */
    static void alAbrirse(String titulo, Consumer<Container> accion) {
        Thread espera = new Thread(() -> {
            for (int i = 0; i < 400; i++) {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof Dialog d && titulo.equals(d.getTitle())) {
                        SwingUtilities.invokeLater(() -> accion.accept(d));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        espera.setDaemon(true);
        espera.start();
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
