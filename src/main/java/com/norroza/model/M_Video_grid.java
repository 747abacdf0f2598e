package com.norroza.model;

/**
 * A video row as the library lists it, with the check mark of edit mode.
 */
public class M_Video_grid extends M_Video {
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
