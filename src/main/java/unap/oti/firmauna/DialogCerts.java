/*
 * Shows a modal list of the signing certificates found in the operating system's personal keystore
 * and reports the user's pick. Loading fills three parallel collections from one keystore pass:
 * the certificates, their aliases and the CertInfo rows in the list model, all in the same order,
 * so one list index addresses all three. Expired rows cannot stay selected, and the accept button
 * is enabled only for a present, unexpired selection. Callers run showDialog and, when it returns
 * true, read the public certificate, alias, CN and keystore fields.
 */
package unap.oti.firmauna;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class DialogCerts extends JDialog {
    private JList<CertInfo> certList;
    private DefaultListModel<CertInfo> listModel;
    private List<String> listAlias = new ArrayList<>();
    private List<X509Certificate> listCerts = new ArrayList<>();
    private JButton acceptButton;
    /**
     * Set only by a successful accept; cancel disposes the dialog and leaves it false, which
     * showDialog then returns.
     */
    private boolean okPressed = false;
    public X509Certificate certSelected = null;
    public String certAlias = null;
    public String certCN = null;
    /**
     * Filled by getSignatureCertificates on each load: Windows-MY with SunMSCAPI, KeychainStore
     * with Apple, or null on any other system.
     */
    public String keystoreType = null;
    public String keystoreProvider = null;
    
    public DialogCerts(Frame owner) {
        // The third argument makes the dialog modal, so showDialog blocks in setVisible until
        // accept hides the dialog or cancel disposes it.
        super(owner, "[+] Lista de Certificados", true);
        setSize(500, 360);
        setResizable(false);
        setLocationRelativeTo(null);
        setLayout(new BorderLayout(10, 10));

        JLabel banner = new JLabel("LightningX ID - Identidad Digital", JLabel.CENTER);
        banner.setForeground(Color.WHITE);
        banner.setBackground(new Color(64, 128, 192));
        banner.setOpaque(true);
        banner.setPreferredSize(new Dimension(getWidth(), 40));

        add(banner, BorderLayout.NORTH);

        listModel = new DefaultListModel<>();
        certList = new JList<>(listModel);
        certList.setCellRenderer(new CertListRenderer());
        certList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        certList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Acts only on the final event of a selection change. Clearing the selection
                // re-enters this listener with a null value, which then just refreshes the button.
                if (!e.getValueIsAdjusting()) {
                    CertInfo selected = certList.getSelectedValue();
                    if (selected != null && selected.isVencido()) {
                        certList.clearSelection();
                    }
                    updateAcceptButtonState();
                }
            }
        });
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(9, 9, 0, 9));
        panel.add(new JScrollPane(certList), BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        JButton refreshButton = new JButton("F5");
        acceptButton = new JButton("Aceptar");
        JButton exitButton = new JButton("Cancelar"); 
        exitButton.setBorder(new MatteBorder(null));
        Dimension buttonSize = new Dimension(120, 35);
        refreshButton.setPreferredSize(new Dimension(30, 35));
        acceptButton.setPreferredSize(buttonSize);
        exitButton.setPreferredSize(new Dimension(120, 32));
        buttonPanel.add(refreshButton);      
        buttonPanel.add(acceptButton);
        buttonPanel.add(exitButton);

        refreshButton.addActionListener(e -> loadCertisInList());
        acceptButton.addActionListener(e -> selectCerti());
        exitButton.addActionListener(e -> this.dispose());
        add(panel);
        setLocationRelativeTo(null);
        add(buttonPanel, BorderLayout.SOUTH);

        // Loads once on open; the F5 button repeats the same load, which also recomputes expiry
        // against the current clock.
        loadCertisInList();
        updateAcceptButtonState();
    }
 
    public boolean showDialog() {

        setVisible(true);
        return okPressed;
    }
    
    /**
     * The button is enabled only if the model holds at least one unexpired entry and the current
     * selection exists and is unexpired, so an empty list keeps it disabled.
     */
    private void updateAcceptButtonState() {
        CertInfo selected = certList.getSelectedValue();
        boolean tieneValidos = false;

        for (int i = 0; i < listModel.getSize(); i++) {
            if (!listModel.getElementAt(i).isVencido()) {
                tieneValidos = true;
                break;
            }
        }

        acceptButton.setEnabled(tieneValidos && selected != null && !selected.isVencido());
    }

    private void selectCerti() {
        int selectedIndex = certList.getSelectedIndex();
        CertInfo selected = certList.getSelectedValue();
        // Picks by list index from the certificates of the last load, the ones shown.
        certSelected = listCerts.get(selectedIndex);

        if (selected != null) {
            certCN = extractCN(certSelected.getSubjectX500Principal().getName());
            // listAlias was filled by the same load, so the same index names this certificate's
            // alias.
            certAlias = listAlias.get(selectedIndex);
            // Hides rather than disposes, so showDialog's setVisible returns and the caller can
            // still read the public fields.
            okPressed = true;
            setVisible(false);
        } else {
            JOptionPane.showMessageDialog(this,"Seleccione un certificado primero.");
        }
    }
    
    private void loadCertisInList() {
        listModel.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");
        // Replaces listCerts with a fresh list; the model was cleared just above, so rows and
        // certificates are rebuilt in the same order.
        listCerts = getSignatureCertificates();
        for (X509Certificate cert : listCerts) {
            String nombre = extractCN(cert.getSubjectX500Principal().getName());
            String emisor = "Emisor: " + cert.getIssuerX500Principal().getName();
            String fecha = "Vence: " + sdf.format(cert.getNotAfter());
            // Expiry is passed both as formatted text for display and as the raw notAfter date,
            // which CertInfo compares with the current time.
            CertInfo info = new CertInfo(nombre, emisor, fecha, cert.getNotAfter());
            listModel.addElement(info);
            updateAcceptButtonState();
        }
        updateAcceptButtonState();
    }

    private List<X509Certificate> getSignatureCertificates() {
        List<X509Certificate> certs = new ArrayList<>();
        // aliases must stay index-aligned with the certificates returned here
        listAlias.clear();
        String os = System.getProperty("os.name").toLowerCase();
        keystoreType = null;
        keystoreProvider = null;

        // Chooses the store by a substring test on the lower-cased os.name; for example, "windows
        // 11" contains "win" and "mac os x" contains "mac". Anything else returns an empty list
        // with both keystore fields left null.
        if (os.contains("win")) {
            keystoreType = "Windows-MY";
            keystoreProvider = "SunMSCAPI";
            System.out.println("Sistema operativo detectado: Windows");
        } else if (os.contains("mac")) {
            keystoreType = "KeychainStore";
            keystoreProvider = "Apple";
            System.out.println("Sistema operativo detectado: macOS");
        } else {
            System.out.println("Sistema operativo no soportado use driver SmartCard o .P12");
            return certs;
        }
        int index = 1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            KeyStore keystore = KeyStore.getInstance(keystoreType, keystoreProvider);
            // These OS-backed stores are opened with no input stream and no password.
            keystore.load(null, null);
            Enumeration<String> aliases = keystore.aliases();

            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                X509Certificate cert = (X509Certificate) keystore.getCertificate(alias);
                // A certificate and its alias are appended together, so the two lists stay aligned
                // even when filtered entries are skipped.
                if (isForSignature(cert)) {
                    String cn   = extractCN(cert.getSubjectX500Principal().getName());
                    String expDate = sdf.format(cert.getNotAfter());                   
                    System.out.printf("[%d] Alias: %s\n -> CN: %s \n -> Expira: %s%n",index++, alias, cn, expDate);
                    certs.add(cert);
                    listAlias.add(alias);
                }
            }            
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return certs;
    }

    // key usage bit 1 is nonRepudiation
    private boolean isForSignature(X509Certificate cert) {
        // A certificate without a key usage extension yields null here and is excluded.
        return (cert.getKeyUsage() != null && cert.getKeyUsage()[1]);
    }

    /**
     * The greedy leading pattern captures the text after the last "CN=" up to the next comma, so
     * "CN=Test User,O=Org" gives "Test User". A DN with no CN does not match, and replaceAll then
     * returns it unchanged.
     */
    private String extractCN(String dn) {        
        return dn.replaceAll(".*CN=([^,]+).*", "$1");
      }
    

}
