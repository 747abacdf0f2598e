package com.norroza;

/**
 * A single menu entry with a title, an icon resource id and its own id. The selected flag starts
 * false, and the constructor does not set it; use setSelected.
 */
public class DrawerItem {
    /**
     * Переменные для хранения значений пункта меню:
     * Текст
     * Иконка
     */
    private String title;
    private int iconId;
    /**
     * ID пункта меню
     */
    private int id;
    private boolean isSelected = false;

    /**
     * @param icon  - иконка
     * @param title - название пункта меню
     * @param id    - id пункта меню
     */
    public DrawerItem(int icon, String title, int id) {
        super();
        setIconId(icon);
        setTitle(title);
        setId(id);
    }

    /**
     * Получение ID иконки пункта меню
     */
    public int getIconId() {
        return iconId;
    }

    /**
     * Получение ID пункта меню
     */
    public int getId() {
        return id;
    }

    /**
     * Получение названия пункта меню
     */
    public String getText() {
        // Returns the title field; the class has no getTitle method.
        return title;
    }

    /**
     * Проверка: активный пункт меню
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Установка значения ID иконки
     */
    public void setIconId(int icon) {
        iconId = icon;
    }

    /**
     * Установка значения ID пункта меню
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Установка значения "Активный пункт меню : Да/Нет"
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Установка значения названия пункта меню
     */
    public void setTitle(String text) {
        title = text;
    }
}
