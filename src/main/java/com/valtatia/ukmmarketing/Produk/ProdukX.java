/*
 * Declares ProdukX, an empty public class with no members.
 */
package com.valtatia.ukmmarketing.Produk;

public class ProdukX {}
