package unap.oti.firmauna;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Background of the main window: paints the classpath image named by its argument over the whole
 * panel.
 */
@SuppressWarnings("serial")
public class FirmaUnaPan extends JPanel {
    private Image imagen;

    public FirmaUnaPan(String rutaImagen) {
        imagen = new ImageIcon(getClass().getResource(rutaImagen)).getImage();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(imagen, 0, 0, getWidth(), getHeight(), this);
    }
}
