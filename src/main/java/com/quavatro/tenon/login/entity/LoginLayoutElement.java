/*
 * Serializable pair of a type string and a layout int describing one login layout entry, with
 * getters, setters and a toString that prints both fields for logging.
 */
package com.quavatro.tenon.login.entity;

import java.io.Serializable;

public class LoginLayoutElement implements Serializable  {

    public static final long serialVersionUID = 1L;

    public String type;
    public int layout;

    public int getLayout() {
        return layout;
    }

    public String getType() {
        return type;
    }


    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LoginLayoutElement{" +
                "type='" + type + '\'' +
                ", layout=" + layout +
                '}';
    }
}
