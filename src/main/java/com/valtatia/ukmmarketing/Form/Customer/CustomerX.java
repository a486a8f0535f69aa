/*
 * Holds the ten values of one customer row shown by CustomerAdapter, storing each exactly as
 * passed and exposing it through plain getters and setters; the adapter reads the values for
 * display and compares blokir with 1 to colour blocked rows.
 */
package com.valtatia.ukmmarketing.Form.Customer;

public class CustomerX {
    private String id, tgltrans, nama, nohp, alamat, url, otorisasi;
    /**
     * Boxed Integers: the adapter unboxes unit for Integer.toString and blokir for its comparison
     * with 1.
     */
    private Integer unit;
    private String nourut;
    private Integer blokir;

    /**
     * Seven of the ten parameters are Strings, so arguments given in the wrong order still
     * compile; callers must follow this exact order.
     */
    public CustomerX(String id, String tgltrans, String nama, String nohp, String alamat, String url, String otorisasi, Integer unit, String nourut, Integer blokir) {
        this.id = id;
        this.tgltrans = tgltrans;
        this.nama = nama;
        this.nohp = nohp;
        this.alamat = alamat;
        this.url = url;
        this.otorisasi = otorisasi;
        this.unit = unit;
        this.nourut = nourut;
        this.blokir = blokir;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTgltrans() {
        return tgltrans;
    }

    public void setTgltrans(String tgltrans) {
        this.tgltrans = tgltrans;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getNohp() {
        return nohp;
    }

    public void setNohp(String nohp) {
        this.nohp = nohp;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOtorisasi() {
        return otorisasi;
    }

    public void setOtorisasi(String otorisasi) {
        this.otorisasi = otorisasi;
    }

    public Integer getUnit() {
        return unit;
    }

    public void setUnit(Integer unit) {
        this.unit = unit;
    }

    public String getNourut() {
        return nourut;
    }

    public void setNourut(String nourut) {
        this.nourut = nourut;
    }

    public Integer getBlokir() {
        return blokir;
    }

    public void setBlokir(Integer blokir) {
        this.blokir = blokir;
    }
}
