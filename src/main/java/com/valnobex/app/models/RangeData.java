/*
 * Holds a range filter's default pair of bounds, its chosen pair and its step, all as strings with
 * plain accessors. Nothing is parsed, so a missing or non-numeric bound passes through unchanged.
 */
package com.valnobex.app.models;

/**
 * The bounds of a range filter as strings: default bounds, chosen bounds and step.
 */
public class RangeData {

    private String rangoMinimoDef;
    private String rangoMaximoDef;
    /**
     * The chosen bounds are kept apart from the defaults, so setting them leaves the default pair
     * intact. Nothing here keeps the minimum below the maximum.
     */
    private String rangoMinimo;
    private String rangoMaximo;
    private String intervalo;

    public String getRangoMinimoDef() {
        return rangoMinimoDef;
    }

    public void setRangoMinimoDef(String rangoMinimoDef) {
        this.rangoMinimoDef = rangoMinimoDef;
    }

    public String getRangoMaximoDef() {
        return rangoMaximoDef;
    }

    public void setRangoMaximoDef(String rangoMaximoDef) {
        this.rangoMaximoDef = rangoMaximoDef;
    }

    public String getRangoMinimo() {
        return rangoMinimo;
    }

    public void setRangoMinimo(String rangoMinimo) {
        this.rangoMinimo = rangoMinimo;
    }

    public String getRangoMaximo() {
        return rangoMaximo;
    }

    public void setRangoMaximo(String rangoMaximo) {
        this.rangoMaximo = rangoMaximo;
    }

    public String getIntervalo() {
        return intervalo;
    }

    public void setIntervalo(String intervalo) {
        this.intervalo = intervalo;
    }

}
