/*
 * Holds the faxian_switch setting as raw text, exposed through a plain getter and setter.
 */
package com.solmetec.mkzhd.bean.find;

import java.io.Serializable;

public class FindConfigBean implements Serializable {
    private String faxian_switch;

    public String getFaxian_switch() {
        return faxian_switch;
    }

    public void setFaxian_switch(String faxian_switch) {
        this.faxian_switch = faxian_switch;
    }
}
