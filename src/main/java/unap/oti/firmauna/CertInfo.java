/*
 * Holds the display text for one certificate row and whether it had expired. The expiry flag is
 * computed once, from the expiry date against the clock at construction, and a null date counts as
 * not expired.
 */
package unap.oti.firmauna;

import java.util.Date;

class CertInfo {
    private String nombre;
    private String emisor;
    private String fechaExpiracion;
    private boolean vencido;

    public CertInfo(String nombre, String emisor, String fechaExpiracion, Date fechaVencimiento) {
        this.nombre = nombre;
        this.emisor = emisor;
        this.fechaExpiracion = fechaExpiracion;
        this.vencido = (fechaVencimiento != null && fechaVencimiento.before(new Date()));
    }
    public String getNombre() { return nombre; }
    public String getEmisor() { return emisor; }
    public String getFechaExpira() {return fechaExpiracion;}
    public boolean isVencido() {return vencido; }
}
