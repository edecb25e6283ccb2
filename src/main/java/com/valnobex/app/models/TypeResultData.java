/*
 * Holds three strings for one result entry, nombreTraducido, valorParaFiltro and elementoPadre,
 * with accessors named after those exact fields. Every value is null until set, and none of them
 * is checked.
 */
package com.valnobex.app.models;

public class TypeResultData {

    private String nombreTraducido;
    private String valorParaFiltro;
    private String elementoPadre;

    public String getValorParaFiltro() {
        return valorParaFiltro;
    }

    public void setValorParaFiltro(String valorParaFiltro) {
        this.valorParaFiltro = valorParaFiltro;
    }

    public String getNombreTraducido() {
        return nombreTraducido;
    }

    public void setNombreTraducido(String nombreTraducido) {
        this.nombreTraducido = nombreTraducido;
    }

    public String getElementoPadre() {
        return elementoPadre;
    }

    public void setElementoPadre(String elementoPadre) {
        this.elementoPadre = elementoPadre;
    }


}
