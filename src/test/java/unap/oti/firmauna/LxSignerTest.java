package unap.oti.firmauna;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

class LxSignerTest {

    @Test
    void nombresHastaFauOUnNumero() {
        LxSigner signer = new LxSigner();
        assertEquals("PEREZ QUISPE JUAN", signer.extraerNombres("Perez  Quispe Juan FAU 20123456789 soft"));
        assertEquals("ROSA MAMANI", signer.extraerNombres("Rosa Mamani 20123456789 hard"));
    }

    @Test
    void copiaFirmadaLlevaFuAntesDeLaExtension() {
        String dir = "docs" + File.separator;
        assertEquals(dir + "acta[FU].pdf", LxSigner.agregarNombreFirmado(dir + "acta.pdf"));
        assertEquals(dir + "acta.v2[FU].pdf", LxSigner.agregarNombreFirmado(dir + "acta.v2.pdf"));
        assertEquals(dir + "informe[FU]", LxSigner.agregarNombreFirmado(dir + "informe"));
        assertEquals(dir + ".pdf[FU]", LxSigner.agregarNombreFirmado(dir + ".pdf"));
    }
}
