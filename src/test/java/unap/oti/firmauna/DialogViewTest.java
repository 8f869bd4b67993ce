/*
 * Tests the page viewer on three blank 760 by 1000 pages. The page buttons move within pages 1 to
 * 3 and stop at both ends. A press places the guide rectangle in page pixels, and a drag keeps it
 * inside the page. Mouse events go straight to the center panel through dispatchEvent, in panel
 * coordinates.
 */
package unap.oti.firmauna;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

class DialogViewTest {
    // 760 pixels wide, so the 380-pixel view draws each page at a scale of exactly 0.5.
    private final DialogView dlg = new DialogView(null, new BufferedImage[] {
        new BufferedImage(760, 1000, BufferedImage.TYPE_INT_RGB),
        new BufferedImage(760, 1000, BufferedImage.TYPE_INT_RGB),
        new BufferedImage(760, 1000, BufferedImage.TYPE_INT_RGB) });

    @Test
    void navegaYSeDetieneEnLosExtremos() {
        // Buttons are found by their exact text, so renaming a label breaks these lookups.
        JButton ant = Ui.buscar(dlg, JButton.class, "<< ant");
        JButton sig = Ui.buscar(dlg, JButton.class, "sig >>");
        ant.doClick();
        // Pages count from 1, and "<< ant" on the first page leaves it there.
        assertEquals(1, dlg.getCurrentPage());
        // Four clicks from page 1 would reach page 5; ending on 3 shows that "sig >>" stops at the
        // last page.
        for (int i = 0; i < 4; i++) {
            sig.doClick();
        }
        assertEquals(3, dlg.getCurrentPage());
        ant.doClick();
        assertEquals(2, dlg.getCurrentPage());
    }

    @Test
    void clicMueveLaGuiaYArrastrarLaMantieneEnLaPagina() {
        // The drawing surface is whatever the content pane holds at BorderLayout.CENTER.
        JComponent panel = (JComponent) ((BorderLayout) dlg.getContentPane().getLayout())
                .getLayoutComponent(BorderLayout.CENTER);
        // At scale 0.5 the 1000-pixel page is 500 pixels tall, and the test takes it as centered
        // vertically; a 600-pixel panel, for example, gives a 50-pixel band above the page.
        int yOffset = (panel.getHeight() - 500) / 2;

        raton(panel, MouseEvent.MOUSE_PRESSED, 100, 110 + yOffset);
        // Panel point (100, 110) on the page maps to page pixels (200, 220) by dividing by the 0.5
        // scale, and the press puts the guide's corner there.
        assertEquals(new Point(200, 220), dlg.getGuideRectangle().getLocation());

        raton(panel, MouseEvent.MOUSE_RELEASED, 100, 110 + yOffset);
        raton(panel, MouseEvent.MOUSE_PRESSED, 105, 115 + yOffset);
        raton(panel, MouseEvent.MOUSE_DRAGGED, 5000, 5000);
        // Dragging far past the page clamps the corner; the expected (640, 955) implies a guide
        // 120 by 45 page pixels kept wholly on the 760 by 1000 page.
        assertEquals(new Point(760 - 120, 1000 - 45), dlg.getGuideRectangle().getLocation());
        raton(panel, MouseEvent.MOUSE_DRAGGED, -5000, -5000);
        // A drag far to the upper left clamps the corner at the page origin.
        assertEquals(new Point(0, 0), dlg.getGuideRectangle().getLocation());
    }

    private static void raton(JComponent c, int tipo, int x, int y) {
        // Each event has button 1 held and a click count of 1, which is what the viewer's mouse
        // handling receives from a real left click.
        c.dispatchEvent(new MouseEvent(c, tipo, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false));
    }
}
