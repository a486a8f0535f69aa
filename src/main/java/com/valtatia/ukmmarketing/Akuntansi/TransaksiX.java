/*
 * Holds one journal row as plain strings, stored exactly as passed to the constructor, and returns
 * each through a getter without parsing or checking it.
 */
package com.valtatia.ukmmarketing.Akuntansi;

/**
 * One journal row as Transaksi lists it.
 */
public class TransaksiX {
    private String id, tanggal, reffdebet, reffkredit, transaksi, debet, kredit, namaakun;

    /**
     * Any argument may be null; it is stored as is, and the matching getter returns that null.
     */
    public TransaksiX(String id, String tanggal, String reffdebet, String reffkredit, String transaksi,
                      String debet, String kredit, String namaakun, String kodetrans) {
        this.id = id;
        this.tanggal = tanggal;
        this.reffdebet = reffdebet;
        this.reffkredit = reffkredit;
        this.transaksi = transaksi;
        this.debet = debet;
        this.kredit = kredit;
        this.namaakun = namaakun;
    }

    public String getId() {
        return id;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getReffdebet() {
        return reffdebet;
    }

    public String getReffkredit() {
        return reffkredit;
    }

    public String getTransaksi() {
        return transaksi;
    }

    public String getDebet() {
        return debet;
    }

    public String getKredit() {
        return kredit;
    }

    public String getNamaakun() {
        return namaakun;
    }
}
