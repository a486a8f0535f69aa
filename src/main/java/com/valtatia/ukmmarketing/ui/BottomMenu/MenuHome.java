package com.valtatia.ukmmarketing.ui.BottomMenu;

/**
 * One entry of the Home bottom menu: its title, description and the account email it passes on.
 */
public class MenuHome {
    private String menu, keterangan, data;

    public MenuHome(String menu, String keterangan, String data) {
        this.menu = menu;
        this.keterangan = keterangan;
        this.data = data;
    }

    public String getMenu() {
        return menu;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getData() {
        return data;
    }
}
