/*
 * Previews a set of page images in a modal dialog, lets the user place an orange rectangle on the
 * current page, and returns whether they accepted. Every page is scaled to a width of DIALOG_WIDTH
 * pixels and centred vertically. guideRect is stored in unscaled image pixels, so painting,
 * clicking and dragging each convert between image and panel coordinates with the same scale and
 * vertical offset. Navigation changes currentPage, which all of these read, and after showDialog
 * returns, callers read the rectangle and the one-based page number.
 */
package unap.oti.firmauna;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class DialogView extends JDialog {
    private BufferedImage[] images;
    private int currentPage = 0;
    private Point dragOffset = null;
    /**
     * Position and size are in the current page's own pixels, not screen pixels. It starts 120 by
     * 45 at (20, 20) and keeps that size, since clicks and drags only move it.
     */
    private Rectangle guideRect = new Rectangle(20, 20, 120, 45);
    private boolean okPressed = false;
    private final JPanel imagePanel;
    private final JLabel pageLabel;
    private final JButton okButton, cancelButton, prevButton, nextButton;	
    public static final int DIALOG_WIDTH = 380;
    public DialogView(Frame owner, BufferedImage[] images) {
        super(owner, "Visor de Imágenes", true);
        this.images = images;
        setLayout(new BorderLayout());

        imagePanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                if (images == null || images.length == 0) return;

                BufferedImage img = images[currentPage];
                int imgWidth = img.getWidth();
                int imgHeight = img.getHeight();

                // Scale maps image pixels to panel pixels; for a 760-pixel-wide page it is 0.5, so
                // the default 120x45 rectangle is drawn as 60x22 after truncation.
                double scale = (double) DIALOG_WIDTH / imgWidth;
                int drawWidth = (int) (imgWidth * scale);
                int drawHeight = (int) (imgHeight * scale);
                // Centres the page vertically when the panel is taller than the scaled image; when
                // the panel is shorter, the page is drawn from the top.
                int yOffset = Math.max(0, (getHeight() - drawHeight) / 2);

                g.drawImage(img, 0, yOffset, drawWidth, drawHeight, null);

                Graphics2D g2 = (Graphics2D) g;
                g2.setColor(Color.ORANGE);
                Rectangle r = new Rectangle(
                        (int)(guideRect.x * scale),
                        (int)(guideRect.y * scale) + yOffset,
                        (int)(guideRect.width * scale),
                        (int)(guideRect.height * scale)
                );
                // This half-transparent colour replaces the plain orange set above, so both the
                // fill and the 2-pixel outline use it.
                g2.setColor(new Color(255, 165, 0, 128));
                g2.fill(r);
                g2.setStroke(new BasicStroke(2));
                g2.draw(r);
            }

            @Override
            public Dimension getPreferredSize() {
                if (images == null || images.length == 0) return new Dimension(DIALOG_WIDTH, 200);

                BufferedImage img = images[currentPage];
                double scale = (double) DIALOG_WIDTH / img.getWidth();
                int height = (int) (img.getHeight() * scale);
                // Height follows the scaled page plus a 20-pixel margin, so pack in the
                // constructor fits the dialog to the first page.
                return new Dimension(DIALOG_WIDTH, height + 20);
            }
        };

        imagePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Point p = e.getPoint();
                BufferedImage img = images[currentPage];
                double scale = (double) DIALOG_WIDTH / img.getWidth();
                // Same vertical offset as in painting, so hit tests agree with what is drawn.
                int yOffset = Math.max(0, imagePanel.getHeight() - (int)(img.getHeight() * scale)) / 2;

                Rectangle scaledRect = new Rectangle(
                        (int)(guideRect.x * scale),
                        (int)(guideRect.y * scale) + yOffset,
                        (int)(guideRect.width * scale),
                        (int)(guideRect.height * scale));

                // Pressing inside the drawn rectangle starts a drag and remembers where inside it
                // was grabbed. Pressing elsewhere moves its top-left corner to that point,
                // converted back to image pixels.
                if (scaledRect.contains(p)) {
                    dragOffset = new Point(p.x - scaledRect.x, p.y - scaledRect.y);
                } else {
                    int imgX = (int)(p.x / scale);
                    int imgY = (int)((p.y - yOffset) / scale);
                    guideRect.setLocation(imgX, imgY);
                    imagePanel.repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragOffset = null;
            }
        });

        imagePanel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // Drags that did not begin inside the rectangle are ignored; mouseReleased clears
                // the offset.
                if (dragOffset == null) return;
                BufferedImage img = images[currentPage];
                double scale = (double) DIALOG_WIDTH / img.getWidth();
                int yOffset = Math.max(0, imagePanel.getHeight() - (int)(img.getHeight() * scale)) / 2;

                int newX = e.getX() - dragOffset.x;
                int newY = e.getY() - dragOffset.y - yOffset;

                int origX = (int)(newX / scale);
                int origY = (int)(newY / scale);

                // Clamps so the rectangle stays inside the page; for a 760x1000 page and a 120x45
                // rectangle, x ranges from 0 to 640 and y from 0 to 955.
                origX = Math.max(0, Math.min(origX, img.getWidth() - guideRect.width));
                origY = Math.max(0, Math.min(origY, img.getHeight() - guideRect.height));

                guideRect.setLocation(origX, origY);
                imagePanel.repaint();
            }
        });

        add(imagePanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        JPanel navPanel = new JPanel();
        prevButton = new JButton("<< ant");
        nextButton = new JButton("sig >>");
        
        pageLabel = new JLabel(getPageLabelText(), SwingConstants.CENTER);
        prevButton.setFont(new Font("Arial", Font.BOLD, 11));
        nextButton.setFont(new Font("Arial", Font.BOLD, 11));
        prevButton.addActionListener(e -> {
            if (currentPage > 0) {
                currentPage--;
                updateUIState();
            }
        });

        nextButton.addActionListener(e -> {
            if (currentPage < images.length - 1) {
                currentPage++;
                updateUIState();
            }
        });
        navPanel.add(prevButton);
        navPanel.add(pageLabel);
        navPanel.add(nextButton);
        JPanel actionPanel = new JPanel();
        okButton = new JButton("ACEPTAR");
        cancelButton = new JButton("CANCELAR");
        
        // Accept and cancel only hide the dialog, so showDialog's blocking setVisible returns with
        // okPressed already set.
        okButton.addActionListener(e -> {
            okPressed = true;
            setVisible(false);
        });

        cancelButton.addActionListener(e -> {
            okPressed = false;
            setVisible(false);
        });
        okButton.setMargin(new Insets(10,13,10,13));
        cancelButton.setMargin(new Insets(10,13,10,13));
        navPanel.setBackground(Color.lightGray);
        navPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
        actionPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        actionPanel.add(okButton);
        actionPanel.add(cancelButton);
        buttonPanel.add(navPanel, BorderLayout.CENTER);
        buttonPanel.add(actionPanel, BorderLayout.SOUTH);

        add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    /**
     * Runs after each page change. It refreshes the label and button states, and it revalidates
     * because the preferred height depends on the new page's proportions. The guide rectangle
     * keeps its image coordinates across pages.
     */
    private void updateUIState() {
        pageLabel.setText(getPageLabelText());
        prevButton.setEnabled(currentPage > 0);
        nextButton.setEnabled(currentPage < images.length - 1);
        imagePanel.revalidate();
        imagePanel.repaint();
    }

    private String getPageLabelText() {
    	return "Página " + (currentPage + 1) + " / " + images.length;
    }

    public boolean showDialog() {
        setVisible(true);
        return okPressed;
    }

    /**
     * Returns the rectangle field itself, in image pixels of the current page, so changes made
     * through it show in the dialog on its next repaint.
     */
    public Rectangle getGuideRectangle() {
        return guideRect;
    }

    /**
     * Converts the zero-based index to a one-based page number, so the first page is 1.
     */
    public int getCurrentPage() {
        return currentPage+1;
    }
}
