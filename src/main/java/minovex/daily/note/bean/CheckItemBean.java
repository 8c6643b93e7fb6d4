/*
 * Holds one checklist entry's text and checked state; name starts as an empty string and check
 * starts as false.
 */
package minovex.daily.note.bean;

/**
 * One checklist item. A checklist body is a JSON array of these: {"name":"...","check":false}.
 */
public class CheckItemBean {

    private String name = "";
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
