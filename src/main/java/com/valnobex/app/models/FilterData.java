/*
 * Holds one filter entry as stored fields with accessors, and has no logic. Accessor names do not
 * match field names: getType and setType use tipo, getValue uses valor, getRange uses rango,
 * getIdOrden uses id, getTitle uses traduccionTitulo, and getList uses lista. isInitial pairs with
 * a setter spelled setisInitial.
 */
package com.valnobex.app.models;

import java.util.ArrayList;

public class FilterData {
    private String tipo;
    private String valor;
    private RangeData rango;
    /**
     * Read and written only through getIdOrden and setIdOrden, never through a method named after
     * id.
     */
    private int id;
    private String traduccionTitulo;
    private ArrayList<TypeResultData> lista;
    /**
     * Boolean, so false until setisInitial(true) is called.
     */
    private boolean isInitial;



    public String getType() {
        return this.tipo;
    }
    public void setType(String type) {
        this.tipo= type;
    }

    public boolean isInitial() {
        return this.isInitial;
    }
    public void setisInitial(boolean isInitial) {
        this.isInitial = isInitial;
    }

    public String getValue() {
        return this.valor;
    }
    public void setValue(String valor) {
        this.valor= valor;
    }

    public RangeData getRange() {
        return this.rango;
    }
    public void setRange(RangeData rango) {
        this.rango= rango;
    }

    public int getIdOrden() {
        return this.id;
    }
    public void setIdOrden(int id) {
        this.id= id;
    }

    public String getTitle() {
        return this.traduccionTitulo;
    }
    public void setTitle(String traduccionTitulo) {
        this.traduccionTitulo= traduccionTitulo;
    }

    public ArrayList<TypeResultData> getList() {
        return this.lista;
    }
    public void setList(ArrayList<TypeResultData> lista) {
        this.lista= lista;
    }


}
