/*
 * Plain data holder for one credit entry. It carries the kredit columns plus the customer's name
 * and url, with a getter and setter for each field and a constructor that sets all of them at
 * once. It does no validation or conversion: values are stored exactly as passed in.
 */
package com.valtatia.ukmmarketing.HutangPiutang.Piutang;

import java.util.Date;

public class KreditX {
    private String id,email,tgltrans,idcustomer,produk,tenor,tgltempo,namacustomer,url;
    /**
     * Price and instalment are boxed Doubles, so either can hold null.
     */
    private Double harga,setoran;
    /**
     * The credit date is a Date, whereas the transaction and due dates are kept as strings.
     */
    private Date tglkredit;

    /**
     * Arguments follow the column order of the edit screen's kredit query, with the customer name
     * and url last. harga and setoran are Double and tglkredit is a Date, so string values read
     * from the database must be converted before calling.
     */
    public KreditX(String id, String email, String tgltrans, String idcustomer, String produk, Double harga, Date tglkredit, String tenor, Double setoran, String tgltempo, String namacustomer, String url) {
        this.id = id;
        this.email = email;
        this.tgltrans = tgltrans;
        this.idcustomer = idcustomer;
        this.produk = produk;
        this.harga = harga;
        this.tglkredit = tglkredit;
        this.tenor = tenor;
        this.setoran = setoran;
        this.tgltempo = tgltempo;
        this.namacustomer = namacustomer;
        this.url = url;
    }
    public String getId() {return id;    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTgltrans() {
        return tgltrans;
    }

    public void setTgltrans(String tgltrans) {
        this.tgltrans = tgltrans;
    }

    public String getIdcustomer() {
        return idcustomer;
    }

    public void setIdcustomer(String idcustomer) {
        this.idcustomer = idcustomer;
    }

    public String getProduk() {
        return produk;
    }

    public void setProduk(String produk) {
        this.produk = produk;
    }

    public Double getHarga() {
        return harga;
    }

    public void setHarga(Double harga) {
        this.harga = harga;
    }

    public Date getTglkredit() {
        return tglkredit;
    }

    public void setTglkredit(Date tglkredit) {
        this.tglkredit = tglkredit;
    }

    public String getTenor() {
        return tenor;
    }

    public void setTenor(String tenor) {
        this.tenor = tenor;
    }

    public Double getSetoran() {
        return setoran;
    }

    public void setSetoran(Double setoran) {
        this.setoran = setoran;
    }

    public String getTgltempo() {
        return tgltempo;
    }

    public void setTgltempo(String tgltempo) {
        this.tgltempo = tgltempo;
    }

    public String getNamacustomer() {
        return namacustomer;
    }

    public void setNamacustomer(String namacustomer) {
        this.namacustomer = namacustomer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
