/*
 * Holds one hutang record as HutangAdapter shows and filters it, with a getter and setter per
 * field and no other logic. harga and setoran are Doubles that the adapter formats as currency,
 * and tglkredit is a Date it formats; the other dates stay as stored text.
 */
package com.valtatia.ukmmarketing.HutangPiutang.Hutang;

import java.util.Date;

public class HutangX {


    private String id;
    private String tgltrans;
    /**
     * idkreditur and namacustomer must not be null, because the adapter's filter lowercases them.
     * produk and tgltrans are also searched by that filter.
     */
    private String idkreditur;
    private String produk;
    /**
     * A null harga or setoran makes the adapter's currency formatting throw, since
     * NumberFormat.format does not accept null.
     */
    private Double harga;
    private Date tglkredit;
    /**
     * Shown by the adapter with " X" appended.
     */
    private String tenor;
    private Double setoran;
    private String tgltempo;
    private String namacustomer;
    /**
     * Image address that Glide loads for the row picture; there a null value becomes the text
     * "null".
     */
    private String url;


    /**
     * Arguments are positional and several share the String type, so swapping two of them still
     * compiles but puts values in the wrong views.
     */
    public HutangX(String id, String tgltrans, String idkreditur, String produk, Double harga, Date tglkredit, String tenor, Double setoran, String tgltempo, String namacustomer, String url) {

        this.id = id;
        this.tgltrans = tgltrans;
        this.idkreditur = idkreditur;
        this.produk = produk;
        this.harga = harga;
        this.tglkredit = tglkredit;
        this.tenor = tenor;
        this.setoran = setoran;
        this.tgltempo = tgltempo;
        this.namacustomer = namacustomer;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String mID) {
        id = mID;
    }


    public String getTgltrans() {
        return tgltrans;
    }

    public void setTgltrans(String mTgltrans) {
        tgltrans = mTgltrans;
    }

    public String getIdkreditur() {
        return idkreditur;
    }

    public void setIdkreditur(String mIdkreditur) {
        idkreditur = mIdkreditur;
    }

    public String getProduk() {
        return produk;
    }

    public void setProduk(String mProduk) {
        produk = mProduk;
    }


    public Double getHarga() {
        return harga;
    }

    public void setHarga(Double mHarga) {
        harga = mHarga;
    }


    public Date getTglkredit() {
        return tglkredit;
    }

    public void setTglkredit(Date mTglkredit) {
        tglkredit = mTglkredit;
    }

    public String getTenor() {
        return tenor;
    }

    public void setTenor(String mTenor) {
        tenor = mTenor;
    }

    public Double getSetoran() {
        return setoran;
    }

    public void setSetoran(Double mSetoran) {
        setoran = mSetoran;
    }

    public String getTgltempo() {
        return tgltempo;
    }

    public void setTgltempo(String mTgltempo) {
        tgltempo = mTgltempo;
    }

    public String getNamacustomer() {
        return namacustomer;
    }

    public void setNamacustomer(String mNamacustomer) {
        namacustomer = mNamacustomer;
    }



    public String getUrl() {
        return url;
    }

    public void setUrl(String mUrl) {
        url = mUrl;
    }

}
