/*
 * Tests the certificate dialog against the sample keychain, served through Llavero.comoMac. It
 * checks that the dialog lists a valid and an expired certificate and lets only the valid one be
 * chosen. It also checks that Aceptar keeps the certificate shown even after the store changes,
 * and that an unsupported system opens with an empty list. Each test changes os.name, and one also
 * changes keychain.file, so restaurar puts both back after every test.
 */
package unap.oti.firmauna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DialogCertsTest {

    /**
     * Puts back the os.name and keychain.file values captured when Llavero loaded, so a later test
     * never starts as Mac OS X or with the removed keychain file.
     */
    @AfterEach
    void restaurar() {
        Llavero.restaurar();
    }

    @Test
    void listaLosDeFirmaYSoloAceptaElVigente() throws Exception {
        // The rows are checked right after the constructor returns, so the keychain file, the
        // Apple provider and the Mac os.name must all be in place before new DialogCerts.
        Llavero.comoMac();
        DialogCerts dlg = new DialogCerts(null);
        @SuppressWarnings("unchecked")
        JList<CertInfo> lista = Ui.buscar(dlg, JList.class, null);
        JButton aceptar = Ui.buscar(dlg, JButton.class, "Aceptar");
        ListModel<CertInfo> filas = lista.getModel();
        // The sample keychain yields exactly two rows: the valid certificate at index 0 and an
        // expired one at index 1.
        assertEquals(2, filas.getSize());
        assertEquals(Llavero.CN, filas.getElementAt(0).getNombre());
        // The issuer row carries the "Emisor: " label, and in the sample keychain its CN begins
        // like the subject's.
        assertTrue(filas.getElementAt(0).getEmisor().startsWith("Emisor: CN=" + Llavero.CN));
        assertTrue(filas.getElementAt(0).getFechaExpira().startsWith("Vence: "));
        assertTrue(filas.getElementAt(1).isVencido());

        lista.setSelectedIndex(1);
        // Selecting the expired row is undone, leaving no selection (-1), and Aceptar stays
        // disabled.
        assertEquals(-1, lista.getSelectedIndex());
        assertFalse(aceptar.isEnabled());

        lista.setSelectedIndex(0);
        // showDialog does not return until the dialog closes, so the click is scheduled first from
        // a watcher thread that fires once a dialog with this title shows.
        Ui.alAbrirse("[+] Lista de Certificados", d -> aceptar.doClick());
        assertTrue(dlg.showDialog());
        assertEquals("juan", dlg.certAlias);
        assertEquals(Llavero.CN, dlg.certCN);
        // Type and provider are the ones the stub AppleProvider registers, so signing later
        // reopens the same store.
        assertEquals("KeychainStore", dlg.keystoreType);
        assertEquals("Apple", dlg.keystoreProvider);
    }

    @Test
    void aceptaElCertificadoMostradoAunqueElAlmacenCambie() throws Exception {
        Llavero.comoMac();
        DialogCerts dlg = new DialogCerts(null);
        Ui.buscar(dlg, JList.class, null).setSelectedIndex(0);
        // The store no longer lists it, as when its token is removed.
        System.setProperty("keychain.file", "retirado.p12");
        // This passes only if Aceptar takes the alias and CN from the row already selected rather
        // than looking them up again in the store.
        Ui.buscar(dlg, JButton.class, "Aceptar").doClick();
        assertEquals("juan", dlg.certAlias);
        assertEquals(Llavero.CN, dlg.certCN);
    }

    @Test
    void sistemaNoSoportadoAbreConLaListaVacia() {
        System.setProperty("os.name", "Linux");
        DialogCerts dlg = new DialogCerts(null);
        // With a non-Mac os.name the dialog still builds, but it has zero rows and Aceptar is off.
        assertEquals(0, Ui.buscar(dlg, JList.class, null).getModel().getSize());
        assertFalse(Ui.buscar(dlg, JButton.class, "Aceptar").isEnabled());
    }
}
