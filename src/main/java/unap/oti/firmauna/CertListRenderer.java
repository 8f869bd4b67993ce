/*
 * Draws each CertInfo in a Swing list as an icon beside three text lines: subject name, issuer and
 * expiry text. One panel instance is reused for every row, so each render call resets the text and
 * colours of all labels before returning the same panel. Expired rows get a fixed grey-red style
 * whatever their selection state.
 */
package unap.oti.firmauna;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class CertListRenderer extends JPanel implements ListCellRenderer<CertInfo> {
    private JLabel iconLabel = new JLabel();
    private JLabel nameLabel = new JLabel();
    private JLabel issuerLabel = new JLabel();
    private JLabel dateLabel = new JLabel();

    public CertListRenderer() {
        setLayout(new BorderLayout(5, 5));
        JPanel textPanel = new JPanel(new GridLayout(3, 1));
        nameLabel.setFont(new Font("Arial", Font.PLAIN, 13));
        issuerLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        dateLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        // If building the image icon throws, for instance when the resource is not on the
        // classpath, the label field keeps its first instance and shows a large text glyph
        // instead.
        try {
            iconLabel = new JLabel(new ImageIcon(getClass().getResource("/certa.png")));
        } catch (Exception e) {
            iconLabel.setText("📄");
            iconLabel.setFont(new Font("Arial", Font.PLAIN, 24));
        }
        textPanel.add(nameLabel);
        textPanel.add(issuerLabel);
        textPanel.add(dateLabel);
        add(iconLabel, BorderLayout.WEST);
        add(textPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        textPanel.setBackground(Color.WHITE);
        // Non-opaque so the row background set per cell shows through behind the text lines.
        textPanel.setOpaque(false);
    }
     @Override
        public Component getListCellRendererComponent(JList<? extends CertInfo> list, CertInfo certInfo, int index, boolean isSelected, boolean cellHasFocus) {
            nameLabel.setText(certInfo.getNombre());
            issuerLabel.setText(certInfo.getEmisor());
            dateLabel.setText(certInfo.getFechaExpira());

            // Expired rows ignore isSelected and focus; DialogCerts also clears any selection of
            // them, so they never show the selection colour.
            if (certInfo.isVencido()) {
                setBackground(new Color(249, 249, 249));
                nameLabel.setForeground(new Color(165, 130, 130));
                issuerLabel.setForeground(new Color(165, 130, 130));
                dateLabel.setForeground(new Color(165, 140, 140));
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } else {
                // Every label colour is set in each branch because the panel is shared; skipping
                // one would leak the previous row's colour into this row.
                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    nameLabel.setForeground(Color.WHITE);
                    issuerLabel.setForeground(Color.WHITE);
                    dateLabel.setForeground(Color.WHITE);
                } else {
                    setBackground(list.getBackground());
                    nameLabel.setForeground(Color.DARK_GRAY);
                    issuerLabel.setForeground(Color.DARK_GRAY);
                    dateLabel.setForeground(Color.DARK_GRAY);
                }
            }
            return this;
        }
}
