-- Tables of the shop's SQL Server database (T-SQL), every table and column the app's SQL uses.
-- client holds the accounts; acc_transaksi, master_barang, master_suplier, kreditur and hutang
-- carry client.id in client; customer.client, kredit.email and the broadcast tables carry the
-- account email. Numeric columns default to 0: the app's SQL relies on it.
CREATE TABLE client (id int IDENTITY(1,1) PRIMARY KEY, email varchar(100), nama varchar(100),
  tglregister datetime, lastupdate datetime, namausaha varchar(100), alamatusaha varchar(200),
  telpusaha varchar(30), url varchar(300), namaowner varchar(100), telpowner varchar(30));
CREATE TABLE acc_akun (id int IDENTITY(1,1) PRIMARY KEY, nomer_akun int DEFAULT 0, nama_akun varchar(100));
CREATE TABLE acc_transaksi (id int IDENTITY(1,1) PRIMARY KEY, client int DEFAULT 0, tanggal datetime,
  reff_debet int DEFAULT 0, reff_kredit int DEFAULT 0, transaksi varchar(300), produk varchar(100),
  satuan varchar(30), unit int DEFAULT 0, debet decimal(18,0) DEFAULT 0, kredit decimal(18,0) DEFAULT 0,
  kodetrans varchar(100), pembayaran int DEFAULT 0, suplier int DEFAULT 0);
CREATE TABLE master_barang (id int IDENTITY(1,1) PRIMARY KEY, client int DEFAULT 0, barang varchar(100));
CREATE TABLE produk (id int IDENTITY(1,1) PRIMARY KEY, client int DEFAULT 0, produk varchar(100));
CREATE TABLE master_suplier (id int IDENTITY(1,1) PRIMARY KEY, client int DEFAULT 0, suplier varchar(100),
  notelp varchar(30), alamat varchar(200), url varchar(300));
CREATE TABLE kreditur (id int IDENTITY(1,1) PRIMARY KEY, client int DEFAULT 0, nama varchar(100));
CREATE TABLE kredit (id int IDENTITY(1,1) PRIMARY KEY, email varchar(100), tgltrans datetime,
  idcustomer int DEFAULT 0, produk varchar(100), harga float DEFAULT 0, tglkredit datetime,
  tenor int DEFAULT 0, setoran float DEFAULT 0, tgltempo varchar(30));
CREATE TABLE hutang (id int IDENTITY(1,1) PRIMARY KEY, client int DEFAULT 0, tgltrans datetime,
  idkreditur int DEFAULT 0, produk varchar(100), harga float DEFAULT 0, tglkredit datetime,
  tenor int DEFAULT 0, setoran float DEFAULT 0, tgltempo varchar(30));
CREATE TABLE customer (id int IDENTITY(1,1) PRIMARY KEY, client varchar(100), nama varchar(100),
  nohp varchar(30), tgllahir datetime, alamat varchar(200), provinsi varchar(100), kabupaten varchar(100),
  kecamatan varchar(100), desa varchar(100), keterangan varchar(300), tglregister datetime,
  lasttrans datetime, tglmember datetime, gender varchar(20), url varchar(300),
  whatsapp int DEFAULT 0, broadcast int DEFAULT 0, blokir int DEFAULT 0);
CREATE TABLE par_customer (id int IDENTITY(1,1) PRIMARY KEY, kode varchar(30), blokir int DEFAULT 0);
CREATE TABLE par_contact_bc (id int IDENTITY(1,1) PRIMARY KEY, imei varchar(100), customer varchar(30),
  tgltrans datetime, cabang varchar(100), nama varchar(100));
CREATE TABLE broadcast_template (id int IDENTITY(1,1) PRIMARY KEY, imei varchar(100), template varchar(4000));
CREATE TABLE par_cabang (id int IDENTITY(1,1) PRIMARY KEY, namacabang varchar(100), namaoutlet varchar(100),
  alamat varchar(200), telepon varchar(30));
CREATE TABLE tran_kasirhpbaru (id int IDENTITY(1,1) PRIMARY KEY, tgltrans datetime, jenis varchar(30),
  merk varchar(100), seri varchar(100), jual float DEFAULT 0, namasales varchar(100), cabang varchar(100));
CREATE TABLE tran_inputaksesoriscbg (id int IDENTITY(1,1) PRIMARY KEY, seri varchar(100), modal float DEFAULT 0,
  display varchar(100), cabang varchar(100), statusin varchar(10), tglmasuk datetime);
CREATE TABLE absensi (id int IDENTITY(1,1) PRIMARY KEY, client varchar(100), nama varchar(100), tanggal datetime);
CREATE TABLE Indo_provinces (id int PRIMARY KEY, name varchar(100));
CREATE TABLE Indo_regencies (id int PRIMARY KEY, province_id int, name varchar(100));
CREATE TABLE Indo_districts (id int PRIMARY KEY, regency_id int, name varchar(100));
CREATE TABLE Indo_villages (id bigint PRIMARY KEY, district_id int, name varchar(100));
